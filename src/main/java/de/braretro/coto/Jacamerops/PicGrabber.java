package de.braretro.coto.Jacamerops;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * Instant web camera picture grabber.
 */
public class PicGrabber
{
  public final static String PRGNAME = "Jacamerops PicGrabber";
  public final static String VERSION = "1.0";
  public final static String HOMEURL = "(http://projects.example/)";

  public final static String directory = "pgimages";
  public final static String filename = "pic";

	URL url;
  byte[] buffer;
  int number;
  int sleep_time;
  long last_modified_date;

  /**
   * Never returns. After setup it loops forever, fetching and sleeping, so the process ends only
   * on exit or interruption.
   */
  public PicGrabber(String url_string, int sleep)
  {
    sleep_time = sleep;
    last_modified_date = -1;
    
    // set Authenticator
    PicGrabberAuthenticator auth;

    // The default Authenticator applies to every URL connection in this JVM and asks on the
    // console whenever a server or proxy requests credentials.
    auth = new PicGrabberAuthenticator();
    Authenticator.setDefault(auth);

		// make directory
		if(makeDirectory() == false)
		{
			System.out.println("Using existing subdirectory \"" + PicGrabber.directory + "\"");
		}
		else
		{
			System.out.println("Made subdirectory \"" + PicGrabber.directory + "\"");
		}

		// see which number we have to use next
		number = updateCounter();
		System.out.println("Next free pic number: " + number);

		// get new URL object
		try
		{
			url = new URL(url_string);
		}
		catch(MalformedURLException ex)
		{
			System.err.println("Malformed URL: " + ex);
			System.exit(1);
		}

		// pre-define a data block
		buffer = new byte[64];

    // accomplish
		while(true)
    {
      readFile();        // go grab the webcam images
      sleep(sleep_time); // and then go some minutes to sleep
    }
  }

  /**
   * sleep a given number of seconds synchronously, printing some output
   */
  void sleep(int seconds)
  {
    int i;

    // Counts down to 1, so it sleeps seconds times one second: 60 gives about 60 s.
    // The "\r" rewrites the same console line.
    for(i = seconds; i > 0; i--)
    {
      System.out.print("\rSleeping " + i + " seconds. ");
      System.out.flush();
      try
      {
        Thread.sleep(1000);
      }
      catch(Exception ex) {/* empty */}
    }
    System.out.print("\r");
  }

	/**
	 * makes subdirectory for picture files (if necessary)
	 */
	boolean makeDirectory()
	{
		// Returns false for an existing directory and true after creating one; a plain file of
		// that name ends the program.
		File file = new File(PicGrabber.directory);

		if(file.exists())
    {
			if(file.isDirectory())
				return(false);
      else
      {
        System.out.println(PicGrabber.directory + " exists, but is not a directory");
        System.exit(1);
      }
    }

    file.mkdir();
		return(true);
	}

	/**
	 * finds lowest non-existing number of an existing image
	 */
	int updateCounter()
	{
		// Returns the first unused index from 0. With pic0.jpg to pic4.jpg present it gives 5; the
		// first gap wins even if higher numbers exist.
		int i = 0;

		while(true)
		{
			File file = new File(PicGrabber.directory + 
													 File.separator + 
													 PicGrabber.filename + 
													 i + ".jpg");

			if(file.exists() == false) break;
			i++;
		}
		return(i);
	}

	/**
	 * reads and stores file
	 */
	void readFile()
	{
		URLConnection urlcon;
    InputStream istream;
    FileOutputStream fstream;

    try
    {
			urlcon = url.openConnection();
			long l_date = urlcon.getLastModified();

			// getLastModified gives 0 when the server sends no Last-Modified header; then every
			// fetch is stored, as the date cannot tell an unchanged image.
			if(l_date == 0 || last_modified_date != l_date)
			{
				// grab current image
				int length = urlcon.getContentLength();

				istream = urlcon.getInputStream();

				// store to file
				String fn = PicGrabber.directory + 
										File.separator + 
										PicGrabber.filename + 
										number + ".jpg";
				System.out.println("Fetching next image as: " + fn);
				fstream = new FileOutputStream(fn);

				// interrupt this with a Ctrl-C

				// copy to file
				int read = 0, read_all = 0;

				while((read = istream.read(buffer)) != -1)
				{
					read_all += read;
					fstream.write(buffer,0,read);
					// Progress in percent of the announced length, if one is announced: 3200 of
					// 6400 bytes read gives 50 %.
					if(length > 0)
						System.out.print("\r" + (100*read_all/length) + " %");
					System.out.flush();
				}

				// clean up
				istream.close();
				fstream.close();

				// The counter advances only after a complete copy. An IOException leaves number
				// and last_modified_date unchanged, so the next cycle retries into the same file
				// name.
				number++;

				System.out.print("\rSuccess.");
        String msg = "";
        Date date = new Date();

        msg += " (at ";
        msg += date.toString();
        if(last_modified_date != -1) // don't compute it, if it's the first
        {
          msg += ", diff: ";
          // Last-Modified values are milliseconds, so two images 90500 ms apart print 90 s.
          msg += "" + ((int)((l_date - last_modified_date)/1000));
          msg += " s";
        }
        msg += ")";
        System.out.println(msg);
        last_modified_date = l_date;
			}
			else urlcon.getInputStream().close(); // unchanged: release the connection
    }
    catch(IOException ex)
    {
      System.err.println("Failed to grab image: " + ex);
    }
	}

  /**
   * syntax
   */
	public static void printUsage()
	{
		System.out.println("usage:");
		System.out.println("\t[-url <url to load>]");
    System.out.println("\t[-sleep <seconds between download attempts>]");
    System.out.println("\t[-proxyhost <proxy hostname>]");
    System.out.println("\t[-proxyport <proxy port>]");
	}

	/**
	 * Main program.
	 *
	 * @param  args  command line arguments
	 */
	public static void main(String[] args)
	{
		String url = null;
    String proxyhost = null;
    String proxyport = null;
    int sleep = 60;

    // Sets the User-Agent header of every HTTP request, before any connection is opened.
    System.setProperty("http.agent", PicGrabber.PRGNAME + " " + PicGrabber.VERSION + " " + PicGrabber.HOMEURL);

		// parse command line
		for(int i = 0; i < args.length; i++)
		{
      if(args[i].equals("-h"))
      {
        printUsage();
        System.exit(0);
      }
			if(args[i].equals("-url"))
      {
        // Each option consumes the following argument as its value.
        url = args[++i];
      }
			if(args[i].equals("-sleep"))
			{
        sleep = Integer.parseInt(args[++i]);
			}
      if(args[i].equals("-proxyhost"))
      {
        proxyhost = args[++i];
      }
      if(args[i].equals("-proxyport"))
      {
        proxyport = args[++i];
      }
		}

    // an URL is required
    if(url == null)
    {
      System.err.println("You did not specify an URL.");
      System.exit(1);
    }

    // sanity check for proxy options
    if(proxyhost != null && proxyport == null)
    {
      System.err.println("You did not specify a proxy port.");
      System.err.println("Assuming port 80");
      proxyport = "80";
    }
    if(proxyhost == null && proxyport != null)
    {
      System.err.println("You did not specify a proxy hostname.");
      System.err.println("Assuming \"proxy\"");
      proxyhost = "proxy";
    }

    // null check for proxy options
    if(proxyport != null && proxyhost != null)
    {
      // install proxy information
      System.setProperty("http.proxyHost",proxyhost);
      System.setProperty("http.proxyPort",proxyport);
      System.setProperty("http.useProxy","true");

      System.setProperty("ftp.proxyHost",proxyhost);
      System.setProperty("ftp.proxyPort",proxyport);
      System.setProperty("ftp.useProxy","true");
    }

    // now go to the web
    new PicGrabber(url,sleep);
	}

  static class PicGrabberAuthenticator extends Authenticator
  {
    protected PasswordAuthentication getPasswordAuthentication()
    {
      InputStreamReader iread;
      BufferedReader bread;
      ConsoleEraser eraser;

      iread = new InputStreamReader(System.in);
      bread = new BufferedReader(iread);
      eraser = new ConsoleEraser();

      try
      {
        String username,password;

        System.out.print("Proxy Username: ");
        username = bread.readLine();
        System.out.print("Proxy Passwort: ");
        eraser.start();
        password = bread.readLine();
        eraser.halt();

        return(new PasswordAuthentication(username,password.toCharArray()));
      }
      catch(IOException ex)
      {
        System.err.println("IOException: " + ex);
      }

      // Returning null means no credentials are supplied.
      return(null);
    }
  }

  static class ConsoleEraser extends Thread
  {
    private volatile boolean running;

    ConsoleEraser()
    {
      super();

      running = true;
    }

    public void run()
    {
      // keep overwriting the typed characters
      while(running)
      {
        // Repeatedly writes backspace and space so characters echoed while the password is typed
        // are overwritten; runs until halt().
        System.out.print("\b ");
      }
    }

    public synchronized void halt()
    {
      running = false;
    }
  }
}
