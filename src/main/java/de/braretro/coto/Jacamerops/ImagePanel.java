/*
 * Shows the camera image held by an ImageLoader, either scaled to the panel or at full size,
 * centred until the user drags it with the left mouse button. The mouse handlers store a grab
 * offset and a new position that paint then uses, together with the panel size kept up to date by
 * componentResized. A single left click on some cams starts a background thread that slides a
 * small picture along the bottom edge. A double click opens an ImageFrame that draws from the same
 * loader and listens to its load status.
 */
package de.braretro.coto.Jacamerops;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The panel that displays the current image.
 */
public class ImagePanel extends JPanel implements MouseListener,
						  MouseMotionListener,
						  ComponentListener,
						  Runnable {
    
    ImageLoader image_loader;
    ImageFrame frame;
    Image easteregg;
    int height;
    int width;
    int x, y = 0;              // image position
    /**
     * Holds the press point minus the image position, so the grabbed pixel stays under the cursor
     * while dragging.
     */
    int x_click, y_click;      // last mousbutton down position
    int ex, ey, ew, eh;        // easteregg pos and dim
    boolean mouse_dragged;
    boolean is_fit_window;
    boolean show_easteregg;
    boolean keep_ratio;
    JFileChooser chooser;

    public ImagePanel() {
	// width and height stay 0 until the first componentResized event, and paint centres and scales
	// against them.
	x = width = height = 0;
	mouse_dragged = is_fit_window = show_easteregg = false;
	keep_ratio = true;
	frame = null;
	easteregg = null;
	addMouseListener(this);
	addMouseMotionListener(this);
	addComponentListener(this);

	image_loader =  new ImageLoader();
    }

    public void reload() {
	image_loader.fetchImage();
	repaint();
    }

    /**
     * The loader's setCamData also interrupts a running fetch, so afterwards it holds no cam and
     * fetchImage returns at once.
     */
    public void reset() {
	image_loader.flushImage(); 
	image_loader.setCamData(null);
	mouse_dragged = false;
    }

    public void saveAs() {
	if (chooser == null) {
	    chooser = new JFileChooser();
	}
	if (chooser.showSaveDialog(Util.getFrame(this)) 
	    == JFileChooser.APPROVE_OPTION) {	    
	    File file = chooser.getSelectedFile();
	    image_loader.saveAs(Util.getFrame(this), file.getAbsolutePath());
	}
    }

    /**
     * cam must not be null, because its description and URL are read after it is handed to the
     * loader.
     */
    public void setCamData(CamData cam) {
	show_easteregg = false;
	image_loader.setCamData(cam);
	if (cam.getDescription().toLowerCase().startsWith("hardy")) {
	    easteregg = new ResImageIcon("icons/taxi.gif").getImage();
	    ew = easteregg.getWidth(this);
	    eh = easteregg.getHeight(this);
	} else if (cam.getURL().toLowerCase().indexOf("newyork") != -1) {
	    easteregg = new ResImageIcon("icons/apple.gif").getImage();	    
	    ew = easteregg.getWidth(this);
	    eh = easteregg.getHeight(this);
	} else
	    easteregg = null;
    }

    public void addLoadStatusListener(ILoadStatus listener) {
	image_loader.addLoadStatusListener(listener);
    }

    public boolean isOriginalSize() {
	return !is_fit_window;
    }

    public void fitToWindow() {
	is_fit_window = true;
	mouse_dragged = false;
	repaint();
    }

    public void fullSize() {
	is_fit_window = false; 
	repaint();	
    }

    public void mouseClicked(MouseEvent e) {
	if (SwingUtilities.isLeftMouseButton(e)) {

	    // a single click starts the easter egg animation
	    if (easteregg != null) {
		// Starts at the panel's right edge with the picture's bottom on the panel's bottom, and
		// show_easteregg blocks a second run until run() clears it.
		if (e.getClickCount() == 1 && !show_easteregg) { // one run at a time
		    show_easteregg = true;
		    ex = width;
		    ey = height - eh;
		    new Thread(this).start();
		}
	    }

	    // The frame is built once and kept; later double clicks only raise it or show it again.
	    if (e.getClickCount() == 2) {
		if (frame == null) {
		    frame = new ImageFrame(SwingUtilities.getWindowAncestor(this));
		    frame.showImage(image_loader);
		    image_loader.addLoadStatusListener(frame);
		} else { 
		    if (frame.isShowing()) {
			frame.toFront();
		    } else {
			frame.setVisible(true);
		    }
		}	    	
	    }
	}
    }

    public void paintImage(Graphics g,
			   int x,
			   int y,
			   int w,
			   int h,
			   boolean keep_ratio) {
	image_loader.drawScaledImage(g, x, y, w, h, keep_ratio);
    }

    public void paint(Graphics g) {
	super.paint(g);

	// keep_ratio is set true in the constructor, so the image is letterboxed inside the full panel
	// size.
	if (is_fit_window)
	    image_loader.drawScaledImage(g, width, height, keep_ratio);
	else {
	    // For example, a 400 wide panel and a 300 wide image give x = 50; after a drag, x and y
	    // are kept until fitToWindow or reset clears mouse_dragged.
	    if (!mouse_dragged) { // center image in panel
		x = (width - image_loader.getImageWidth()) / 2;
		y = (height - image_loader.getImageHeight()) / 2;
	    }
	    image_loader.drawImage(g, x, y);
	}

	// Display the HTTP modified time if "ShowHttpTime" pref is set
	if (PrefsEditor.getProperty(PrefsEditor.SHOW_HTTP_TIME).equals("true")) {
	    CamData cam = image_loader.getCamData();
	    if (cam != null) {
		long mdate = cam.getModifiedDate();
		// A date of 0 means no modified time is known, so nothing is drawn.
		if (mdate != 0) {
		    Date date = new Date(mdate);
		    String text = DateFormat.getDateTimeInstance().format(date);
		    Font font = g.getFont();
		    font = font.deriveFont(Font.BOLD);		    
		    g.setFont(font);
		    g.setColor(Color.LIGHT_GRAY);		
		    g.drawString(text, 10, height - 10);
		}
	    }
	}

	// draw the easter egg
	if (show_easteregg)
	    if (easteregg != null)
		g.drawImage(easteregg, ex, ey, this);
    }

    /**
     * Moves the picture 3 px every 5 ms until it has fully left on the left; with width 400 and ew
     * 30 that takes 144 steps. An interrupt only ends the sleep early, because the loop stops only
     * when show_easteregg is false.
     */
    public void run() {
	while (show_easteregg) {
	    ex -= 3;
	    if (ex < -ew) 
		show_easteregg = false;
	    repaint();
	    
	    try { 
		Thread.sleep(5);
	    } catch (InterruptedException ex) {
	    }
	}
    }

    public void mouseDragged(MouseEvent e) {
	if (!is_fit_window && SwingUtilities.isLeftMouseButton(e)) {
	    mouse_dragged = true;
	    // With the image at x = 50 and a press at 80, x_click is 30, so dragging to 120 puts the
	    // image at 90.
	    x = (e.getX() - x_click);
	    y = (e.getY() - y_click);
	    repaint();
	}
    }
    
    public void mousePressed(MouseEvent e) {
	if (!is_fit_window && SwingUtilities.isLeftMouseButton(e)) {
	    x_click = e.getX() - x;
	    y_click = e.getY() - y;
	}
    }

    // mouse stuff
    public void mouseMoved(MouseEvent e) { }

    public void mouseReleased(MouseEvent e) { }

    public void mouseEntered(MouseEvent e) { }

    public void mouseExited(MouseEvent e) { }

    // track the panel size
    public void componentResized(ComponentEvent e) {
	width = getWidth();
	height = getHeight();
	// Keeps the sliding picture on the bottom edge after a resize.
	ey = height - eh;
    }

    public void componentHidden(ComponentEvent e) { }
    public void componentMoved(ComponentEvent e) { }
    public void componentShown(ComponentEvent e) { }
}
