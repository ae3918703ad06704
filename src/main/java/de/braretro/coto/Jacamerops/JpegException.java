/*
 * A checked exception that carries only a message string.
 */
package de.braretro.coto.Jacamerops;

public class JpegException extends Exception {

    public JpegException(String s) {
	super(s);
    }

}
