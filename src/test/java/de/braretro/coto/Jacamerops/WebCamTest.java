/*
 * Serves JPEGs from a www folder through a separate CamServer process, and sets the proxy
 * preferences to point at it, so the cams' cams.example URLs are answered from that folder. Each
 * test clicks a cam in the tree into the first panel and then waits on the image width, the label
 * or a dialog. The image loader fetches in the background, so each result is polled with waitFor.
 * Modal dialogs are answered through the helper methods.
 */
package de.braretro.coto.Jacamerops;

import static de.braretro.coto.Jacamerops.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Image;
import java.io.File;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Cams shown over HTTP through the proxy preference and the stand-in server. */
public class WebCamTest {
	static Main main;
	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		newHome();
		dir = new File(home, "www");
		writeBytes(new File(dir, "harbour.jpg"), jpeg(Color.cyan, 40, 30));
		// The tests expect the server to stream the frames in live.mjpg and to require the bob:pw
		// login under secret.
		writeBytes(new File(dir, "live.mjpg/f1.jpg"), jpeg(Color.green, 40, 30));
		writeBytes(new File(dir, "live.mjpg/f2.jpg"), jpeg(Color.orange, 40, 30));
		writeBytes(new File(dir, "secret/cam.jpg"), jpeg(Color.pink, 40, 30));
		write(new File(dir, "secret/.auth"), "bob:pw\n");
		// serve runs before Main, so the proxy preferences are in place when the program starts.
		prefs(serve(dir));
		camsXml(cam("Harbour", "http://cams.example/harbour.jpg", 30, "c1")
				+ cam("Live", "http://cams.example/live.mjpg", 0, "c2")
				+ cam("Secret", "http://cams.example/secret/cam.jpg", 30, "c3")
				+ cam("Missing", "http://cams.example/missing.jpg", 30, "c4"));
		main = new Main();
	}

	@Test
	public void clickedCamIsFetchedCachedCountedDownAndReloaded() throws Exception {
		// Every test shows its cam in panel 0, replacing what an earlier test put there.
		WebCamPanel panel = panel(main, 0);
		clickNode(main.cam_tree, node(main, "c1"));
		waitFor("the image", () -> imageWidth(panel) == 40);
		CamData cam = panel.getCamData();
		assertTrue(new File(cam.getCacheFile()).exists());
		// The cached date follows the file's modification time, compared in whole seconds.
		assertEquals(new File(dir, "harbour.jpg").lastModified() / 1000, cam.getModifiedDate() / 1000);
		// The label shows the description followed by a number in brackets, for example " Harbour
		// (27)".
		waitFor("the countdown", () -> panel.label.getText().matches(" Harbour \\(\\d+\\)"));

		File f = writeBytes(new File(dir, "harbour.jpg"), jpeg(Color.blue, 60, 45));
		// Moving the time 5 seconds ahead makes the file newer than the cached copy, so the reload
		// is expected to fetch the 60-pixel image.
		f.setLastModified(f.lastModified() + 5000);
		later(panel.reload_button::doClick);
		waitFor("the new image", () -> imageWidth(panel) == 60);

		// the server cannot be reached: the cached image is shown, with a message
		String proxyPort = System.getProperty("http.proxyPort");
		// Nothing listens on port 1, so the connection fails, and the program falls back to its
		// cache. The finally block restores the port for the other tests.
		System.setProperty("http.proxyPort", "1");
		try {
			later(panel.reload_button::doClick);
			assertTrue(text(dialog()).contains("Using the cached image"));
			answer("OK");
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
		waitFor("the cached image", () -> imageWidth(panel) == 60);
	}

	@Test
	public void failedFetchShowsAnErrorDialog() throws Exception {
		clickNode(main.cam_tree, node(main, "c4"));
		String msg = text(dialog());
		assertTrue(msg, msg.contains("Failed to fetch image of cam: \"Missing\""));
		answer("OK");
	}

	@Test
	public void streamingCamShowsFrameAfterFrame() throws Exception {
		WebCamPanel panel = panel(main, 0);
		clickNode(main.cam_tree, node(main, "c2"));
		ImageLoader loader = panel.image_panel.image_loader;
		// Waits for a first 40-pixel frame, then for loader.image to be replaced by a different
		// object.
		waitFor("a frame", () -> loader.image != null && imageWidth(panel) == 40);
		Image first = loader.image;
		waitFor("the next frame", () -> loader.image != null && loader.image != first);
	}

	@Test
	public void passwordCamAsksForLoginAndFetchesTheImage() throws Exception {
		WebCamPanel panel = panel(main, 0);
		clickNode(main.cam_tree, node(main, "c3"));
		Dialog d = dialog();
		assertEquals("Login", d.getTitle());
		assertTrue(text(d).contains("Login required for secret @ cams.example"));
		edt(() -> {
			find(d, JTextField.class).setText("bob");
			find(d, JPasswordField.class).setText("pw");
		});
		answer("OK");
		// Checking the description first ensures the panel has switched to Secret, because the
		// earlier images were also 40 pixels wide.
		waitFor("the image", () -> "Secret".equals(panel.getCamData().getDescription()) && imageWidth(panel) == 40);
	}
}
