/*
 * Runs SkinLF.main in a fresh home folder, finds the showing viewer frame, and asserts that its
 * native border is off while its root pane paints frame decorations.
 */
package de.braretro.coto.Jacamerops;

import static de.braretro.coto.Jacamerops.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JRootPane;

import org.junit.Test;

/** SkinLF starts the viewer with decorated frames, directly when SkinLF is not there. */
public class SkinLFTest {

	@Test
	public void skinLFStartsTheViewerWithDecoratedFrames() throws Exception {
		// Sets user.home to an empty folder before the program reads it.
		newHome();
		SkinLF.main(new String[0]);
		JFrame viewer = null;
		// If more than one frame matches, the last one wins; the cast expects the viewer to be a
		// JFrame.
		for (Frame f : Frame.getFrames())
			if ("Jacamerops".equals(f.getTitle()) && f.isShowing())
				viewer = (JFrame) f;
		assertNotNull(viewer);
		assertTrue(viewer.isUndecorated());
		assertEquals(JRootPane.FRAME, viewer.getRootPane().getWindowDecorationStyle());
	}
}
