/*
 * Reads a Web-Vision camera list from a file the user picks and builds a tree of NodeFolder
 * objects under a root named WebVision. It returns null when the dialog is cancelled. Group lines
 * open a subfolder or step back up to the parent folder. Name, UpdateDelay and ImageURL values are
 * collected until a SiteEnd line turns them into a CamData in the current folder.
 */
package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JFileChooser;

/** Importiert aus den Web-Vision-Daten.
 *  Die Datei besteht aus Zeilen der Form "Schlüssel: Wert", z.B.:
 *  <pre>
 *   GroupOpen: Lanes
 *   Name: Beispielkamera
 *   Info: 
 *   UpdateDelay: 35
 *   ImageURL: http://203.0.113.10:8020/image.jpg
 *   SiteEnd: 
 *  </pre>
 *  "SiteEnd" schließt eine Kamera ab, "GroupEnd" die aktuelle Gruppe.
 */
public class WebVisionCamImporter 
   implements ICamImporter
{ 
   final static String NAME = "WebVision";

   public NodeFolder importCams(Component parent) throws IOException
   { 
     JFileChooser chooser = new JFileChooser();
     if( chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION )
         return null;
     File file = chooser.getSelectedFile();
     InputStream istream = new FileInputStream(file);
     InputStreamReader ireader = new InputStreamReader(istream);
     BufferedReader breader = new BufferedReader(ireader);
     NodeFolder root = new NodeFolder(NAME);
     NodeFolder current = root;
     
     String delay=null;
     String url=null;
     String name=null;
 
     String line = null; 
     
	   while( (line=breader.readLine()) != null ) {
	     line = line.trim();
	     String end=null;
	     int n = line.indexOf(':');
	     if( n != -1 )
	       end = line.substring(n+1).trim();
	     // The checks use prefix matching and do not exclude one another; each line is tested
	     // against every key.
	     if( line.startsWith("GroupOpen")) 
	       current = current.addFolder(end);
	     if( line.startsWith("GroupClosed")) 
           current = current.addFolder(end);
	     if( line.startsWith("GroupEnd")) 
	       current = (NodeFolder) current.getParent();
	     if( line.startsWith("Name"))
	       name = end;
	      if( line.startsWith("UpdateDelay")) 
	       delay = end;
	      if( line.startsWith("ImageURL"))
            url = end;
	      if( line.startsWith("SiteEnd")) {
	        // A missing or non-numeric UpdateDelay gives a reload of 0; "35" gives 35 seconds.
	        int reload=0;
	        if( delay != null ) {
	          try {reload = Integer.parseInt(delay);} catch(NumberFormatException ex) { }}
	        CamData cam = new CamData(url, name, reload);
	        current.addCam(cam);
	        // Clears the collected values so they do not carry over into the next camera.
	        delay = null;
	        name=null;
	        url=null;
	     }
	   }
       istream.close();
       return root;
   }
	
  

} // end of class.
