/*
 * Prepares a home folder with one local JPEG, a cams XML and a preferences file, and builds Main
 * once. It then checks that the tree, window bounds, shown cams, byte counter and look and feel
 * were restored from those files. Further tests run the look-and-feel, ChangeLog and About menu
 * items.
 */
package de.braretro.coto.Jacamerops;

import static de.braretro.coto.Jacamerops.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dialog;
import java.io.File;
import java.util.Vector;

import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start restores the saved state; look and feel; ChangeLog and About. */
public class ViewerStartTest {
	static Main main;
	/**
	 * Captured right after the start, because the Metal test switches the look and feel for the
	 * whole JVM.
	 */
	static String startLookAndFeel;

	@BeforeClass
	public static void start() throws Exception {
		File home = newHome();
		// Every cam points at this file: URL, so the images load without a network.
		String url = writeBytes(new File(home, "cams/harbour.jpg"), jpeg(Color.cyan, 32, 24)).toURI().toString();
		camsXml("<Folder name=\"Coast\" id=\"f1\" cycle=\"5\">" + cam("Harbour", url, 30, "c1")
				+ cam("Pier", url, 30, "c2") + "</Folder>" + cam("Bridge", url, 30, "c3"));
		// XCnt=2 with YCnt=1 gives two panels. CamId1 names the folder f1, and the test expects
		// that panel to show Harbour, the folder's first cam.
		prefs("PosX=30", "PosY=40", "Width=700", "Height=500", "XCnt=2", "YCnt=1", "CamId0=c3", "CamId1=f1",
				"BytesTransferred=5000", "LookAndFeel=javax.swing.plaf.nimbus.NimbusLookAndFeel");
		main = new Main();
		startLookAndFeel = UIManager.getLookAndFeel().getClass().getName();
	}

	@Test
	public void startRestoresTreeWindowLayoutCamsBytesAndLookAndFeel() throws Exception {
		NodeFolder local = main.cam_tree.localroot;
		assertEquals("My cams", local.getDescription());
		// The two children are Coast and Bridge, in file order. The root's name comes from the
		// program, not from the XML.
		assertEquals(2, local.getChildCount());
		assertEquals(2, local.getChildFolder("Coast").getChildCount());
		assertEquals("Bridge", ((NodeBasic) local.getChildAt(1)).getDescription());

		assertEquals(700, main.frame.getWidth());
		assertEquals(500, main.frame.getHeight());
		assertEquals(30, main.frame.getX());
		assertEquals(40, main.frame.getY());

		Vector panels = main.pic_panel.getCurrentCams();
		assertEquals(2, panels.size());
		assertEquals("c3", ((WebCamPanel) panels.get(0)).getId());
		assertEquals("f1", ((WebCamPanel) panels.get(1)).getId());
		assertEquals("Harbour", ((WebCamPanel) panels.get(1)).getCamData().getDescription());

		// The value is at least 5000 rather than equal, because loading the cams can add to the
		// restored counter.
		assertTrue(ImageLoader.getTransferredBytes() >= 5000);
		assertEquals("javax.swing.plaf.nimbus.NimbusLookAndFeel", startLookAndFeel);
	}

	@Test
	public void lookAndFeelMenuSwitchesAndRemembers() throws Exception {
		// Clicked synchronously on the event thread, so the switch has finished before the asserts
		// run.
		edt(() -> menu(main, "Metal").doClick());
		assertEquals("javax.swing.plaf.metal.MetalLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
		assertEquals("javax.swing.plaf.metal.MetalLookAndFeel", PrefsEditor.getProperty("LookAndFeel"));
	}

	@Test
	public void changeLogAndAboutShowTheirTexts() throws Exception {
		// Clicked later, because the modal dialog would otherwise block the test thread.
		later(menu(main, "ChangeLog")::doClick);
		Dialog d = dialog();
		assertEquals("ChangeLog", d.getTitle());
		assertTrue(text(d).contains("Jacamerops ChangeLog"));
		answer("OK");

		later(menu(main, "About")::doClick);
		String about = text(dialog());
		assertTrue(about, about.contains("Jacamerops 1.0"));
		assertTrue(about, about.contains("Built:"));
		answer("OK");
	}
}
