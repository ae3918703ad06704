/*
 * Writes the old property cam list, made of indexed Camera, Description, Folder and Reload
 * entries, into a fresh home, then initialises a cam tree and checks the folders it builds.
 * Harbour holds two cams, a slash in Outdoor/Beach nests one folder in another, and a cam without
 * a description shows its URL. The old file must be gone, replaced by XML, and the tree must be
 * left unmodified.
 */
package de.braretro.coto.Jacamerops;

import static de.braretro.coto.Jacamerops.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** The old property cam list is read at start and rewritten as XML. */
public class OldCamListTest {

	@Test
	public void oldCamListFillsSharedFoldersAndIsRewrittenAsXml() throws Exception {
		File home = newHome();
		write(new File(home, ".Jacamerops.cams"), "Camera0=http://cams.example/a.jpg\nDescription0=A\n"
				+ "Folder0=Harbour\nReload0=20\nCamera1=http://cams.example/b.jpg\nDescription1=B\n"
				+ "Folder1=Harbour\nCamera2=http://cams.example/c.jpg\nFolder2=Outdoor/Beach\n");

		CamTree tree = new CamTree(new PicturePanel());
		tree.init();

		NodeFolder local = tree.localroot;
		// The two top folders are Harbour and Outdoor; Beach sits inside Outdoor.
		assertEquals(2, local.getChildCount());
		NodeFolder harbour = local.getChildFolder("Harbour");
		assertEquals(2, harbour.getChildCount());
		assertEquals(20, ((NodeCam) harbour.getChildAt(0)).getCamData().getReload());
		NodeCam c = (NodeCam) local.getChildFolder("Outdoor").getChildFolder("Beach").getChildAt(0);
		assertEquals("http://cams.example/c.jpg", c.getDescription());

		// The conversion deletes the old file, so a later start reads only the XML.
		assertFalse(new File(home, ".Jacamerops.cams").exists());
		String xml = read(new File(home, ".Jacamerops.xml"));
		assertTrue(xml, xml.contains("<Description>B</Description>"));
		assertFalse(tree.isDataModified());
	}
}
