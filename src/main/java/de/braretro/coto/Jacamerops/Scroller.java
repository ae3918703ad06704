/*
 * Draws a sine-wobbling bitmap-font scroll text on a frame's glass pane and moves it from a
 * background thread until the text runs out or the user clicks. The constructor builds a sine
 * table, installs the component as the glass pane, reads the font sheet and starts the thread.
 * Each tick, run requests a repaint, moves the text 8 pixels left and advances two phase counters.
 * paintComponent draws each visible character from a 32-pixel cell of the font image, with
 * horizontal and vertical offsets taken from the table. A resize of the frame recomputes the size
 * and the baseline.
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

/** a threaded glasspane-scroller to display scrolltext above the current Camera */
public class Scroller extends JComponent implements Runnable,ComponentListener,MouseListener {
    /**
     * At 20 frames per second, sleep becomes 1000/20 = 50 ms per frame.
     */
    final static long FPS=20;
    JFrame frame;
    Image font;
    double[] SIN;
    char[] text;
    int[] charoffsetx,charoffsety;
    volatile boolean doit,runonce;
    Dimension size;
    Thread thread;
    /**
     * x is the screen position of the character at index offset; offset counts the characters
     * already scrolled off the left edge; degx and degy are phases into the sine table.
     */
    int sleep,amp,offset,tlength,x,y,fw,fh,degx,degy;

    /** create a new scrolltext which loops endlessly */
    public Scroller(JFrame pframe,String itext){
        this(pframe,itext,false);
    }

    /** create a new scrolltext */
    public Scroller(JFrame pframe,String itext,boolean runonce){
        // A null text is replaced so the text array is never null and the loop in paintComponent
        // always has characters to draw.
        if (itext==null) itext="   No Text!?!";
        // Upper-casing keeps letters inside the 60 glyph cells initFont maps, which start at code
        // 32; lower-case codes are above that range.
        text=itext.toUpperCase(Locale.ENGLISH).toCharArray();
        doit=true;
        sleep=1000/(int)FPS;
        this.runonce=runonce;
        amp=2;
        offset=0;
        degx=0;
        degy=0;
        x=-1;
        //calculating lookup table: 0.01227...=2*pi/512
        SIN=new double[1024];
        double co=0.01227184630308513;
        // Each entry is the product of two sines, so values stay within -1 and 1 and can be
        // multiplied directly by the pixel amplitudes.
        for (int i=0;i<SIN.length;i++)
            SIN[i]=Math.sin(0.5*i*co)*Math.sin(0.75*i*co);

        frame=pframe;
        frame.addComponentListener(this);
        // As the glass pane the component covers the whole content pane and draws above it; clicks
        // on it reach mouseClicked.
        frame.setGlassPane(this);
        addMouseListener(this);
        initSize();
        initFont();
        // The thread starts before the pane is made visible; run reads size and text, which
        // initSize and the field setup above must already have set.
        thread=new Thread(this);
        thread.start();
        setVisible(true);
    }

    /**
     * x is set to the right edge only while it is still -1, so a resize during scrolling changes
     * the baseline but does not restart the text.
     */
    void initSize(){
        size=frame.getContentPane().getSize();
        fw=32;
        fh=32;
        if (x==-1)
            x=size.width;
        // The baseline leaves room for the vertical swing: with fh 32 and amp 2, y is height-97,
        // and the lowest glyph, at y+64, ends at height-1.
        y=size.height-fh-1-fh*amp;
    }

    void initFont(){
        font=new ResImageIcon("icons/font.gif",true).getImage();
        charoffsetx=new int[256];
        charoffsety=new int[256];
        for (int i=0;i<256;i++)
            charoffsetx[i]=charoffsety[i]=0;
        int line=-1;
        // The sheet holds 60 cells in rows of 10. Example: 'A' (65) is i=33, row 3, column 3, so
        // its cell starts at (96, 96). Unmapped codes stay at (0, 0), the cell of the space
        // character.
        for (byte i=0;i<60;i++){
            if (i%10==0) line++;
            charoffsetx[32+i]=(fw*(i%10));
            charoffsety[32+i]=(fh*line);
        }
    }

    public void run(){
        // The wake-up time advances by a fixed 50 ms from the start, so slow frames are caught up
        // instead of adding drift; a negative remainder sleeps zero.
        long tm=System.currentTimeMillis();
        while (doit){
            repaint();
            try {
                tm+=sleep;
                Thread.sleep(Math.max(0L,tm-System.currentTimeMillis()));
            } catch (InterruptedException ex) {
                break;
            }
            // At 8 pixels per frame one 32-pixel character leaves the screen every 4 frames, 160
            // pixels per second at 20 fps.
            x-=8;
            // When the leading character has fully left, x moves back by one cell and offset skips
            // it, so drawing restarts from the next character at the same place.
            if (x<=-fw){
                x+=fw;
                offset++;
                if (offset==text.length)
                    if (runonce)
                        doit=false;
                    else {
                        offset=0;
                        x=size.width;
                    }
            }
            // The two phases advance at different rates, 2 and 5 table steps per frame, and wrap
            // at the table size.
            degx=(degx+2)%1024;
            degy=(degy+5)%1024;
        }
        // Hides the component when the loop ends by a click, by an interrupt or at the end of a
        // run-once text.
        setVisible(false);
    }

    protected void paintComponent(Graphics g){
        int nx,ny,diff,sx1,sy1;
        for (int i=0;i<text.length-offset;i++){
            // Each character is shifted right by up to 1.5 cell widths (48 pixels), with its own
            // phase 52 steps from its neighbour's.
            diff=Math.abs((int)(1.5*fw*mysin(degx+52*(offset+i))));
            nx=x+i*fw+diff;
            // Characters are laid out left to right, so the first one past the right edge ends the
            // loop.
            if (nx>size.width) break;
            ny=y+(int)(amp*fh*mysin(degy+42*(offset+i)));
            sx1=charoffsetx[text[offset+i]];
            sy1=charoffsety[text[offset+i]];
            g.drawImage(
                    font,
                    nx,ny,nx+fw,ny+fh,
                    sx1,sy1,sx1+fw,sy1+fh,
                    this);
        }
    }

    double mysin(int v){
        // The modulo wraps the growing phase sums into the 1024-entry table; all phases are
        // non-negative, so the index stays in range.
        return SIN[v%1024];
    }

    public void componentResized(ComponentEvent e){
        initSize();
    }

    public void componentMoved(ComponentEvent e){}
    public void componentHidden(ComponentEvent e){}
    public void componentShown(ComponentEvent e){}
    public void mouseClicked(MouseEvent e){
        // A click ends the loop in run after its current sleep, and run then hides the scroller.
        doit=false;
    }
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    public void mousePressed(MouseEvent e){}
    public void mouseReleased(MouseEvent e){}

    /**
     * Shows the scroller looping endlessly over an empty 450 by 300 frame.
     */
    public static void main(String[] args){
        JFrame frame=new JFrame("Scrollertest");
        JPanel panel=new JPanel();
        frame.getContentPane().add(panel);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(450,300);
        frame.setVisible(true);
        new Scroller(frame,
                "Scrollertest. > @ <. "+
                "Dies ist ein total cooler Scrolltext, der allerdings nichts weiter macht, "+
                "als hier durchzuhuepfen. Und jetzt ist er auch schon zu Ende und wird neugestartet."+
                "   In 9  8  7  6  5  4  3  2     1     0 ...   ");
    }
}
