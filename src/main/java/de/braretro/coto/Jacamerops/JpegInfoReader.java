package de.braretro.coto.Jacamerops;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Read EXIF data out of a JPEG file.
 */
public class JpegInfoReader implements ExifParser {

	static class FormatException extends Exception
	{
		public FormatException( String msg)
		{
			super( msg);
		}
	}

	class Rational {
		int numerator;
		int denominator;

		public Rational (int numerator, int denominator) {
			this.numerator = numerator;
			this.denominator = denominator;
		}

		public String toString() {
			if (denominator == 0) return "0";
			return "" + numerator + "/" + denominator;
		}
	}

	public static final byte JPEG_WIDTH =  1;
	public static final byte JPEG_HEIGHT =  2;
	public static final byte JPEG_NUM_COMPS =  3;
	public static final byte JPEG_DATA_PRECISION =  4;
	public static final byte JPEG_PROCESS =  5;
	public static final byte JPEG_BYTEORDER =  6;
	public static final byte JPEG_TEXT =  7;

	public static final byte M_SOF0  = (byte)0xC0;       // Start Of Frame N
	public static final byte M_SOF1  = (byte)0xC1;       // N indicates which compression process
	public static final byte M_SOF2  = (byte)0xC2;       // Only SOF0-SOF2 are now in common use
	public static final byte M_SOF3  = (byte)0xC3;
	public static final byte M_DHT   = (byte)0xC4;       // Define Huffman Tables
	public static final byte M_SOF5  = (byte)0xC5;       // NB: codes C4 and CC are NOT SOF markers
	public static final byte M_SOF6  = (byte)0xC6;
	public static final byte M_SOF7  = (byte)0xC7;
	public static final byte M_JPG   = (byte)0xC8;
	public static final byte M_SOF9  = (byte)0xC9;
	public static final byte M_SOF10 = (byte)0xCA;
	public static final byte M_SOF11 = (byte)0xCB;
	public static final byte M_SOF13 = (byte)0xCD;
	public static final byte M_SOF14 = (byte)0xCE;
	public static final byte M_SOF15 = (byte)0xCF;
	public static final byte M_SOI   = (byte)0xD8;       // Start Of Image (beginning of datastream)
	public static final byte M_EOI   = (byte)0xD9;       // End Of Image (end of datastream)
	public static final byte M_SOS   = (byte)0xDA;       // Start Of Scan (starts compressed data)
	public static final byte M_APP0  = (byte)0xE0;	   // JFIF
	public static final byte M_EXIF  = (byte)0xE1;	   // Exif
	public static final byte M_APP2  = (byte)0xE2;   // FlashPix
	public static final byte M_APP12 = (byte)0xEC;	   // eg: "Ducky"
	public static final byte M_COM   = (byte)0xFE;	   // COMment
	// marker prefix byte
	public static final byte M_PRX   = (byte)0xFF;

	//--------------------------------------------------------------------------
	// Describes format descriptor
	public static final int[] bytes_per_format = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8}; 	
	public static final int FMT_UBYTE		= 1;
	public static final int FMT_STRING	= 2;
	public static final int FMT_USHORT 	= 3;
	public static final int FMT_ULONG 	= 4;
	public static final int FMT_URATIONAL 	= 5;
	public static final int FMT_SBYTE 	= 6;
	public static final int FMT_UNDEFINED = 7;
	public static final int FMT_SSHORT 	= 8;
	public static final int FMT_SLONG 	= 9;
	public static final int FMT_SRATIONAL	= 10;

	//--------------------------------------------------------------------------
	// IFD tag identifier numbers
	public static final int IFD_PRIMARY = 0;
	public static final int IFD_THUMBNAIL = 1;
	public static final int IFD_EXIF = 2;
	public static final int IFD_INTEROP = 3;
	public static final int IFD_MAKERNOTE = 4;
	public static final int IFD_JPEG = 5;
	public static final int IFD_MAX = 6;

	/** This field holds the Thumbnail image data as the value of this key.
	 *  The value is a ByteArray containing the thumbnail image bytes. */
	public static final String THUMBNAILDATA = "ThumbnailImageData";

	boolean byte_order_mot = true;       // Exif header in Motorola order (otherwise Intel order)

	//--------------------------------------------------------------------------
	// global data
	InputStream fin;
	Hashtable[] ifds = new Hashtable[IFD_MAX];

	//--------------------------------------------------------------------------
	// constructor
	public JpegInfoReader() {
		for (int i=0; i<ifds.length; i++) {
			this.ifds[i] = new Hashtable();
		}
	}

	//--------------------------------------------------------------------------
	// get read access to the metadata hashtable
	public Hashtable[] getRawInfo()
	{
		return ifds;
	}

	//--------------------------------------------------------------------------
	// empty the data tables
	void clearTables() {
		for (int i=0; i<ifds.length; i++) {
			ifds[i].clear();
		}
	}

	//--------------------------------------------------------------------------
	// toString method dumps tables into a String
	public String toString()
	{
		String info = "";

		for (int i=0; i<ifds.length; i++) {
			info += getIFDName(i) + ":\n";
			Enumeration e = ifds[i].keys();
			while (e.hasMoreElements()) {
				Object key = e.nextElement();
				Object value = ifds[i].get(key);

				info += "key: " + getKeyName(i, key) + "\n";

				if (value instanceof Object[]){
					Object[] oa = (Object[])value;
					for (int j=0; j<oa.length; j++) {
						info += " value " + j + ": \"" + oa[j] + "\"\n";
					}	
				} else {
					info += " value: \"" + value + "\"\n";
				}
			}
			info += "\n";
		}

		return info;
	}

	//--------------------------------------------------------------------------
	// the key as toString prints it: a tag number in hex, any other key quoted
	String getKeyName(int ifd_number, Object key) {
		if (key instanceof Integer) {
			return "0x" + Integer.toHexString(((Integer)key).intValue()).toUpperCase();
		}
		return "\"" + key + "\"";
	}

	public static String getIFDName(int ifd_number) {
		switch (ifd_number) {
			case IFD_PRIMARY:		return "Primary Image Data";
			case IFD_THUMBNAIL:	return "Thumbnail Data";
			case IFD_EXIF:				return "Exif Data";
			case IFD_INTEROP:	return "Interoperability Data";
			case IFD_MAKERNOTE:	return "MakerNote Data";
			case IFD_JPEG:				return "JPEG Data";
			default:					return "Unknown IFD";
		}
	}

	//--------------------------------------------------------------------------
	// Get the name of a format code; unknown codes throw a FormatException
	public String getFormatName( int name) throws
		FormatException
	{
		switch (name) {
			case FMT_ULONG: 			return "Unsigned Long";
			case FMT_USHORT:			return "Unsigned Short";
			case FMT_URATIONAL:	return "Unsigned Rational";
			case FMT_SBYTE:			return "Signed Byte";
			case FMT_UBYTE:			return "Byte";
			case FMT_UNDEFINED:	return "Undefined";
			case FMT_STRING:			return "ASCII";
			case FMT_SSHORT:			return "Signed Short";
			case FMT_SRATIONAL:	return "Signed Rational";
			case FMT_SLONG:			return "Signed Long";
			default:					throw new FormatException( "unknown format: 0x"+Integer.toHexString(name));
		}
	}

	//--------------------------------------------------------------------------
	// parse metadata values out of the data array
	Object[] getValues(byte[] data, int format, int count, int offset) {
		Object[] obj = null;

		boolean is_signed = false;
		if ((format == FMT_SBYTE) || (format >= FMT_SSHORT)) {
			is_signed = true;
		}
		int typelen = bytes_per_format[format];

		switch (format) {
			case FMT_UBYTE:
			case FMT_USHORT:
			case FMT_ULONG:
			case FMT_SBYTE:
			case FMT_SSHORT:
			case FMT_SLONG:
				// create integers...
				obj = new Object[count];
				for (int i=0; i<count; i++) {
					int off = offset + i * typelen;
					int v = getData(data, off, typelen, is_signed);
					obj[i] = new Integer(v);
				}
				break;
			case FMT_URATIONAL:
			case FMT_SRATIONAL:
				// create rationals...
				obj = new Object[count];
				for (int i=0; i<count; i++) {
					int off = offset + i * typelen;
					obj[i] = new Rational (getData(data, off, 4, is_signed), getData(data, off+4, 4, is_signed));
				}
				break;
			case FMT_STRING:
				obj = new Object[1];
				obj[0] = new String(data, offset, count -1).trim(); // last array element is 0
				break;
			case FMT_UNDEFINED:
				obj = new Object[1];
				obj[0] = new ByteArray(data, offset, count);
				break;
			default:
				obj = new Object[1];
				obj[0] = "unknown format, don't know how to handle data";
		}
		return obj;
	}

	// get next byte from input file. 
	byte readByte () throws
		IOException, JpegException
	{
		return (byte)readInt();
	}

	int readInt () throws
		IOException, JpegException
	{
		int c = fin.read();
		if (c == -1) throw new JpegException( "Premature EOF in JPEG file");
		return c;
	}

	int readInt (int length) throws
		IOException, JpegException
	{
		if (length > 4) throw new JpegException( "program error, readInt() with arg > 4");
		byte[] data = new byte[length];
		for (int i=0; i<length; i++) {
			data[i] = readByte();
		}
		return getData(data, 0, length);
	}
	//==========================================================================
	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------
	// get data from byte array...
	int getData(byte[] data, int offset, int length) {
		return getData(data, offset, length, false);
	}

	//--------------------------------------------------------------------------
	// get data from byte array...
	int getData(byte[] data, int offset, int length, boolean is_signed) {
		int c = 0;
		if (byte_order_mot) {
			for (int i=0; i<length; i++) {
				c = (c << 8) + (data[offset+i] & 0xff);
			}
		}
		else {
			int shift = 0;
			for (int i=offset; (i<length+offset) && (i<data.length); i++) {
				c = c + ((data[i] & 0xff) << shift);
				shift = shift + 8;
			}
		}
		if (is_signed) { // Extend sign bit to 32 bits
			int msb = 1 << ((8*length)-1);
			if ((c & msb) > 0) c = c - (msb << 1);
		}
		return c;
	}

	//--------------------------------------------------------------------------
	// Get the marker following a section like the APP0 (ff e0) section...
	// The first byte will be 0xff, and the 2nd byte is what follows it!
	byte nextMarker () throws
		JpegException, IOException
	{
		int discarded_bytes = 0;
		byte c = readByte();
		while (c != M_PRX) { // skip stuff before next marker
			discarded_bytes++;
			c = readByte();
		}
		do { // skip repeated 0xFF's
			c = readByte();
		} while (c == M_PRX);
		if (discarded_bytes != 0) System.err.println( "Warning: garbage data found in JPEG file\n");
		return c;
	}

	//--------------------------------------------------------------------------
	// Check for the beginning of an image.
	void firstMarker() throws
		JpegException, IOException
	{
		byte c1 = readByte();
		byte c2 = readByte();
		if (c1 == M_PRX && c2 == M_SOI) return; // ok
		throw new JpegException( "Not a JPEG file");
	}

	//--------------------------------------------------------------------------
	// Skip over a variable length section
	void skipVariable() throws
		JpegException, IOException
	{
		int length = readInt(2);
		if (length < 2) throw new JpegException( "Erroneous JPEG marker length");
		length -= 2;
		while (length > 0) {
			readByte();
			length--;
		}
	}

	//--------------------------------------------------------------------------
	// Process a COM marker. We want to parse to text for the time being
	void processCOM() throws
		JpegException, IOException
	{
		char lastch = 0;
		int length = readInt(2);
		if (length < 2) throw new JpegException( "Erroneous JPEG marker length");
		length -= 2;

		String text = "";
		while (length > 0){
			char ch = (char)readInt();
			if (ch == '\r') {
				text += "\n";
			} else if (ch == '\n') {
				if (lastch != '\r') text += "\n";
			} else if (ch == '\\') {
				text += "\\\\";
			} else {
				text += ch;
			}
			lastch = ch;
			length--;
		}
		addJpegText( text);
	}


	//==========================================================================
	//--------------------------------------------------------------------------
	// Process a EXIF marker
	// Describes all the drivel that most digital cameras include...
	void processEXIF() throws
		JpegException, IOException
	{
		int length = readInt(2);
		if (length < 2) throw new JpegException( "Erroneous JPEG marker length");
		length -= 2;

		// check for EXIF header
		if (readByte() !=  0x45) { System.err.println( "No or incorrect Exif header"); return; }
		if (readByte() !=  0x78) { System.err.println( "No or incorrect Exif header"); return; }
		if (readByte() !=  0x69) { System.err.println( "No or incorrect Exif header"); return; }
		if (readByte() !=  0x66) { System.err.println( "No or incorrect Exif header"); return; }
		if (readByte() !=  0) { System.err.println( "No or incorrect Exif header"); return; }
		if (readByte() !=  0) { System.err.println( "No or incorrect Exif header"); return; }
		length -=6;

		// now we have "Exif\0\0", so the real data begins
		int pos = 0;
		byte[] data = new byte[length];
		for (int i=0; i<length; i++) data[i] = readByte();

		if (data[pos] == 0x49 && data[pos+1] == 0x49) { // "II"
			byte_order_mot = false;
			ifds[IFD_JPEG].put( new Integer(JpegInfoReader.JPEG_BYTEORDER), new Integer(0)); // 0 -> false
		} else if (data[pos] == 0x4d && data[pos+1] == 0x4d) { // "MM"	   
			byte_order_mot = true;
			ifds[IFD_JPEG].put( new Integer(JpegInfoReader.JPEG_BYTEORDER), new Integer(1)); // 1 -> true
		} else throw new JpegException( "Invalid Exif alignment marker");
		pos += 2;

		// check for TAG Mark
		int c = getData(data, pos, 2);
		if (c != 0x002a) throw new JpegException( "Invalid Exif start");
		pos += 2;

		// - Here is the Start of the Primary IFD -
		// this value is also a pointer marking the first IFD.
		int d = getData(data, pos, 4);
		if (d != 8 ) System.err.println( "Strange, 1st IFD offset != 0x08");
		processIFD(data, d, IFD_PRIMARY);

		// now some IFD parsing depending on the information from above...

		// Maker Note
		processMakerNote();

		processThumbnailImage( data);

		byte_order_mot = true;
	}

	// parses a MakerNote IFD; called back from the MakerNote handlers
	public Hashtable parse( ByteArray data)
	{
		processIFD( data.getBytes(), data.getOffset(), IFD_MAKERNOTE);
		return ifds[IFD_MAKERNOTE];
	}

	//--------------------------------------------------------------------------
	// Process a IFD (image file directory).
	void processIFD(byte[] data, int pos, int ifd_number) {

		// get number of directory indices...
		int num_dir_entries = getData(data, pos, 2);
		pos += 2;

		for (int i=0; i<num_dir_entries; i++) {
			int tag = getData(data, pos, 2); // the tag for which data is read
			pos += 2;
			int fmt = getData(data, pos, 2); // format descriptor for this tag
			pos += 2;
			int components = getData(data, pos, 4); // number of components
			pos += 4;
			int value_offset = getData(data, pos, 4); // the long or short values
			pos += 4;

			try {
				getFormatName(fmt);// check for correct format


				// Compute length of data.
				int byte_count = components * bytes_per_format[fmt];
				Object[] values = null;
				if (byte_count <= 4) { // data is stored in the offset field itself
					values = getValues(data, fmt, components, pos-4); 
				} else {
					values = getValues(data, fmt, components, value_offset); 
				}
				ifds[ifd_number].put( new Integer(tag), values);


				// Check for IFD pointers...
				// recursively process them, Exif from the primary IFD and Interop from Exif only,
				// so a pointer back to an enclosing IFD is not followed again
				if (tag == 0x8769 && ifd_number == IFD_PRIMARY) {
					processIFD( data, value_offset, IFD_EXIF);
				}
				if (tag == 0xA005 && ifd_number == IFD_EXIF) {
					processIFD( data, value_offset, IFD_INTEROP);
				}

				if (tag == 0x8825) { // GPS data...
					System.out.println( "WOW! You have GPS informations in your picture. Please send a sample image to jpeginfo@mail.example!");
				}
				values = null;
			} catch (IndexOutOfBoundsException ex) {
				System.err.println( "IndexOutOfBoundsException: " + ex);
			} catch (FormatException ex) {
				System.err.println( "FormatException: " + ex);
			    continue; // the entry is skipped, pos already points to the next one
			}
		}
		int next_ifd = getData(data, pos, 4);
		pos += 4;
		
		if ((next_ifd != 0) && (ifd_number == IFD_PRIMARY)) { // no thumbnail for Thumbnail
			processIFD(data, next_ifd, IFD_THUMBNAIL);
		}
	}

	//--------------------------------------------------------------------------
	// Process a SOFn marker.  This is useful for the image dimensions
	void processSOFn(int marker) throws
		JpegException, IOException
	{

		int length = readInt(2);
		byte data_precision = readByte();
		int image_height = readInt(2);
		int image_width =  readInt(2);

		byte num_components = readByte();
		ifds[IFD_JPEG].put( new Integer(JpegInfoReader.JPEG_WIDTH), new Integer(image_width));
		ifds[IFD_JPEG].put( new Integer(JpegInfoReader.JPEG_HEIGHT), new Integer(image_height));
		ifds[IFD_JPEG].put( new Integer(JpegInfoReader.JPEG_NUM_COMPS), new Integer(num_components));
		ifds[IFD_JPEG].put( new Integer(JpegInfoReader.JPEG_DATA_PRECISION), new Integer(data_precision));
		ifds[IFD_JPEG].put( new Integer(JpegInfoReader.JPEG_PROCESS), new Integer(marker));

		if (length != 8+num_components*3) throw new JpegException( "Bogus SOF marker length");
		for (int i=0; i<num_components; i++) {
			readByte();
			readByte();
			readByte();
		}
	}


	//--------------------------------------------------------------------------
	// try to find maker note handler...
	void processMakerNote() {
		Object value = ifds[IFD_PRIMARY].get( new Integer(0x10F)); // tag for make
		if( value == null) return;
		Object[] val_obj = (Object[])value;
		String make = (String)val_obj[0];
		String makef = make.toUpperCase();
		if( makef.indexOf(" ") != -1)
			makef = makef.substring(0,make.indexOf(" "));

		value = ifds[IFD_EXIF].get( new Integer(0x927C)); // tag for makernote
		if( value == null) return;
		val_obj = (Object[])value;
		ByteArray data = (ByteArray)val_obj[0];

		// the handler class is looked up by the camera make
		try {
			Class handler = Class.forName( "de.braretro.coto.Jacamerops.MakerNote_"+makef);
			Class[] params = { ByteArray.class, ExifParser.class};
			Method method = handler.getMethod( "handleMakerNote", params);
			Object obj = handler.newInstance();
			Object[] args = { data, this};
			Object result = method.invoke( obj, args);
			if( result instanceof Hashtable) {
				ifds[IFD_MAKERNOTE] = (Hashtable) result;
			} else {
				System.err.println( "MakerNote handler did not return a Hashtable!");
			}
		} catch (ClassNotFoundException ex) {
			System.err.println( "No MakerNote handler for type: " + makef);
		} catch (InvocationTargetException ex) {
			Throwable rex = ex.getTargetException();
			System.err.println( "Exception in MakerNote handler: " + rex);
			rex.printStackTrace();
		} catch (Exception ex) {
			System.err.println( "Failed to invoke MakerNote handler: " + ex);
		}
	}


	//--------------------------------------------------------------------------
	// pick up thumbnail image and store it.
	void processThumbnailImage( byte[] data) {

		Object value = ifds[IFD_THUMBNAIL].get( new Integer(514)); //Length of Thumbnail : tag is 0x202 (514)
		if( value == null) return;
		Object[] val_obj = (Object[])value;
		int length = ((Integer)val_obj[0]).intValue();

		value = ifds[IFD_THUMBNAIL].get( new Integer(513)); //Offset to Thumbnail : tag is 0x201 (513)
		if( value == null) return;
		val_obj = (Object[])value;
		int offset = ((Integer)val_obj[0]).intValue();
		if (length < 0 || offset < 0 || offset > data.length - length) {
			System.err.println( "Thumbnail data lies outside the Exif segment");
			return;
		}
		
		// create byte array...
		byte[] b = new byte[length];
		for( int i=0; i<length; i++) {
			b[i] = data[offset+i];
		}
		ifds[IFD_THUMBNAIL].put( JpegInfoReader.THUMBNAILDATA, new ByteArray( b));
	}


	//==========================================================================
	//--------------------------------------------------------------------------
	// Parse the marker stream until SOS or EOI is seen;
	void scanImage(InputStream fin) throws
		JpegException, IOException
	{
		this.fin = fin;
		clearTables();
		firstMarker();

		while (true) {
			byte marker = nextMarker();
			switch (marker) {
				case M_SOF0: 
				case M_SOF1: 
				case M_SOF2: 
				case M_SOF3: 
				case M_SOF5: 
				case M_SOF6: 
				case M_SOF7: 
				case M_SOF9: 
				case M_SOF10:
				case M_SOF11:
				case M_SOF13:
				case M_SOF14:
				case M_SOF15: processSOFn(marker);
					      break;
				case M_EOI:   return; // we're done.
				case M_SOS:   return;
				case M_EXIF:  processEXIF();
					      break;
				case M_APP12: System.err.println( "APP12 contains data");
					      processCOM();
					      break;
				case M_APP2: 	  System.err.println( "Image contains APP2 marker (FlashPix?)");
					      skipVariable();
					      break;
				case M_COM:   processCOM();
					      break;

					      // ignored sections follow
				case M_DHT:   // huffman tables
				case M_JPG:   //
				case M_APP0:  // JFIF
				case M_APP0+3:
				case M_APP0+4:
				case M_APP0+5:
				case M_APP0+6:
				case M_APP0+7:
				case M_APP0+8:
				case M_APP0+9:
				case M_APP0+10:
				case M_APP0+11:
				case M_APP0+13:
				case M_APP0+14:
				case M_APP0+15:
				default:		// no slection - skip variable
					      skipVariable();
			} // switch
		} // while
	}

	//--------------------------------------------------------------------------
	// add a text line into the IFDs Vector
	void addJpegText( String text) {
		Object obj = ifds[IFD_JPEG].get( new Integer(JpegInfoReader.JPEG_TEXT));
		Vector vec;
		if( obj == null) {
			vec = new Vector();
			ifds[IFD_JPEG].put( new Integer(JpegInfoReader.JPEG_TEXT), vec);
		} else {
			vec = (Vector)obj;
		}
		vec.add( text);
	}


	//==========================================================================
	//--------------------------------------------------------------------------
	public static void main( String[] args) {
		if (args.length == 0) {
			System.err.println( "usage: java JpegInfoReader <jpeg_file>");
			System.exit( 1);
		}

		try {
			String filename = args[0];

			JpegInfoReader info = new JpegInfoReader();
			InputStream fin;
			if (filename.startsWith("http://") || filename.startsWith("https://") || filename.startsWith("ftp://")) {
				URL url = new URL(filename);
				URLConnection con = url.openConnection();
				fin = con.getInputStream();
			} else {
				File file = new File(filename);
				fin = new FileInputStream(file);
			}

			info.scanImage(fin);
			fin.close();

			System.out.println(info);
		} catch (Exception ex) {
			System.err.println( "exception: " + ex);
			ex.printStackTrace();
			System.exit( 1);
		}
		System.exit( 0);
	}
}
