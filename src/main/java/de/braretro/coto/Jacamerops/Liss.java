/*
 * Draws the given text as a moving Lissajous figure in a frame's glass pane, one 32×32 glyph per
 * character cut from a font image. The constructor builds a 512-entry sine table, registers the
 * component as the frame's glass pane and as a listener, computes the layout and starts a thread.
 * The thread repaints 20 times a second and then advances the shared phase deg. paintComponent
 * reads deg to place each character. A resize recomputes the layout, and a mouse click clears
 * doit, which ends the loop and hides the component.
 */
package de.braretro.coto.Jacamerops;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**This is a Demo-Lissajou.<p>
* It precalculates the SIN's used.
*
*/
public class Liss extends JComponent implements Runnable,ComponentListener,MouseListener
{
  static final long FPS=20;
  static final int MAXSIN=512;
  static final int COSOFF=MAXSIN/4;

  JFrame frame;
  Image font;
  double SIN[];

  char[] text;
  int[] charoffsetx,charoffsety;

  volatile boolean doit;

  Dimension size;
  Thread thread;
  int sleep,deg,maxradx,maxrady,radx,rady,mx,my,fw,fh;

  /**
  * This constuctor creates a Liss-object and adds the
  * neccessary Listeners and installs a GlassPanel.<br>
  * Additionally it initializes the needed
  * sinus-look-up-table and other internals.
  *
  */
  public Liss(JFrame pframe, String itext)
  {
    // A null text is replaced, so the character array is never null.
    if(itext==null)itext="No Text!?!";
    // The English locale keeps the uppercasing independent of the default locale, so letters map
    // to the same glyph slots everywhere.
    text=itext.toUpperCase(Locale.ENGLISH).toCharArray();

    doit=true;

    sleep=(int)(1000/FPS);
    deg=0;
    radx=0;
    rady=64;

    // create SIN
    SIN=new double[MAXSIN];
    // One table step is 2π/512, so SIN[128] is sin(π/2)=1.
    double co=Math.PI*2/MAXSIN;
    for(int i=0;i<SIN.length;i++)
    {
      SIN[i]=Math.sin(i*co);
    }

    frame=pframe;
    frame.addComponentListener(this);
    frame.setGlassPane(this);
    addMouseListener(this);

    // Sizes are computed before the thread starts, so the first paint already has a centre and
    // radii.
    initSize();
    initFont();

    thread=new Thread(this);
    thread.start();
    setVisible(true);
  }

  void initSize()
  {
    size=frame.getContentPane().getSize();

    fw=32;
    fh=32;

    // Radii are 70% of half the content size; with a width of 400, maxradx=(int)(0.7*400/2.0)=140
    // and mx=(400-32)/2=184.
    maxradx=(int)(0.7*size.width/2.0);
    maxrady=(int)(0.7*size.height/2.0);

    mx=(size.width-fw)/2;
    my=(size.height-fh)/2;
  }

  void initFont()
  {
    font=new ResImageIcon("icons/font.gif",true).getImage();

    charoffsetx=new int[256];
    charoffsety=new int[256];

    // is this int[] arrayInit fast or just a lazy
    // solution?
    for(int i=0;i<256;i++)
    {
      charoffsetx[i]=0;
      charoffsety[i]=0;
    }

    // the font image holds 60 glyphs starting at ' ', 10 per row
    int line=-1;
    for(byte i=0;i<60;i++)
    {
      if(i%10==0)line++;
      // For 'A' (65), i=33 and line=3, giving the source offset (96,96).
      charoffsetx[32+i]=fw*(i%10);
      charoffsety[32+i]=fh*line;
    }
  }

  public void run()
  {
    long tm=System.currentTimeMillis();
    while(doit)
    {
      repaint();
      try
      {
        // Deadlines advance from the start time rather than from each wake-up, so a late frame
        // does not shift later ones; if a frame overruns, the sleep is 0.
        tm=tm+sleep;
        Thread.sleep(Math.max(0,tm-System.currentTimeMillis()));
      } catch(InterruptedException ex)
        {break;}

      deg=(deg+2)%MAXSIN;
      radx=(radx+1)%MAXSIN;
      rady=(rady+3)%MAXSIN;
    }
    setVisible(false);
  }

  protected void paintComponent(Graphics g)
  {
    for(int i=0;i<text.length;i++)
    {
      // Each earlier character lags 3 steps further behind, which strings the text along the
      // curve; with deg=0 and 20 characters, the first one gets ndeg=60.
      int ndeg=deg+(text.length-i)*3;
      // Phase multipliers 5 and 6 give a 5:6 figure; with ndeg=60 the x index is 300 and the y
      // index is 360.
      int lx=mx+(int)(maxradx*mysin(5*ndeg));
      int ly=my+(int)(maxrady*mysin(6*ndeg));

      int sx1=charoffsetx[text[i]];
      int sy1=charoffsety[text[i]];

      g.drawImage(font,lx,ly,lx+fw,ly+fh,sx1,sy1,sx1+fw,sy1+fh,this);
    }
  }

  // Needed to prevent access exceptions
  double mysin(int v)
  {
    return SIN[v%MAXSIN];
  }
  double mycos(int v)
  {
    return SIN[(v+COSOFF)%MAXSIN];
  }

  //
  // implement Listeners
  //
  public void componentResized(ComponentEvent e)
  {
    initSize();
  }
  public void componentMoved(ComponentEvent e) {}
  public void componentHidden(ComponentEvent e) {}
  public void componentShown(ComponentEvent e) {}

  public void mouseClicked(MouseEvent e)
  {
    // doit is volatile, so the animation thread sees the cleared flag on its next loop check.
    doit=false;
  }

  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mousePressed(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}

  public static void main(String[] args)
  {
    JFrame frame=new JFrame("LissTest");
    JPanel panel=new JPanel();
    frame.getContentPane().add(panel);

    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(450,300);
    frame.setVisible(true);

    new Liss(frame,"Lissajoustest. = @ =");
  }
}
