/*
 * Shows a set of WebCamPanel views tiled across the screen that holds the owner window, and hides
 * itself on Escape or any mouse click. setCams must be called before the window is shown, because
 * setVisible(true) divides by the grid counts and paint walks the cam list. Painting goes through
 * an offscreen image that is created on show and flushed on hide. A one-second Swing timer
 * triggers a repaint every timer_min ticks, where timer_min is the shortest positive reload among
 * the panels.
 */
package de.braretro.coto.Jacamerops;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class FullScreenWindow extends JWindow 
    implements ActionListener,KeyListener,MouseListener
{
Vector     cams;
JPanel     panel = new JPanel(false);

int        wx,wy,width,height;
int        step_x,step_y;
int        xcnt, ycnt;
Timer      timer;
int        timer_ticks;
int        timer_min;
Image      double_buffer;

    public FullScreenWindow (Window owner) {
	super (owner);

	panel.setBackground(Color.black);
	getContentPane().add(panel);

	timer = new Timer(1000,this);
	// The value -1 marks that no positive reload has been seen yet; in that case the timer is
	// never started.
	timer_ticks = -1;
	timer_min   = -1;

	addMouseListener(this);
	addKeyListener(this);
    }

    public void setCams (Vector cams,int xcnt,int ycnt) {
	this.cams = cams;
	this.xcnt=xcnt;
	this.ycnt=ycnt;

	// Example: reloads of 30, 0 and 10 give timer_min 10, because panels with a reload of 0 or
	// less are skipped.
	for (Enumeration e=cams.elements();e.hasMoreElements();) {
	    WebCamPanel wpan = (WebCamPanel)e.nextElement();
	    int t = wpan.getReload();
	    if (t>0) {
		if (timer_min==-1)
		    timer_min = t;
		else
		    timer_min =  timer_min<t ? timer_min : t;
	    }
	}
    }

    public void setVisible (boolean visible) {
	if (!visible) {
	    timer.stop();
	    super.setVisible(visible);
	    if (double_buffer!=null) {
		double_buffer.flush();
		double_buffer=null;
	    }
	} else {
	    Rectangle bounds = Util.getCurrentScreenBounds(getParent());
	    wx      = bounds.x;
	    wy      = bounds.y;
	    width   = bounds.width;
	    height  = bounds.height;
	    // This is the cell size per camera; for example, a width of 1280 with xcnt 4 gives 320
	    // pixels.
	    step_x  = (int)((float)width/xcnt);
	    step_y  = (int)((float)height/ycnt);
	
	    setBounds (wx,wy,width,height);
	    double_buffer = createImage(width,height);
	    if (timer_min>0) {
		timer_ticks = timer_min;
		timer.start();
	    }
	    super.setVisible(visible);
	}
    }

    public void paint (Graphics g) {

	Graphics gr = g;
	if (double_buffer!=null) {
	    gr = double_buffer.getGraphics();
	}
	super.paint (gr);
	int x=0;
	int y=0;
	for (Enumeration e=cams.elements();e.hasMoreElements();) {
	    WebCamPanel wpan = (WebCamPanel)e.nextElement();
	    wpan.paint(gr,x,y,step_x,step_y,true);
	    x+=step_x;
	    // Moves to the next row once another cell would not fit: with 320-pixel cells on a
	    // 1280-wide screen, the fifth panel starts at x 0 on the next row.
	    if (x+step_x>width) {
		x=0;
		y+=step_y;
	    }
	}
	if (double_buffer!=null) {
	    g.drawImage(double_buffer,0,0,this);
	    gr.dispose();
	}
    }
    
    public void actionPerformed (ActionEvent event) {
	timer_ticks--;
	if (timer_ticks==0) {
	    timer_ticks = timer_min;
	    repaint ();
	}
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
	if (e.getKeyCode()==e.VK_ESCAPE) {
	    setVisible(false);
	}
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
	setVisible(false);
    }
    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
    }
    public void mousePressed(MouseEvent e) {
    }
    public void mouseReleased(MouseEvent e) {
    }

}
