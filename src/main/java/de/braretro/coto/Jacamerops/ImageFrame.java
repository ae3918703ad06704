/*
 * Shows one camera image from an ImageLoader in a frame placed at the top-left of the screen that
 * holds the parent window. As an ILoadStatus, it reacts only to setLoadFinished, which refreshes
 * the label from the loader; the other progress callbacks do nothing.
 */
package de.braretro.coto.Jacamerops;

import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class ImageFrame extends JFrame implements ILoadStatus {
ImageLoader    image_loader;
JLabel   label;
Window   parent;


    public ImageFrame (Window parent) {
	this.parent = parent;
	label = new JLabel();
	label.setHorizontalAlignment (JLabel.CENTER);
	label.setVerticalAlignment   (JLabel.CENTER);

	getContentPane().add (label);
	setDefaultCloseOperation (JFrame.HIDE_ON_CLOSE);
    }
    
    public void showImage (ImageLoader image_loader) {
	this.image_loader=image_loader;
	CamData cam = image_loader.getCamData();
	// Without camera data nothing is shown, but the loader is still kept for later updateImage
	// calls.
	if (cam==null)
	    return;
	
	setTitle (cam.getDescription());
	updateImage();
	Rectangle r = Util.getCurrentScreenBounds(parent);
	setLocation (r.x,r.y);
	setVisible (true);
    }


    public void updateImage () {
	CamData cam = image_loader.getCamData();
	String title = " No Camera ";
	String tooltip = null;
	if (cam!=null) {
	    title=cam.getDescription();
	    tooltip=cam.getURL();
	}
	setTitle(title);
	label.setToolTipText(tooltip);

	Icon icon = image_loader.getIcon();
	if (icon!=null) {
	    label.setText(null);
	    label.setIcon(icon);
	} else {
	    label.setText("No image");
	    label.setIcon(null);
	}
	// pack resizes the frame to fit the new image. setVisible is repeated only when the frame is
	// already on screen, so a load that finishes after the user hid the frame does not reopen it.
	pack();
	if (isShowing())
	    setVisible(true);
    }

    public void setLoadFinished () {
	updateImage();
    }

    /**
     * sets the maximum value
     */
    public void setLoadMax (long val) {}
    /**
     * sets the current value
     */
    public void setLoadValue (long val) {}
    /**
     * sets the start message for the loading process
     */
    public void setLoadStart (String msg) {}
    /**
     * sets the exception
     */
    public void setLoadException(Exception eg) {}

}
