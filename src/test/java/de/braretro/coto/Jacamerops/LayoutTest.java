package de.braretro.coto.Jacamerops;

import static de.braretro.coto.Jacamerops.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Layouts, filling, swapping and dropping on panels; full screen. */
public class LayoutTest {
	static Main main;

	@BeforeClass
	public static void start() throws Exception {
		File home = newHome();
		String a = writeBytes(new File(home, "a.jpg"), jpeg(Color.cyan, 40, 30)).toURI().toString();
		String b = writeBytes(new File(home, "b.jpg"), jpeg(Color.red, 50, 30)).toURI().toString();
		camsXml("<Folder name=\"Tour\" id=\"f1\" cycle=\"1\">" + cam("A", a, 30, "c1") + cam("B", b, 30, "c2")
				+ "</Folder>" + cam("Single", a, 30, "c3") + "<Folder name=\"Empty\" id=\"f2\"></Folder>");
		main = new Main();
		edt(() -> menu(main, "2x2").doClick());
	}

	static void mouse(java.awt.Component c, int id, Point p) throws Exception {
		edt(() -> c.dispatchEvent(button1(c, id, p.x, p.y, 1)));
	}

	@Test
	public void layoutFillSwapAndDropFolder() throws Exception {
		assertEquals(4, main.pic_panel.getCurrentCams().size());
		assertEquals("2", PrefsEditor.getProperty("XCnt"));

		// a click on the last panel, then on a cam, fills that panel
		WebCamPanel last = panel(main, 3);
		mouse(last.image_panel, MouseEvent.MOUSE_PRESSED, new Point(5, 5));
		clickNode(main.cam_tree, node(main, "c3"));
		assertEquals("c3", last.getId());

		// dragging the first panel's title onto the last swaps them
		WebCamPanel first = panel(main, 0);
		Point target = SwingUtilities.convertPoint(last, new Point(20, 20), first.label);
		mouse(first.label, MouseEvent.MOUSE_PRESSED, new Point(5, 5));
		mouse(first.label, MouseEvent.MOUSE_DRAGGED, target);
		mouse(first.label, MouseEvent.MOUSE_RELEASED, target);
		assertSame(last, panel(main, 0));
		assertSame(first, panel(main, 3));

		// a drag that ends on the grid's own pixels beside the panels changes nothing
		Point gap = onEdt(() -> {
			main.pic_panel.setSize(main.pic_panel.getWidth() | 1, main.pic_panel.getHeight());
			main.pic_panel.doLayout();
			// the title passes its own coordinates on as the panel's
			return SwingUtilities.convertPoint(main.pic_panel, new Point(main.pic_panel.getWidth() - 1, 5), first);
		});
		mouse(first.label, MouseEvent.MOUSE_PRESSED, new Point(5, 5));
		mouse(first.label, MouseEvent.MOUSE_DRAGGED, gap);
		mouse(first.label, MouseEvent.MOUSE_RELEASED, gap);
		assertSame(first, panel(main, 3));

		// a folder dragged from the tree onto a panel cycles through its cams
		WebCamPanel drop = panel(main, 1);
		dragWithMouse(rowCenter(main.cam_tree, node(main, "f1")), onEdt(() -> {
			Point p = new Point(drop.image_panel.getWidth() / 2, drop.image_panel.getHeight() / 2);
			SwingUtilities.convertPointToScreen(p, drop.image_panel);
			return p;
		}));
		waitFor("the folder in the panel", () -> "f1".equals(drop.getId()));
		String firstCam = drop.getCamData().getDescription();
		waitFor("the next cam of the folder", () -> !firstCam.equals(drop.getCamData().getDescription()));

		// a folder without cams starts no cycle; the panel keeps its cam
		dragWithMouse(rowCenter(main.cam_tree, node(main, "f2")), onEdt(() -> {
			Point p = new Point(last.image_panel.getWidth() / 2, last.image_panel.getHeight() / 2);
			SwingUtilities.convertPointToScreen(p, last.image_panel);
			return p;
		}));
		Thread.sleep(1000);
		edt(() -> {});
		assertEquals("c3", last.getId());
	}

	@Test
	public void fullScreenShowsAllPanelsAndAClickOrEscapeLeaves() throws Exception {
		edt(() -> menu(main, "Full screen").doClick());
		FullScreenWindow full = main.pic_panel.full;
		assertTrue(full.isShowing());
		assertEquals(Util.getCurrentScreenBounds(main.frame), full.getBounds());
		mouse(full, MouseEvent.MOUSE_CLICKED, new Point(10, 10));
		assertFalse(full.isShowing());

		Robot robot = new Robot();
		robot.setAutoDelay(50);
		onEdt(() -> main.frame.requestFocusInWindow());
		waitFor("the focus", () -> main.frame.isFocused());
		robot.keyPress(KeyEvent.VK_F11);
		robot.keyRelease(KeyEvent.VK_F11);
		waitFor("full screen", () -> full.isShowing());
		robot.keyPress(KeyEvent.VK_ESCAPE);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		waitFor("the window again", () -> !full.isShowing());
	}
}
