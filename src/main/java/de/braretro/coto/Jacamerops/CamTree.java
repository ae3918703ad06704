/*
 * Shows webcam locations as a single-selection tree. Its hidden root holds one local folder loaded
 * by CamLoader, and imported folders are added inside that folder. Left-clicking a camera node
 * loads it into the picture panel, and popup triggers show the node's own menu. The tree is both
 * drag source and drop target: dragGestureRecognized records the dragged node and builds a ghost
 * image, dragOver paints an insertion marker and restarts a one-second hover timer that toggles
 * the hovered folder, drop inserts the transferred data, and dragDropEnd removes the original
 * after a successful move. init must run after construction, before any data is present.
 */
package de.braretro.coto.Jacamerops;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class CamTree 		extends JTree 
														  implements MouseListener, 
														  																	DragGestureListener, 
														  																	DragSourceListener, 
														  																		DropTargetListener, 
														  																		Autoscroll, 
														  																		ActionListener
{
	// references to other objects:
	
	PicturePanel				 	pic_panel;
	
	// our base-nodes
	NodeFolder								root, localroot;
	
	// model for the JTree:
	DefaultTreeModel				model;

	// supports operations for DnD:
	DropTarget 							dropTarget;

	// remember Node which is dragged:
	NodeBasic								drag_node;

	// loads webcam locations (synchronous):
	CamLoader								camloader;

	// autoscroll:
	Timer										timer_hover;
	/**
	 * Last path hovered during a drag; it is both the path whose change restarts the hover timer
	 * and the path that actionPerformed toggles when the timer fires.
	 */
	TreePath								pathLast;
	
	// needed for 'Ghost-Image'
	int 										drag_start_x=-1, drag_start_y=-1;
	/**
	 * Ghost area in tree coordinates; its x/y first hold the grab offset inside the cell and are
	 * moved in dragOver only when the platform cannot show drag images itself.
	 */
	Rectangle								raGhost;
	/**
	 * Drop marker painted in dragOver, always the full tree width; it is repainted away at the
	 * next dragOver and in dragDropEnd.
	 */
	Rectangle								raLine;
	
	/**
	 * Half-transparent picture of the dragged cell, built once per drag and dropped again in
	 * dragDropEnd.
	 */
	BufferedImage 					imgGhost = null;
	
	/**
	 * Control-shadow colour at alpha 64 of 255, so row content stays visible under the marker.
	 */
	Color										line_color;

	/**
	 * True only while init loads the cameras, so that loading is not counted as a user change in
	 * treeChanged.
	 */
	private boolean									modify_blocked;
	/**
	 * Set by treeChanged and cleared by saveCams; read through isDataModified.
	 */
	boolean									cams_modified = false;

	/**
	 * Width in pixels of the band along each visible edge where autoscroll triggers; added to
	 * every inset in getAutoscrollInsets.
	 */
	private static final int AUTOSCROLL_MARGIN = 20;

	/**
	 * Registration with ToolTipManager is needed for the renderer's per-node tooltips to appear;
	 * selection model, drag and drop and the data model are set up later by init.
	 */
	public CamTree(PicturePanel panel)
		{
			modify_blocked = false;
			pic_panel = panel;
			addMouseListener(this);
			ToolTipManager.sharedInstance().registerComponent(this);
			setCellRenderer(new CamTreeCellRenderer());
			setRootVisible(true);
			
			line_color = new Color(	SystemColor.controlShadow.getRed(), 
															SystemColor.controlShadow.getGreen(), 
															SystemColor.controlShadow.getBlue(),
															64
												);
		}

	/**
	 * Replaces the default selection model so only one node can be selected at a time, hides the
	 * root but shows its handles, and expands row 0 so the loaded local folder opens at once.
	 */
	public void init()
		{
			DefaultTreeSelectionModel sel_model = new DefaultTreeSelectionModel();
			sel_model.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			setSelectionModel(sel_model);
			
			setRootVisible(false);
			setShowsRootHandles(true);
			
			initDnD();
			
			root = new NodeFolder("Webcam Root", true);
			// The hidden root carries this tree as its user object.
			root.setUserObject(this);
			model = new DefaultTreeModel(root);
			
			setModel(model);

			drag_node = null;
			
			// Blocks treeChanged while the loaded folder is inserted, so startup does not mark the
			// data modified.
			modify_blocked = true;

			camloader = new CamLoader();
			localroot = camloader.loadCams();
			model.insertNodeInto(localroot, root, 0);
			model.nodeStructureChanged(root);
			expandRow(0);
			
			modify_blocked = false;
			// Unblocking comes first; if the loader reports that its data needs saving, it is
			// written back at once, which also clears cams_modified.
			if (camloader.needSave())
				saveCams();
		}


// public helper:

	public boolean isDataModified()
		{
			return cams_modified;
		}

// private helper:
	
	protected void initDnD()
		{
			// The tree recognises its own drag gestures with copy and move allowed, and accepts
			// drops of both kinds with this object as listener.
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer
				(
					this, 
					DnDConstants.ACTION_COPY_OR_MOVE, 
					this
				);
			dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this, true);

			// One-shot one-second timer with this tree as its ActionListener; dragOver restarts it
			// and drop stops it.
			timer_hover = new Timer(1000, this);
			timer_hover.setRepeats(false);
		}

	public void addCam()
		{
			root.addCam();
		}
	
	/**
	 * The search starts at the hidden root, so it covers the local folder and everything imported
	 * into it.
	 */
	public NodeBasic getNode(String id)
		{
			return root.getNodeById(id);
		}
	
	/**
	 * Offers the importer names in a choice dialog, preselecting the first. Cancelling returns
	 * null and does nothing. A returned folder becomes the first child of the local folder, and
	 * only saveable imports mark the data modified. An IOException is shown in an error dialog and
	 * leaves the tree unchanged.
	 */
	public void importCams()
		{
			Frame parent = Util.getFrame(this);

			String[] importers = CamImporterManager.getCamImporter();
			Object res = JOptionPane.showInputDialog(	parent,
																													Res.getString("IMPORTER_CHOOSE")+":",
																													Res.getString("IMPORTERS"),
																													JOptionPane.QUESTION_MESSAGE,
																													null,
																													importers,
																													importers[0]
																												);

			if (res != null)
				{
					try 
						{
							NodeFolder nimp = CamImporterManager.importCam((String)res, parent);
							if (nimp != null)
								{
									model.insertNodeInto(nimp, localroot, 0);
									model.nodeStructureChanged(localroot);
									if (nimp.isSaveable())
										treeChanged();
								}
						}
					catch (IOException ex) 
						{
							JOptionPane.showMessageDialog(parent, Res.getString("ERRIMP")+" "+ex.getMessage(), Res.getString("ERROR"), JOptionPane.ERROR_MESSAGE );
						}
				}
		}
	
	public void saveCams()
		{
			// Only the local folder's subtree is written.
			camloader.saveCams(localroot);
			
			cams_modified = false;
		}
	
	public void checkURL()
		{
			root.checkURL();
		}
	
// Helper:

	NodeBasic getNodeByCoord(int x, int y)
		{
			// getRowForLocation yields -1 off any row, while getClosestPathForLocation would snap
			// to the nearest row. Checking first makes a point below the last row return null.
			int selRow = getRowForLocation(x,y);
			if (selRow != -1)
				{
					TreePath selPath = getClosestPathForLocation(x,y);
					return (NodeBasic)selPath.getLastPathComponent();
				}
				
			return null;
		}
	
// interface MouseListener:

	public void mouseReleased(MouseEvent event)
		{
			// test for popup-trigger:
			if (event.isPopupTrigger())
				{
					// On platforms that report the popup trigger on release, the release is handed
					// to mousePressed, which shows the menu.
					mousePressed(event);
					return;
				}

			if (SwingUtilities.isLeftMouseButton(event))
				{
					NodeBasic node = getNodeByCoord(event.getX(), event.getY());
					// A left release on a camera node hands that camera to the picture panel;
					// folders and empty space are ignored.
					if (node != null && node instanceof NodeCam)
						{
							CamData cam = ((NodeCam)node).getCamData();
							pic_panel.loadCam(cam);
						}
				}
		}

	public void mousePressed(MouseEvent event)
		{
			int x = event.getX();
			int y = event.getY();
			
			int selRow = getRowForLocation(x,y);
			NodeBasic node = getNodeByCoord(x, y);
			
			if (node != null && event.isPopupTrigger())
				{
					JPopupMenu popup = node.getPopupMenu();
					if (popup != null)
						{
							// The row under the pointer is selected before the menu appears, so
							// its actions act on that node. Nodes whose menu is null get neither
							// selection nor menu.
							setSelectionRow(selRow);
							popup.show(this, x, y);
						}
				}
		}

	public void mouseClicked(MouseEvent event)
		{
		}

	public void mouseEntered(MouseEvent event)
		{
		}

	public void mouseExited(MouseEvent event)
		{
		}

// interface DragGestureListener:

	public void dragGestureRecognized(DragGestureEvent event)
		{
			Point p = event.getDragOrigin(); 
			TreePath selPath = getClosestPathForLocation(p.x, p.y);
			// Drags starting where no path is found, or on the root node, are ignored.
			if (selPath == null)
				return;
			
			Object obj = selPath.getLastPathComponent();
			
			if (obj instanceof NodeBasic)
				{
					NodeBasic node = (NodeBasic)obj;
					
					if (node.isRoot())
						return;

					Rectangle raPath = getPathBounds(selPath);
							
					// Grab offset inside the cell: a press at (40,35) on a cell whose bounds start
					// at (20,32) gives (20,3). dragOver later subtracts it from the pointer to
					// place the ghost.
					drag_start_x = p.x-raPath.x;
					drag_start_y = p.y-raPath.y;
							
					// The cell is rendered unselected by the tree's own renderer, so the ghost
					// matches the row's normal look.
					JLabel lbl = (JLabel)getCellRenderer().getTreeCellRendererComponent(this, node, false, isExpanded(selPath), getModel().isLeaf(node), 0, false);
							
					lbl.setSize((int)raPath.getWidth(),(int)raPath.getHeight());
	
					raGhost = new Rectangle(drag_start_x,drag_start_y,(int)raPath.getWidth(),(int)raPath.getHeight());
					
					imgGhost = new BufferedImage(raGhost.width, raGhost.height, BufferedImage.TYPE_INT_ARGB_PRE);
					Graphics2D g2 = imgGhost.createGraphics();
					
					// SRC at 0.5 paints the label at half alpha into the empty image.
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.5f));
					lbl.paint(g2);

					Icon icon = lbl.getIcon();
					int nStartOfText = (icon == null) ? 0
																						: icon.getIconWidth()+lbl.getIconTextGap();

					// DST_OVER puts the gradient behind the label, from the start of the text to
					// the tree width, fading from shadow colour to transparent.
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_OVER, 0.5f));
					g2.setPaint(new GradientPaint(nStartOfText, 0, SystemColor.controlShadow, getWidth(),0, new Color(255, 255, 255, 0)));
					g2.fillRect(nStartOfText, 0, getWidth(), imgGhost.getHeight());
					g2.dispose();
							
					// drag_node must be set before startDrag, because isDropOk reads it while the
					// drag runs.
					drag_node = node;
							
					// The node itself is the Transferable; the cursor starts as no-drop and the
					// image is offset by (5,5).
					event.startDrag(DragSource.DefaultCopyNoDrop, imgGhost, new Point(5,5), node, this);
				}
		}
		
	// self-made functions:

	boolean isDropOk(DropTargetDragEvent event)
		{
			// A drop is allowed when the closest node supports any offered flavour and is neither
			// the dragged node nor below it. The parent walk stops at the top with null, so a
			// folder can never be dropped into its own subtree.
			Point p = event.getLocation();
			TreePath selPath = getClosestPathForLocation(p.x, p.y);
			if (selPath == null)
				return false;
					
			Object obj = selPath.getLastPathComponent();
			
			if (obj instanceof NodeBasic)
				{
					NodeBasic node = (NodeBasic)obj;
					DataFlavor[] df = event.getCurrentDataFlavors();
					
					for (int i=0;i<df.length;++i)
						if (node.isDataFlavorSupported(df[i]))
							{
								// avoid self-inclusion:
								TreeNode tn = node;
								while (tn != null)
									{
										if (tn == drag_node)
											return false;
										tn = tn.getParent();
									}

								return true;
							}
				}
				
			return false;
		}

// interface DragSourceListener:

	public void dropActionChanged(DragSourceDragEvent event) 
		{
		}
  
	public void dragEnter(DragSourceDragEvent event) 
		{
			DragSourceContext context = event.getDragSourceContext();

			context.setCursor(DragSource.DefaultCopyNoDrop);
		}
	
	public void dragOver(DragSourceDragEvent event) 
		{
			DragSourceContext context = event.getDragSourceContext();
			int dropAction = event.getUserAction();

			// When the user action has both bits set, the copy cursor wins.
			if ((dropAction & DnDConstants.ACTION_COPY) != 0) 
				context.setCursor(DragSource.DefaultCopyDrop);
			else if ((dropAction & DnDConstants.ACTION_MOVE) != 0) 
				context.setCursor(DragSource.DefaultMoveDrop);
			else 
				context.setCursor(DragSource.DefaultCopyNoDrop);
		}
	
	public void dragExit(DragSourceEvent event) 
		{
			DragSourceContext context = event.getDragSourceContext();
			context.setCursor(DragSource.DefaultCopyNoDrop);
		}
  
	public void dragDropEnd(DragSourceDropEvent event) 
		{
			// Repainting the ghost and marker areas erases what dragOver painted directly onto the
			// screen.
			if (raGhost != null)
				repaint(raGhost.getBounds());
			
			if (raLine != null)
				repaint(raLine.getBounds());
			
			raGhost = null;
			raLine = null;
			imgGhost = null;
				
			// A failed or rejected drop leaves the original node in place.
			if (!event.getDropSuccess()) 
				{
					return;
				}
			
			int dropAction = event.getDropAction();
			
			// After a move, drop has already added the transferred data at the target, so the
			// original is removed here. After a copy both stay.
			if (dropAction == DnDConstants.ACTION_MOVE) 
				{
					model.removeNodeFromParent(drag_node);
					drag_node = null;
				}
		}
	
// interface DropTargetListener:

	public void dragEnter(DropTargetDragEvent event) 
		{
			// The same acceptance test runs on enter, on every move and on action changes, so the
			// answer follows the pointer.
			if (isDropOk(event))
					event.acceptDrag(event.getDropAction());
			else
					event.rejectDrag();
		}
	
	public void dragExit(DropTargetEvent event) 
		{
		}

	public void dragOver(DropTargetDragEvent event)
		{
			Point p = event.getLocation();

			// The first call creates a 2-pixel, full-width marker; later calls first repaint its
			// old area immediately to erase it before drawing again.
			if (raLine == null)
				raLine = new Rectangle(0,0,getWidth(),2);
			else
				paintImmediately(raLine.getBounds());

			TreePath curPath; 
			curPath = getClosestPathForLocation(p.x, p.y);

			if (curPath != null)
				{
					if (curPath != pathLast)
						{
							// hovered path changed => restart timer:
								pathLast = curPath;
								// The one-second wait starts again whenever the hovered path
								// changes, so only a pointer resting on one row toggles it.
								timer_hover.restart();
						}
				
					NodeBasic node = (NodeBasic)curPath.getLastPathComponent();
					
					// pathLast equals curPath at this point.
					Rectangle raPath = getPathBounds(pathLast);
					
					raLine.y = raPath.y;

					// Folders are highlighted over the whole row (drop into); other nodes get a
					// 2-pixel line under the row (insert after), matching the position rule in
					// drop.
					if (node instanceof NodeFolder)
						raLine.height = raPath.height;
					else 
						{
							raLine.y += raPath.height;
							raLine.height = 2;
						}

					// Painting goes straight to the component's graphics and disappears at the
					// next repaint, which is why old areas are repainted before drawing.
					Graphics2D g2 = (Graphics2D)getGraphics();
					g2.setColor(line_color);
					g2.fill(raLine);

					// The ghost is drawn by hand only when the platform cannot show the drag image
					// itself.
					if (!DragSource.isDragImageSupported() && raGhost != null)
						{
							// erase old ghost, then paint it at the new position:
							paintImmediately(raGhost.getBounds());
							
							raGhost.x = p.x-drag_start_x;
							raGhost.y = p.y-drag_start_y;
							
							g2.drawImage(imgGhost, raGhost.x, raGhost.y, this);
						}
					g2.dispose();
				}

			if (isDropOk(event))
					event.acceptDrag(event.getDropAction());
			else
					event.rejectDrag();
		}
	
	public void dropActionChanged(DropTargetDragEvent event)
		{
			if (isDropOk(event))
					event.acceptDrag(event.getDropAction());
			else
					event.rejectDrag();
		}
  
	public void drop(DropTargetDropEvent event)
		{
			// Stops the hover timer so a folder does not toggle after the drop.
			timer_hover.stop();

			int dropAction = event.getDropAction();
			// The drop is accepted with its proposed action before the data is read.
			event.acceptDrop(dropAction);
			
			Transferable transfer = event.getTransferable();
			
			DataFlavor[] df = event.getCurrentDataFlavors();
			
		  try
				{
					// The first offered flavour that is either the folder or the camera flavour is
					// used; the rest are skipped.
					for (int i=0;i<df.length;++i)
						{
							Object obj = null;

							if (df[i].equals(NodeFolder.NODEDIR_FLAVOR))
								obj = transfer.getTransferData(df[i]);

							if (df[i].equals(NodeCam.NODECAM_FLAVOR))
								obj = transfer.getTransferData(df[i]);

							if (obj != null)
								{
									// get origin of drop:
									Point p = event.getLocation();
									
									// get associated node:
									TreePath selPath = getClosestPathForLocation(p.x, p.y);
									NodeBasic node = (NodeBasic)selPath.getLastPathComponent();
									
									NodeFolder folder; 
									int pos = 0;

									// A folder target receives the data as its first child at
									// index 0. Any other node receives it in its parent right
									// after itself: dropping on the child at index 2 inserts at 3.
									if (node instanceof NodeFolder)
										{
											folder = (NodeFolder)node;
										}
									else
										{
											folder = (NodeFolder)node.getParent();
											pos = folder.getIndex(node)+1;
										}

									// add dropped data to target folder:
									if (obj instanceof CamData)
										folder.addCam((CamData)obj, pos);
									else if (obj instanceof FolderData)
										folder.addFolder((FolderData)obj, pos);
									
									// drop is accepted:
									event.dropComplete(true);
									
									return;
								}
						}

					// drop not supported:
					event.dropComplete(false);
				}
		  catch (Exception e)
				{
					System.err.println("Drop failure: " + e);
					e.printStackTrace();
					// Any exception ends the drop as failed, so dragDropEnd keeps the original
					// node.
					event.dropComplete(false);
				}
		}

// interface Autoscroll:

	public void autoscroll(Point p)
		{
			int nRow = getClosestRowForLocation(p.x, p.y);
			if (nRow < 0) 
				return;

			Rectangle raOuter = getBounds();
			
			// The top edge of the visible area lies at -bounds.y in tree coordinates. With the
			// tree scrolled to bounds.y = -200, a pointer at y = 210 gives 10 ≤ 20, so the tree
			// scrolls one row up; otherwise it scrolls one row down. Both directions stop at the
			// first and last row.
			nRow = (p.y + raOuter.y <= AUTOSCROLL_MARGIN) ? 
	                (nRow <= 0 ? 0 : nRow - 1) :
							(nRow < getRowCount() - 1 ? nRow + 1 : nRow);
			
			scrollRowToVisible(nRow);
		}
	
	public Insets getAutoscrollInsets() 
		{
			Rectangle raOuter = getBounds();
			Rectangle raInner = getParent().getBounds();
			// Converts the 20-pixel band along the parent's visible bounds into tree coordinates.
			// With the parent at y = 0 and the tree at y = -200, the top inset is 0 + 200 + 20 =
			// 220.
			return new Insets(raInner.y - raOuter.y + AUTOSCROLL_MARGIN, 
												raInner.x - raOuter.x + AUTOSCROLL_MARGIN, 
												raOuter.height - raInner.height - raInner.y + raOuter.y + AUTOSCROLL_MARGIN,
												raOuter.width - raInner.width - raInner.x 	+ raOuter.x + AUTOSCROLL_MARGIN
											 );
		}

// interface ActionListener:

	public void actionPerformed(ActionEvent event)
		{
			// Fired by the hover timer. It toggles the last hovered path, except the local folder,
			// which stays expanded.
			if (pathLast.getLastPathComponent() != localroot )
				{
					if (isExpanded(pathLast))
							collapsePath(pathLast);
					else
							expandPath(pathLast);
				}
		}

// 

	void treeChanged()
		{
			// Only counts changes made outside init's loading phase.
			if (!modify_blocked)
				cams_modified = true;
		}
}
