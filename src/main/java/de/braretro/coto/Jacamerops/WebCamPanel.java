/*
 * Shows one camera image inside the grid held by pic_panel, under a title bar made of a label and
 * four buttons. A camera arrives through start, a drop, the popup's paste or edit, or a folder
 * cycle. startFolder gathers every camera under a folder into cycle_cams, and the one-second timer
 * then steps through them. The same timer counts down the reload seconds returned by getReload.
 * ImagePanel reports each load through the ILoadStatus callbacks, which add the progress bar and
 * remove it again. The panel is itself the Transferable for drags and copies, and it accepts drops
 * of camera or folder flavors.
 */
package de.braretro.coto.Jacamerops;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.Timer;

/** Panel zur Darstellung einer Camera.
 */
public class WebCamPanel 
   extends JPanel 
   implements ActionListener, ComponentListener, 
      MouseListener,MouseMotionListener,ILoadStatus,
      Transferable,
      DragGestureListener, DragSourceListener, DropTargetListener
{ 
  /**
   * The camera currently shown, or null when the panel is empty; getTransferData hands out
   * whatever this holds at the moment it is called.
   */
  CamData cam;
  PicturePanel pic_panel;
  JLabel label;
  JButton info_button;
  JButton reload_button;
  JToggleButton reloadall_button;
  JButton size_button;
  JProgressBar progress;
  ImagePanel image_panel;
  WebCamPanelPopup popup;
  JPanel top_panel;
  /**
   * While a folder cycle runs, getId returns this folder id in place of the camera's own id.
   */
  String cycle_id;
  /**
   * A non-null value means cycle mode: getReload then returns cycle_reload, and the timer advances
   * to the next camera instead of reloading.
   */
  Vector cycle_cams; // wenn wir zyklisch Sachen liefern müssen: hier sind sie. 
  int cycle_index; 
  int cycle_reload;
  Timer timer;
  /**
   * Seconds left until the next reload or cycle step; actionPerformed decrements it once per timer
   * tick.
   */
  int timer_ticks=0;
  /**
   * Mirrors the reloadall toggle; when true, AUTORELOAD overrides both the folder interval and the
   * camera interval.
   */
  boolean is_autoreload=false;
  boolean has_focus=false;
  DropTarget dropTarget;
  
  public final static int AUTORELOAD=2; // reload alle 2 Sekunden.
  
  public WebCamPanel( PicturePanel pic_panel )
  { 
    this.pic_panel = pic_panel;
    cycle_id=null;
   	cycle_cams=null;
    popup = new WebCamPanelPopup(this);
    // Fires every 1000 ms into actionPerformed, so each tick is one second of timer_ticks.
    timer = new Timer(1000, this);

    { // GUI.
      setLayout( new BorderLayout());
      setBorder( BorderFactory.createEtchedBorder());    

      { // top-panel with reload-button and label.
      top_panel=new JPanel();
      top_panel.setBackground(SystemColor.inactiveCaption);
      top_panel.setLayout(new BorderLayout());
      top_panel.setBorder( BorderFactory.createEtchedBorder() ); 

      info_button = new JButton( new ResImageIcon("icons/info.gif") );
      info_button.setToolTipText( Res.getString("WCP_IMAGEINFO") );  
      info_button.addActionListener(this);
      info_button.setMargin(new Insets(0,0,0,0));
      reload_button = new JButton( new ResImageIcon("icons/reload.gif") );
      reload_button.setToolTipText( Res.getString("WCP_RELOAD") );  
      reload_button.addActionListener(this);
      reload_button.setMargin(new Insets(0,0,0,0));
      reloadall_button = new JToggleButton( new ResImageIcon("icons/reloadall.gif") );
      reloadall_button.setToolTipText( Res.getString("WCP_CRELOAD") );
      reloadall_button.addActionListener(this);
      reloadall_button.setMargin(new Insets(0,0,0,0));
      size_button = new JButton( new ResImageIcon("icons/resize.gif") );
      size_button.setToolTipText( Res.getString("WCP_RESIZE") ); 
      size_button.addActionListener(this);
      size_button.setMargin(new Insets(0,0,0,0));

      image_panel=new ImagePanel();
      // ImagePanel calls back setLoadStart, setLoadMax, setLoadValue, setLoadFinished and
      // setLoadException on this panel.
      image_panel.addLoadStatusListener(this);
      // Mouse presses on the image open the popup; resize events trigger a repaint.
      image_panel.addMouseListener(this);
      image_panel.addComponentListener(this);
      progress=new JProgressBar(0,100);
      progress.setStringPainted(true);

      label=new JLabel( Res.getString("NO_CAM") );
      label.setForeground(SystemColor.inactiveCaptionText);

      top_panel.add(label,BorderLayout.CENTER);
      JPanel button_panel = new JPanel();
      button_panel.setLayout( new FlowLayout(FlowLayout.RIGHT, 0,0) );
      button_panel.add(reload_button);
      button_panel.add(reloadall_button);
			button_panel.add(size_button);
      button_panel.add(info_button);
      top_panel.add(button_panel, BorderLayout.EAST);

      add(top_panel,BorderLayout.NORTH); 
      add(image_panel,BorderLayout.CENTER);
      // Presses, drags and releases on the title label are passed on to pic_panel, unlike those on
      // the image.
      label.addMouseListener(this);
      label.addMouseMotionListener(this);
     
      // Drop-Ziel für Kameras und Ordner.
      dropTarget = new DropTarget(image_panel, DnDConstants.ACTION_COPY, this, true);
          
      }
    }
  }

  /**
   * Empties the panel: ends any cycle, stops the timer through setCamData(null), clears the image,
   * and then tells pic_panel that this panel is active.
   */
  public void reset() 
  { 
   cycle_id=null;
    cycle_cams=null;
    setCamData(null);
    label.setText( " " + Res.getString("NO_CAM") );
    label.setToolTipText(null);
    image_panel.reset();
    repaint();
   
    pic_panel.panelActivated(this);
  }

  /**
   * Stores the camera, hands it to image_panel and arms the timer with getReload seconds. A result
   * of 0 or less stops the timer. Example: a camera with reload 30 and no cycle or autoreload
   * gives timer_ticks = 30, so a reload follows 30 ticks later.
   */
  private void setCamData( CamData cam )
  { 
    this.cam=cam;
    if( cam != null ) {
       image_panel.reset();
       image_panel.setCamData(cam); 
       timer_ticks = getReload();
       if( timer_ticks > 0 ) { 
          // restart also resets the delay, so the first tick after a camera switch comes a full
          // second later.
          if( timer.isRunning() )
            timer.restart();
          else 
            timer.start();
       } else { 
          timer.stop(); 
       } 
     }
    else timer.stop();
  }

  /** Liefert für die aktuell gesetzte Cam die autoreload-
    * Sekunden. Wenn Autoreload aktiviert ist, so wird 2 geliefert. */
  public int getReload()
  { if( is_autoreload ) return AUTORELOAD;
    // Priority order: autoreload first, then the folder interval during a cycle, then the camera's
    // own value.
    if( cycle_cams != null ) return cycle_reload;
    if( this.cam != null )
      return cam.getReload();
    else return 0; 
  }
  
  public String getId()
  { if( cycle_id != null ) return cycle_id;  
    if( cam != null) return this.cam.getId();
    else return null;
  }

  public CamData getCamData() { return cam; }
  
  public void start( CamData cam)
  { start(cam, true); }
  
  /**
   * With remove_cycle false the cycle fields survive; the timer's cycle step, the autoreload
   * toggle and editing use this so that a running folder cycle continues.
   */
  private void start( CamData cam, boolean remove_cycle )
  { if( remove_cycle ) { 
      // remove cycle stuff
      cycle_cams=null;
      cycle_id=null;
    }
    setCamData(cam);
    reload();
  }
  
  public void reload()
  { 
    // Skips loading when the STOPONMIN preference is "true" and pic_panel refuses reload
    // permission.
    if( cam == null ) return; 
    // wenn wir minimiert sind etc. dann nicht laden.
    if( PrefsEditor.getProperty(PrefsEditor.STOPONMIN).equals("true")
      && !pic_panel.getReloadPermission() )
         return;
    image_panel.reload();
  }

  /**
   * Called when a load begins: shows the message if one is given, resets the bar to 0, puts the
   * description in the title and the URL in the tooltip, and adds the bar at the south edge until
   * setLoadFinished removes it.
   */
  public void setLoadStart(String message)  
  {
    if( cam == null ) return; 
    if( message != null) progress.setString(message);
    String descr = cam.getDescription();
    setLoadValue( 0 );
    label.setText( " "+descr );
    label.setToolTipText( cam.getURL() ); 
    add(progress,BorderLayout.SOUTH);
    doLayout();
  }
  
  public void setLoadMax(long max_value)  
  { 
    // The narrowing cast keeps only the low 32 bits, so values beyond the int range wrap.
    progress.setMaximum((int) max_value); 
  }
  
  public void setLoadValue(long value)
  { 
    progress.setValue((int) value); 
  }
  
  public void setLoadFinished() 
  { 
     remove(progress); 	
     doLayout();
  }
  
  /**
   * Opens a modal error dialog. It names the camera's description in quotes, or the UNKNOWN text
   * between asterisks when no camera is set, and then the exception message.
   */
  public void setLoadException(Exception ex) 
  { 
    String desc = "\""+ ((cam!=null) ? cam.getDescription() : "*"+Res.getString("UNKNOWN")+"*") +"\". ";
    JOptionPane.showMessageDialog(Util.getFrame(this),
				Res.getString("FETCH_FAILURE")+": "+desc+ex.getMessage(),
				Res.getString("ERROR"),
				JOptionPane.ERROR_MESSAGE); 
  }

  /** Setzt die Farben der Titelleiste je nach Fokus.
    * @param b focus on true/false. */
  public void setFocus( boolean b )
  { has_focus = b;
    // Switches the title bar between the active and inactive caption colors of the system.
    if( has_focus ) {
      top_panel.setBackground(SystemColor.activeCaption);
      label.setForeground(SystemColor.activeCaptionText); }
    else {
      top_panel.setBackground(SystemColor.inactiveCaption);
      label.setForeground(SystemColor.inactiveCaptionText); }
  } 

  /** Anpassung an fenstergröße. */
  public void setFitToWindow( boolean b )
  { if( b ) image_panel.fitToWindow();
    else image_panel.fullSize(); 
  } 

  /**
   * Draws the current image into another Graphics at the given rectangle, delegating keep_ratio to
   * image_panel.
   */
  public void paint( Graphics g, int x, int y, int w, int h, boolean keep_ratio )
  { image_panel.paintImage(g, x, y, w, h, keep_ratio); }

  // ....................................................................
  // Handling drag information to/from the node. 

  /** Liefert die Cam, falls das Format unterstützt wird.
    * @return returned cam.
    * @throws UnsupportedFlavorException
    * @throws IOException */
  public Object getTransferData( DataFlavor flavor )
    throws UnsupportedFlavorException, IOException 
  { if( isDataFlavorSupported(flavor) )
	    return cam;
	  // Any flavor other than NODECAM_FLAVOR is refused.
	  throw new UnsupportedFlavorException(flavor); 	
  } 

  public boolean isDataFlavorSupported( DataFlavor flavor )
  {	return flavor.equals(NodeCam.NODECAM_FLAVOR); }
 
  public DataFlavor[] getTransferDataFlavors()
  { DataFlavor[] flavors = new DataFlavor[1];
	  flavors[0]=NodeCam.NODECAM_FLAVOR;
	  return flavors; 
	} 
		
  // ....................................................................

  public void actionPerformed( ActionEvent event )
  { Object source = event.getSource();
    // Timer tick. Example with an interval of 3: ticks go 3, 2, 1, 0, and at 0 the panel either
    // reloads and rearms, or moves on in the cycle.
    if( source == timer ) {
    	timer_ticks--;

      if( timer_ticks == 0 ) {

         if( cycle_cams == null ) { 
           // Rearms before reloading, so the countdown restarts at the full interval.
           timer_ticks = getReload();
           reload(); 
         }
         else {
           // Wraps around: with 3 cameras, index 2 becomes 3 % 3 = 0. start then calls setCamData,
           // which resets timer_ticks to cycle_reload.
           cycle_index++;
           cycle_index %= cycle_cams.size();
           CamData cam = (CamData) cycle_cams.elementAt(cycle_index);
           start( cam, false );
         }

        }
			
      // Shows the countdown in the title, for example " Desc (12)".
      if( this.cam != null )
           label.setText(" "+this.cam.getDescription() + " ("+timer_ticks+")");
    }
    if( source == info_button)
			showImageInfo(); 
		if( source == reload_button ) {
			if( this.cam != null ) {
				// A manual reload also resets the countdown, so the next automatic reload comes a
				// full interval later.
				timer_ticks = getReload(); 
				reload(); 
			}
    }
    if( source == reloadall_button ) {
    	// Restarts the current camera so that setCamData rearms the timer with the new interval (2
    	// seconds, or the normal one). Passing false keeps a folder cycle running.
    	is_autoreload = reloadall_button.isSelected();
    	start(this.cam,false);
    }
		if( source == size_button ) {
			// Toggles between original size and fit-to-window.
			if(image_panel.isOriginalSize())
				image_panel.fitToWindow();
			else
				image_panel.fullSize();
		}
  }

  /**
   * Builds the info text by scanning the camera's cached image file with JpegInfoInterpreter, or
   * uses placeholder texts when no camera is set. InfoScrollPane caps the dialog at 320×200.
   */
  void showImageInfo()
  { String info; 
    String desc;
    if( cam != null ) {
     info = JpegInfoInterpreter.scanImage(cam.getCacheFile());
     desc = cam.getDescription();
    }  else 
    { info = Res.getString("NO_CAM_LOADED");
      desc = Res.getString("CAM_INFO"); 
    }	
     JTextArea text = new JTextArea( info );
     text.setEditable(false);
     text.setOpaque(false);
     InfoScrollPane scroller = new InfoScrollPane( text, 320,200 ); 
     JOptionPane.showMessageDialog(this, scroller, desc,
					     JOptionPane.INFORMATION_MESSAGE);
  }
  
  public void startFolder( FolderData folder)
  {  
    // The folder's reload interval and id apply to the whole cycle, whatever the intervals of the
    // individual cameras.
    cycle_reload = folder.getReload();
    cycle_id = folder.getId(); 
    cycle_cams = new Vector();
    fillCycleCams(folder);
    // A folder tree without a camera starts no cycle; the panel keeps its camera.
    if( cycle_cams.isEmpty() ) { cycle_cams=null; cycle_id=null; return; }
    // Starts at the first collected camera; false keeps the cycle that was just built.
    start(  (CamData) cycle_cams.elementAt(0), false );
  }
  
  /** Fill the cycle-cams vector. Theres no progress bar. So never
    * make such a mistake to invoke that with too much amount of cams. */
  void fillCycleCams( FolderData folder )
  { Enumeration e = folder.getChildren().elements();
    while(e.hasMoreElements())
		{	Object obj = e.nextElement();
			if( obj instanceof FolderData )
				fillCycleCams((FolderData) obj);
			
      if( obj instanceof CamData) {
        // Reset on every added camera, so a finished fill always starts the cycle at index 0.
        cycle_index=0;
        cycle_cams.add(obj); }
    }
  }
  
  // ....................................................................
  // mouse-listener for popup. 

  public void mousePressed(MouseEvent e)
  { pic_panel.panelActivated(this);
    // A press on the image is handled like a release, so the popup also appears on platforms where
    // the popup trigger comes with the press.
    if( e.getSource() == image_panel )
      mouseReleased(e);
    else
      pic_panel.panelMousePressed(this, e.getX(), e.getY());
  }
  public void mouseReleased(MouseEvent e)
  { 
    if( e.getSource() == image_panel ) {
    	// The popup opens only for the platform's popup gesture; other clicks on the image do
    	// nothing beyond activating the panel.
    	if( e.isPopupTrigger())
    		popup.show(image_panel, e.getX(), e.getY());
    }
    else { 
      pic_panel.panelMouseReleased(this, e.getX(), e.getY());
    }
  } 
  public void mouseDragged(MouseEvent e)
  { if( e.getSource() != image_panel )
      pic_panel.panelMouseDragged(this, e.getX(), e.getY());
  }
  public void mouseMoved(MouseEvent e) {}
  public void mouseClicked(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}

  // ....................................................................
  // Cam resize-listener: bei Größenänderung das Bild neu zeichnen.
		
  public void componentResized(ComponentEvent event)
  {
			// Repaints so that the image is redrawn at the new size.
			image_panel.repaint(); 
  }
  public void componentHidden(ComponentEvent event) { }
  public void componentMoved(ComponentEvent event) { }
  public void componentShown(ComponentEvent event) { }

  // ....................................................................
  // drag / drop
  
  // Image zum Verschieben:
  BufferedImage imgGhost;
	
  /**
   * Renders the panel into a half-transparent ARGB image with the SRC composite. DST_OVER then
   * paints a gradient behind the existing pixels, from controlShadow at the left edge to fully
   * transparent white at the right edge.
   */
  BufferedImage createCopyImage()
  { 
   // Kopie der ganzen Komponente als halbtransparentes Bild.
   Rectangle ra = getBounds();
   // BufferedImage throws IllegalArgumentException when the width or height is 0, so the panel
   // needs a non-empty size.
   BufferedImage img = new BufferedImage( ra.width, ra.height, BufferedImage.TYPE_INT_ARGB);
   Graphics2D g2 = img.createGraphics();
   g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.5f));
   paint(g2);
   g2.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, 0.5f));
   // Farbverlauf hinter das Bild legen.
   g2.setPaint( new GradientPaint( 0,0, SystemColor.controlShadow, ra.width,0, 
      new Color(255,255,255,0)));    
   g2.fillRect(0,0,ra.width,ra.height); 
   g2.dispose();
   return img;
  }
  
  public void dragGestureRecognized( DragGestureEvent event )
  {
   // Without a camera there is nothing to transfer, so no drag starts.
   if( cam == null ) return;
  	imgGhost = createCopyImage();
   // The ghost image is offset by (5,5) from the pointer, and this panel serves as both the
   // Transferable and the DragSourceListener.
   event.startDrag( DragSource.DefaultMoveNoDrop, imgGhost, new Point(5,5), this, this );
  } 
 
  public void dropActionChanged( DragSourceDragEvent event )
  { }

  public void dragEnter( DragSourceDragEvent event )
  { 
   DragSourceContext context = event.getDragSourceContext();
   // The no-drop cursor is shown until dragOver sees a copy or move action.
   context.setCursor(DragSource.DefaultMoveNoDrop);
  } 

  public void dragOver( DragSourceDragEvent event )
  { DragSourceContext context = event.getDragSourceContext();
   int dropAction = event.getUserAction();
   // Copy and move both get the drop cursor; any other action gets the no-drop cursor.
   if( ( dropAction & DnDConstants.ACTION_COPY) != 0 )
    context.setCursor( DragSource.DefaultMoveDrop);
   else
    if( ( (dropAction & DnDConstants.ACTION_MOVE) != 0) )
      context.setCursor( DragSource.DefaultMoveDrop);
    else
      context.setCursor( DragSource.DefaultMoveNoDrop );
  } 
  
  public void dragExit( DragSourceEvent event )
  { DragSourceContext context = event.getDragSourceContext();
   context.setCursor(DragSource.DefaultMoveNoDrop);
  } 
	  

  public void dragDropEnd( DragSourceDropEvent event )
  { // just now let's trash&close image.
    // Drops the ghost image once the drag is over.
    imgGhost=null; }

  // .........................................................................
  // DropTargetListener Methods

  boolean isDropOk( DropTargetDragEvent event )
  { DataFlavor[] df = event.getCurrentDataFlavors();
    // Accepts the drag when any offered flavor is a camera or a folder.
    for( int i=0; i<df.length; i++ )
      if( df[i].equals(NodeCam.NODECAM_FLAVOR) 
        || df[i].equals(NodeFolder.NODEDIR_FLAVOR) )
           return true;
   return false; 
  } 
  
  public void dragEnter( DropTargetDragEvent event )
  { if( isDropOk(event) )
      event.acceptDrag(event.getDropAction());
    else
      event.rejectDrag(); 
    // pic_panel is notified whether or not the drag was accepted; dragExit sends the matching
    // exit.
    pic_panel.panelDragDropEnter(this);
  }

  public void dragExit( DropTargetEvent event )
  { 
   pic_panel.panelDragDropExit(this);
  } 
  
  public void dragOver( DropTargetDragEvent event )
  { if( isDropOk(event) )
      event.acceptDrag(event.getDropAction());
    else
      event.rejectDrag();
  }
 
  public void dropActionChanged( DropTargetDragEvent event )
  { if( isDropOk(event) )
      event.acceptDrag(event.getDropAction());
    else
      event.rejectDrag();
  }
 
  public void drop( DropTargetDropEvent event )
  {
    // The drop is accepted as a copy before the flavors are checked. The first matching flavor in
    // the offered order wins.
    event.acceptDrop(DnDConstants.ACTION_COPY); 
    Transferable transfer = event.getTransferable();
    DataFlavor[] df = event.getCurrentDataFlavors();
    // Clearing the cycle first means any drop ends a running cycle, even one that then fails.
    cycle_cams=null;
    try{
       for( int i=0; i<df.length; i++ ) 
    {  if( df[i].equals(NodeCam.NODECAM_FLAVOR) ) { 
          Object obj = transfer.getTransferData(df[i]);
          event.dropComplete(true);
          // A camera drop ends cycle mode through start(..., true).
          start( (CamData)obj, true);
          return;}
       if( df[i].equals(NodeFolder.NODEDIR_FLAVOR) ) {
          Object obj = transfer.getTransferData(df[i]);
          event.dropComplete(true);
          // A folder drop builds a new cycle from the folder's cameras.
          startFolder( (FolderData)obj);
         return;}
     } // end of "for()"-loop.
      // No flavor matched, so the drop is reported as failed.
      event.dropComplete(false);
    
    } catch( Exception e )
      {
        // Errors while reading the transfer data are printed to stderr, and the drop is marked
        // failed.
        System.err.println("Drop failure: "+e);
        e.printStackTrace();
	      event.dropComplete(false);
      }
  } 
  
  // ....................................................................

  static class WebCamPanelPopup
	  extends JPopupMenu
	  implements ActionListener
	{
		/**
		 * The localized labels double as action commands. Index 7 is null and becomes a separator,
		 * and actionPerformed compares by index, so the order here must match those indices.
		 */
		public final String[] commands; 
		private final WebCamPanel webCamPanel;
		public WebCamPanelPopup(WebCamPanel panel)
		{
			webCamPanel = panel; 
			commands = new String[]{
					Res.getString("WCP_RELOAD"),
					Res.getString("WCP_REMOVE"),
					Res.getString("WCP_IMAGEINFO"), //info
					Res.getString("WCP_COPY"),
					Res.getString("WCP_PASTE"),
					Res.getString("WCP_EDIT"),
					Res.getString("WCP_SAVEAS"), // save as.
					null,
					Res.getString("WCP_FITWIN"), // anpassung
					Res.getString("WCP_ORIGSIZE") // volle größe
					};
			for( int i=0; i<commands.length; i++ )
			{  if( commands[i] == null ) {
					JSeparator sep = new JSeparator();
					add(sep); 
				}
				else {
				JMenuItem item = new JMenuItem( commands[i] );
				item.setActionCommand( commands[i] );
				item.addActionListener(this);
				add(item);  }
			}
		}
		
		public void actionPerformed(ActionEvent event)
		{
			String cmd = event.getActionCommand(); 
			if( cmd.equals(commands[0]) ) {
				webCamPanel.timer_ticks = webCamPanel.getReload();
				webCamPanel.reload(); 
			}
			if( cmd.equals(commands[1]) )
				webCamPanel.reset();
			
			if( cmd.equals(commands[2]) )
				webCamPanel.showImageInfo();
				
      if( cmd.equals(commands[3]) ) 
      {	Clipboard clipbd = Main.getClipboard();
				// Puts the panel itself on the clipboard. The camera is read through
				// getTransferData at paste time, not at copy time.
				clipbd.setContents(webCamPanel, null);
			}
			
			if( cmd.equals(commands[4]) )
      {	Clipboard clipbd = Main.getClipboard();
        // Returns on the first flavor whose data can be read, even if it is not a CamData. Flavors
        // that throw are logged and the next one is tried.
        Transferable transfer = clipbd.getContents(this);
        if( transfer == null ) return;
        
        DataFlavor[] df = transfer.getTransferDataFlavors();
        
        for( int i=0; i<df.length; i++) {
          
          try { Object obj = transfer.getTransferData(df[i]);
            if( obj instanceof CamData )
              webCamPanel.start( (CamData) obj, true);
            return; } 
          catch( Exception ex )
            { 
              System.err.println("error getting clipboard data: "+ex);
            } 
        }	
			}
			if( cmd.equals(commands[5]) ) 
				{ CamData ncam = CamDataEdit.edit(Util.getFrame(this), webCamPanel.cam);
					if( ncam != null ) {
						webCamPanel.start(ncam, false);
					} 
				}
				
			if( cmd.equals(commands[6]) )
				webCamPanel.image_panel.saveAs();
			if(cmd.equals(commands[8]))
				webCamPanel.image_panel.fitToWindow();
			if(cmd.equals(commands[9]))
				webCamPanel.image_panel.fullSize();
		}
	}
	
  // ....................................................................
  
  static class InfoScrollPane
	  extends JScrollPane
	{ 
	  /**
	   * Upper bounds for the preferred size.
	   */
	  int width;
		int height;
		public InfoScrollPane(Component comp, int width, int height)
		{ super(comp);
			this.width=width;
			this.height=height;
		} 
		
		/**
		 * Clips the natural size to the bounds; for example, a 500×80 text gives 320×80.
		 */
		public Dimension getPreferredSize() 
		{ Dimension act = super.getPreferredSize(); 
      int w = (int) act.getWidth();
			int h = (int) act.getHeight();

      if( w > width ) w = width;
      if( h > height ) h = height;
			return new Dimension(w,h);
		}
	}
   
}// end of WebCamPanel.
