package de.braretro.coto.Jacamerops;

import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/** Shared helpers: a temporary home folder, the stand-in web server, and finding and answering windows. */
class TestSupport {
	static File home;

	/** Points user.home at a new temporary folder; call before any program class reads it. */
	static File newHome() throws IOException {
		home = Files.createTempDirectory("jachome").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
		Main.PRGNAME = "Jacamerops";
		return home;
	}

	static File write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Writes the preferences file of the home folder from key=value lines. */
	static void prefs(String... lines) throws IOException {
		write(new File(home, ".Jacamerops.prefs"), String.join("\n", lines) + "\n");
	}

	static String cam(String desc, String url, int reload, String id) {
		return "<Camera><Description>" + desc + "</Description><URL>" + url + "</URL><Reload>" + reload
				+ "</Reload><ID>" + id + "</ID></Camera>";
	}

	static void camsXml(String body) throws IOException {
		write(new File(home, ".Jacamerops.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<Jacamerops.cams>" + body + "</Jacamerops.cams>\n");
	}

	// ---- the stand-in web server, started as a user starts it

	static Process server;
	static int port;

	/** Starts stubs/CamServer.java on DIR and returns the preference lines that point the proxy at it. */
	static String[] serve(File dir) throws Exception {
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		server = new ProcessBuilder(java(), "stubs/CamServer.java", dir.getAbsolutePath(), "" + port)
				.redirectErrorStream(true).start();
		BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line = r.readLine();
		if (line == null || !line.startsWith("serving"))
			fail("stand-in did not start: " + line);
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		return new String[] { "ProxyIsOn=true", "ProxyHostHTTP=localhost", "ProxyPortHTTP=" + port };
	}

	static String java() {
		return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	}

	/** A child JVM on the test class path, with its home folder and working folder set. */
	static ProcessBuilder childJvm(File dir, String mainClass, String... args) { // JVM options may come first
		File tmp = new File(home, "tmp");
		tmp.mkdirs();
		List<String> cmd = new ArrayList<String>(Arrays.asList(java(), "-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home.getAbsolutePath(), "-Djava.io.tmpdir=" + tmp, mainClass));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
	}

	// ---- images

	static byte[] jpeg(Color color, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * A JPEG with an Exif segment: Make "Canon", Model "PowerShot", a Canon maker note (macro mode,
	 * quality fine) and a thumbnail. Offsets count from the TIFF header.
	 */
	static byte[] canonJpeg() throws IOException {
		byte[] thumb = jpeg(Color.red, 16, 12);
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		DataOutputStream t = new DataOutputStream(tiff);
		t.writeBytes("MM");
		t.writeShort(0x2a);
		t.writeInt(8);
		t.writeShort(3); // IFD0 at 8
		entry(t, 0x010F, 2, 6, 50);
		entry(t, 0x0110, 2, 10, 56);
		entry(t, 0x8769, 4, 1, 66);
		t.writeInt(114); // IFD1
		t.writeBytes("Canon\0"); // 50
		t.writeBytes("PowerShot\0"); // 56
		t.writeShort(1); // Exif IFD at 66
		entry(t, 0x927C, 7, 30, 84);
		t.writeInt(0);
		t.writeShort(1); // maker note at 84
		entry(t, 0x0001, 3, 6, 102);
		t.writeInt(0);
		for (int v : new int[] { 12, 1, 0, 3, 0, 0 }) // 102: camera data
			t.writeShort(v);
		t.writeShort(2); // IFD1 at 114
		entry(t, 0x0201, 4, 1, 144);
		entry(t, 0x0202, 4, 1, thumb.length);
		t.writeInt(0);
		t.write(thumb); // 144
		byte[] image = jpeg(Color.blue, 64, 48);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.writeShort(0xFFD8);
		o.writeShort(0xFFE1);
		o.writeShort(2 + 6 + tiff.size());
		o.writeBytes("Exif\0\0");
		tiff.writeTo(o);
		o.write(image, 2, image.length - 2);
		return out.toByteArray();
	}

	private static void entry(DataOutputStream t, int tag, int format, int count, int value) throws IOException {
		t.writeShort(tag);
		t.writeShort(format);
		t.writeInt(count);
		t.writeInt(value);
	}

	static File writeBytes(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		try (OutputStream out = Files.newOutputStream(f.toPath())) {
			out.write(data);
		}
		return f;
	}

	// ---- the Swing side

	static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception ex) {
				error.set(ex);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs the step on the event thread and waits for it. */
	static void edt(Step step) throws Exception {
		onEdt(() -> {
			step.run();
			return null;
		});
	}

	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** Waits for a showing dialog and returns it. */
	static Dialog dialog() throws Exception {
		AtomicReference<Dialog> found = new AtomicReference<Dialog>();
		waitFor("a dialog", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
					found.set((Dialog) w);
			return found.get() != null;
		});
		return found.get();
	}

	static <T extends Component> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static AbstractButton button(Container c, String text) {
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Presses the button with this text in the showing dialog, later, on the event thread. */
	static void answer(String text) throws Exception {
		Dialog d = dialog();
		AbstractButton b = button(d, text);
		if (b == null)
			fail("no button " + text + " in " + d.getTitle());
		later(b::doClick);
		waitFor("the dialog to close", () -> !d.isShowing());
		SwingUtilities.invokeAndWait(() -> {}); // lets the code that opened the dialog go on
	}

	/** Chooses the file in the showing file chooser, or cancels it for null. */
	static void choose(File file) throws Exception {
		Dialog d = dialog();
		JFileChooser chooser = find(d, JFileChooser.class);
		later(() -> {
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		waitFor("the file chooser to close", () -> !d.isShowing());
	}

	/** The menu item of the main window's menu bar with this label. */
	static AbstractButton menu(Main main, String label) {
		JMenuBar bar = find(main, JMenuBar.class);
		for (int i = 0; i < bar.getMenuCount(); i++) {
			AbstractButton b = button(bar.getMenu(i), label);
			if (b != null)
				return b;
		}
		fail("no menu item " + label);
		return null;
	}

	/** A mouse event of the left button, as the user's mouse sends it. */
	static java.awt.event.MouseEvent button1(Component c, int id, int x, int y, int clicks) {
		return new java.awt.event.MouseEvent(c, id, 0, java.awt.event.MouseEvent.BUTTON1_DOWN_MASK, x, y, clicks, false,
				java.awt.event.MouseEvent.BUTTON1);
	}

	/** Clicks the node's row in the cam tree with the left button, as a user selects a cam. */
	static void clickNode(CamTree tree, NodeBasic node) throws Exception {
		edt(() -> {
			javax.swing.tree.TreePath path = new javax.swing.tree.TreePath(node.getPath());
			tree.makeVisible(path);
			java.awt.Rectangle r = tree.getPathBounds(path);
			tree.dispatchEvent(button1(tree, java.awt.event.MouseEvent.MOUSE_RELEASED, r.x + 5, r.y + 5, 1));
		});
	}

	/** The screen point in the middle of the node's row. */
	static java.awt.Point rowCenter(CamTree tree, NodeBasic node) throws Exception {
		return onEdt(() -> {
			java.awt.Rectangle r = tree.getPathBounds(new javax.swing.tree.TreePath(node.getPath()));
			java.awt.Point p = new java.awt.Point(r.x + 10, r.y + r.height / 2);
			SwingUtilities.convertPointToScreen(p, tree);
			return p;
		});
	}

	/** Drags with the real mouse from one screen point to another, as a user drags and drops. */
	static void dragWithMouse(java.awt.Point from, java.awt.Point to) throws Exception {
		java.awt.Robot robot = new java.awt.Robot();
		robot.setAutoDelay(30);
		robot.mouseMove(from.x, from.y);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++)
			robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
		robot.delay(300);
		robot.mouseMove(to.x, to.y);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
	}

	/** The node of the cam tree with this id. */
	static NodeBasic node(Main main, String id) {
		return main.cam_tree.getNode(id);
	}

	static WebCamPanel panel(Main main, int i) {
		return (WebCamPanel) main.pic_panel.getCurrentCams().get(i);
	}

	static int imageWidth(WebCamPanel panel) {
		return panel.image_panel.image_loader.getImageWidth();
	}

	/** All text of a dialog's labels and text areas, to check what it says. */
	static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof javax.swing.JLabel)
				sb.append(((javax.swing.JLabel) child).getText()).append('\n');
			if (child instanceof javax.swing.text.JTextComponent)
				sb.append(((javax.swing.text.JTextComponent) child).getText()).append('\n');
			if (child instanceof Container)
				sb.append(text((Container) child));
		}
		return sb.toString();
	}
}
