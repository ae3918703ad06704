/*
 * Starts the viewer once with three cams built from the same image bytes, a 1x2 grid, and cam c1
 * in the first panel. All tests share that state, so each one must leave the panel in a state the
 * others accept. The helpers open a panel's pop-up menu and click an item off the event thread, or
 * dispatch a left-button mouse event to the image. The tests cover the reload and size buttons and
 * the pop-up items, including copy, paste, edit and save. They also cover the image window and
 * panning, the info dialog, frame lookup from a pop-up, and the click animation of two cams.
 */
package de.braretro.coto.Jacamerops;

import static de.braretro.coto.Jacamerops.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tools of a cam panel, its pop-up menu and the image info. */
public class PanelToolsTest {
	static Main main;
	static WebCamPanel panel;

	@BeforeClass
	public static void start() throws Exception {
		File home = newHome();
		String url = writeBytes(new File(home, "canon.jpg"), canonJpeg()).toURI().toString();
		String ny = writeBytes(new File(home, "newyork/cam.jpg"), canonJpeg()).toURI().toString();
		camsXml(cam("Canon", url, 30, "c1") + cam("Hardy's cab", url, 30, "c2") + cam("Times Square", ny, 30, "c3"));
		main = new Main();
		edt(() -> menu(main, "1x2").doClick());
		panel = panel(main, 0);
		clickNode(main.cam_tree, node(main, "c1"));
		// The test image is 64 pixels wide, so this waits until the cached picture has loaded.
		waitFor("the image", () -> imageWidth(panel) == 64);
	}

	static void popup(WebCamPanel p, String item) throws Exception {
		edt(() -> p.popup.show(p.image_panel, 5, 5));
		// The click runs later because an item may open a modal dialog, which would block an edt
		// call.
		later(button(p.popup, item)::doClick);
	}

	static void mouse(int id, int x, int y, int clicks) throws Exception {
		edt(() -> panel.image_panel.dispatchEvent(button1(panel.image_panel, id, x, y, clicks)));
	}

	@Test
	public void buttonsToggleAutoReloadAndSize() throws Exception {
		edt(() -> panel.reloadall_button.doClick());
		// The button toggles between AUTORELOAD and the cam's own 30 seconds.
		assertEquals(WebCamPanel.AUTORELOAD, panel.getReload());
		edt(() -> panel.reloadall_button.doClick());
		assertEquals(30, panel.getReload());

		boolean original = panel.image_panel.isOriginalSize();
		edt(() -> panel.size_button.doClick());
		// The test compares with the state before the click, so it holds whichever size mode an
		// earlier test left.
		assertEquals(!original, panel.image_panel.isOriginalSize());
	}

	@Test
	public void popupMenuItemsActOnThePanel() throws Exception {
		popup(panel, "Original size");
		waitFor("original size", () -> panel.image_panel.isOriginalSize());
		popup(panel, "Fit to window");
		waitFor("fit", () -> !panel.image_panel.isOriginalSize());

		popup(panel, "Copy cam");
		WebCamPanel other = panel(main, 1);
		popup(other, "Paste cam");
		// Paste puts c1 into the second panel; remove then clears that panel's id to null.
		waitFor("the pasted cam", () -> "c1".equals(other.getId()));
		popup(other, "Remove cam");
		waitFor("the removed cam", () -> other.getId() == null);

		popup(panel, "Edit cam");
		Dialog d = dialog();
		assertEquals("Edit cam", d.getTitle());
		edt(() -> find(d, JTextField.class).setText("Renamed"));
		answer("OK");
		assertEquals("Renamed", panel.getCamData().getDescription());

		File saved = new File(home, "saved.jpg");
		popup(panel, "Save image as");
		choose(saved);
		waitFor("the saved image", () -> saved.length() > 0);
		// The saved file must equal the cached bytes exactly, not a re-encoded image.
		assertArrayEquals(Files.readAllBytes(new File(panel.getCamData().getCacheFile()).toPath()),
				Files.readAllBytes(saved.toPath()));
		// closing the question whether to overwrite keeps the file
		write(saved, "old");
		popup(panel, "Save image as");
		choose(saved);
		Dialog ask = dialog();
		// Closing the question window, not pressing a button, must count as no. The empty edt call
		// then lets queued events finish before the file is read.
		edt(() -> ask.dispatchEvent(new java.awt.event.WindowEvent(ask, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		waitFor("the question to close", () -> !ask.isShowing());
		edt(() -> {});
		assertEquals("old", read(saved));

		popup(panel, "Reload");
		waitFor("the reloaded image", () -> imageWidth(panel) == 64);
	}

	@Test
	public void doubleClickOpensTheImageWindowAndDragPans() throws Exception {
		mouse(MouseEvent.MOUSE_CLICKED, 10, 10, 2);
		ImageFrame frame = panel.image_panel.frame;
		waitFor("the image window", () -> frame.isShowing());
		assertEquals(panel.getCamData().getDescription(), frame.getTitle());
		assertEquals(64, frame.label.getIcon().getIconWidth());

		// Runs on the event thread so that the resize, the paint and both events happen with no
		// other events between them. A drag from 10,10 to 30,25 must move x by 20.
		int moved = onEdt(() -> {
			ImagePanel image = panel.image_panel;
			image.fullSize();
			image.paintImmediately(0, 0, image.getWidth(), image.getHeight());
			int x = image.x;
			image.dispatchEvent(button1(image, MouseEvent.MOUSE_PRESSED, 10, 10, 1));
			image.dispatchEvent(button1(image, MouseEvent.MOUSE_DRAGGED, 30, 25, 1));
			return image.x - x;
		});
		assertEquals(20, moved);
	}

	@Test
	public void imageInfoShowsTheNamedExifFieldsOfTheCachedImage() throws Exception {
		later(panel.info_button::doClick);
		String info = text(dialog());
		assertTrue(info, info.contains("key: Make\n value 0: \"Canon\""));
		assertTrue(info, info.contains("key: Model\n value 0: \"PowerShot\""));
		assertTrue(info, info.contains("key: \"Macro Mode\"\n value: \"macro\""));
		answer("OK");
	}

	@Test
	public void dialogsOfThePopupMenuFindTheWindow() {
		// With the image panel as invoker, Util.getFrame follows the pop-up to the main frame.
		panel.popup.setInvoker(panel.image_panel);
		assertSame(main.frame, Util.getFrame(panel.popup));
		assertNull(Util.getFrame(null));
		assertTrue(Frame.class.isInstance(Util.getFrame(panel.image_panel)));
	}

	@Test
	public void hardyAndNewYorkCamsRunAPictureAcrossOnAClick() throws Exception {
		for (String id : new String[] { "c2", "c3" }) {
			WebCamPanel other = panel(main, 1);
			ImagePanel image = other.image_panel;
			// Loading the cam and clicking in one event-thread task captures ex before the
			// animation can move it.
			int start = onEdt(() -> {
				main.pic_panel.loadCam(1, node(main, id));
				image.dispatchEvent(button1(image, MouseEvent.MOUSE_CLICKED, 5, 5, 1));
				return image.ex;
			});
			assertTrue(image.show_easteregg);
			waitFor("the picture to move", () -> image.ex < start);
			// The picture must move left and then leave, once for each of the two cams.
			waitFor("the picture to leave", () -> !image.show_easteregg);
		}
	}
}
