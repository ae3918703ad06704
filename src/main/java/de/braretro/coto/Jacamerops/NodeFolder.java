/*
 * Folder node holding cams and subfolders, with a name, a reload value and an id that is generated
 * when none is given. Non-root folders get a popup with add cam, add folder, add from URL, edit,
 * cut, copy, paste and export, while the root gets neither popup nor flavors, so it offers nothing
 * to transfer. Insertions go through addCam(CamData,int) and addFolder(String,int,int,String),
 * which use the tree model and call treeChanged when a CamTree is reachable and plain add
 * otherwise. FolderData snapshots become subtrees again through addFolder(FolderData,int), which
 * recurses over their children.
 */
package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.rmi.server.UID;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;

/**
 * Tree node for a folder, containing NodeCams and further folders.
 */

public class NodeFolder 
	extends NodeBasic 
{

	/**
	 * is_saveable decides whether the folder and its subtree appear in other nodes' copy-to menus.
	 */
	boolean is_root, is_saveable;

	int reload;
	String name, id; 

	public static final int defreload = 30;

	static String[] commands = {
		Res.getString ("NF_ADDCAM"),
		Res.getString ("NF_ADDFLD"),
		Res.getString ("NF_ADDURL"),
		Res.getString ("NC_EDIT"),
		Res.getString ("NC_CUT"),
		Res.getString ("NC_COPY"),
		Res.getString ("NC_PASTE"),
		Res.getString ("NC_EXPORT")
	};

	public static final DataFlavor NODEDIR_FLAVOR = 
		new DataFlavor (NodeFolder.class,
			"WebCamWatcher Folder Node");
	public static final DataFlavor[] flavors = {
		NODEDIR_FLAVOR
	};
	public static final DataFlavor[] accepted_flavors = {
		NODEDIR_FLAVOR, 
		NodeCam.NODECAM_FLAVOR
	};

	public NodeFolder (String name) {
		this (name, false);
	}

	public NodeFolder (String name, int reload) {
		this (name, false, true, reload, null);
	}

	public NodeFolder (String name, int reload, String id) {
		this (name, false, true, reload, id);
	}

	public NodeFolder (String name, boolean is_root) {
		this (name, is_root, true);
	}

	public NodeFolder (String name, boolean is_root, boolean is_saveable) {
		this (name, is_root, is_saveable, defreload, null);
	}

	/**
	 * A missing id is replaced by a new java.rmi.server.UID string, unique on the host that made
	 * it. The root skips makePopup and initFlavors, so its popup stays null and every flavor is
	 * refused.
	 */
	public NodeFolder (String name, boolean is_root, boolean is_saveable,
					   int reload, String id) 
	{
		if (id == null) {
			UID uid = new UID ();
			id = uid.toString ();
		}
		this.name = name;
		this.is_root = is_root;
		this.is_saveable = is_saveable;
		this.reload = reload;
		this.id = id;
		if (!is_root) {
			makePopup (commands);
			initFlavors (accepted_flavors);
		}
	}

	public DataFlavor[] getTransferDataFlavors () {
		if (is_root) {
			return null;
		} else {
			return flavors;
		}
	}

	public void addCam () {
		CamData cam = 
			CamDataEdit.edit (Util.getFrame (this.getTree ()), null);
		if (cam != null) {
			addCam (cam);
		}
	}

	/**
	 * Adds a new node for the given CamData at the end (!) of the current 
	 * folder.
	 *
	 * @see NodeFolder#addCam(CamData,int)
	 */
	public NodeCam addCam (CamData cam) {
		// Appends at the current child count; with three children the new cam goes to index 3.
		return addCam (cam, getChildCount ());
	}

	/**
	 * A null cam adds nothing and returns null; otherwise handleId gives it an id if it lacks one
	 * before the node is built.
	 */
	public NodeCam addCam (CamData cam, int pos) {
		if (cam == null) {
			return null;
		}
		handleId (cam);
		NodeCam node = new NodeCam (cam);
		CamTree tree = getTree ();
		// Without a reachable tree, such as while building a detached folder, plain add appends
		// and pos is ignored.
		if (tree == null) {
			add (node);
		} else {
			DefaultTreeModel model = (DefaultTreeModel) tree.getModel ();
			model.insertNodeInto (node, this, pos);
			tree.treeChanged ();
		}
		return node;
	}

	/**
	 * Asks the user for the new folder's name and calls addFolder(String) 
	 * for the new
	 * folder.
	 */
	public void addFolder () {
		String name =
			JOptionPane.showInputDialog (Util.getFrame (getTree ()), 
										 Res.getString ("PROVNAME"));
		if (name != null && name.length () > 0) {
			addFolder (name);
		}
	}

	/**
	 * Adds a new folder to the tree.
	 *
	 * @see NodeFolder#addFolder(String,int)
	 */
	public NodeFolder addFolder (String name) {
		// Unlike addCam, a new folder goes in first, at index 0.
		return addFolder (name, 0);
	}

	public NodeFolder addFolder (String name, int pos) {
		return addFolder (name, pos, defreload);
	}

	public NodeFolder addFolder (String name, int pos, int reload) {
		return addFolder (name, pos, reload, null);
	}

	public NodeFolder addFolder (String name, int pos, String id) {
		return addFolder (name, pos, defreload, id);
	}

	public NodeFolder addFolder (String name, int pos, int reload, String id) {
		
		// This constructor always makes a non-root, saveable folder with its own popup and
		// flavors.
		NodeFolder node = new NodeFolder (name, reload, id);
		CamTree tree = getTree ();
		if (tree == null) {
			add (node);
		} else {
			DefaultTreeModel model = (DefaultTreeModel) tree.getModel ();
			model.insertNodeInto (node, this, pos);
			tree.treeChanged ();
		}
		return node;
	}

	public NodeFolder addFolder (FolderData nentry) {
		return addFolder (nentry, 0);
	}

	/**
	 * Built recursively. Subfolders and cams are appended, so the children keep their order.
	 */
	public NodeFolder addFolder (FolderData nentry, int pos) {

		// The snapshot's id is reused, so the copy keeps the same folder id as its source and a
		// new UID is made only when that id is null.
		NodeFolder node = 
			addFolder (nentry.getName (), pos, nentry.getReload (), 
					   nentry.getId ());
		if (node == null) {
			return null;
		}

		Vector children = nentry.getChildren ();
		for (Enumeration e = children.elements (); e.hasMoreElements ();) {
			Object obj = e.nextElement ();
			if (obj instanceof FolderData) {
				FolderData sentry = (FolderData) obj;
				node.addFolder (sentry, node.getChildCount ());
			} else if (obj instanceof CamData) {
				CamData cam = (CamData) obj;
				node.addCam (cam);
			}
		}
		return node;
	}

	/**
	 * Shows name and reload fields in an OK/Cancel dialog and applies each changed value
	 * separately, calling setTreeChanged for each. A reload that does not parse as an integer is
	 * ignored while the name is still applied; an empty name is accepted here, unlike addFolder().
	 */
	void edit () {
		JPanel panel = new JPanel ();
		panel.setBorder (BorderFactory.createEtchedBorder());
		
		panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));
		JTextField name_tf = new JTextField (name);
		name_tf.setColumns (20);
		JTextField reload_tf = new JTextField ("" + reload);
		reload_tf.setColumns (20);
		panel.add (makeRow (new JLabel 
							(Res.getString ("EDITFLDNAM") +
							 ":"), name_tf));
		panel.add (makeRow (new JLabel 
							(Res.getString ("EDITFLDREL") +
							":"), reload_tf));
		JOptionPane pane =
			new JOptionPane (panel, JOptionPane.PLAIN_MESSAGE,
							 JOptionPane.OK_CANCEL_OPTION);

		JDialog dialog = pane.createDialog 
			(Util.getFrame (getTree ()), Res.getString ("EDITFOLDER")); 
		
		dialog.setVisible (true);
		Object selected = pane.getValue ();
		// closing the dialog leaves no Integer value
		if (selected instanceof Integer
			&& ((Integer) selected).intValue () == JOptionPane.OK_OPTION) {
			String new_name = name_tf.getText ();
			if (new_name != null && !new_name.equals (name)) {
				name = new_name;
				setTreeChanged ();
			}
			try {
				int new_rel = Integer.parseInt (reload_tf.getText ());
				if (new_rel != reload) {
					reload = new_rel;
					setTreeChanged ();
				}
			} catch (NumberFormatException ex) {}
		}
	}
			

	/**
	 * Copies to the clipboard first and then removes the node from its parent through the model,
	 * like the cut in NodeCam.
	 */
	void cut () {
		copyToClipboard ();
		CamTree tree = getTree ();
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel ();
		model.removeNodeFromParent (this);
		tree.treeChanged ();
	}

	/**
	 * Pastes into this folder: a cam is appended at the end, a folder inserted as first child
	 * through addFolder(FolderData). A flavor that throws is printed and the next one tried.
	 */
	void paste () {
		Transferable transfer = getClipboardData ();
		if (transfer == null) {
			return;
		}
		DataFlavor[] df = transfer.getTransferDataFlavors ();
		for (int i = 0; i < df.length; i++)  {
			try {
				Object obj = transfer.getTransferData (df[i]);
				if (obj instanceof CamData) {
					addCam ((CamData) obj);
					return;
				} else if (obj instanceof FolderData) {
					addFolder ((FolderData) obj);
					return;
				}
			} catch (Exception ex) {
				System.err.println ("error getting clipboard data: " + ex);
			}
		}
	}

	void export () {
		JFileChooser chooser = new JFileChooser ();
		if (chooser.showSaveDialog (Util.getFrame (getTree ())) == 
			JFileChooser.APPROVE_OPTION) 
		{
			File file = chooser.getSelectedFile ();
			String f = file.getAbsolutePath ();
			if (file.getName ().indexOf (".") == -1) {
				f += ".xml";
			}
			// Suffix handling matches cam export: "cams" becomes "cams.xml".
			CamLoader.saveCams (this, f, true);
		}
	}


	/**
	 * A URL that yields no cams makes cams_array[0] throw. That exception, like any other, is
	 * printed and shown in an error dialog, and nothing is added.
	 */
	public void checkURL () {
		String url = JOptionPane.showInputDialog
			(Util.getFrame (getTree ()), Res.getString ("TYPEURLCHECK") + ": ",
			 Res.getString ("URLCHECKER"),
			 JOptionPane.PLAIN_MESSAGE);
		if (url != null) {
			try {
				CamURLParser parser = new CamURLParser ();
				parser.parse (url);
				Vector cams = parser.getCams ();
				// The parsed cams become an array for the selection dialog, which preselects the
				// first entry.
				CamData[] cams_array = 
					(CamData[]) cams.toArray (new CamData[cams.size ()]);

				Object res = JOptionPane.showInputDialog
					(Util.getFrame (getTree ()), Res.getString ("SELECTIMG"),
					 Res.getString ("NEWCAM"), JOptionPane.QUESTION_MESSAGE,
					 null, cams_array, cams_array[0]);

				// A cancelled selection returns null and adds nothing; a chosen cam is appended at
				// the end.
				if (res != null) {
					addCam ((CamData) res);
				}

			} catch (Exception ex) {
				System.err.println ("caught exception: " + ex);
				JOptionPane.showMessageDialog (Util.getFrame (getTree ()), Res.getString ("ERRIMP") + " " + url,
											   Res.getString ("ERROR"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Searches direct children only and returns the first folder whose name equals the given one,
	 * or null.
	 */
	public NodeFolder getChildFolder (String name) {
		for (Enumeration e = children (); e.hasMoreElements ();) {
			NodeBasic node = (NodeBasic) e.nextElement ();
			if (node instanceof NodeFolder) {
				NodeFolder dnode = (NodeFolder) node;
				if (dnode.getDescription ().equals (name)) {
					return dnode;
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first: each child is checked before descending into it when it is a folder, so the
	 * first match in child order wins, or null if none. Cams inserted through addCam always have
	 * an id, set by handleId.
	 */
	public NodeBasic getNodeById (String id) {
		for (Enumeration e = children (); e.hasMoreElements ();) {
			NodeBasic node = (NodeBasic) e.nextElement ();
			if (node instanceof NodeCam) {
				NodeCam cnode = (NodeCam) node;
				CamData cam = cnode.getCamData ();
				if (cam.getId ().equals (id)) {
					return cnode;
				}
			}
			if (node instanceof NodeFolder) {
				NodeFolder dnode = (NodeFolder) node;
				if (dnode.getId ().equals (id)) {
					return dnode;
				} else {
					NodeBasic cnode = dnode.getNodeById (id);
					if (cnode != null) {
						return cnode;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Icons come from the current look and feel, so folders match the platform's tree icons.
	 */
	public Icon getIcon (boolean is_expanded) {
		if (is_expanded) {
			return UIManager.getIcon ("Tree.openIcon");
		} else {
			return UIManager.getIcon ("Tree.closedIcon");
		}
	}

	/**
	 * Writes the new id into the given CamData, so the caller's object is changed.
	 */
	private void handleId (CamData cam) {
		if (cam == null) {
			return;
		}

		if (cam.getId () == null) {
			UID uid = new UID ();
			cam.setId (uid.toString ());
		}
	}

	public String getDescription () {
		return name;
	}

	public int getReload () {
		return reload;
	}

	public void setSaveable (boolean b) {
		is_saveable = b;
	}

	public boolean isSaveable () {
		return is_saveable;
	}
	
	public String getId () {
		return id;
	}

	public String getToolTip () {
		return Res.getString ("RELOAD") + ": " + reload;
	}

	public String toString () {
		return getDescription ();
	}

	public boolean getAllowsChildren () {
		return true;
	}

	/**
	 * Indices follow the order of commands: 0 add cam, 1 add folder, 2 add from URL, 3 edit, 4
	 * cut, 5 copy, 6 paste, 7 export; reordering the array changes which branch a label reaches.
	 */
	public void actionPerformed (ActionEvent evt) {
		String cmd = evt.getActionCommand ();
		if (cmd.equals (commands[0])) {
			addCam ();
		}
		if (cmd.equals (commands[1])) {
			addFolder ();
		}
		if (cmd.equals (commands[2])) {
			checkURL ();
		}
		if (cmd.equals (commands[3])) {
			edit ();
		}
		if (cmd.equals (commands[4])) {
			cut ();
		}
		if (cmd.equals (commands[5])) {
			copyToClipboard ();
		}
		if (cmd.equals (commands[6])) {
			paste ();
		}
		if (cmd.equals (commands[7])) {
			export ();
		}
		if (cmd.equals (NodeBasic.COPY_CMD)) {
			Object src = evt.getSource ();
			if (src instanceof JComponent) {
				Object obj = 
					((JComponent) src).getClientProperty (NodeBasic.COPY_CMD);
				if (obj instanceof NodeFolder) {
					NodeFolder folder = (NodeFolder) obj;
					// The target receives a FolderData built from this folder, inserted as its
					// first child.
					folder.addFolder (new FolderData (this));
				}
			}
		}
	}

	public Object getTransferData (DataFlavor flavor) 
		throws UnsupportedFlavorException, IOException 
	{
		if (isDataFlavorSupported (flavor)) {
			// A new FolderData is built on each call, so a folder on the clipboard is read when it
			// is pasted, not when it is copied.
			return new FolderData (this);
		}
		throw new UnsupportedFlavorException (flavor);
	}

	/**
	 * Right-aligned row; a null component is skipped.
	 */
	JPanel makeRow (Component comp1, Component comp2) {
		JPanel panel = new JPanel ();
		panel.setLayout (new FlowLayout (FlowLayout.TRAILING));
		if (comp1 != null) {
			panel.add (comp1);
		}
		if (comp2 != null) {
			panel.add (comp2);
		}
		return panel;
	}
}
