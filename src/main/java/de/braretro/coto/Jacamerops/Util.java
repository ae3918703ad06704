package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JPopupMenu;

/** helper methods for windows and screens */
public class Util {

    /**
     * Returns the frame that holds the component, for use as the parent of dialogs. A pop-up menu
     * is followed to its invoker. Returns null for a null component or one outside any frame.
     */
    public static Frame getFrame(Component comp){
        while (comp!=null && !(comp instanceof Frame)){
            if (comp instanceof JPopupMenu)
                comp=((JPopupMenu)comp).getInvoker();
            else
                comp=comp.getParent();
        }
        return (Frame)comp;
    }

    /**
     * Returns the bounds of the screen that shows the component, or of the default screen when
     * the component is null or not shown.
     */
    public static Rectangle getCurrentScreenBounds(Component comp){
        GraphicsConfiguration gc=(comp==null)?null:comp.getGraphicsConfiguration();
        if (gc==null)
            gc=GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration();
        return gc.getBounds();
    }
}
