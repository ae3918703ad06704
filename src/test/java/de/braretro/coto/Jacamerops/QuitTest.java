package de.braretro.coto.Jacamerops;

import static de.braretro.coto.Jacamerops.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;

import org.junit.Test;

/** Quit stores position, size, cams and byte count and exits; the next start shows the cam again. */
public class QuitTest {

	/** The child program: starts the viewer, clicks the first cam when asked, prints the panel's cam, quits. */
	public static void main(String[] args) throws Exception {
		Main main = new Main();
		if (args.length > 0) {
			clickNode(main.cam_tree, node(main, "c1"));
			waitFor("the image", () -> ImageLoader.getTransferredBytes() > 0);
		}
		System.out.println("cam=" + ((WebCamPanel) main.pic_panel.getCurrentCams().get(0)).getId());
		later(menu(main, "Quit")::doClick);
	}

	static String run(String... args) throws Exception {
		Process p = childJvm(home, QuitTest.class.getName(), args).start();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String cam = null;
		for (String line; (line = r.readLine()) != null;)
			if (line.startsWith("cam="))
				cam = line;
		assertEquals(0, p.waitFor());
		return cam;
	}

	@Test
	public void quitStoresStateAndTheNextStartRestoresTheCam() throws Exception {
		File home = newHome();
		String url = writeBytes(new File(home, "cam.jpg"), jpeg(Color.green, 32, 24)).toURI().toString();
		camsXml(cam("Harbour", url, 30, "c1"));

		assertEquals("cam=c1", run("click"));
		Properties prefs = new Properties();
		prefs.load(new java.io.FileInputStream(new File(home, ".Jacamerops.prefs")));
		assertEquals("c1", prefs.getProperty("CamId0"));
		assertEquals("640", prefs.getProperty("Width"));
		assertNotNull(prefs.getProperty("PosX"));
		assertTrue(Long.parseLong(prefs.getProperty("BytesTransferred")) > 0);
		assertEquals("the cache is cleaned", 0, new File(home, "tmp").list().length);

		// no layout was ever chosen: the cam still comes back, in the 1x1 grid
		assertEquals("cam=c1", run());
	}
}
