package de.braretro.coto.Jacamerops;

import java.io.Serializable;

/**
 * Hold the description data of the (web-)cam.
 * A cam has a description and a URL from which the image will
 * be loaded.
 *
 */
public class CamData implements Serializable {
	/**
	 * Adresse (URL) der Webcam
	 */
	String url;
	
	/**
	 * Name / Description der Webcam.
	 */
	String description;
	
	/**
	 * Reload-Zeit in Sekunden.
	 */
	int reload;
		
	/**
	 * Name des File in dem die Cam gecachet wird oder null
	 */
	String cache_file;
	
	/**
	 * Zeit wann das Bild das letzte mal erstellt wurde
	 */
	long modified_date;
	
	/**
	 * Eindeutige ID für die Cam... 
	 */
	String id;

   /**
   * Erstellt eine leere Cam-Datenstruktur ohne URL und Description,
   * Default: Reload Zeit (in Sekunden), keine ID.
   */
	public CamData()
	{
		// The reload time defaults to 60 seconds through the constructor chain. The ID and cache
		// file stay null and the modified date is 0.
		this( null, null);
	}

   /**
   * Erstellt eine Cam-Datenstruktur mit der Angabe einer URL, 
   * Default: Description, Reload Zeit (in Sekunden), keine ID.
   */
	public CamData( String url)
	{
		this( url, null);
	}

   /**
   * Erstellt eine Cam-Datenstruktur mit der Angabe einer URL und einer Description, 
   * Default: Reload Zeit (in Sekunden), keine ID.
   */
	public CamData( String url, String description)
	{
		this( url, description, 60);
	}
	
   /**
   * Erstellt eine Cam-Datenstruktur mit der Angabe von URL, Description 
   * und Reload Zeit (in Sekunden). Die ID bleibt null.
   */
	public CamData( String url, String description, int reload)
	{
		this( url, description, reload, null);
	}
	/**
   * Erstellt eine Cam-Datenstruktur mit der Angabe von URL, Description, 
   * Reload Zeit (in Sekunden) und der ID.
   */
	public CamData( String url, String description, int reload, String id)
	{
		// The URL must be set before the description, because an empty description falls back to
		// the URL.
		setURL( url);
		setDescription( description);
		setReload( reload);
		setModifiedDate( 0);
		setId( id);
		setCacheFile( null);
	}
	
	public void setURL( String url)
	{
		this.url = url;
	}
	
	public String getURL()
	{
		return url;
	}
	
	public void setDescription( String desc)
	{
		this.description = desc;
		// A null or empty description is replaced by the current URL, which may itself be null.
		if( description == null || description.length() == 0)
		{
			description = url;
		}
	}
	
	public String getDescription()
	{
		return description;
	}
	
   /**
   * Reloadzeit in Sekunden.
   */
	public void setReload( int reload)
	{
		this.reload = reload;
	}
	
	public int getReload()
	{
		return reload;
	}
	
	void setCacheFile( String cache_file)
	{
		this.cache_file = cache_file;
	}
	
	String getCacheFile()
	{
		return cache_file;
	}
	
	/**
	 * The constructor sets 0 here, meaning the image has not been created yet.
	 */
	void setModifiedDate( long date)
	{
		modified_date = date;
	}
	
	long getModifiedDate()
	{
		return modified_date;
	}
	
	void setId( String id)
	{
		this.id = id;
	}
	
	String getId()
	{
		return id;
	}
	
	/**
	 * Die String-Portierung als String für den Debug-Modus
	 */
	public String toString()
	{
		// The labels come from Res, so the text depends on the locale.
		return Res.getString( "DESC") + ": " + description + " " + Res.getString( "URL") 
				+ ": " + url + " " + Res.getString( "RELOAD") + ": " + reload + " " 
				+ Res.getString( "ID") + ": " + id;
	}
}
