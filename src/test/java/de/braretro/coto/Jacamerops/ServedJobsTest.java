/*
 * Runs the features that fetch over the network against local content. start writes the files each
 * feature asks for into a www directory and serves them. It points the proxy preference at that
 * server and starts one viewer, shared by all tests, with an empty folder f1. The tests import
 * cams with each importer, add a cam from a web page, type a key sequence that starts a scroller,
 * drive the HTML viewer and run the JPEG info reader on a URL. They also run PicGrabber as a child
 * JVM, once against the served directory and once against a local HTTP server that sets no headers
 * of its own.
 */
package de.braretro.coto.Jacamerops;

import static de.braretro.coto.Jacamerops.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What fetches from the sites the code names, each served by the stand-in in stubs/ through the
 * proxy preference: the importers, cams from a web page, the "epos" easter egg, PicGrabber,
 * JpegInfoReader on a URL and HtmlViewer.
 */
public class ServedJobsTest {
	static Main main;
	static File dir;
	static String[] proxy;

	@BeforeClass
	public static void start() throws Exception {
		newHome();
		dir = new File(home, "www");
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		// try-with-resources closes the gzip stream before toByteArray is called, and closing
		// writes its trailer; bytes read earlier would be incomplete.
		try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
			out.write(("<Jacamerops.cams><Folder name=\"Alps\" id=\"t1\">" + cam("Peak", "http://cams.example/p.jpg", 60, "t2")
					+ "</Folder></Jacamerops.cams>").getBytes("UTF-8"));
		}
		// Its Alps folder with cam Peak is what the file-less import below expects.
		writeBytes(new File(dir, "cams.gz"), gz.toByteArray());
		// The page has a logo table, a cam table and a nested ad table, and the import must return
		// only the two cam images. The entity without a semicolon must still decode to ü, as the
		// assertion expects.
		write(new File(dir, "ostseecam3.htm"), "<html><body><table><tr><td><img src=\"http://cams.example/logo.gif\" alt=\"Logo\">"
				+ "</td></tr></table><table><tr><td><img src=\"http://cams.example/k.jpg\" alt=\"K&uumlste\"></td>"
				+ "<td><table><tr><td><img src=\"http://cams.example/ad.gif\" alt=\"Ad\"></td></tr></table></td>"
				+ "<td><img src=\"http://cams.example/s.jpg\" alt=\"Strand\"></td></tr></table></body></html>");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// The archive holds a decoy entry before Cams.inf, so the import must find the list by
		// name. The list gives each cam four lines: a name, a URL, a word and a number.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("readme.txt"));
			out.write("not the list\n".getBytes());
			out.putNextEntry(new ZipEntry("Cams.inf"));
			out.write("Dom\nhttp://cams.example/dom.jpg\nlocal\n4\nPort\nhttp://cams.example/port.jpg\nlocal\n4\n".getBytes());
		}
		writeBytes(new File(dir, "3/wcv3.zip"), zip.toByteArray());
		// The second image has no src and the third has a relative one. The picker offers two
		// images and resolves beach.jpg against the page URL.
		write(new File(dir, "page.html"), "<html><head><title>Cam page</title></head><body><h1>Our cams</h1>"
				+ "<img src=\"http://cams.example/harbour.jpg\" alt=\"Harbour cam\"><img alt=\"Spacer\"><img src=\"beach.jpg\" alt=\"Beach cam\">"
				+ "<a href=\"http://cams.example/other.html\">other</a></body></html>");
		write(new File(dir, "other.html"), "<html><body><h1>Other page</h1></body></html>");
		// The scroller shows these two lines joined and upper-cased.
		write(new File(dir, "easteregg"), "Greetings\nfrom the site\n");
		writeBytes(new File(dir, "canon.jpg"), canonJpeg());
		proxy = serve(dir);
		// Every fetch the viewer makes from here on goes through the local server.
		prefs(proxy);
		camsXml("<Folder name=\"Coast\" id=\"f1\"></Folder>");
		main = new Main();
	}

	/** Runs File > Import cams with the named importer, answering its file chooser with the file if given. */
	static NodeBasic importWith(String importer, File file, boolean chooser) throws Exception {
		// The count before the import lets the wait below detect exactly one new folder.
		int before = main.cam_tree.localroot.getChildCount();
		later(menu(main, "Import cams")::doClick);
		Dialog d = dialog();
		edt(() -> find(d, JComboBox.class).setSelectedItem(importer));
		answer("OK");
		// Only importers that read a local file open a chooser. With a null file the import is
		// expected to add nothing.
		if (chooser)
			choose(file);
		if (file == null && chooser) {
			// No event signals that nothing happened, so the check waits a fixed 300 ms.
			Thread.sleep(300);
			assertEquals(before, main.cam_tree.localroot.getChildCount());
			return null;
		}
		waitFor("the imported folder", () -> main.cam_tree.localroot.getChildCount() == before + 1);
		// The new folder is taken from index 0, so an import must add its folder at the top.
		return (NodeBasic) main.cam_tree.localroot.getChildAt(0);
	}

	/**
	 * Renders a folder as each child's description, then =URL for a cam and its children in
	 * parentheses, each entry ending in a semicolon; for example Lanes(Road=...;);
	 */
	static String children(NodeBasic folder) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < folder.getChildCount(); i++) {
			NodeBasic c = (NodeBasic) folder.getChildAt(i);
			sb.append(c.getDescription());
			if (c instanceof NodeCam)
				sb.append('=').append(((NodeCam) c).getCamData().getURL());
			sb.append(c.getChildCount() > 0 ? "(" + children(c) + ")" : "").append(';');
		}
		return sb.toString();
	}

	@Test
	public void theSixImportersAddTheirFolders() throws Exception {
		File xml = write(new File(home, "exchange.xml"), "<Jacamerops.cams>" + cam("Tower", "http://cams.example/t.jpg", 30, "x1")
				+ "</Jacamerops.cams>");
		NodeBasic f = importWith("JacameropsFileExchange", xml, true);
		// The folder name is the prefix followed by the file name.
		assertEquals("Imported-exchange.xml", f.getDescription());
		assertEquals("Tower=http://cams.example/t.jpg;", children(f));
		assertTrue(main.cam_tree.isDataModified());

		File lines = write(new File(home, "urls.txt"), "http://cams.example/a.jpg\nhttp://cams.example/b.jpg\n");
		assertEquals("http://cams.example/a.jpg=http://cams.example/a.jpg;http://cams.example/b.jpg=http://cams.example/b.jpg;",
				children(importWith("OneURLperLine", lines, true)));

		File vision = write(new File(home, "vision.txt"), "GroupOpen: Lanes\nName: Road\nInfo: \nUpdateDelay: 35\n"
				+ "ImageURL: http://cams.example/road.jpg\nSiteEnd: \nGroupEnd: \nName: Top\nImageURL: http://cams.example/top.jpg\nSiteEnd: \n");
		f = importWith("WebVision", vision, true);
		assertEquals("WebVision", f.getDescription());
		assertEquals("Lanes(Road=http://cams.example/road.jpg;);Top=http://cams.example/top.jpg;", children(f));
		// UpdateDelay 35 becomes the cam's reload.
		assertEquals(35, ((NodeCam) f.getChildAt(0).getChildAt(0)).getCamData().getReload());

		// Cancelling the chooser must leave the tree as it was.
		importWith("WebVision", null, true);

		// No file and no chooser: this importer fetches its list from the served directory.
		f = importWith("TomsCams", null, false);
		assertEquals("Imported: Pats Webcams", f.getDescription());
		assertEquals("Alps(Peak=http://cams.example/p.jpg;);", children(f));
		// The fetched folder is marked as not to be saved.
		assertFalse(((NodeFolder) f).isSaveable());

		assertEquals("K\u00fcste=http://cams.example/k.jpg;Strand=http://cams.example/s.jpg;",
				children(importWith("OstseeCam.com", null, false)));

		assertEquals("Dom=http://cams.example/dom.jpg;Port=http://cams.example/port.jpg;",
				children(importWith("WebCamViewer", null, false)));
	}

	@Test
	public void camFromAWebPageIsPickedFromItsImages() throws Exception {
		NodeFolder coast = (NodeFolder) main.cam_tree.getNode("f1");
		later(button(coast.getPopupMenu(), "Add cam from web page")::doClick);
		Dialog ask = dialog();
		edt(() -> find(ask, JTextField.class).setText("http://cams.example/page.html"));
		answer("OK");
		Dialog pick = dialog();
		JComboBox box = find(pick, JComboBox.class);
		// Harbour and Beach are offered; the image without a src is not.
		assertEquals(2, box.getItemCount());
		edt(() -> box.setSelectedIndex(1));
		answer("OK");
		waitFor("the new cam", () -> coast.getChildCount() == 1);
		assertEquals("Beach cam=http://cams.example/beach.jpg;", children(coast));
		// correctHomeURL leaves both of these forms unchanged.
		assertEquals("http://cams.example/cams", CamURLParser.correctHomeURL("http://cams.example/cams"));
		assertEquals("http://cams.com", CamURLParser.correctHomeURL("http://cams.com"));
	}

	@Test
	public void typingEposScrollsTheSitesText() throws Exception {
		// with no window manager the window under the pointer gets the keys
		Robot robot = new Robot();
		robot.setAutoDelay(40);
		java.awt.Point p = onEdt(() -> {
			main.frame.toFront();
			return main.cam_tree.getLocationOnScreen();
		});
		// Clicks inside the tree near its bottom to give the frame focus.
		robot.mouseMove(p.x + 20, p.y + main.cam_tree.getHeight() - 10);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		waitFor("the focus", () -> main.frame.isFocused());
		// The letters e, p, o, s, pressed in order.
		for (int key : new int[] { KeyEvent.VK_E, KeyEvent.VK_P, KeyEvent.VK_O, KeyEvent.VK_S }) {
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		waitFor("the scroller", () -> main.frame.getGlassPane() instanceof Scroller && main.frame.getGlassPane().isVisible());
		Scroller scroller = (Scroller) main.frame.getGlassPane();
		// The file's two lines, with the line break dropped and the letters upper-cased.
		assertEquals("GREETINGSFROM THE SITE", new String(scroller.text));
		scroller.mouseClicked(null);
		waitFor("the end of the scroller", () -> !scroller.isVisible());
	}

	@Test
	public void htmlViewerShowsPagesErrorPagesAndFollowsLinks() throws Exception {
		HtmlViewer viewer = HtmlViewer.getHtmlViewer();
		JEditorPane edit = find(viewer.getContentPane(), JEditorPane.class);
		edt(() -> viewer.showURL("http://cams.example/page.html"));
		assertTrue(viewer.isShowing());
		String shown = edit.getDocument().getText(0, edit.getDocument().getLength());
		assertTrue(shown, shown.contains("Our cams"));

		edt(() -> viewer.showURL("http://cams.example/nothing.html"));
		// A missing page shows the server's error text instead of throwing.
		assertTrue(edit.getDocument().getText(0, edit.getDocument().getLength()).contains("Not Found"));

		edt(() -> {
			// Calling the listener directly with an ACTIVATED event follows the link as a click
			// would. The page loads later, hence the wait.
			viewer.hyperlinkUpdate(new HyperlinkEvent(edit, HyperlinkEvent.EventType.ACTIVATED,
					new URL("http://cams.example/other.html")));
		});
		waitFor("the linked page", () -> edit.getDocument().getText(0, edit.getDocument().getLength()).contains("Other page"));
	}

	@Test
	public void jpegInfoReaderReadsAUrl() throws Exception {
		// The child JVM gets the proxy as system properties, so the reader's URL fetch goes to the
		// local server.
		Process p = childJvm(home, "-Dhttp.proxyHost=localhost", "-Dhttp.proxyPort=" + port,
				JpegInfoReader.class.getName(), "http://cams.example/canon.jpg").start();
		String out = readAll(p);
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("key: \"Quality\"\n value: \"fine\""));
	}

	@Test
	public void picGrabberSavesTheImageWhenItChanges() throws Exception {
		byte[] first = jpeg(Color.red, 20, 20);
		byte[] second = jpeg(Color.blue, 30, 30);
		File cam = writeBytes(new File(dir, "grab.jpg"), first);
		File work = new File(home, "grab");
		work.mkdirs();
		Process p = childJvm(work, PicGrabber.class.getName(), "-url", "http://cams.example/grab.jpg", "-sleep", "2",
				"-proxyhost", "localhost", "-proxyport", "" + port).start();
		try {
			List<Long> cycles = new ArrayList<Long>();
			StringBuilder line = new StringBuilder();
			java.io.InputStream in = p.getInputStream();
			File pic0 = new File(work, "pgimages/pic0.jpg");
			File pic1 = new File(work, "pgimages/pic1.jpg");
			boolean changed = false;
			// Reads byte by byte so that lines ending in either \r or \n are recognised. The loop
			// stops once pic1 exists or the stream ends.
			for (int c; (c = in.read()) != -1 && !pic1.exists();) {
				if (c != '\r' && c != '\n') {
					line.append((char) c);
					continue;
				}
				// Each such line marks the start of a 2-second sleep, and its time is recorded.
				if (line.toString().startsWith("Sleeping 2"))
					cycles.add(System.currentTimeMillis());
				line.setLength(0);
				// After two cycles the file is replaced once and its time moved forward, so the
				// next fetch sees a newer image.
				if (cycles.size() == 2 && !changed) {
					writeBytes(cam, second);
					cam.setLastModified(cam.lastModified() + 5000);
					changed = true;
				}
			}
			waitFor("the second picture", () -> pic1.length() == second.length);
			assertArrayEquals(second, java.nio.file.Files.readAllBytes(pic1.toPath()));
			assertArrayEquals(first, java.nio.file.Files.readAllBytes(pic0.toPath()));
			long cycle = cycles.get(1) - cycles.get(0);
			// The two recorded sleep lines must be 1900 to under 2600 ms apart, bracketing the
			// 2-second sleep.
			assertTrue("a cycle took " + cycle + " ms", cycle >= 1900 && cycle < 2600);
		} finally {
			p.destroy();
		}
	}

	@Test
	public void picGrabberSavesEveryImageWhenTheServerSendsNoDate() throws Exception {
		byte[] image = jpeg(Color.green, 20, 20);
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress("localhost", 0), 0);
		// Every response carries the same bytes and only the length the handler sets, so a second
		// saved file shows that the grabber saves without relying on a changed date.
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, image.length);
			ex.getResponseBody().write(image);
			ex.close();
		});
		server.start();
		File work = new File(home, "nodate");
		work.mkdirs();
		Process p = childJvm(work, PicGrabber.class.getName(), "-url",
				"http://localhost:" + server.getAddress().getPort() + "/cam.jpg", "-sleep", "1")
				.redirectOutput(new File(work, "out.txt")).start();
		try {
			File pic1 = new File(work, "pgimages/pic1.jpg");
			waitFor("the second picture", () -> pic1.length() == image.length);
		} finally {
			// The process is destroyed and the server stopped even if the wait fails, so neither
			// outlives the test.
			p.destroy();
			server.stop(0);
		}
	}

	/**
	 * Collects all output until the child closes the stream, one \n per line.
	 */
	static String readAll(Process p) throws Exception {
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		StringBuilder sb = new StringBuilder();
		for (String s; (s = r.readLine()) != null;)
			sb.append(s).append('\n');
		return sb.toString();
	}
}
