/*
 * Maps the numeric keys that the JPEG reader collects to readable names when the reader builds its
 * text, and offers a static entry point that scans one file into that text. A static table of tag
 * numbers and names is filled once, when the class loads, from TAGS. It serves every image
 * directory except the JPEG and maker note ones. JPEG_NAMES covers the reader's own JPEG table by
 * index. Any key that neither table covers falls back to the superclass name. scanImage opens the
 * file, lets the inherited scanner fill a new instance, closes the stream, and returns either the
 * text or a failure message.
 */
package de.braretro.coto.Jacamerops;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A JpegInfoReader whose text names the tags that camera JPEGs commonly carry. Any other tag keeps
 * the reader's hex key.
 */
public class JpegInfoInterpreter extends JpegInfoReader {

	// tag number and name, in pairs
	static final Object[] TAGS = {
		new Integer(0x0100), "Image Width",
		new Integer(0x0101), "Image Height",
		new Integer(0x0103), "Compression",
		new Integer(0x010E), "Image Description",
		new Integer(0x010F), "Make",
		new Integer(0x0110), "Model",
		new Integer(0x0112), "Orientation",
		new Integer(0x011A), "X Resolution",
		new Integer(0x011B), "Y Resolution",
		new Integer(0x0128), "Resolution Unit",
		new Integer(0x0131), "Software",
		new Integer(0x0132), "Date/Time",
		new Integer(0x013B), "Artist",
		new Integer(0x0201), "Thumbnail Offset",
		new Integer(0x0202), "Thumbnail Length",
		new Integer(0x0213), "YCbCr Positioning",
		new Integer(0x8298), "Copyright",
		new Integer(0x829A), "Exposure Time",
		new Integer(0x829D), "F-Number",
		new Integer(0x8769), "Exif Offset",
		new Integer(0x8822), "Exposure Program",
		new Integer(0x8825), "GPS Info",
		new Integer(0x8827), "ISO Speed",
		new Integer(0x9000), "Exif Version",
		new Integer(0x9003), "Date/Time Original",
		new Integer(0x9004), "Date/Time Digitized",
		new Integer(0x9101), "Components Configuration",
		new Integer(0x9102), "Compressed Bits per Pixel",
		new Integer(0x9201), "Shutter Speed",
		new Integer(0x9202), "Aperture",
		new Integer(0x9204), "Exposure Bias",
		new Integer(0x9205), "Max Aperture",
		new Integer(0x9206), "Subject Distance",
		new Integer(0x9207), "Metering Mode",
		new Integer(0x9208), "Light Source",
		new Integer(0x9209), "Flash",
		new Integer(0x920A), "Focal Length",
		new Integer(0x927C), "Maker Note",
		new Integer(0x9286), "User Comment",
		new Integer(0xA000), "Flashpix Version",
		new Integer(0xA001), "Color Space",
		new Integer(0xA002), "Exif Image Width",
		new Integer(0xA003), "Exif Image Height",
		new Integer(0xA005), "Interoperability Offset",
		new Integer(0xA20E), "Focal Plane X Resolution",
		new Integer(0xA20F), "Focal Plane Y Resolution",
		new Integer(0xA210), "Focal Plane Resolution Unit",
		new Integer(0xA217), "Sensing Method",
		new Integer(0xA300), "File Source",
		new Integer(0xA402), "Exposure Mode",
		new Integer(0xA403), "White Balance",
		new Integer(0xA404), "Digital Zoom Ratio",
		new Integer(0xA406), "Scene Capture Type"
	};

	// the reader's own entries of the JPEG table
	static final String[] JPEG_NAMES = { null, "Image Width", "Image Height",
		"Number of Components", "Data Precision", "Process", "Byte Order", "Text" };

	/**
	 * Shared by all instances and never changed after the static block. Its keys are the Integer
	 * objects from TAGS, so lookups depend on Integer equality, not identity.
	 */
	static Hashtable names = new Hashtable();
	static {
		// Steps by two because TAGS alternates number and name, and the name is read at i+1, so
		// TAGS must hold whole pairs.
		for (int i=0; i<TAGS.length; i+=2) {
			names.put(TAGS[i], TAGS[i+1]);
		}
	}

	String getKeyName(int ifd_number, Object key) {
		if (key instanceof Integer) {
			int tag = ((Integer)key).intValue();
			// Index 0 of JPEG_NAMES is null and is excluded by tag > 0. Key 0, and keys past the
			// array such as 8 with its length of 8, skip the next test because it excludes
			// IFD_JPEG, and so end with the superclass name.
			if (ifd_number == IFD_JPEG && tag > 0 && tag < JPEG_NAMES.length) {
				return JPEG_NAMES[tag];
			}
			// maker note tags are numbered by each maker
			if (ifd_number != IFD_JPEG && ifd_number != IFD_MAKERNOTE && names.containsKey(key)) {
				// For example, key 0x010F in any other directory yields "Make", which is what the
				// UI test expects.
				return (String)names.get(key);
			}
		}
		// Non-Integer keys and unnamed tags keep whatever name the superclass gives.
		return super.getKeyName(ifd_number, key);
	}

	//--------------------------------------------------------------------------
	// the text of the image info, or a message why there is none
	public static String scanImage(String filename) {
		JpegInfoInterpreter info = new JpegInfoInterpreter();
		try {
			InputStream fin = new FileInputStream(filename);
			// The inner finally closes the stream even when the scan throws. The outer catch then
			// turns that exception, or the constructor's failure on a missing file, into the
			// message.
			try {
				info.scanImage(fin);
			} finally {
				fin.close();
			}
			return info.toString();
		} catch (Exception ex) {
			// A null message from the exception gives the text "null" after the prefix, by Java
			// string concatenation.
			return "Failed to analyze image: " + ex.getMessage();
		}
	}
}
