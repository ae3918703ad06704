package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Importiert WebCam-Daten aus dem WebCamViewer. 
 *  Das ZIP-Archiv wird heruntergeladen und die Datei "Cams.inf" darin gelesen.
 *  <P>
 *  Die Datei "Cams.inf" muss 4 Zeile je Bild enthalten: 
 *  <ol><li>Description </li>
 *   <li>Original URL</li>
 *   <li>Locale/user URL</li>
 *   <li># of rows in this description</li></ol>
 *   <p>
 */
public class WCVCamImporter 
   implements ICamImporter
{ 
   /**
    * The camera list is read from this file inside the downloaded archive. Every other entry is
    * skipped.
    */
   final static String theURL = "http://www.webcamviewer.de/3/wcv3.zip";
   final static String FILE = "Cams.inf";
   final static String NAME = "WebCamViewer";

   /** Lädt das ZIP-Archiv und importiert die Kameras aus "Cams.inf".
    *  @param parent Für Wartemeldungen benötigen wir potentiell die aktive
    *                GUI, beispiesweise für Dialoge. 
    *  @return den Verzeichnisbaum. */
   public NodeFolder importCams( Component parent ) 
      throws IOException
   { 
     URL url = new URL(theURL);
     URLConnection con = url.openConnection();
     InputStream istream = con.getInputStream();
     ZipInputStream zstream = new ZipInputStream(istream);
     InputStreamReader ireader = new InputStreamReader(zstream);
     BufferedReader breader = new BufferedReader(ireader);

     DataReader dr = new DataReader(); 
     NodeFolder root = new NodeFolder(NAME);
     ZipEntry zentry;
        while( (zentry = zstream.getNextEntry()) != null )
		  { 
		    if( !zentry.getName().equals(FILE)) 
		      { zstream.closeEntry(); }
		    else
		      { 
         // file seems to be arrived. 	
		    String read_string;
				// The reader wraps the zip stream, so readLine() returns null at the end of the
				// current entry, not at the end of the archive.
				while( (read_string=breader.readLine()) != null )  
				 {
          dr.readLine(read_string, root);
		     }
         // Only the first "Cams.inf" entry is read. If the archive has none, an empty root folder
         // is returned.
         break;
		      }
		  }
				
     zstream.close(); 
     return root; 
   }
  
  class DataReader 
  { 
    int nr=0; 
    String cam_url;
    String cam_desc;
  
    public DataReader()
    { ; }
    
    void readLine( String line, NodeFolder root)
    {
      // nr runs 1..4 within each record, so lines must arrive in groups of four. A trailing group
      // of fewer than four lines adds no camera.
      nr++; 
      switch(nr) {
        case 1: 
          cam_desc = line;
          break;
        case 2:
          cam_url = line;
          break;
        case 3:  // dritte Zeile wird nicht benötigt.
          break; 
        case 4: 
          // Resetting here starts the next record. The fourth line's content is never used.
          nr=0;
          CamData cam = new CamData( cam_url, cam_desc);
          root.addCam(cam);
          break; 
      } // end of switch.
    } 
  } 
  
} // end of class.
