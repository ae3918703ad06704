/*
 * Saves the cam tree through the menu and compares it with a fresh load of the file, using dump to
 * flatten each folder's description, reload and children recursively. Names and URLs with escaped
 * XML characters must survive the round trip. A later unsaved change makes Quit ask to save;
 * Cancel keeps the window open and leaves the file unchanged.
 */
package de.braretro.coto.Jacamerops;

import static de.braretro.coto.Jacamerops.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** File > Save cams writes the cam file that loads back; Quit with changed cams asks to save. */
public class SaveCamsTest {

	/**
	 * Produces one string per tree, so two trees compare with a single equals. Cams contribute the
	 * toString of their data.
	 */
	static String dump(NodeFolder f) {
		StringBuilder sb = new StringBuilder(f.getDescription() + "/" + f.getReload() + "[");
		for (int i = 0; i < f.getChildCount(); i++) {
			NodeBasic c = (NodeBasic) f.getChildAt(i);
			sb.append(c instanceof NodeFolder ? dump((NodeFolder) c) : ((NodeCam) c).getCamData().toString()).append(',');
		}
		return sb.append(']').toString();
	}

	@Test
	public void savedCamsLoadBackAndQuitAsksToSaveChanges() throws Exception {
		File home = newHome();
		camsXml("<Folder name=\"Coast &amp; Sea\" id=\"f1\" cycle=\"12\">" + cam("Harbour &lt;1&gt;", "http://cams.example/h.jpg?a=1&amp;b=2", 30, "c1")
				+ "</Folder>" + cam("Mill", "http://cams.example/m.jpg", 0, "c2"));
		Main main = new Main();
		edt(() -> main.cam_tree.localroot.addFolder("Lake"));
		// Adding a folder marks the tree modified, which Save cams must clear.
		assertTrue(main.cam_tree.isDataModified());

		edt(() -> menu(main, "Save cams").doClick());
		assertFalse(main.cam_tree.isDataModified());
		assertEquals(dump(main.cam_tree.localroot), dump(new CamLoader().loadCams()));
		assertTrue(read(new File(home, ".Jacamerops.xml")).contains("Coast &amp; Sea"));

		edt(() -> main.cam_tree.localroot.addFolder("Hills"));
		later(menu(main, "Quit")::doClick);
		assertTrue(text(dialog()).contains("The cams were changed. Save them?"));
		// Cancel must abort the quit without saving, so "Hills" never reaches the file.
		answer("Cancel");
		assertTrue(main.frame.isShowing());
		assertFalse(read(new File(home, ".Jacamerops.xml")).contains("Hills"));
	}
}
