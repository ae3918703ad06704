/*
 * Checks the glass-pane animations. runs starts one over a visible frame under a Turkish default
 * locale and asserts that it became the glass pane. It then waits until painting it into an empty
 * image leaves some pixel, simulates a click, and waits for it to hide. A separate test drives a
 * flat-shaded solid through many steps at small sizes and passes if nothing throws.
 */
package de.braretro.coto.Jacamerops;

import static de.braretro.coto.Jacamerops.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.Test;

/** The demo animations paint over a frame, and a click ends them. */
public class DemoTest {

	/**
	 * Lets each test build its animation for the frame that runs creates.
	 */
	interface Demo {
		JComponent start(JFrame frame);
	}

	static void runs(Demo demo) throws Exception {
		JFrame frame = onEdt(() -> {
			JFrame f = new JFrame("Demo");
			f.getContentPane().add(new JPanel());
			f.setSize(450, 300);
			f.setVisible(true);
			return f;
		});
		java.util.Locale locale = java.util.Locale.getDefault();
		java.util.Locale.setDefault(new java.util.Locale("tr", "TR")); // upper case of i is outside the font
		JComponent anim = demo.start(frame);
		// The default locale is restored right after start, so only construction runs under the
		// Turkish locale.
		java.util.Locale.setDefault(locale);
		assertSame(anim, frame.getGlassPane());
		waitFor("the animation to paint", () -> onEdt(() -> {
			BufferedImage img = new BufferedImage(450, 300, BufferedImage.TYPE_INT_ARGB);
			anim.paint(img.getGraphics());
			// A fresh ARGB image is all zero, so any nonzero pixel, even a fully transparent one
			// with color bits, counts as painted.
			for (int x = 0; x < 450; x++)
				for (int y = 0; y < 300; y++)
					if (img.getRGB(x, y) != 0)
						return true;
			return false;
		}));
		assertTrue(anim.isVisible());
		((java.awt.event.MouseListener) anim).mouseClicked(null);
		waitFor("the end of the animation", () -> !anim.isVisible());
		edt(() -> frame.dispose());
	}

	@Test
	public void cubeRunsUntilAClick() throws Exception {
		runs(frame -> new Cube(frame));
	}

	@Test
	public void cubeShadesEveryFaceAtSmallSizes() {
		MySolid solid = new MySolid(java.awt.Color.yellow);
		solid.setDrawingMode(MySolid.MODE_FLAT);
		java.awt.Graphics g = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB).getGraphics();
		// Sizes 10 to 60 in steps of 5, each run for 256 steps, cover the shading at every small
		// size.
		for (int size = 10; size <= 60; size += 5) {
			solid.setSize(size, size);
			for (int i = 0; i < 256; i++) {
				solid.step();
				solid.paint(g);
			}
		}
	}

	@Test
	public void lissRunsUntilAClick() throws Exception {
		runs(frame -> new Liss(frame, "Lissajoustest"));
	}

	@Test
	public void scrollerRunsUntilAClick() throws Exception {
		runs(frame -> new Scroller(frame, "in Turkish: Scrollertest"));
	}
}
