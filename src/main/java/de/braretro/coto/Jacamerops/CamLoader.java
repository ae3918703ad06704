package de.braretro.coto.Jacamerops;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Used for loading ans saving the configured (web)-cams and folders.
 * Saving is done in XML, loading is done via a XML parser.
 * An old property-file is still read and converted on the next save.
 * See the class for details.
 *
 */
public class CamLoader extends DefaultHandler {
  // Verwende folgende Rahmenstruktur für das XML-File. NICHT die Property-Technik...
  // Version 1:
  //    <Main.PRGNAME.cams>
  //      <Folder name="">
  //      <Folder name="">
  //        <Folder name="">
  //          <Camera> <url> <url.../> <Description>
  //     usw.
  // Version 2: Unterstützung von Reload-Zeit für Folder und ID für Cams, Folder haben IDs.
  //    <Main.PRGNAME.cams>
  //      <Folder name="" cycle="0" id="0">
  //      <Folder name="" cycle="0" id="0">
  //        <Folder name="" cycle="0" id="0">
  //          <Camera>
  //      		  <Description>
  //            <URL>
  //          </Camera>
  //     usw.
	static final String MAIN_TAG = Main.PRGNAME+ ".cams";
	static final String CAM_TAG = "Camera";
	static final String URL_TAG = "URL";
	static final String DESC_TAG = "Description";
  static final String RELOAD_TAG = "Reload";
	static final String ID_TAG = "ID";
	static final String FOLDER_TAG = "Folder";
	static final String FOLDER_ATTR = "name";
  static final String FOLDER_RELOAD = "cycle";
	static final String FOLDER_ID = "id";
	static final String FOLDER_SEP_TAG = "/";


  // Home-Verzeichnis des Benutzers
	String homedir = System.getProperty( "user.home") + File.separator; 

  // XML-File zum Laden und Speichern
	String filename = "." + Main.PRGNAME + ".xml";

  // Altes Property-File
	// Verwende folgende Rahmenstruktur für das Property-File (propname + n):
  //      "Folder<n>" mit "/" Separaten, pfaden
  //      "Description<n>" mit der Beschreibung
  //      "Camera<n>" mit der URL.
  //      "Reload<n>" mit der Reload-Zeit - Optional
	String filename_prop = "." + Main.PRGNAME + ".cams";
	String last_string;
	boolean was_property_pref = false;
	/**
	* Wurde das Wurzel-Element gefunden?
	*/
	boolean got_root;
	NodeFolder root;
	NodeFolder current;
	CamData xcam;
	int level;


	public CamLoader()
	{
		this( Res.getString( "MY_CAMS"));
	}

	public CamLoader( String rootname)
	{
		// The root folder always gets reload 0 and ID "0".
		root = new NodeFolder( rootname, 0, "0");
	}

	public NodeFolder loadCams()
	{
    // XML nur laden, wenn es kein altes Property-File gibt ...
    if( loadOldPropFormat( homedir + filename_prop))
		{
			was_property_pref = true;
		}
		else
		{
      InputStream istream = null;
      try
      {
        istream = new FileInputStream( homedir + filename);
      }
      catch( FileNotFoundException ex)
      {
        // If the home directory has no XML file, a file of the same name is looked up on the
        // classpath as a default set.
        ClassLoader cl = getClass().getClassLoader();
        istream = cl.getResourceAsStream( filename);
      }
      if( istream != null)
      {
        loadCamsFromStream( istream);
      }
		}
		return root;
	}
	
	/**
	 * Lade und parse das XML-File aus dem gegebenen <code>InputStream</code>.
	 */
  public NodeFolder loadCamsFromStream( InputStream istream)
  {
		try
		{
      // Parsing always starts at the root, and cams are added to the existing tree, so loading
      // twice into one CamLoader duplicates entries.
      current = root;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Keine externen Entities auflösen
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = factory.newSAXParser();
			sp.parse( istream, this);
      istream.close();
		}
		catch( Exception ex)
		{
			// Any parse error is only printed. The tree built so far is still returned, and the
			// stream is not closed in that case.
			System.out.println( "Exception: " + ex);
			ex.printStackTrace();
		}
		return root;
  }

	public boolean needSave()
	{
		return was_property_pref;
	}

	/**
	 * Start document
	 */
	public void startDocument()
	{
		got_root = false;
	}

	public void endDocument()
	{
		got_root = false;
	}

	/**
	 * Start element, also die opening-markups...
	 */
	public void startElement( String uri, String localName, String qName, 
			Attributes attributes)
	{
		// Content counts only inside a root element with MAIN_TAG at depth 0; any other document
		// is parsed but ignored.
		if( ! got_root && (level == 0) && qName.equals( MAIN_TAG))
		{
		/**
			* Am Anfang des Dokuments gibt es einen Container. Der muss richtig sein,
			* sonst werden die Daten schlicht und einfach ignoriert.
			*/
			got_root = true;
		}

		// Clearing this at every start tag means text from outer elements never mixes with the
		// text of an inner tag.
		last_string = null;
		if( got_root)
		{
			/**
			 * Unterebenen...
			 */
			if( qName.equals( FOLDER_TAG))
			{
        // The default folder reload is used only when the cycle attribute exists but is not a
        // number. Without the attribute the addFolder overload without reload is used.
        int reload = NodeFolder.defreload;
        String id = attributes.getValue( CamLoader.FOLDER_ID);
        String val = attributes.getValue( CamLoader.FOLDER_RELOAD);
        if( val != null)
        {
          try
          {
            reload = Integer.parseInt( val);
          }
          catch( NumberFormatException e) {}
          // The new folder becomes current until its end tag moves back to the parent.
          current = current.addFolder( attributes.getValue( CamLoader.FOLDER_ATTR),
              0, reload, id);
        }
        else
        {
          current = current.addFolder( attributes.getValue( CamLoader.FOLDER_ATTR),
              0, id);
        }
			}
			if( qName.equals( CAM_TAG))
			{
				xcam = new CamData();
			}
		}
		level++;
	}

	public void endElement( String uri, String localName, String qName)
	{
		/**
		 * Am Ende hat man nun den final-tag, bei den ineren Nodes
		 * wird nachgeguckt ob's passt sonst werden sie ignoriert
		 * und man sucht sich den nächsten...
		 */
		if( got_root)
		{
			if( qName.equals( FOLDER_TAG))
			{
				// Every Folder end tag moves up one level, pairing with the addFolder in
				// startElement.
				current = (NodeFolder)current.getParent();
			}
			if( qName.equals( CAM_TAG))
			{
				// The cam is added to the folder that is current at its end tag, so it lands in
				// its enclosing Folder.
				current.addCam( xcam);
				xcam = null;
			}
			// The URL, Description, Reload and ID tags are expected inside a Camera element, where
			// xcam is set.
			if( qName.equals( URL_TAG))
			{
				xcam.setURL( last_string);
			}
			if( qName.equals( DESC_TAG))
			{
				xcam.setDescription( last_string);
			}
			if( qName.equals( RELOAD_TAG))
			{
        try
        {
          // A Reload value that is not a number keeps the CamData default of 60.
          xcam.setReload( Integer.parseInt( last_string));
        }
        catch( NumberFormatException e) {}
      }
      if( qName.equals( ID_TAG))
      {
        xcam.setId( last_string);
      }
    }
    last_string = null;
    level--;
  }
  
  /**
   * The parser may deliver one text node in several chunks, so they are joined until the end tag
   * reads last_string.
   */
  public void characters( char ch[], int start, int length)
  {
    /**
     * Wenn man irgendwo innerhalb des gewünschten
     * Tags ist, dann hat man am Ende den Character-Tag.
     * Diser wrid nur dann betrachtet, wenn man den richtigen
     * Eintrag oder eine Unterebene darunter bearbeitet...
     * der dazugehörige EndElement-Tag prüft noch einmal ob's in
     * Ordnung ist.
     */
    if( got_root)
    {
      String s = new String( ch, start, length);
      
      if( last_string == null)
      {
        last_string = s;
      }
      else
      {
        last_string = last_string + s;
      }
    }
  }
  
  /**
   * Lädt die CAMs aus dem Property-File. Wenn das File sich nicht laden
   * lässt, so wird false zurückgegeben, sonst true.
   *
   * Wenn es klappt wird hinterher converted.
   */
  private boolean loadOldPropFormat( String file)
  {
    try
    {
      Properties props = new Properties();
      InputStream istream = new FileInputStream( file);
      props.load( istream);
      istream.close();

      String url, description;
      
      StringTokenizer tok;

      // Entries are numbered from 0 (Camera0, Camera1, ...), and reading stops at the first
      // missing index.
      int i = 0;
      while( true)
      {
        // Each entry resolves its folder path from the root again.
        current = root;
        url = props.getProperty( CamLoader.CAM_TAG + i);
        if( url == null)
        {
          break;
        }
        
        description = props.getProperty( CamLoader.DESC_TAG + i);

        // A missing or non-numeric Reload<n> gives 0 here, unlike the 60 default of CamData.
        int reload = 0;
        String reload_s = props.getProperty( CamLoader.RELOAD_TAG + i);
        if( reload_s != null)
        {
          try
          {
            reload = Integer.parseInt( reload_s);
          }
          catch( NumberFormatException ex) {}
        }
        
        String dirs = props.getProperty( CamLoader.FOLDER_TAG + i);
        if( dirs != null)
        {
          // A path like "Outdoor/Harbour" creates or descends into Outdoor, then Harbour, and the
          // cam goes into the last one.
          tok = new StringTokenizer( dirs, CamLoader.FOLDER_SEP_TAG);
          while( tok.hasMoreTokens())
          {
            String name = tok.nextToken();
            NodeFolder child = current.getChildFolder( name);
            current = ( child != null) ? child : current.addFolder( name);
          }
        }
        CamData cam = new CamData( url, description, reload);
        current.addCam( cam);
				i++;
      }
			props = null;
			return true;
    }
    catch( FileNotFoundException ex) {}
    catch( IOException ex)
    {
      System.out.println( "IO Exception: " + ex);
    }
    return false;
  }
  
  private static PrintWriter initWrite( String file)
  {
    PrintWriter writer;
    try
    {
      // The stream is written as UTF-8 to match the encoding in the XML declaration.
      writer = new PrintWriter( new OutputStreamWriter( new FileOutputStream( file), "UTF8"));
      writer.println( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      writer.println( "<" + CamLoader.MAIN_TAG + ">");
    }
    catch( IOException ex)
    {
      writer = null;
      JOptionPane.showMessageDialog( null, Res.getString( "NOCONFIGFILE") + ": " + file,
          Res.getString( "ERROR"), JOptionPane.ERROR_MESSAGE);
    }
    return writer;
  }
  
	private static void finishWrite( PrintWriter writer)
	{
		writer.println( "</" + CamLoader.MAIN_TAG + ">");
		writer.close();
	}

  /**
   * Speichert alle Cams in der Root-Node als XML into disk.
   */
  public void saveCams( NodeFolder node)
  {
			/**
			 * Wenn Property-Pref da waren dann soll es jetzt anders
			 * gespeichert sein, also löscht man jetzt das alte Property-File.
			 */
      if( saveCams( node, homedir + filename, false) && was_property_pref)
      {
        // The old property file is deleted only after the XML was written and only if it was the
        // source of this load, so a failed write leaves it in place.
        new File( homedir + filename_prop).delete();
      }
  }
	
  /**
   * Speichert den Inhalt des Ordners als XML in die Datei,
   * mit incl wird der Ordner selbst mitgeschrieben.
   */
  public static boolean saveCams( NodeFolder folder, String file, boolean incl)
  {
    int level = 0;
    PrintWriter writer = initWrite( file); 
    if( writer == null)
    {
      return false;
    }
		// With incl the folder itself becomes the outer Folder element at one tab, and its
		// children are indented one level deeper.
		if( incl)
		{
			level = 1;
			writer.print( "\t");
			writeFolder( writer, folder);
		}
		newSaveFolder( writer, folder, level);
		if( incl)
		{
			writer.println( "\t</" + CamLoader.FOLDER_TAG + ">");
		}
		finishWrite( writer);
		return true;
  }

  /**
   * Speichert eine einzelne Cam als XML in die Datei.
   */
  public static void saveCam( NodeCam node, String file)
  {
    PrintWriter writer = initWrite( file); 
    if( writer != null)
    {
			// The cam is written directly under the root element, without any Folder.
			newSaveCam( writer, node, 1);
      finishWrite( writer);
    }
  }

  private static void writeFolder( PrintWriter writer, NodeFolder folder)
  {
    // Folder names go through encode because they are placed inside a double-quoted attribute.
    writer.println( "<" + CamLoader.FOLDER_TAG + " " +
      CamLoader.FOLDER_ATTR + "=\"" +encode( folder.getDescription()) + "\" " +
      CamLoader.FOLDER_ID + "=\"" + folder.getId() + "\" " +
      CamLoader.FOLDER_RELOAD + "=\"" + folder.getReload() + "\">");
  }
	
  /**
   * Schreibt die Kinder des Ordners rekursiv als Folder- und Camera-Tags.
   */
  private static void newSaveFolder( PrintWriter writer, NodeFolder node,
		int level)
  {
		// A folder that is not saveable is skipped together with all its children, but its own
		// Folder tags are still written by the caller.
		if( ! node.isSaveable())
		{
			return;
		}
    Enumeration e = node.children();
    while( e.hasMoreElements())
    {
      NodeBasic child = (NodeBasic)e.nextElement();
      if( child instanceof NodeFolder)
      {
				NodeFolder folder = (NodeFolder) child;
				// Folder tags get level+1 tabs, so they line up with the cams of the parent
				// folder.
				for( int i=0; i<=level; i++)
				{
					writer.print( "\t");
				}
        writeFolder( writer, folder);
        newSaveFolder( writer, folder, level+1);
				for( int i=0; i<=level; i++)
				{
					writer.print( "\t");
				}
        writer.println( "</" + CamLoader.FOLDER_TAG + ">");
      }
      if( child instanceof NodeCam)
      {
						newSaveCam( writer, (NodeCam)child, level+1);
			}
		}
  }

	private static void newSaveCam( PrintWriter writer, NodeCam node, int level)
	{
		String tabs = "";
		for( int i=0; i<level; i++)
		{
			tabs += "\t";
		}
		
		CamData cam = node.getCamData();
    writer.println( tabs + "<" + CamLoader.CAM_TAG + ">");
    writer.println( tabs + "\t<" + CamLoader.DESC_TAG + ">" + encode( cam.getDescription()) 
				+ "</" + CamLoader.DESC_TAG + ">");
    writer.println( tabs + "\t<" + CamLoader.URL_TAG + ">" + encode( cam.getURL()) 
				+ "</" + CamLoader.URL_TAG + ">");
    writer.println( tabs + "\t<" + CamLoader.RELOAD_TAG + ">" + cam.getReload() 
				+ "</" + CamLoader.RELOAD_TAG + ">");
    // The ID is written as it is, so a null ID becomes the text "null" and is read back as that
    // string.
    writer.println( tabs + "\t<" + CamLoader.ID_TAG + ">" + cam.getId() 
				+ "</" + CamLoader.ID_TAG + ">");
    writer.println( tabs + "</" + CamLoader.CAM_TAG + ">");
  }

  /* Encodes special characters in <CODE>v</CODE>.
   *
   * The string must not contain any invalid XML characters,
   * because these are not escaped by the method
   */
  private static String encode( String v)
  {
    StringBuffer sb = new StringBuffer();
    int len = v.length();
    for( int i=0; i<len; i++)
    {
      char c = v.charAt( i);
      // All five XML special characters are escaped, which makes the result safe both as element
      // text and inside double-quoted attributes.
      switch( c)
      {
        case '<': sb.append( "&lt;"); break;
        case '>': sb.append( "&gt;"); break;
        case '&': sb.append( "&amp;"); break;
        case '"': sb.append( "&quot;"); break;
        case '\'': sb.append( "&apos;"); break;
        default:
        {
          sb.append( c);
        }
        break;
      }
    }
    return sb.toString();
  }
}
