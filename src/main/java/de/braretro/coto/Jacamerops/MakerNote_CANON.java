/*
 * Turns the parsed entries of a Canon maker note into a table of readable names and values.
 * handleMakerNote asks the given ExifParser to parse the bytes into tag numbers mapped to value
 * arrays, then hands each tag to translateKey. translateKey reads array slots by fixed position
 * and passes each one to a small decoder that maps a raw integer to text, falling back to
 * "unknown: 0x" plus the hex value for codes it does not list. getTagName gives a display name for
 * a tag number on its own.
 */
package de.braretro.coto.Jacamerops;

import java.util.Enumeration;
import java.util.Hashtable;

public class MakerNote_CANON {

    /**
     * Tag numbers of the maker note directory; translateKey switches on these to decide how an
     * entry's value array is read.
     */
    public static final byte CN_NULL = 0x00;
    public static final byte CN_CAM = 0x01;
    public static final byte CN_UNKNOWN3 = 0x03;
    public static final byte CN_PIC = 0x04;
    public static final byte CN_IMAGE_TYPE = 0x06;
    public static final byte CN_FIRMWARE = 0x07;
    public static final byte CN_IMAGE_NUMBER = 0x08;
    public static final byte CN_OWNER_NAME = 0x09;
    public static final byte CN_UNKNOWN10 = 0x0a;
    public static final byte CN_CAMERA_SERIAL = 0x0c;
    public static final byte CN_UNKNOWN13 = 0x0d;
    public static final byte CN_CUSTOM_FUNCTIONS = 0x0f;

    /**
     * Only the listed tags get a name; the others, including CN_UNKNOWN3, CN_UNKNOWN10 and
     * CN_UNKNOWN13, fall to the default, so 3 gives "unknown tag: 0x3".
     */
    public static String getTagName(int key) {
	switch(key) {
	case CN_NULL:
	    return "NULL Tag";
	case CN_CAM:
	    return "Camera Data";
	case CN_PIC:
	    return "Picture Data";
	case CN_IMAGE_TYPE:
	    return "Image Type";
	case CN_FIRMWARE:
	    return "Firmware";
	case CN_IMAGE_NUMBER:
	    return "Image Number";
	case CN_OWNER_NAME:
	    return "Owner Name";
	case CN_CAMERA_SERIAL:
	    return "Camera Serial Number";
	case CN_CUSTOM_FUNCTIONS:
	    return "Custom Functions";
	default:
	    return  "unknown tag: 0x"+Integer.toHexString(key);
	}
    }

    /**
     * Each decoder below casts its argument to Integer, so it must receive an Integer; a code that
     * is not listed yields "unknown: 0x" followed by the value in hex.
     */
    static String getWhiteBalance(Object obj) {
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 0x0000: return "auto";
	case 0x0001: return "sunny";
	case 0x0002: return "cloudy";
	case 0x0003: return "tungsten";
	case 0x0004: return "flourescent";
	case 0x0005: return "flash";
	case 0x0006: return "custom";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    /**
     * Bits are tested from the lowest up and the first set one wins, so 0x03 gives "right"; a
     * nonzero value with none of the three low bits set, such as 0x08, gives "unknown: 0x8".
     */
    static String getAFPointUsed(Object obj) {
	int value = ((Integer)obj).intValue();
	if (value != 0x00) {
	    if ((value & 0x01) != 0) return "right";
	    if ((value & 0x02) != 0) return "center";
	    if ((value & 0x04) != 0) return "left";
	    return "unknown: 0x" + Integer.toHexString(value);
	} else return "no AF used";
    }

    /**
     * Codes are matched exactly against the raw number; negative biases are listed as the values
     * from 0xffc0 upward, so 0xffe0 gives "-1 EV" while 0x20 gives "1 EV".
     */
    static String getFlashBias(Object obj) {
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 0xffc0: return "-2 EV";
	case 0xffcc: return "-1.67 EV";
	case 0xffd0: return "-1.50 EV";
	case 0xffd4: return "-1.33 EV";
	case 0xffe0: return "-1 EV";
	case 0xffec: return "-0.67 EV";
	case 0xfff0: return "-0.50 EV";
	case 0xfff4: return "-0.33 EV";
	case 0x0:    return "0 EV";
	case 0xc:    return "0.33 EV";
	case 0x10:    return "0.50 EV";
	case 0x14:    return "0.67 EV";
	case 0x20:    return "1 EV";
	case 0x2c:    return "1.33 EV";
	case 0x30:    return "1.50 EV";
	case 0x34:    return "1.67 EV";
	case 0x40:    return "2 EV";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    static String getSubjectDistance(Object obj) {
	// The raw value is scaled by 0.001 in double arithmetic, so 2000 prints as "2.0 m".
	int value = ((Integer)obj).intValue();
	return ""+value*0.001+" m";
    }

    static String getMacroMode(Object obj) {
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 1:  return "macro";
	case 2:  return "normal";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    static String getSelfTimer(Object obj) {
	int value = ((Integer)obj).intValue();
	// The stored value counts tenths of a second: 100 gives "10 s".
	if (value == 0) return "not used";
	// Integer division drops the leftover tenths, so 105 also gives "10 s".
	return ""+(value / 10)+" s";
    }

    /**
     * Only codes 2, 3 and 5 are named; 4 falls to the default as "unknown: 0x4".
     */
    static String getQuality(Object obj) {
	int value = ((Integer)obj).intValue();
	switch (value) {
	case 2:  return "normal";
	case 3:  return "fine";
	case 5:  return "super fine";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    static String getFlashMode(Object obj) {
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 0: return "flash not fired";
	case 1: return "auto";
	case 2: return "on";
	case 3: return "red-eye reduction";
	case 4: return "slow synchro";
	case 5: return "auto + red-eye reduction";
	case 6: return "on + red-eye reduction";
	case 16: return "external flash";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    static String getContMode(Object obj) {
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 0: return "single or timer";
	case 1: return "continuous";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    /**
     * Codes 3 and 6 both read "Manual Focus".
     */
    static String getFocusMode(Object obj) {
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 0: return "One-Shot";
	case 1: return "AI Servo";
	case 2: return "AI Focus";
	case 3: return "Manual Focus";
	case 4: return "Single";
	case 5: return "Continuous";
	case 6: return "Manual Focus";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    static String getImageSize(Object obj) {
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 0: return "large";
	case 1: return "medium";
	case 2: return "small";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    static String getEasyShootingMode(Object obj) {
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 0: return "Full Auto";
	case 1: return "Manual";
	case 2: return "Landscape";
	case 3: return "Fast Shutter";
	case 4: return "Slow Shutter";
	case 5: return "Night";
	case 6: return "B&W";
	case 7: return "Sepia";
	case 8: return "Portrait";
	case 9: return "Sports";
	case 10: return "Macro / Close-Up";
	case 11: return "Pan Focus";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    /**
     * Zero reads "none"; any other value is printed as a multiplier, so 2 gives "2x".
     */
    static String getDigitalZoom(Object obj) {
	int value = ((Integer)obj).intValue();
	if (value == 0) return "none";
	return ""+value+"x";
    }

    static String getCSS(Object obj) {
	// contrast, saturation & sharpness have the same values
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 0x0000: return "normal";
	case 0x0001: return "high";
	case 0xffff: return "low";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    /**
     * Unlike the other decoders, the default prints the value in decimal, so 20 gives "unknown:
     * 20"; zero points the reader to the ISO field of the main Exif data.
     */
    static String getISO(Object obj) {
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 0:  return "see ISOSpeedRatings in Exif";
	case 15: return "auto";
	case 16: return "50";
	case 17: return "100";
	case 18: return "200";
	case 19: return "400";
	default: return "unknown: "+ value;
	}
    }


    static String getMeteringMode(Object obj) {
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 3: return "Evaluative";
	case 4: return "Partial";
	case 5: return "Center-weighted";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    static String getFocusType(Object obj) {
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 0: return "manual";
	case 1: return "auto";
	case 3: return "close-up (macro)";
	case 8: return "locked (pan mode)";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    static String getAFSel(Object obj) {
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 0x3000: return "none (MF)";
	case 0x3001: return "auto-selected";
	case 0x3002: return "right";
	case 0x3003: return "center";
	case 0x3004: return "left";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    static String getExposureMode(Object obj) {
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 0: return "Easy shooting";
	case 1: return "Program";
	case 2: return "Tv-priority";
	case 3: return "Av-priority";
	case 4: return "Manual";
	case 5: return "A-DEP";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    /**
     * The division is done in double, so a units value of 0 does not throw: 350 and 0 give
     * "Infinity mm".
     */
    static String getLensFocalLength(Object obj1, Object obj2) {
	int value1 = ((Integer)obj1).intValue();
	int value2 = ((Integer)obj2).intValue();
	// The length is divided by the focal units per mm that translateKey passes as oa[25], so 350
	// and 10 give "35.0 mm".
	return ""+((double)value1/value2)+" mm";
    }

    static String getFlashActivity(Object obj) {
	int value = ((Integer)obj).intValue();
	switch(value) {
	case 0: return "did not fire";
	case 1: return "fired";
	default: return "unknown: 0x" + Integer.toHexString(value);
	}
    }

    static String getSerialNumber(Object obj) {
	int value = ((Integer)obj).intValue();
	int hvalue = value >> 16;
	int lvalue = value & 0xFFFF;
	return Integer.toHexString(hvalue)+lvalue+"CHECK THIS!";
    }

    /**
     * Builds a comma-separated list from bits 14, 13, 11, 7 and 4, in that order, with is_first
     * keeping the separator off the front. 0x2010 has bits 13 and 4 set and gives "internal flash,
     * FP sync enabled"; with none of these bits set it returns an empty string.
     */
    static String getFlashDetails(Object obj) {
	int value = ((Integer)obj).intValue();
	String ret = "";
	boolean is_first = true;

	if ((value & (1 << 14)) != 0) {
	    ret = ret + "external E-TTL";
	    is_first = false;
	}
	if ((value & (1 << 13)) != 0) {
	    if (!is_first) ret = ret + ", ";
	    ret = ret + "internal flash";
	    is_first = false;
	}
	if ((value & (1 << 11)) != 0) {
	    if (!is_first) ret = ret + ", ";
	    ret = ret + "FP sync used";
	    is_first = false;
	}
	if ((value & (1 << 7)) != 0) {
	    if (!is_first) ret = ret + ", ";
	    ret = ret + "2nd(\"rear\")-curtain sync used";
	    is_first = false;
	}
	if ((value & (1 << 4)) != 0) {
	    if (!is_first) ret = ret + ", ";
	    ret = ret + "FP sync enabled";
	}
	return ret;
    }


    // Unknown values

    static String getUnknown(Object obj) {
	// Prints the value in hex, then its lowest eight bits as 0 or 1 from bit 7 down, so 5 gives "5
	// : 0 0 0 0 0 1 0 1 " with a trailing space; higher bits show up only in the hex part.
	int value = ((Integer)obj).intValue();
	String s = Integer.toHexString(value)+" : ";
	for (int i = 7; i >= 0; i-- ) s=s+(((value & (int)Math.pow(2,i)) == 0) ? "0" : "1")+" ";
	return s;
    }

    /**
     * Appends to the getUnknown bit dump a label chosen by bit 1: a clear bit gives the ON text
     * and a set bit gives the OFF text.
     */
    static String getIS(Object obj) {
	int value = ((Integer)obj).intValue();
	String s = getUnknown(obj);
	if ((value & 0x02) == 0) {
	    s=s+":??? Image Stabilisator ON";
	} else {
	    s=s+":??? Image Stabilisator OFF";
	}
	return s;
    }


    // Translates one maker note entry into readable values in the Hashtable

    private static void translateKey(int key, Object value, Hashtable htable) {
	// The value of every handled tag must be an Object[] whose slots hold the entry's numbers by
	// position.
	Object [] oa = (Object[])value;
	int length = oa.length;
	// Tags without a case here, such as CN_NULL or CN_UNKNOWN3, add nothing to the table.
	switch(key) {
	case CN_CAM: {
            // Each slot is read only after checking that the array reaches it, so a short array
            // fills the entries up to the first missing slot and then stops; a length of 5 gives
            // the four entries from Macro Mode to Flash Mode. Slot 0 and slots such as 6, 8 and 9
            // are never read.
            if (length <= 1) break;
	    htable.put("Macro Mode",getMacroMode(oa[1]));
            if (length <= 2) break;
	    htable.put("Length of Self-Timer",getSelfTimer(oa[2]));
            if (length <= 3) break;
	    htable.put("Quality",getQuality(oa[3]));
            if (length <= 4) break;
	    htable.put("Flash Mode",getFlashMode(oa[4]));
            if (length <= 5) break;
	    htable.put("Continuous Mode", getContMode(oa[5]));
            if (length <= 7) break;
	    htable.put("Focus Mode",getFocusMode(oa[7]));
            if (length <= 10) break;
	    htable.put("Image Size",getImageSize(oa[10]));
            if (length <= 11) break;
	    htable.put("Easy Shooting Mode",getEasyShootingMode(oa[11]));
            if (length <= 12) break;
	    htable.put("Digital Zoom",getDigitalZoom(oa[12]));
            if (length <= 13) break;
	    htable.put("Contrast",getCSS(oa[13]));
            if (length <= 14) break;
	    htable.put("Saturation",getCSS(oa[14]));
            if (length <= 15) break;
	    htable.put("Sharpness",getCSS(oa[15]));
            if (length <= 16) break;
	    htable.put("ISO",getISO(oa[16]));
            if (length <= 17) break;
	    htable.put("Metering Mode",getMeteringMode(oa[17]));
            if (length <= 18) break;
	    htable.put("Focus Type",getFocusType(oa[18]));
            if (length <= 19) break;
	    htable.put("AF Point Selected",getAFSel(oa[19]));
            if (length <= 20) break;
	    htable.put("Exposure Mode",getExposureMode(oa[20]));
            // Both focal lengths use slot 25 as the divisor, so a single guard on 25 covers slots
            // 23 to 25.
            if (length <= 25) break;
	    htable.put("\"Long\" Focal Length of Lens",getLensFocalLength(oa[23],oa[25]));
	    htable.put("\"Short\" Focal Length of Lens",getLensFocalLength(oa[24],oa[25]));
            if (length <= 28) break;
	    htable.put("Flash Activity",getFlashActivity(oa[28]));
            if (length <= 29) break;
	    htable.put("Flash Details",getFlashDetails(oa[29]));
            if (length <= 32) break;
	    // Slot 32 writes the same "Focus Mode" key as slot 7, so when the array is long enough it
	    // replaces the earlier text.
	    htable.put("Focus Mode",getFocusMode(oa[32]));
	    break;
	}
	case CN_PIC: {
            if (length <= 3) break;
	    htable.put("TAG NR 3",getIS(oa[3]));
            if (length <= 7) break;
	    htable.put("White Balance",getWhiteBalance(oa[7]));
            if (length <= 9) break;
	    // Stored as the raw slot object rather than a String, so readers of the table cannot
	    // assume every value is text.
	    htable.put("Sequence Number",oa[9]);
            if (length <= 14) break;
	    htable.put("AF Point Used",getAFPointUsed(oa[14]));
            if (length <= 15) break;
	    htable.put("Flash BIAS",getFlashBias(oa[15]));
            if (length <= 19) break;
	    htable.put("Subject Distance",getSubjectDistance(oa[19]));
	    break;
	}
	case CN_IMAGE_TYPE: {
	    // Image Type, Firmware and Owner store slot 0 unconverted and without a length check, so
	    // an empty array throws ArrayIndexOutOfBoundsException.
	    htable.put("Image Type",oa[0]);
	    break;
	}
	case CN_FIRMWARE: {
	    htable.put("Firmware",oa[0]);
	    break;
	}
	case CN_OWNER_NAME: {
	    htable.put("Owner",oa[0]);
	    break;
	}
	case CN_IMAGE_NUMBER: {
	    // Splits the number at four decimal digits: 1234567 gives "123-4567". The low part is not
	    // zero-padded, so 1000042 gives "100-42".
	    int number = ((Integer)oa[0]).intValue();
	    int fnumber = number / 10000;
	    int lnumber = number % 10000;
	    htable.put("ImageNumber", ""+fnumber + "-" + lnumber);
	    break;
	}
	case CN_CAMERA_SERIAL: {
	    htable.put("Serial Number",getSerialNumber(oa[0]));
	    break;
	}
	case CN_CUSTOM_FUNCTIONS: {
	    htable.put("Custom Functions","TODO!");
	    break;
	}
	}
    }

    /**
     * The parser's table must be keyed by Integer tag numbers. Every key is passed on, and because
     * the tags handled in translateKey write disjoint names, the Hashtable's unordered enumeration
     * does not change the result.
     */
    public static Hashtable handleMakerNote(ByteArray data, ExifParser parser) {
        // translate every parsed entry into the result table
        Hashtable temp_hash = new Hashtable();
        Hashtable ifds = parser.parse(data);
        for (Enumeration e = ifds.keys(); e.hasMoreElements(); ) {
            Integer ikey = (Integer)e.nextElement();
            Object value = ifds.get(ikey);
            translateKey(ikey.intValue(), value, temp_hash);
        }
        return temp_hash;
    }
}
