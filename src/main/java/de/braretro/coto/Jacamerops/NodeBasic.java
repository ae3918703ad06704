/*
 * Provides what cam and folder tree nodes share: a popup of string commands whose items report to
 * the node's own actionPerformed, clipboard transfer of the node itself, and a "copy to" submenu
 * that is rebuilt each time it opens. The owning CamTree is found through the root node's user
 * object, and setTreeChanged, select and the dialogs in subclasses depend on that lookup. A
 * subclass must call initFlavors before isDataFlavorSupported can answer true, and makePopup
 * before getPopupMenu returns a menu.
 */
package de.braretro.coto.Jacamerops;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Basic tree node, the common base of NodeCam and NodeFolder.
 */

abstract public class NodeBasic 
	extends DefaultMutableTreeNode 
	implements ActionListener,
			   Transferable,
			   MenuListener
{
	JPopupMenu popup = null;

	JMenu move_to_menu;
	Icon icon = null;

	static String[] commands;;

	static final String COPY_CMD = "COPY_CMD";

	public JPopupMenu getPopupMenu () {
		return popup;
	}

	public abstract Icon getIcon (boolean is_expanded);
	public abstract String getDescription ();
	public abstract String getToolTip ();

	/**
	 * Set by initFlavors to the accepted list, while NodeCam and NodeFolder answer
	 * getTransferDataFlavors from their own static arrays of the same name.
	 */
	public DataFlavor[] flavors = null;
	
	public boolean isDataFlavorSupported (DataFlavor flavor) {
		if (flavorList != null) {
			return flavorList.contains (flavor);
		} else {
			return false;
		}
	}
	public abstract Object getTransferData (DataFlavor flavor) 
		throws UnsupportedFlavorException, IOException;
	

	private List flavorList;
	/**
	 * flavorList is a fixed-size list view over the given array, kept so that
	 * isDataFlavorSupported can use contains; until this runs, every flavor is refused.
	 */
	void initFlavors (DataFlavor[] flavors) {
		this.flavors = flavors;
		flavorList = Arrays.asList (flavors);
	}

	void makePopup (String[] commands) {
		makePopup (commands, true);
	}

	/**
	 * Each item's action command is its visible label, so subclasses dispatch by comparing the
	 * command to entries of their own commands array; make_copy false leaves out the copy-to
	 * submenu.
	 */
	void makePopup (String[] commands, boolean make_copy) {
		popup = new JPopupMenu ();
		for (int i = 0; i < commands.length; i++) {
			JMenuItem item = new JMenuItem (commands[i]);
			item.setActionCommand (commands[i]);
			item.addActionListener (this);
			popup.add (item);
		}
		if (make_copy) {
			move_to_menu = buildMoveMenu ();
			popup.add (move_to_menu);
		}
	}

	JMenu buildMoveMenu () {
		JMenu menu = new JMenu (Res.getString ("WCP_COPYTO"));
		menu.addMenuListener (this);
		return menu;
	}

	public void setTreeChanged () {
		getTree ().treeChanged ();
	}

	public void menuCanceled (MenuEvent me) {}
	public void menuDeselected (MenuEvent me) {}
	/**
	 * Rebuilt on every opening so the submenu matches the folders that exist now; nothing is
	 * listed unless the root is a NodeFolder, and the walk starts at depth 0.
	 */
	public void menuSelected (MenuEvent me) {
		TreeNode tnode = getRoot ();
		if (tnode instanceof NodeFolder) {
			move_to_menu.removeAll ();
			buildFolderMenu  ((NodeFolder) tnode, 0);
		}
	}

	/**
	 * Depth-first walk that adds one "->" per level, so a folder two levels below the root reads
	 * "->->Name". Each item carries its target folder as a client property under COPY_CMD, and the
	 * subclasses' actionPerformed reads it back.
	 */
	void buildFolderMenu (NodeFolder parent, int level) {
		for (Enumeration e = parent.children (); e.hasMoreElements ();) {
			TreeNode node = (TreeNode) e.nextElement ();
			if (node instanceof NodeFolder) {
				NodeFolder folder = (NodeFolder) node;
				
				// Skipping here also skips recursion, so neither this folder nor anything below it
				// is offered as a target, and unsaveable folders hide their whole subtree too.
				if (!folder.isSaveable () || folder == this) {
					continue;
				}
			
				String name = "";
				for (int i = 0; i < level; i++) {
					name += "->";
				}
				name += folder.getDescription();
				JMenuItem item = new JMenuItem (name);
				item.setActionCommand (COPY_CMD);
				item.addActionListener (this);
				item.putClientProperty (COPY_CMD, folder);
				move_to_menu.add (item);

				buildFolderMenu (folder, level + 1);
			}
		}
	}

	public void select () {
		JTree tree = getTree ();
		if (tree != null) {
			tree.setSelectionPath (new TreePath (getPath ()));
		}
	}

	public void actionPerformed (ActionEvent evt) {}

	/**
	 * Yields null when the root is not a NodeBasic or its user object is not a CamTree, for
	 * example in a subtree not yet attached to a tree; setTreeChanged assumes a tree is reachable.
	 */
	CamTree getTree () {
		TreeNode tnode = getRoot ();
		if (tnode instanceof NodeBasic) {
			Object obj = ((NodeBasic) tnode).getUserObject ();
			if (obj instanceof CamTree) {
				return (CamTree) obj;
			}
		}
		return null;
	}

	/**
	 * The node itself is the Transferable, so the data is produced by getTransferData only when it
	 * is pasted; the null owner means no lost-ownership notice is sent.
	 */
	void copyToClipboard () {
		Clipboard clipbd = Main.getClipboard ();
		clipbd.setContents (this, null);
	}

	Transferable getClipboardData () {
		Clipboard clipbd = Main.getClipboard ();
		return clipbd.getContents (this);
	}

}
