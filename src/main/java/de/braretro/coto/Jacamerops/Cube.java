/*
 * Paints an animated MySolid on the frame's glass pane, driven by its own thread. The thread
 * repaints, advances the solid and sleeps to a fixed 20-frames-per-second schedule. Resizing the
 * frame resizes the solid, and any click ends the loop and hides the pane. In run-once mode the
 * solid starts in drawing mode 0 and moves to the next mode about every five seconds, stopping
 * after mode 3. Otherwise it stays in mode 3 until clicked.
 */
package de.braretro.coto.Jacamerops;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;


public class Cube extends JComponent implements Runnable, ComponentListener, MouseListener
{
	static final long FPS = 20;
	/**
	 * Milliseconds spent in each drawing mode in run-once mode.
	 */
	static final long SWITCHSTEP = 5000;

	JFrame frame;
	/**
	 * Volatile because mouseClicked writes doit on the event thread while the animation thread
	 * reads it.
	 */
	volatile boolean doit, runonce;
	MySolid solid;
	Thread thread;
	int sleep;
	int deg, maxradx, maxrady, radx, rady;
        int mx,my,fw,fh;

	public Cube(JFrame pframe)
		{
			this(pframe, false);
		}
	
	public Cube(JFrame pframe, boolean runonce)
		{
			this.runonce = runonce;
			doit = true;
			// 1000/20 gives 50 ms per frame.
			sleep = (int)(1000/FPS);
			deg = 0;
			radx = 0;
			rady = 64;
			
			frame = pframe;
			// As the glass pane, it covers the content pane and, through its own mouse listener,
			// receives the click that stops it.
			frame.setGlassPane(this);
			frame.addComponentListener(this);
			addMouseListener(this);
			
			solid = new MySolid(new Color(255, 232, 138, 127));
			if (runonce) solid.setDrawingMode(0);
			else solid.setDrawingMode(3);
		
			initSize();

			thread = new Thread(this);
			thread.start();
			setVisible(true);
		}
	
	void initSize()
		{
			if (solid != null)
				{
					Dimension size = frame.getContentPane().getSize();
					solid.setSize(size.width, size.height);
				}
		}
	
	public void run()
		{
                        long tm = System.currentTimeMillis();
						long swit = SWITCHSTEP;
                        while (doit)
				{
					repaint();
					
					try
                                                {
							// in run-once mode step through all drawing modes, then stop:
							if (runonce)
								{
									// swit drops by 50 ms per frame and goes below zero after 101
									// frames, so each mode lasts about 5.05 seconds.
									swit -= sleep;
									if (swit < 0)
										{
											swit += SWITCHSTEP;
											int dm;
											dm = solid.drawingmode;
											++dm;
											if (dm > 3)
												break;
											solid.setDrawingMode(dm);
										}
								}
							// The target time advances in fixed 50 ms steps, so painting time does
							// not add drift; if a frame runs late, the sleep is 0.
							tm += sleep;
							Thread.sleep(Math.max(0, tm-System.currentTimeMillis()));
                                                }
                        catch (InterruptedException ex)
                                                {
                                                        break;
                                                }

					solid.step();
				}

			setVisible(false);
		}
	
	protected void paintComponent(Graphics g)
		{
			if (solid != null)
				solid.paint(g);

			
		}
	
// interface ComponentListener:

	public void componentResized(ComponentEvent e)
		{
			initSize();
		}

	public void componentMoved(ComponentEvent e)
		{
		}

	public void componentHidden(ComponentEvent e)
		{
		}

	public void componentShown(ComponentEvent e)
		{
		}

// interface MouseListener:

	public void mouseClicked(MouseEvent e)
		{
			doit = false;
		}

	public void mouseEntered(MouseEvent e)
		{
		}

	public void mouseExited(MouseEvent e)
		{
		}

	public void mousePressed(MouseEvent e)
		{
		}

	public void mouseReleased(MouseEvent e)
		{
		}

// self-made
	public static void main(String[] args)
	  {
	    // Stand-alone demo that runs the endless mode in a 450×300 frame until clicked.
	    JFrame frame = new JFrame("CubeTest");
	    JPanel panel = new JPanel();
	    frame.getContentPane().add(panel);
	    frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
	    frame.setSize(450,300);
	    frame.setVisible(true);
			new Cube(frame);
	  }

}
