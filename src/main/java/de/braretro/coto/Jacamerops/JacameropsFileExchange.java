/*
 * Lets the user choose a file and reads cams from it with a CamLoader, naming the new folder with
 * a localized prefix and the file's name. It returns null if the dialog is cancelled.
 */
package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * Imports cams from a file chosen by the user.
 **/
public class JacameropsFileExchange implements ICamImporter {
    
    public JacameropsFileExchange() {
    }

    public NodeFolder importCams(Component parent) throws IOException {
	JFileChooser chooser = new JFileChooser();
	if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
	    File file = chooser.getSelectedFile();
	    FileInputStream istream = new FileInputStream(file);
	    CamLoader cl = new CamLoader(Res.getString("IMPORTED") + "-" + file.getName());
	    return cl.loadCamsFromStream(istream);
	} 
	return null;
    }
}
