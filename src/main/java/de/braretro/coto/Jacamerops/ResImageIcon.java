package de.braretro.coto.Jacamerops;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/** a class to load an ImageIcon from a classpath resource */
public class ResImageIcon extends ImageIcon {

    /** Creates a new ResImageIcon instance by assigning it the
     * given image.<br>This calls <CODE>ResImageIcon(filename,true)</CODE>.
     */
    public ResImageIcon(String filename){
        this(filename,true);
    }

    /** Creates a new ResImageIcon instance by assigning it the
     * given image.
     * @param filename The image filename
     * @param create_on_failure if true, an empty icon
     * will be created on failure to load a given image
     */
    public ResImageIcon(String filename,boolean create_on_failure){
        Image image=null;
        // The path is resolved from the classpath root by the class loader.
        ClassLoader cl=getClass().getClassLoader();
        URL url=cl.getResource(filename);
        if (url==null){
            System.err.println("failed to find image: "+filename);
            if (create_on_failure){
                // Placeholder: a white 21x21 square with a black frame drawn 2 px inside the edge.
                image=new BufferedImage(21,21,BufferedImage.TYPE_INT_RGB);
                Graphics g=image.getGraphics();
                g.setColor(Color.white);
                g.fillRect(0,0,21,21);
                g.setColor(Color.black);
                g.drawRect(2,2,18,18);
                g.dispose();
                image.flush();
            }
        } else {
            image=Toolkit.getDefaultToolkit().getImage(url);
        }
        // With create_on_failure false and no resource, the image set here is null.
        setImage(image);
    }
}
