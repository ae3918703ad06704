/*
 * Downloads an HTML page, runs it through Swing's DocumentParser and collects a CamData for every
 * distinct img src and for every param named url, labelled with alt text or the page title. After
 * parsing, URLs that do not parse on their own are joined to the page's directory. Each parse call
 * clears the list first; any failure is printed, and getCams then returns whatever was collected.
 */
package de.braretro.coto.Jacamerops;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.DocumentParser;

public class CamURLParser extends 	HTMLEditorKit.ParserCallback
{
	DocumentParser dp;
	
	String  title, home_url;
	/**
	 * True between the title start and end tags, so handleText keeps only the page title.
	 */
	boolean grep_title;
	
	Vector cams;
	
	public CamURLParser() throws IOException
		{
			dp = new DocumentParser(DTD.getDTD("html"));
			title = null;
			grep_title = false;

			cams = new Vector();
		}

	public void parse(String url_string)
		{
			home_url = url_string;

			// clear list:
			cams.clear();

			try
				{
					URL url = new URL(home_url);
							
					URLConnection connection  = url.openConnection();

					InputStream istream = connection.getInputStream();
					InputStreamReader ireader = new InputStreamReader(istream);

					// The third argument makes the parser ignore a charset directive in the page.
					dp.parse(ireader, this, true);

					// Runs only after the whole page has been read, so it sees every collected
					// entry.
					cleanUpURLs();
				}
			catch (Exception ex)
				{
					System.err.println("Caught exception: "+ex);
				}
		}
	
	public Vector getCams()
		{
			return cams;
		}
	
// preprocess cam-list:
	void cleanUpURLs()
		{
			// The page directory is computed lazily, at most once, and only if some URL fails to
			// parse.
			boolean is_correct = false;
			String home_url_dir = home_url;
			
			Enumeration e = cams.elements();
			while (e.hasMoreElements())
				{
					CamData cam = (CamData)e.nextElement();
					String url_string = cam.getURL();
					
					try
						{
							// check if URL-String is OK:
							new URL(url_string);
						}
					catch (MalformedURLException ex)
						{
							if (!is_correct)
								{
									home_url_dir = correctHomeURL(home_url);
									is_correct = true;
								}
							
							// A page ending in /cams/index.html with src img/a.jpg gives the
							// directory ending in /cams and the URL ending in /cams/img/a.jpg.
							url_string = home_url_dir+"/"+url_string;
							cam.setURL(url_string);
						}
				}
		}
	
	static String correctHomeURL(String home_url)
		{
			int length = home_url.length();
			
			// A dot 4 or 5 characters from the end, as in ".htm" or ".html", marks a file name
			// that is cut off at the last slash; otherwise the URL is taken as a directory.
			// A bare host such as "http://cams.com" has its last slash in "//" and is kept.
			if ((home_url.charAt(length-4) == '.' ||
					home_url.charAt(length-5) == '.') &&
					home_url.lastIndexOf('/') > home_url.indexOf("//") + 1)
				{
					// extract directory
					int index = home_url.lastIndexOf('/');
					home_url = home_url.substring(0,index);
				}
				
				return home_url;
		}
	
// interface HTMLEditorKit.ParserCallback
	
	public void 	handleComment(char[] data, int pos)
	{
	}
	
	public void 	handleEndOfLineString(String eol) 
	{
	}
	
	public void 	handleEndTag(HTML.Tag t,  int pos) 
	{
		if (t.equals(HTML.Tag.TITLE))
			grep_title = false;
	}
	
	public void 	handleError(String errorMsg, int pos) 
	{
	}
	
	public void 	handleSimpleTag(HTML.Tag t,  MutableAttributeSet a, int pos) 
		{
			if (t.equals(HTML.Tag.IMG))
				{
					String img_url = (String)a.getAttribute(HTML.Attribute.SRC);
					String alt_text = (String)a.getAttribute(HTML.Attribute.ALT);

					// Repeated sources are skipped. A missing or empty alt text falls back to the
					// title seen so far, which is still null when no title precedes the image.
					if (img_url != null && isNewImage(img_url))
						{
							if (alt_text == null || alt_text.length() == 0)
								alt_text = title;

							CamData cam = new CamData(img_url, alt_text);
							
							cams.add(cam);
						}
				}
		}
	
	public void 	handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) 
	{
		if (t.equals(HTML.Tag.TITLE))
			grep_title = true;
		
		if (t.equals(HTML.Tag.PARAM))
			{
				String tag_name = (String)a.getAttribute(HTML.Attribute.NAME);

				// The parameter name matches url in any case; these entries are not checked for
				// duplicates.
				if ("url".equalsIgnoreCase(tag_name))
					{
						String img_url = (String)a.getAttribute(HTML.Attribute.VALUE);

						CamData cam = new CamData(img_url, title);

						cams.add(cam);
					}
			}

	}
	
	public void 	handleText(char[] data, int pos) 
	{
		// Each text chunk inside the title replaces the previous one, so the last chunk wins.
		if (grep_title)
			title = new String(data);
	}
	
	boolean isNewImage(String url)
		{
			// Linear scan comparing the exact URL strings.
			Enumeration e = cams.elements();
			while (e.hasMoreElements())
				{
					CamData cam = (CamData)e.nextElement();
					if (url.equals(cam.getURL()))
						return false;
				}
			
			return true;
		}
}
