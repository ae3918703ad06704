/*
 * Contract for turning ByteArray data into a Hashtable of parsed values.
 */
package de.braretro.coto.Jacamerops;

import java.util.Hashtable;

public interface ExifParser
{
	public Hashtable parse(ByteArray data);
}
