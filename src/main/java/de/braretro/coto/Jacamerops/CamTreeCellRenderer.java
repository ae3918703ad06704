/*
 * Draws each tree row as a single reused label showing a node's description, tooltip and
 * state-dependent icon, and paints selection itself by swapping foreground and background.
 */
package de.braretro.coto.Jacamerops;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class CamTreeCellRenderer 	extends JLabel 
																	implements TreeCellRenderer
{
	boolean		is_selected;
	boolean		is_disabled;	// set from the folder's saveable flag, not used for painting

	Color		fg_color;	// original foreground-color
	
	public CamTreeCellRenderer()
		{
			// The label's default foreground, captured once, serves as normal text colour and as
			// selection fill.
			fg_color = getForeground();
		}
	
	public Component getTreeCellRendererComponent(JTree tree, 
																								Object value,
																								boolean selected,
																								boolean expanded,
																								boolean leaf,
																								int row,
																								boolean hasFocus
																								)
		{
			// One instance paints every row, so the selection flag is reset on each call and the
			// values stay valid only until the next row is rendered.
			is_selected = selected;
			is_disabled = false;
			
			if (value instanceof NodeBasic)
				{
					NodeBasic node = (NodeBasic)value;
					setText(node.getDescription());
					setToolTipText(node.getToolTip());
					setIcon(node.getIcon(expanded));
					
					if (value instanceof NodeFolder)
							is_disabled = ((NodeFolder)value).isSaveable();
				}
			else
					setText("unknown node!?!");
			
			return this;
		}
	
	/**
	 * Selected rows become opaque with the parent's background as text colour; unselected rows
	 * turn transparent again. Each branch must undo the other, because the same label is reused
	 * for every row.
	 */
	public void paint(Graphics g)
		{
			// text is part of this Component => have to handle selection
			// by ourselves:
			
			if (is_selected)
				{
					setOpaque(true);
					setForeground(getParent().getBackground());
					setBackground(fg_color);
				}
			else
				{
					setOpaque(false);
					setForeground(fg_color);
				}
			
			super.paint(g);
		}
	
}
