/*
 * Exercises the JPEG info reader in three ways. It runs the reader as a program in a child JVM and
 * checks the output for decoded tables and maker note fields. It drives the Swing panel with a
 * JPEG and a text file in one directory. It calls JpegInfoInterpreter.scanImage on missing,
 * truncated and altered files. The last test calls the maker note helpers directly with packed bit
 * values and units.
 */
package de.braretro.coto.Jacamerops;

import static de.braretro.coto.Jacamerops.TestSupport.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.swing.Icon;
import javax.swing.JFrame;

import org.junit.Test;

/** JpegInfoReader on a file, and JpegInfoReaderUI. */
public class JpegInfoTest {

	@Test
	public void jpegInfoReaderPrintsTheTablesWithTheCanonMakerNoteDecoded() throws Exception {
		File home = newHome();
		File jpeg = writeBytes(new File(home, "canon.jpg"), canonJpeg());
		// A separate JVM runs the reader's main, so the test can read its output and exit code
		// from the process.
		Process p = childJvm(home, JpegInfoReader.class.getName(), jpeg.getPath()).start();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		StringBuilder out = new StringBuilder();
		for (String s; (s = r.readLine()) != null;)
			out.append(s).append('\n');
		// The output serves as the failure message, so a nonzero exit shows what the program
		// printed.
		assertEquals(out.toString(), 0, p.waitFor());
		String text = out.toString();
		assertTrue(text, text.contains("Primary Image Data:"));
		// The plain reader prints the Make tag under its hex key; the interpreter's name appears
		// only in the UI test below.
		assertTrue(text, text.contains("key: 0x10F\n value 0: \"Canon\""));
		assertTrue(text, text.contains("key: \"Macro Mode\"\n value: \"macro\""));
		assertTrue(text, text.contains("key: \"Quality\"\n value: \"fine\""));
		assertFalse(text, text.contains("No MakerNote handler"));
	}

	@Test
	public void jpegInfoReaderUIShowsNamedFieldsAndThumbnailOrAnError() throws Exception {
		File home = newHome();
		File dir = new File(home, "pictures");
		File jpeg = writeBytes(new File(dir, "canon.jpg"), canonJpeg());
		File text = write(new File(dir, "notes.txt"), "no picture");
		JpegInfoReaderUI ui = onEdt(() -> {
			JFrame frame = new JFrame("JpegInfoReader");
			JpegInfoReaderUI u = new JpegInfoReaderUI(dir.getPath());
			frame.getContentPane().add(u);
			frame.setSize(640, 480);
			frame.setVisible(true);
			return u;
		});
		// Both the JPEG and the text file are listed.
		assertEquals(2, ui.list.getModel().getSize());

		// The assertions read the text right after this call returns, so they expect the selection
		// to fill it before edt finishes.
		edt(() -> ui.list.setSelectedValue(jpeg, false));
		String shown = ui.text.getText();
		assertTrue(shown, shown.contains("key: Make\n value 0: \"Canon\""));
		assertTrue(shown, shown.contains("key: Image Width\n value: \"64\""));
		Icon thumb = ui.thumbnail.getIcon();
		assertEquals(16, thumb.getIconWidth());

		// later, not edt, because the error dialog is modal and would block until it is answered;
		// dialog() then finds it.
		later(() -> ui.list.setSelectedValue(text, false));
		assertTrue(text(dialog()).contains("Failed to analyze image: Not a JPEG file"));
		answer("OK");
	}

	@Test
	public void imageInfoOfAMissingOrBrokenFileIsAMessage() throws Exception {
		File home = newHome();
		assertTrue(JpegInfoInterpreter.scanImage(new File(home, "gone.jpg").getPath())
				.startsWith("Failed to analyze image: "));
		// Keeping only the first 100 bytes cuts the stream inside the image, which the reader
		// reports as a premature end.
		File cut = writeBytes(new File(home, "cut.jpg"), java.util.Arrays.copyOf(canonJpeg(), 100));
		assertEquals("Failed to analyze image: Premature EOF in JPEG file", JpegInfoInterpreter.scanImage(cut.getPath()));

		// an ASCII entry with count 0 (the Model's) loses only itself
		byte[] empty = canonJpeg();
		empty[41] = 0;
		// The Make and maker note entries must still decode even though the Model entry is
		// dropped.
		String info = JpegInfoInterpreter.scanImage(writeBytes(new File(home, "empty.jpg"), empty).getPath());
		assertTrue(info, info.contains("key: Make\n value 0: \"Canon\""));
		assertTrue(info, info.contains("key: \"Macro Mode\"\n value: \"macro\""));
	}

	@Test
	public void canonCameraAndPictureFieldsAreDecodedFromTheirBitsAndUnits() {
		assertEquals("right", MakerNote_CANON.getAFPointUsed(0x3001));
		assertEquals("left", MakerNote_CANON.getAFPointUsed(0x3004));
		// Each set bit adds its phrase: 1 << 13 with 1 << 4, and 1 << 14 with 1 << 7. Value 1 sets
		// none of the bits that these cases test and gives an empty string.
		assertEquals("internal flash, FP sync enabled", MakerNote_CANON.getFlashDetails((1 << 13) | (1 << 4)));
		assertEquals("external E-TTL, 2nd(\"rear\")-curtain sync used", MakerNote_CANON.getFlashDetails((1 << 14) | (1 << 7)));
		assertEquals("", MakerNote_CANON.getFlashDetails(1));
		// 350 with divisor 10 gives "35.0 mm"; the self-timer value 100 reads as "10 s".
		assertEquals("35.0 mm", MakerNote_CANON.getLensFocalLength(350, 10));
		assertEquals("10 s", MakerNote_CANON.getSelfTimer(100));
	}
}
