/*
 * Asks the user for a text file and turns each line into a CamData, using the line for both
 * constructor arguments, inside a new folder named after the file's absolute path. Returns null
 * when the dialog is cancelled.
 */
package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JFileChooser;

public class OneURLperLineCamImporter implements ICamImporter {

	static final String NAME = "OneURLperLine";

	public NodeFolder importCams (Component parent) throws IOException {

		JFileChooser chooser = new JFileChooser ();
		if (chooser.showOpenDialog (parent) ==
			JFileChooser.APPROVE_OPTION)
		{
			File file = chooser.getSelectedFile ();
			InputStream istream = new FileInputStream (file);
			// Lines are decoded with the platform default charset.
			InputStreamReader ireader = new InputStreamReader (istream);
			BufferedReader breader = new BufferedReader (ireader);
			// The folder has no tree, so addCam falls back to plain add and keeps file order.
			NodeFolder root = new NodeFolder (file.getAbsolutePath ());
			String line = null;
			// Every line becomes a cam, blank lines included.
			while ((line = breader.readLine ()) != null) {
				CamData cam =
					new CamData (line, line);
				root.addCam (cam);
			}
			istream.close ();
			return root;
		} else {
			return null;
		}
	}
}
