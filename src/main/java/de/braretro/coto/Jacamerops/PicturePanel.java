package de.braretro.coto.Jacamerops;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PicturePanel extends JPanel
{
  WebCamPanel 	cur_cp;

  WebCamPanel move_cp;
  WebCamPanel dnd_cp;
  FullScreenWindow full;
  /**
   * Holds the panels in the order they sit in the grid; the position passed to
   * loadCam(int,NodeBasic) indexes it.
   */
  Vector vec_cp;
  int xcnt,ycnt;
  int count;
  boolean is_reload_permitted;
  Color def_panel_color;
	Color drag_panel_color;

  int x_offset = -1,y_offset = -1;
  Rectangle raGhost;
  BufferedImage imgGhost = null;

  /**
   * constructor
   */
  public PicturePanel()
  {
    // initialize some vars
    is_reload_permitted = true;
    vec_cp = new Vector();

    // setup webcam panels space
    setCamCount(1,1);

    // set colors
    def_panel_color = new Color(SystemColor.controlLtHighlight.getRed(),
                                SystemColor.controlLtHighlight.getGreen(),
                                SystemColor.controlLtHighlight.getBlue(),200);
    // The focus colour uses alpha 200 of 255, so it is slightly translucent; the drag colour is
    // opaque.
    drag_panel_color = new Color(SystemColor.controlShadow.getRed(),
                                 SystemColor.controlShadow.getGreen(),
                                 SystemColor.controlShadow.getBlue());
  }

  /**
   * resize panel matrix
   */
  public void setCamCount(int xcnt,int ycnt)
  {
    int new_count,diff;

    this.xcnt = xcnt;
    this.ycnt = ycnt;

    // create matrix
    setLayout(new GridLayout(ycnt,xcnt));

    // add some panes to fulfill requested cam count
    new_count = xcnt*ycnt;
    // count starts at 0, so the first call adds all xcnt*ycnt panels. Shrinking from 2x2 to 2x1
    // removes indices 3 and 2, the last ones.
    diff = new_count - count;
    if(diff > 0)
    {
      // add some panels
      for(int i = 0; i < diff; i++)
      {
        WebCamPanel wpan;

        wpan = new WebCamPanel(this);
        add(wpan);
        vec_cp.add(wpan);
      }
    }
    else
    {
      // remove some panels
      for(int i = count - 1; i >= new_count; i--)
      {
        WebCamPanel wpan;

        wpan = (WebCamPanel) vec_cp.get(i);
        wpan.start(null);
        remove(wpan);
        vec_cp.remove(wpan);
      }
    }

    // initialize for the first start
    if(isAncestorOf(cur_cp) == false)
    {
      // If the current panel was removed, or none exists yet, the first panel becomes current.
      // xcnt*ycnt must be at least 1 or firstElement throws.
      this.cur_cp = (WebCamPanel) vec_cp.firstElement();
      this.cur_cp.setFocus(true);
    }

    // a single panel is not fit to the window
    if(vec_cp.size() == 1)
      this.cur_cp.setFitToWindow(false);
    else
    {
      Enumeration e;

      // several panels are fit to the window
      e = vec_cp.elements();
      while(e.hasMoreElements())
      {
        WebCamPanel wpan;

        wpan = (WebCamPanel) e.nextElement();
        wpan.setFitToWindow(true);
      }
    }

    // update components
    this.count = new_count;
    this.validate();
    this.repaint();
  }

  /**
   * returns the webcam panels
   */
  public Vector getCurrentCams()
  {
    return(vec_cp);
  }

  /**
   * translate node to cam and start to show in the current panel
   */
  public void loadCam(NodeBasic node)
  {
    if(cur_cp != null)
    {
      // node is a cam
      if(node instanceof NodeCam)
        cur_cp.start(((NodeCam) node).getCamData());
      else
        cur_cp.startFolder(new FolderData((NodeFolder) node));
    }
  }

  /**
   * starts given cam in the current panel
   */
  public void loadCam(CamData cam)
  {
    if(cur_cp != null)
      cur_cp.start(cam);
  }

  /**
   * starts given node in the panel at the given position
   */
  public void loadCam(int p,NodeBasic node)
  {
    WebCamPanel wp;

    wp = (WebCamPanel) vec_cp.elementAt(p);
    // node is a cam
    if(node instanceof NodeCam)
      wp.start(((NodeCam) node).getCamData());
    else
      wp.startFolder(new FolderData((NodeFolder) node));
  }

  /**
   * resets all panels showing the given cam
   */
  public void removeCam(CamData cam)
  {
    // search panels for given cam
    Enumeration e;

    e = vec_cp.elements();
    while(e.hasMoreElements())
    {
      WebCamPanel wpan;

      wpan = (WebCamPanel) e.nextElement();
      // Matches by identity, not equals, so only panels holding this very CamData object are
      // reset.
      if(wpan.getCamData() == cam)
        wpan.reset();
    }
  }

  public void removeAllCams()
  {
    // reset all panels
    Enumeration e;

    e = vec_cp.elements();
    while(e.hasMoreElements())
    {
      WebCamPanel wpan;

      wpan = (WebCamPanel) e.nextElement();
      wpan.reset();
    }
  }

  /**
   * full screen view of all cams
   */
  public void setFullScreen(boolean b)
  {
    /*
     * first call creates window
     */
    if(full == null)
    {
      /*
       * if not shall be a window for fullscreen switched
       * do nothing
       */
      if(!b) return;

      /*
       * else create the new shining window
       */
      full = new FullScreenWindow(SwingUtilities.getWindowAncestor(this));
    }

    // setCams runs on every show, so a changed grid size or order is passed on.
    if(b)
    {
      full.setCams(vec_cp,xcnt,ycnt);
      full.setVisible(true);
    }
    else
      full.setVisible(false);
  }

  /**
   * if this flag is set, grabbing thread
   * reload images
   */
  void setReloadPermission(boolean b)
  {
    is_reload_permitted = b;

    if(b)
    {
      // reload just all cameras
      Enumeration e;

      e = vec_cp.elements();
      while(e.hasMoreElements())
      {
        WebCamPanel wpan;

        wpan = (WebCamPanel) e.nextElement();
        wpan.reload();
      }
    }
  }

  /**
   * returns, if reload of grabbing thread is permited
   */
  boolean getReloadPermission()
  {
    return(is_reload_permitted);
  }

	void panelMousePressed(WebCamPanel panel,int x,int y)
	{
    Point p;

    move_cp = panel;

    p = SwingUtilities.convertPoint(panel,new Point(x,y),this);

    imgGhost = panel.createCopyImage();
    raGhost = new Rectangle(p.x, p.y, panel.getWidth(), panel.getHeight());

    x_offset = x;
    y_offset = y;
	}

	void panelMouseReleased(WebCamPanel panel,int x,int y)
	{
    Point p;
    Component comp;
    int index1,index2;

    paintImmediately(raGhost.getBounds());

    imgGhost = null;
    raGhost = null;

    if(dnd_cp != null)
    {
      dnd_cp.repaint();
      dnd_cp = null;
    }

    p = SwingUtilities.convertPoint(panel,new Point(x,y),this);
    comp = getComponentAt(p.x,p.y);

    // find positions of the two components
    index1 = vec_cp.indexOf(move_cp);
    // getComponentAt gives this panel itself or null when no cam panel is hit; indexOf is then -1
    // and the drop is ignored.
    index2 = vec_cp.indexOf(comp);

    // dropped outside of the webcam panels
    if(index1 < 0 || index2 < 0)
      return;

    // remove components (surprise!) and add them at the appropriate position
    vec_cp.remove(index1);
    // Swaps the dragged and target panels in vec_cp. With [A,B,C,D] and B dropped on D: [A,C,D],
    // then [A,C,D,B], then [A,C,B], then [A,D,C,B]. Dropping a panel on itself leaves the order
    // unchanged.
    vec_cp.add(index2,move_cp);
    // The first remove and insert shift positions, so the target's index is looked up again.
    index2 = vec_cp.indexOf(comp);
    vec_cp.remove(index2);
    vec_cp.add(index1,comp);

    // now remove all components and add them in new order
    removeAll();

    Enumeration e;

    e = vec_cp.elements();
    while(e.hasMoreElements())
    {
      WebCamPanel wpan;

      wpan = (WebCamPanel) e.nextElement();
      add(wpan);
    }

    // Children are re-added in vec_cp order so the grid, filled row by row, shows the new order.
    // vec_cp and the child order must stay in step.
    doLayout();
	}

	void panelMouseDragged(WebCamPanel panel,int x,int y)
	{
    Graphics2D g2;
    Point p;
    Component comp;
    Rectangle r;

    // Repaints the area of the previous ghost image before drawing it again; needs raGhost from
    // panelMousePressed.
    paintImmediately(raGhost.getBounds());

    // Draws directly, outside the paint cycle; the next repaint of that area removes these marks.
    g2 = (Graphics2D) getGraphics();

    // find component below the cursor
    p = SwingUtilities.convertPoint(panel,new Point(x,y),this);
    comp = getComponentAt(p.x,p.y);

    // null outside, this panel itself on pixels between the cam panels
    if(!(comp instanceof WebCamPanel))
    {
      if(dnd_cp != null)
      {
        dnd_cp.paintImmediately(0,0,dnd_cp.getWidth(),dnd_cp.getHeight());
        dnd_cp = null;
      }
      g2.dispose();
      return;
    }

    // paint old component right
    if(dnd_cp != null && dnd_cp != comp)
      dnd_cp.paintImmediately(0,0,dnd_cp.getWidth(),dnd_cp.getHeight());

    // get rectangle
    r = comp.getBounds();

    // fill target rectangle
    g2.setColor(drag_panel_color);
    g2.fillRect(r.x,r.y,r.width,r.height);

    // paint dragged image into target position
    g2.drawImage(imgGhost, r.x, r.y, this);

    dnd_cp = (WebCamPanel) comp;

    // Keeps the grab point under the cursor: pressed at (30,20) in the panel with the cursor at
    // (200,150) here, the ghost is drawn at (170,130).
    raGhost.x = p.x - x_offset;
    raGhost.y = p.y - y_offset;
    g2.drawImage(imgGhost, raGhost.x, raGhost.y, this);
    g2.dispose();
	}

	public void panelDragDropEnter(WebCamPanel panel)
	{
    dnd_cp = panel;
    repaint();
	}

	public void panelDragDropExit(WebCamPanel panel)
	{
    dnd_cp = null;
    repaint();
	}

  /**
   * listener for webcam panels
   */
  public void panelActivated(WebCamPanel panel)
  {
    if(cur_cp != panel)
    {
      // unmark old component
      cur_cp.setFocus(false);

      // remember new current panel
      cur_cp = panel;

      // mark new component
      cur_cp.setFocus(true);

      repaint();
    }
  }

  /**
   * paint all panels and the focus and drag frames
   */
  public void paint(Graphics g)
  {
    super.paint(g);

    if(count > 1)
    {
      Rectangle rect;

      rect = cur_cp.getBounds();
      g.setColor(def_panel_color);
      // Insets the bounds by one pixel, and the second rectangle by one more, giving a two-pixel
      // frame. Bounds (0,0,320,240) draw at (1,1,318,238) and (2,2,316,236).
      resizeRect(rect);
      g.drawRect(rect.x,rect.y,rect.width,rect.height);
      g.drawRect(rect.x + 1,rect.y + 1,rect.width - 2,rect.height - 2);
    }

    if(dnd_cp != null)
    {
      Rectangle rect;

      rect = dnd_cp.getBounds();
      g.setColor(drag_panel_color);
      g.drawRect(rect.x + 3,rect.y + 3,rect.width - 7,rect.height - 7);
    }
  }

  /**
   * helper method; resizes given rectangle by 1 pixel on all sides
   */
  void resizeRect(Rectangle rect)
  {
    rect.x += 1;
    rect.y += 1;
    rect.width -= 2;
    rect.height -= 2;
  }
}
