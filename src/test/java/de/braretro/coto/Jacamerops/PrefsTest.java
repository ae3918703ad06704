/*
 * Fills the preferences dialog of a fresh viewer with HTTP and SOCKS proxies and three display
 * options. It then checks the system proxy properties, the stored property and the transfer
 * counter panel. It resets the byte count and checks its formatting at several sizes under the US
 * locale. It ends by checking that an iconified frame holds back a reload, which restoring the
 * frame then performs.
 */
package de.braretro.coto.Jacamerops;

import static de.braretro.coto.Jacamerops.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;

/** The preferences dialog sets the proxies and the display options, and they are used. */
public class PrefsTest {

	@Test
	public void preferencesSetProxiesTransferPanelAndReloadOptions() throws Exception {
		File home = newHome();
		String url = writeBytes(new File(home, "cam.jpg"), jpeg(Color.cyan, 40, 30)).toURI().toString();
		camsXml(cam("Harbour", url, 30, "c1"));
		Main main = new Main();
		// The transfer panel exists only once its option is turned on.
		assertNull(main.btransp);

		later(menu(main, "Preferences")::doClick);
		Dialog d = dialog();
		assertEquals("Preferences", d.getTitle());
		edt(() -> {
			((JCheckBox) button(d, "Use proxy")).setSelected(true);
			JTextField host = find(d, JTextField.class);
			host.setText("proxy.test");
			((JTextField) host.getParent().getComponent(3)).setText("3128");
			java.awt.Container socks = (java.awt.Container) host.getParent().getParent().getComponent(4);
			find(socks, JTextField.class).setText("socks.test");
			((JTextField) socks.getComponent(3)).setText("1080");
			((JCheckBox) button(d, "Show transferred bytes")).setSelected(true);
			((JCheckBox) button(d, "Show image time")).setSelected(true);
			((JCheckBox) button(d, "Stop reloading while minimized")).setSelected(true);
		});
		answer("OK");

		assertEquals("proxy.test", System.getProperty("http.proxyHost"));
		assertEquals("3128", System.getProperty("http.proxyPort"));
		assertEquals("socks.test", System.getProperty("socksProxyHost"));
		assertEquals("1080", System.getProperty("socksProxyPort"));
		assertEquals("true", PrefsEditor.getProperty("ShowHttpTime"));
		assertSame(main.left_panel, main.btransp.getParent());
		String tip = main.btransp.getToolTipText();
		assertTrue(tip, tip.startsWith("Last reset: "));

		WebCamPanel panel = panel(main, 0);
		clickNode(main.cam_tree, node(main, "c1"));
		waitFor("the image", () -> imageWidth(panel) == 40);
		long bytes = ImageLoader.getTransferredBytes();
		assertTrue(bytes > 0);
		edt(() -> {
			button(main.btransp, "Reset").doClick();
			main.showBytesTransferred();
		});
		assertEquals(0, ImageLoader.getTransferredBytes());
		assertEquals("0.00 B", main.translabel.getText());
		// The US locale fixes the grouping and decimal signs in the expected strings.
		java.util.Locale.setDefault(java.util.Locale.US);
		// Each pair is a byte count and the index of its expected text. 1024 stays in bytes, 1536
		// becomes 1.50 KiB, 2^30 shows as 1,024.00 MiB, and 5·2^40 as 5.00 TiB.
		for (long[] shown : new long[][] { { 1024, 0 }, { 1536, 1 }, { 1L << 30, 2 }, { 5L << 40, 3 } }) {
			ImageLoader.setTransferredBytes(shown[0]);
			edt(() -> main.showBytesTransferred());
			assertEquals(new String[] { "1,024.00 B", "1.50 KiB", "1,024.00 MiB", "5.00 TiB" }[(int) shown[1]],
					main.translabel.getText());
		}
		ImageLoader.setTransferredBytes(0);

		// iconified, the panel does not reload the changed image; restored, it reloads at once
		File cam = new File(home, "cam.jpg");
		// Moving the file's time forward makes it count as changed at the next reload.
		cam.setLastModified(cam.lastModified() + 5000);
		edt(() -> {
			main.frame.dispatchEvent(new WindowEvent(main.frame, WindowEvent.WINDOW_ICONIFIED));
			panel.reload_button.doClick();
		});
		Thread.sleep(500);
		// The counter was reset to 0, so 0 after the pause means the iconified panel fetched
		// nothing.
		assertEquals(0, ImageLoader.getTransferredBytes());
		edt(() -> main.frame.dispatchEvent(new WindowEvent(main.frame, WindowEvent.WINDOW_DEICONIFIED)));
		// Restoring the frame triggers the reload, which transfers the same byte count as the
		// first load.
		waitFor("the reload", () -> ImageLoader.getTransferredBytes() == bytes);
	}
}
