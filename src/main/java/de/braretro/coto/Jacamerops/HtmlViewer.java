/*
 * Provides one shared, read-only HTML browser window, created lazily by getHtmlViewer. showURL
 * fetches a page itself and shows the frame; when the request fails, it falls back to the HTTP
 * error body. Clicked links are loaded by the editor pane directly. A document listener copies
 * each loaded page's title into the frame title, and showURL detaches it while replacing the text,
 * then attaches it to the resulting document.
 */
package de.braretro.coto.Jacamerops;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class HtmlViewer extends JFrame implements  DocumentListener, HyperlinkListener {

    private JEditorPane edit = new JEditorPane();
    private static HtmlViewer theviewer=null;

    public HtmlViewer() {
	edit.setEditable(false);
	edit.setEditorKit(new HTMLEditorKit());
	edit.addHyperlinkListener(this);
	JScrollPane scroller = new JScrollPane(edit);

	// Set icon image
	ResImageIcon icon = new ResImageIcon ("icons/cam.gif");
	if (icon!=null)
	    setIconImage(icon.getImage());

	getContentPane().add(scroller);
	setSize (600,400);
    }

    public  static HtmlViewer getHtmlViewer() {
	if (theviewer==null)
	    theviewer = new HtmlViewer();
	return theviewer;
    }

    public void setText (String s) {
	edit.setText(s);
    }

    public void showURL (String surl) {
      System.out.println ("error url: "+surl);	

	try {
	    HTMLDocument doc = (HTMLDocument) edit.getDocument();
	    // Detaches from the current document first; because setText may install a new document,
	    // the listener is re-added to whichever document is current afterwards.
	    doc.removeDocumentListener(this);
	    URL url = new URL(surl);
	    URLConnection con = url.openConnection();
	    try {
		edit.setText(readPage(con.getInputStream()));
	    } catch (IOException ex) {
		// For HTTP, the server's error response body, such as a 404 page, is read and shown
		// instead of failing.
		if (con instanceof HttpURLConnection) {
		    InputStream in = ((HttpURLConnection)con).getErrorStream();
		    // no error page available: report the original failure
		    if (in==null)
			throw ex;
		    edit.setText(readPage(in));
		} else throw ex; // only HTTP has an error page
	    }

	    doc = (HTMLDocument) edit.getDocument();
	    doc.addDocumentListener (this);
	    setVisible(true);
	} catch (IOException ex) {
	    ex.printStackTrace();
	    JOptionPane.showMessageDialog(null,"Failed to show url: "+surl,"Error",JOptionPane.ERROR_MESSAGE);
	}
   }

    private static String readPage (InputStream in) throws IOException {
	BufferedReader br = new BufferedReader (new InputStreamReader(in));
	String s;
	StringBuffer sbuf = new StringBuffer();
	// readLine drops line terminators, so the returned text has no line breaks; the reader decodes
	// with the platform default charset.
	while ((s=br.readLine())!=null)
	    sbuf.append(s);
	in.close();
	return sbuf.toString();
    }

    // HyperlinkListener methods

    public void hyperlinkUpdate(HyperlinkEvent hle) {
	// Only clicks load pages; hover events such as ENTERED and EXITED are ignored.
	if (hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
	    JEditorPane pane = (JEditorPane)hle.getSource();
	    try {
		pane.setPage(hle.getURL());
	    } catch (Throwable t) {
		t.printStackTrace();
		JOptionPane.showMessageDialog(this,"Failed to show url: "+hle.getURL(),"Error",JOptionPane.ERROR_MESSAGE);
	    }
	}
    }
    

    // DocumentListener methods
    
    public void changedUpdate(DocumentEvent e) {
	HTMLDocument doc = (HTMLDocument) edit.getDocument();
	// The HTML parser stores the page's title element under the title property; a page without one
	// leaves the frame title unchanged.
	Object title = doc.getProperty("title");
	if (title!=null)
	    setTitle (title.toString());
   }
    
    public void insertUpdate(DocumentEvent e) {
    }
    
    public void removeUpdate(DocumentEvent e) {
    }

}
