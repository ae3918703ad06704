package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.io.IOException;

/**
 * To use your import method in Jacamerops you have
 * to implement this interface.
 */
public interface ICamImporter {

    /**
     * import WebCams from whereever.
     *
     * @param parent parent Component. Use it for dialogs ect.
     * @return NodeFolder Tree with all the WebCams
     */
    public NodeFolder importCams(Component parent) throws IOException;
}
