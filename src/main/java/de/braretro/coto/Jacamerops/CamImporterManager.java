package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.io.IOException;

/**
 * Verwaltet verschiedene Importer, die Webcams importieren können.
 */

public class CamImporterManager {
  /**
   * Alle Namen der Importer, die existieren. Achtung,
   * die Anzahl muss sich mit der im Code allokierten Anzahl
   * decken.
   */
  private static String[] importer = {
    "JacameropsFileExchange",
    "TomsCams",
    "OstseeCam.com",
    "OneURLperLine",
    "WebCamViewer",
    "WebVision"};
    
  public static String[] getCamImporter()
  {
    // The same array the lookup uses is returned, so its order is the order of the switch below.
    return importer;
  }
    
  /**
   * User importiert die Webcams und erhält den Ordner mit den Webcam-Daten.
   * @param name Name des Importers
   */
  public static NodeFolder importCam( String name, Component parent) throws IOException
  {

    int i;
    // This leaves i at the matching index, or at importer.length when no name matches, which goes
    // to the default case and throws.
    for( i=0; i<importer.length && ! importer[ i].equals( name); i++);
    
    ICamImporter imp = null;
    switch( i)
    {
    // Each case index must equal the position of its name in the importer array.
    case 0: imp = new JacameropsFileExchange(); break;
    case 1: imp = new TomsCamImporter(); break;
    case 2: imp = new OstseeCamImporter(); break;
    case 3: imp = new OneURLperLineCamImporter(); break;
    case 4: imp = new WCVCamImporter(); break;
    case 5: imp = new WebVisionCamImporter(); break;
    default: throw new IOException( Res.getString( "UNKNOWNIMP"));
    }
    if( imp != null)
    {
      return imp.importCams( parent);
    }
    else
    {
      return null;
    }
  }
}
