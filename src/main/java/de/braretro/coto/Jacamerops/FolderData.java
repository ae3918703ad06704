/*
 * Copies a NodeFolder tree into a serializable snapshot. The constructor reads reload, description
 * and id from the node, then walks its children in order. It stores each camera node's CamData and
 * recurses into each subfolder, and children of any other node type are left out.
 */
package de.braretro.coto.Jacamerops;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class FolderData implements Serializable {
    int    reload;
    String name;
    String id;
    Vector children;

    public FolderData (NodeFolder node) {
	reload=node.getReload();
	name = node.getDescription();
	id = node.getId();
	children = new Vector();
	for (Enumeration e = node.children();e.hasMoreElements();) {
	    NodeBasic chnode = (NodeBasic)e.nextElement();
	    if (chnode instanceof NodeCam) {
		children.add(((NodeCam)chnode).getCamData());
	    }
	    if (chnode instanceof NodeFolder) {
		children.add(new FolderData((NodeFolder)chnode));
	    }
	}
    }


    public String getName() {
	return name;
    }

    public String getId() {
	return id;
    }

    public int getReload() {
	return reload;
    }

    public Vector getChildren() {
	return children;
    }

    public String toString() {
	return "Folder: " + name;
    }

}
