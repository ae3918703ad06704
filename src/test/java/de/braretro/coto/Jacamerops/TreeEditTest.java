/*
 * Drives the cam tree's pop-up menus and a real mouse drag against one shared Main, built from a
 * cams XML with four folders and three cams. Each step opens a node's menu, clicks an item later
 * on the event thread, and then either answers the resulting dialog or waits until the tree
 * changes. The tests share and change the same tree, so every lookup by id sees the edits made by
 * earlier steps.
 */
package de.braretro.coto.Jacamerops;

import static de.braretro.coto.Jacamerops.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Editing the cam tree through the pop-up menus of folders and cams, and drag and drop. */
public class TreeEditTest {
	/**
	 * Built once for the class; every test edits this instance and its tree.
	 */
	static Main main;

	@BeforeClass
	public static void start() throws Exception {
		newHome();
		// Coast (f1) holds Harbour (c1). Inland (f2), Lake (f3) and Valley (f4) start empty. Mill
		// (c2) and Tower (c3) are at the top level.
		camsXml("<Folder name=\"Coast\" id=\"f1\">" + cam("Harbour", "http://cams.example/h.jpg", 30, "c1")
				+ "</Folder><Folder name=\"Inland\" id=\"f2\"></Folder><Folder name=\"Lake\" id=\"f3\"></Folder>"
				+ "<Folder name=\"Valley\" id=\"f4\"></Folder>"
				+ cam("Mill", "http://cams.example/m.jpg", 30, "c2") + cam("Tower", "http://cams.example/t.jpg", 30, "c3"));
		// Main reads the files written above, so it must be built after newHome and camsXml.
		main = new Main();
	}

	/**
	 * Calls menuSelected on the event thread and waits for it, so the node's pop-up is ready. The
	 * item with the label is then clicked later, so a modal dialog it opens does not block the
	 * test thread. An unknown label makes button return null, and the method reference then throws
	 * a NullPointerException.
	 */
	static void item(String id, String label) throws Exception {
		NodeBasic node = node(main, id);
		edt(() -> node.menuSelected(null));
		later(button(node.getPopupMenu(), label)::doClick);
	}

	/**
	 * A missing id gives null, and an id that names a cam throws ClassCastException.
	 */
	static NodeFolder folder(String id) {
		return (NodeFolder) node(main, id);
	}

	@Test
	public void folderMenuAddsEditsCopiesAndExports() throws Exception {
		item("f2", "Add cam");
		Dialog d = dialog();
		CamDataEdit editor = find(d, CamDataEdit.class);
		// With an empty URL, OK shows a message instead of adding the cam, and afterwards the
		// folder still has no children.
		edt(() -> editor.url_tf.setText(""));
		answer("OK");
		assertTrue(text(dialog()).contains("A URL is required."));
		answer("OK");
		assertEquals(0, folder("f2").getChildCount());

		item("f2", "Add cam");
		d = dialog();
		// Fills the editor found during the first Add cam; d is fetched only to wait until the
		// dialog shows.
		edt(() -> {
			editor.url_tf.setText("http://cams.example/new.jpg");
			editor.desc_tf.setText("New");
		});
		answer("OK");
		assertEquals("New", ((NodeCam) folder("f2").getChildAt(0)).getDescription());
		assertTrue(main.cam_tree.isDataModified());

		item("f2", "Add folder");
		Dialog input = dialog();
		// find returns the first JTextField in the input dialog, which takes the new folder's
		// name.
		edt(() -> find(input, JTextField.class).setText("Sub"));
		answer("OK");
		assertNotNull(folder("f2").getChildFolder("Sub"));

		// The rename to Hills is what produces the "->Hills" item used below.
		item("f2", "Edit");
		Dialog edit = dialog();
		assertEquals("Edit folder", edit.getTitle());
		edt(() -> find(edit, JTextField.class).setText("Hills"));
		answer("OK");
		assertEquals("Hills", folder("f2").getDescription());

		item("f1", "Copy");
		// Paste and "->Hills" act only when the later click runs, so their results are awaited
		// rather than asserted at once.
		item("f2", "Paste");
		waitFor("the pasted folder", () -> folder("f2").getChildFolder("Coast") != null);
		item("f1", "->Hills");
		waitFor("the folder copied to Hills", () -> folder("f2").getChildAt(0) != folder("f2").getChildFolder("Sub"));

		// The chooser gets a name without an extension, and the test expects the export to write
		// coast.xml.
		File exported = new File(home, "coast");
		item("f1", "Export as XML");
		choose(exported);
		waitFor("the export", () -> new File(home, "coast.xml").length() > 0);
		String xml = read(new File(home, "coast.xml"));
		// The expected folder tag carries cycle="30", which the source XML did not have.
		assertTrue(xml, xml.contains("<Folder name=\"Coast\" id=\"f1\" cycle=\"30\">"));
		assertTrue(xml, xml.contains("<Description>Harbour</Description>"));

		item("f3", "Cut");
		// Cut removes Lake from the tree at once, so the lookup gives null until Paste puts it
		// under Valley.
		waitFor("the cut folder", () -> node(main, "f3") == null);
		item("f4", "Paste");
		waitFor("the cut folder in Valley", () -> folder("f4").getChildFolder("Lake") != null);

		// a pasted copy keeps the order of the folders and cams inside
		item("f2", "Copy");
		item("f4", "Paste");
		waitFor("the copy of Hills", () -> folder("f4").getChildFolder("Hills") != null);
		// Compares the ordered child names of Hills and its copy, for example "New;Sub;Coast;" on
		// both sides.
		assertEquals(names(folder("f2")), names(folder("f4").getChildFolder("Hills")));
	}

	/**
	 * Lists only direct children, in index order, each followed by ';'. Nested contents are not
	 * included.
	 */
	static String names(NodeFolder f) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < f.getChildCount(); i++)
			sb.append(((NodeBasic) f.getChildAt(i)).getDescription()).append(';');
		return sb.toString();
	}

	@Test
	public void camMenuEditsCutsCopiesPastesAndExports() throws Exception {
		item("c2", "Edit");
		CamDataEdit editor = find(dialog(), CamDataEdit.class);
		edt(() -> editor.desc_tf.setText("Old mill"));
		answer("OK");
		assertEquals("Old mill", node(main, "c2").getDescription());

		item("c2", "Copy");
		// Pasting onto a cam is expected to insert the copy as that cam's next sibling.
		item("c1", "Paste");
		NodeBasic c1 = node(main, "c1");
		waitFor("the pasted cam after Harbour", () -> c1.getNextSibling() != null
				&& "Old mill".equals(((NodeBasic) c1.getNextSibling()).getDescription()));

		item("c2", "->Valley");
		waitFor("the cam copied to Valley", () -> folder("f4").getChildCount() > 0);

		// Unlike the folder export, the full name mill.cam is given, and that exact file is
		// awaited.
		File exported = new File(home, "mill.cam");
		item("c2", "Export as XML");
		choose(exported);
		waitFor("the export", () -> exported.length() > 0);
		assertTrue(read(exported).contains("<URL>http://cams.example/m.jpg</URL>"));

		item("c2", "Cut");
		// Success means Mill is no longer a direct child of the local root.
		waitFor("the cut cam", () -> main.cam_tree.localroot.getIndex(node(main, "c2")) == -1);
	}

	@Test
	public void dragAndDropMovesACamIntoAFolder() throws Exception {
		// Uses the real mouse through Robot, so it needs a screen with the tree rows visible. Both
		// points are row centres converted to screen coordinates.
		dragWithMouse(rowCenter(main.cam_tree, node(main, "c3")), rowCenter(main.cam_tree, node(main, "f1")));
		// c3 must occur exactly once in the whole tree, so the drop must move the cam and not copy
		// it.
		waitFor("the moved cam", () -> node(main, "c3").getParent() == folder("f1")
				&& countId(main.cam_tree.localroot, "c3") == 1);
		assertTrue(main.cam_tree.isDataModified());
	}

	/**
	 * Counts cams with this id in the subtree. Folders are searched but never counted, and every
	 * other child is cast to NodeCam.
	 */
	static int countId(NodeFolder f, String id) {
		int n = 0;
		for (int i = 0; i < f.getChildCount(); i++) {
			NodeBasic c = (NodeBasic) f.getChildAt(i);
			if (c instanceof NodeFolder)
				n += countId((NodeFolder) c, id);
			else if (id.equals(((NodeCam) c).getCamData().getId()))
				n++;
		}
		return n;
	}
}
