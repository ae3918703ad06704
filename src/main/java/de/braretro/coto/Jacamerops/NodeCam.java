/*
 * Leaf node wrapping one CamData, with a popup for edit, cut, copy, paste, export and
 * copy-to-folder, all dispatched in actionPerformed by matching the action command against the
 * localized labels. Copy and cut place the node on the shared clipboard, and getTransferData hands
 * out the node's own CamData object. Paste inserts whatever CamData or FolderData the clipboard
 * yields right after this node in its parent folder.
 */
package de.braretro.coto.Jacamerops;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.tree.DefaultTreeModel;

/**
 * Tree Node for a webcam, containing a CamData
 */

public class NodeCam 
	extends NodeBasic 
	implements ActionListener 
{

	CamData cam;
	
	static final Icon icon = new ResImageIcon ("icons/node_cam.gif");

	static String[] commands = {
		Res.getString ("NC_EDIT"),
		Res.getString ("NC_CUT"),
		Res.getString ("NC_COPY"),
		Res.getString ("NC_PASTE"),
		Res.getString ("NC_EXPORT")
	};

	public static final DataFlavor NODECAM_FLAVOR = 
		new DataFlavor (NodeCam.class,
			"WebCamWatcher WebCam Node");
	/**
	 * Only the cam flavor is advertised, but isDataFlavorSupported also accepts the folder flavor,
	 * and either request returns the CamData.
	 */
	public static final DataFlavor[] flavors = {
		NODECAM_FLAVOR
	};
	public static final DataFlavor[] accepted_flavors = {
		NodeFolder.NODEDIR_FLAVOR, 
		NODECAM_FLAVOR
	};


	public NodeCam (CamData cam) {
		this.cam = cam;
		makePopup (commands);
		initFlavors (accepted_flavors);
	}

	public DataFlavor[] getTransferDataFlavors () {
		return flavors;
	}

	public Icon getIcon (boolean is_expanded) {
		return icon;
	}

	public String getDescription () {
		return cam.getDescription ();
	}

	public String getToolTip () {
		return cam.getURL ();
	}

	public CamData getCamData () {
		return cam;
	}

	public void actionPerformed (ActionEvent evt) {
		String cmd = evt.getActionCommand ();
		if (cmd.equals (commands[0])) {
			// A change is detected by comparing toString before and after the dialog, so only
			// edits that alter that string mark the tree as changed.
			String ofprint = cam.toString ();
			CamDataEdit.edit (Util.getFrame (getTree ()), cam);
			String nfprint = cam.toString ();
			if (!ofprint.equals (nfprint)) {
				setTreeChanged ();
			}
		}
		if (cmd.equals (commands[1])) {
			// The node goes to the clipboard before it is removed from the model, so it can still
			// be pasted elsewhere.
			copyToClipboard ();
			CamTree tree = getTree ();
			DefaultTreeModel model = (DefaultTreeModel) tree.getModel ();
			model.removeNodeFromParent (this);
			tree.treeChanged ();
		}
		if (cmd.equals (commands[2])) {
			copyToClipboard ();
		}
		if (cmd.equals (commands[3])) {
			Transferable transfer = getClipboardData ();
			if (transfer == null) {
				return;
			}
			// Flavors are tried in order until one yields a CamData or FolderData; a failing
			// flavor is printed and the next one tried. The insert index is one past this node, so
			// with this node at index 2 the pasted item lands at 3.
			DataFlavor[] df = transfer.getTransferDataFlavors ();
			for (int i = 0; i < df.length; i++) {
				try {
					Object obj = transfer.getTransferData (df[i]);
					if (obj instanceof CamData) {
						NodeFolder folder = (NodeFolder) getParent ();
						folder.addCam ((CamData) obj, 
									   folder.getIndex (this) + 1);
						return;
					} else if (obj instanceof FolderData) {
						NodeFolder folder = (NodeFolder) getParent ();
						folder.addFolder ((FolderData) obj, 
										  folder.getIndex (this) + 1);
						return;
					}
				} catch (Exception ex) {
					System.err.println ("error getting clipboard data: " + ex);
					ex.printStackTrace ();
				}
			}
		}
		if (cmd.equals (commands[4])) {
			JFileChooser chooser = new JFileChooser ();
			if (chooser.showSaveDialog (Util.getFrame (getTree ())) == 
				JFileChooser.APPROVE_OPTION) 
			{
				File file = chooser.getSelectedFile ();
				String f = file.getAbsolutePath ();
				// ".xml" is added only when the chosen name has no dot: "cams" becomes "cams.xml",
				// while "cams.txt" is kept.
				if (file.getName ().indexOf (".") == -1) {
					f += ".xml";
				}
				CamLoader.saveCam (this, f);
				
			}
		}
		// The target folder comes from the client property set by buildFolderMenu, and addCam
		// appends a new node around this same CamData object, so both nodes share it.
		if (cmd.equals (NodeBasic.COPY_CMD)) {
			Object src = evt.getSource ();
			if (src instanceof JComponent) {
				Object obj = 
					((JComponent) src).getClientProperty (NodeBasic.COPY_CMD);
				if (obj instanceof NodeFolder) {
					NodeFolder folder = (NodeFolder) obj;
					folder.addCam (cam);
				}
			}
		}
	}

	/**
	 * Cam nodes are always leaves in the tree.
	 */
	public boolean getAllowsChildren () {
		return false;
	}

	public Object getTransferData (DataFlavor flavor) 
		throws UnsupportedFlavorException, IOException 
	{
		// Any accepted flavor, including the folder flavor, returns the cam data; other flavors
		// throw.
		if (isDataFlavorSupported (flavor)) {
			return getCamData ();
		}
		throw new UnsupportedFlavorException (flavor);
	}
}
