/*
 * Reads the ostseecam.com cam page and turns its images into a folder of cams. importCams creates
 * a fresh OstseeURLParser each time. Its parse method opens CAM_URL, creates the root folder and
 * feeds the page to a Swing DocumentParser, with the parser itself as callback. Only
 * handleSimpleTag does any work: it counts table nesting and adds each qualifying image, with its
 * umlaut entities repaired, to the root folder. parse returns that folder once the page is read.
 */
package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.DocumentParser;

/**
 *
 * Importer for ostseecam.com
 */
public class OstseeCamImporter implements ICamImporter
{
  /**
   * Name given to the root folder that parse returns.
   */
  static final String NAME = "OstseeCam.com";
  static final String CAM_URL = "http://www.ostseecam.com/ostseecam3.htm";

  /**
   * override content importer
   */
  public NodeFolder importCams(Component parent) throws IOException
  {
    OstseeURLParser parser;

    parser = new OstseeURLParser();

    return(parser.parse());
  }

  /**
   * inner subclass implementing ostseecam.com specifics
   */
  static class OstseeURLParser extends HTMLEditorKit.ParserCallback
  {
    DocumentParser dp;
    NodeFolder root;

    /**
     * Current table nesting depth and the number of closing table tags seen so far; both start at
     * zero and parse does not reset them.
     */
    int table_level;
    int table_ends;

    public OstseeURLParser() throws IOException
    {
      dp = new DocumentParser(DTD.getDTD("html"));

      this.table_level = 0;
      this.table_ends = 0;
    }

    public NodeFolder parse() throws IOException
    {
      URL url;
      URLConnection con;
      InputStream istream;
      InputStreamReader ireader;

      // root must exist before dp.parse runs, because the callback adds cams to it during parsing.
      this.root = new NodeFolder(OstseeCamImporter.NAME);

      url = new URL(CAM_URL);  
      con = url.openConnection();
      istream = con.getInputStream();
      // The reader decodes with the platform default charset.
      ireader = new InputStreamReader(istream);

      // The true flag tells the parser to ignore charset directives found in the page.
      dp.parse(ireader,this,true);

      return(this.root);
    }

    public void handleComment(char[] data, int pos) {/* empty */}
    public void handleEndOfLineString(String eol) {/* empty */}
    public void handleError(String errorMsg, int pos) {/* empty */}

    // tracks table nesting and collects images of the cam table
    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos)
    {
      if(t.equals(HTML.Tag.TABLE))
      {
        // A table tag that carries the ENDTAG attribute is a closing tag, which lowers the depth;
        // any other table tag raises it.
        if(a.getAttribute(HTML.Attribute.ENDTAG) == null)
          table_level++;
        else
        {
          table_level--;
          table_ends++;
        }
      }

      // Images count only at depth 1 after the first or second table has closed. For example, an
      // inner table closing moves depth from 2 to 1 with ends at 1, so later outer-table images
      // are taken; once a third table closes, none are.
      if(table_ends > 0 && table_ends < 3 && table_level == 1 && t.equals(HTML.Tag.IMG))
      {
        String camurl;
        String camdesc;

        camurl = (String) a.getAttribute(HTML.Attribute.SRC);
        camdesc = (String) a.getAttribute(HTML.Attribute.ALT);

        // Images without both src and alt are skipped.
        if(camurl != null && camdesc != null)
        {
          // correct unterminated umlaut entities of the page
          camdesc = correctWrongHtml(camdesc);

          CamData cam;

          cam = new CamData(camurl,camdesc);
          this.root.addCam(cam);
        }
      }    
    }
    
    String correctWrongHtml(String camdesc)
    {
      StringBuffer sb;
      int n;

      sb = new StringBuffer(camdesc);
      // Each loop rescans from the start until no five-character entity is left. The inserted
      // character holds no '&', so the loop ends. Example: "M&uumlritz" becomes "Müritz".
      while((n = sb.indexOf("&auml")) != -1)
        sb = sb.replace(n,n + 5,"\u00e4");
      while((n = sb.indexOf("&ouml")) != -1)
        sb = sb.replace(n,n + 5,"\u00f6");
      while((n = sb.indexOf("&uuml")) != -1)
        sb = sb.replace(n,n + 5,"\u00fc");
      while((n = sb.indexOf("&Auml")) != -1)
        sb = sb.replace(n,n + 5,"\u00c4");
      while((n = sb.indexOf("&Ouml")) != -1)
        sb = sb.replace(n,n + 5,"\u00d6");
      while((n = sb.indexOf("&Uuml")) != -1)
        sb = sb.replace(n,n + 5,"\u00dc");

      return(sb.toString());
    }

    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {/* empty */}
    public void handleEndTag(HTML.Tag t, int pos) {/* empty */}
    public void handleText(char[] data, int pos) {/* empty */}
  }
}
