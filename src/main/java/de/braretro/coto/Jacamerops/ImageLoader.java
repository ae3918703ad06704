package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Loads images, scales them, saves them to the user's hard disk and
 * notifies its load status. The loaded image is cached in a 
 * random directory in the user's temp dir.
 **/
public class ImageLoader
    implements ImageObserver, Runnable {

    CamData cam;
    float width;
    float height;
    Image image;
    LoadStatusMulticaster loadstatus;
    URL url;
    Thread fetcher;
    
    // is the ImageLoader currently loading an image stream?
    boolean is_streamer;
    
    // static stuff
    static final String CONTL = "content-length:";
    static final String CONTT = "content-type:";
    static final String BASEDIR;
    static String basedir;
    static long bytes_loaded;
    static {
	BASEDIR = "." + Main.PRGNAME + ".tmps" + ".";
    }

    public ImageLoader() {
	loadstatus = new LoadStatusMulticaster();
	flushImage();
	fetcher = null;
	is_streamer = false;
    }

    public void addLoadStatusListener(ILoadStatus listener) {
	loadstatus.add(listener);
    }

    public void removeLoadStatusListener(ILoadStatus listener) {
	loadstatus.remove(listener);
    }

    public static long getTransferredBytes() {
	return bytes_loaded;
    }

    public static void setTransferredBytes(long bytes) {
	bytes_loaded = bytes;
    }

    public void setCamData(CamData cam) {	
	if (fetcher != null) {
	    if (fetcher.isAlive())
		fetcher.interrupt();
	}
	flushImage();
	this.cam = cam;
	if (this.cam != null){
	    if (makeURL()) { 
		makeCacheDir(); 
	    } else {
		this.cam = null;
	    }
	}
    }

    public CamData getCamData() {
	return cam;
    }

    public void fetchImage() {
	if (cam == null)
	    return;
	if (is_streamer)
	    return;
	String tname = "Image Fetcher for " + cam.getDescription();
	if (fetcher != null) {
	    if (fetcher.isAlive())
		fetcher.interrupt();
	}
	fetcher = new Thread(this, tname);
	fetcher.start();
    }

    private void createImage(String fn) {
	if (image != null)
	    image.flush();
	image = null;
	image = Toolkit.getDefaultToolkit().createImage(fn);
	Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, this);	
    }

    // Runs as the fetcher Thread
    public void run() {
	try {
	    loadstatus.setLoadStart(Res.getString("FILEFETCH"));
	    URLConnection urlcon = url.openConnection();
	    urlcon.setRequestProperty("Referer", url.toString());
	    urlcon.setUseCaches(false);

	    String cotype = urlcon.getContentType();
	    if (cotype != null) {

		// A HTTP server sending an image/mux stream is detected
		if (cotype.startsWith("multipart/x-mixed-replace")) {
		    // extract the quoted boundary string
		    int index = cotype.indexOf("boundary=");
		    if (index == -1) 
			return;	
		    index += "boundary=".length();
		    String boundary = cotype.substring(index);
		    if (boundary.startsWith("\""))
			boundary = boundary.substring(1);
		    if (boundary.endsWith("\""))
			boundary = boundary.substring(0, boundary.length() - 1);
		    if (!boundary.startsWith("--"))
			boundary = "--" + boundary;

		    imageStream(urlcon, boundary);
		    return;
		}
		
		if (!cotype.startsWith("image/")) {
		    loadstatus.setLoadException(new Exception(Res.getString("CAMWRONG")));
		    return;
		}
	    }

	    // Ok, we get the picture content from the server
	    // Now check if a cached version exists and is not outdated
	    // So first extract the filenames we need
	    String fn = cam.getCacheFile(); // Hard Disk file name for the cache
	    String tmpfile = fn + ".tmp";   // Hard Disk file for the temporary transfer
	    long l_date = urlcon.getLastModified();

	    // If the date_modified header is present...
	    if (l_date != 0) {
		// ...and if the cams modification date is the same, the
		// image is cached already, so we're finished
		if ((cam.getModifiedDate() == l_date) && (isImageCached(cam))) {
		    loadstatus.setLoadFinished();
		    createImage(fn);
		    loadstatus.setLoadStart(Res.getString("DECODING"));
		    return;
		}
		// still here? Update the cams last modified date
		cam.setModifiedDate(l_date);
	    }

	    // try to get the content-length
	    int length = urlcon.getContentLength();

	    // stop if the fetch was interrupted
	    if (Thread.currentThread().isInterrupted())
		return;

	    loadstatus.setLoadMax(length);

	    // The file is not cached or outdated.
	    // getting the remote file starts now
	    InputStream istream = urlcon.getInputStream();
	    byte[] buffer = new byte[64]; 
	    FileOutputStream fstream = new FileOutputStream(tmpfile); 
	    int read = 0;
	    int read_all = 0;

	    while ((read = istream.read(buffer)) != -1) {
		if (Thread.currentThread().isInterrupted()) {
		    istream.close();
		    fstream.close();
		    loadstatus.setLoadFinished();
		    return;
		} else {
		    read_all += read;
		    fstream.write(buffer, 0, read);
		    loadstatus.setLoadValue(read_all);
		}
	    }

	    // close the transfer
	    if (istream != null)
		istream.close();
	    if (fstream != null)
		fstream.close();
	    loadstatus.setLoadFinished();
	    
	    // update the global Bytes loaded counter
	    synchronized(ImageLoader.class) {
		bytes_loaded += read_all;
	    }
	    
	    File tf = new File(tmpfile);
	    File nf = new File(fn);
	    nf.delete();
	    tf.renameTo(nf);

	    nf.setLastModified(l_date);
	    nf.deleteOnExit();

	    createImage(fn);
	    loadstatus.setLoadStart(Res.getString("DECODING"));
	    
	} catch (IOException ex) {
	    loadstatus.setLoadFinished();
	    if (isImageCached(cam)) {
		loadstatus.setLoadException(new Exception(Res.getString("USINGCACHE")));
		createImage(cam.getCacheFile());
		loadstatus.setLoadStart(Res.getString("DECODING"));
	    } else {
		loadstatus.setLoadException(ex);
	    }
	}
    }

    /**
     * Continuosly fetches the server's HTTP image stream using its
     * Content-type information.
     *
     * @param urlcon The URLConnection
     * @param boundary A String containing the the HTTP boundary string
     */
    public void imageStream(URLConnection urlcon, String boundary) {
	// All image data is preceeded by a LF[CR] and a cont-type/
	// cont-length header. Or we receive an end boundary.
	String boundary_end = boundary + "--";
	try {
	    InputStream istream = urlcon.getInputStream(); 
	    String line;
	    while ((line = readLine(istream)) != null) {
		if (Thread.currentThread().isInterrupted()) {
		    istream.close();
		    loadstatus.setLoadFinished();
		    return;
		}
		// end of stream?
		if (line.equals(boundary_end)) {
		    istream.close();
		    return;
		}
		if (line.equals(boundary)) {
		    // read image headers
		    int conl = 0;
		    while ((line = readLine(istream)) != null) {
			if (line.toLowerCase().startsWith(CONTL)) {
			    String s = line.substring(CONTL.length()).trim();
			    conl = Integer.parseInt(s);
			} 
			if (line.toLowerCase().startsWith(CONTT)) {
			    String s = line.substring(CONTT.length()).trim();
			    if (!s.startsWith("image")) {
				loadstatus.setLoadException(new Exception(Res.getString("CAMWRONG")));
				istream.close();
				return;
			    }
			}
			// do we have our image data available?
			if (line.length() == 0 && conl > 0) {
			    // read it in
			    ByteArrayOutputStream imagebuf = new ByteArrayOutputStream();
			    byte[] chunk = new byte[4096];
			    int aread = 0;
			    while (aread < conl) {
				int n = istream.read(chunk, 
						     0, 
						     Math.min(chunk.length, conl - aread));
				if (n == -1) {
				    istream.close();
				    loadstatus.setLoadFinished();
				    return;
				}
				imagebuf.write(chunk, 0, n);
				aread += n;
			    }
			    byte[] imagedata = imagebuf.toByteArray();
			    imagebuf = null;
			    
			    if (image != null)
				image.flush();
			    image = null;
			    image = Toolkit.getDefaultToolkit().createImage(imagedata); 
			    Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, this);
			    imagedata = null;
			    loadstatus.setLoadStart(Res.getString("DECODING"));
			    break;
			}
		    }
		}
	    }
	} catch (IOException ex) {
	    loadstatus.setLoadFinished();
	    loadstatus.setLoadException(ex);
	}
    }

    /**
     * Reads a LF or CR/LF terminated line from the InputStream
     * @param stream The InputStream
     * @return String The read line, or null at the end of the stream
     * @exception IOException On Input error
     */
    private String readLine(InputStream stream) throws IOException {
	StringBuffer sb = new StringBuffer(255);
	int b;
	while ((b = stream.read()) != -1) {
	    if (b == '\n')
		break;
	    if (b == '\r') {
		stream.read();
		break;
	    }
	    sb.append((char)b);
	}
	if (b == -1 && sb.length() == 0)
	    return null;
	return sb.toString();
    }


    /**
     * Placeholder for reading a mux picture stream; does nothing.
     */
    void getPicFromStream(InputStream istream) {
    }

    /**
     * Checks if the image of the passed in Cam is present in the Cache.
     * 
     * @param cam A CamData object reference
     * @return boolean If true, then the image belonging to Cam is already cached
     */
    boolean isImageCached(CamData cam) {
	File file = new File(cam.getCacheFile());
	return file.exists();
    }

    public void flushImage() {
	if (image != null)
	    image.flush();
	image = null;	    
	width = -1;
	height = -1;
	loadstatus.setLoadFinished();
    }

    /**
     * Gets the image's scannable width or -1.
     * @return The images's width
     */
    public int getImageWidth() {
	if ((image != null) && (width == -1))
	    width = image.getWidth(this);
	return (int)width;
    }

    /**
     * Gets the image's scannable height or -1.
     * @return The images's height
     */
    public int getImageHeight() {
	if ((image != null) && (height == -1))
	    height = image.getHeight(this);
	return (int)height;
    }

    // ImageObserver interface method
    public boolean imageUpdate(Image img, int infoflags, 
			       int x, int y, int width, int height) {
	if ((infoflags & ImageObserver.HEIGHT) != 0) {
	    if (img == image)
		this.height = height;
	    loadstatus.setLoadMax(height);
	}	    
	if ((infoflags & ImageObserver.WIDTH) != 0) {
	    if (img == image)
		this.width = width;
	}
	if ((infoflags & ImageObserver.ALLBITS) != 0) {
	    loadstatus.setLoadFinished();
	    if (this.width == -1)
		this.width = image.getWidth(this);
	    if (this.height == -1)
		this.height = image.getHeight(this);
	}
	if ((infoflags & ImageObserver.SOMEBITS) != 0) {
	    loadstatus.setLoadValue(y);
	}	    
	return ((infoflags & (ImageObserver.ALLBITS |
			      ImageObserver.ABORT | 
			      ImageObserver.ERROR)) == 0);
    }	

    /**
     * Draws the image into the given Graphics Object.
     * @param g The Graphics Object 
     * @param w The destination area's width
     * @param h The destination area's height
     * @param keep_ratio Flag for keeping constant height or width ratio
     */
    public void drawScaledImage(Graphics g,
				int w,
				int h,
				boolean keep_ratio) {
	drawScaledImage(g, 0, 0, w, h, keep_ratio);
    }

    /**
     * Draws the image into the given Graphics Object.
     * @param g The Graphics Object 
     * @param w The destination area's width
     * @param h The destination area's height
     * @param keep_ratio Flag for keeping constant height or width ratio
     */
    public void drawScaledImage(Graphics g,
				int x_off,
				int y_off,
				int w,
				int h,
				boolean keep_ratio) {
	if (image != null) {
	    int x=0; int y=0; // image off set
	    int nw = w;       // new width
	    int nh = h;       // new height
	    
	    if (keep_ratio) {
		float image_ratio = (float)getImageWidth() / (float)getImageHeight();
		float panel_ratio = (float)w / (float)h;
		if (image_ratio > panel_ratio) {
		    nh = (int)(w / image_ratio); 
		    y = (h - nh) / 2;
		}
		if (image_ratio < panel_ratio) {
		    nw = (int)(h * image_ratio); 
		    x= (w - nw) / 2;
		}
	    }
	    g.drawImage(image, x_off + x, y_off+ y, nw, nh, this);
	}
    }

    /**
     * Draws the image into the given Graphics Object.
     * @param g The Graphics Object 
     * @param x The horzontal image position
     * @param y The vertical image position
     */
    public void drawImage(Graphics g, int x, int y) {
	if (image != null)
	    g.drawImage(image, x, y, this);
    }

    /**
     * Gets the currently loaded image as an Icon..
     * @return The new created Icon or null if no image is loaded
     */
    public Icon getIcon() {
	if (image != null)
	    return new ImageIcon(image);
	else 
	    return null;
    }

    /**
     * Saves the currently loaded image as a file to hard disk.
     * @param parent The parent component for the dialogs
     * @param filename The Filename to store the file under
     */
    public void saveAs(Component parent, String filename) {
	try {
	    String source = cam.getCacheFile();	
	    copyFile(parent, source, filename);
	} catch (IOException ex) {
	    JOptionPane.showMessageDialog(parent,
					  Res.getString("NOWRITEFILE") + ": " + filename,
					  Res.getString("ERROR"),
					  JOptionPane.ERROR_MESSAGE );
	}
    }

    /**
     * Copies a file from source to destination. 
     * @param source Source file, must exist
     * @param dest Destination file, may be overwritten
     * @exception IOException On failure
     */
    void copyFile(Component parent, String source, String dest) 
	throws IOException {

	File dest_file = new File(dest);
	File src_file = new File(source);

	if (!src_file.exists()) {
	    JOptionPane.showMessageDialog(parent,
					  Res.getString("NOFILEAVAIL"),
					  Res.getString("ERROR"),
					  JOptionPane.ERROR_MESSAGE );
	    return;
	}

	// ask before overwriting, check write permission
	if (dest_file.exists()) {
	    int answer = JOptionPane.showConfirmDialog(parent,
						       Res.getString("WANTOVERWRITE"),
						       Res.getString("CONFIRM"),
						       JOptionPane.YES_NO_OPTION);
	    
	    if (answer != JOptionPane.YES_OPTION)
		return;
	    
	    if (!dest_file.canWrite()) {
		JOptionPane.showMessageDialog(parent,
					      Res.getString("CANTWRITE") + ": " + dest_file.getAbsolutePath(),
					      Res.getString("ERROR"),
					      JOptionPane.ERROR_MESSAGE );
		return;
	    }
	}

	// check read permission
	if (!src_file.canRead()) {
	    JOptionPane.showMessageDialog(parent,
					  Res.getString("CANTREAD") + ": " + src_file.getAbsolutePath(),
					  Res.getString("ERROR"),
					  JOptionPane.ERROR_MESSAGE );
	    return;
	}

	loadstatus.setLoadStart(Res.getString("SAVINGFILE"));
	FileInputStream fin = new FileInputStream(src_file);
	FileOutputStream fout = new FileOutputStream(dest_file); 
	loadstatus.setLoadMax(src_file.length());
	int read = 0;
	int read_all = 0;
	byte[] buffer = new byte[64];

	while ((read = fin.read(buffer)) != -1) {
	    read_all += read;
	    fout.write(buffer, 0, read);
	    loadstatus.setLoadValue(read_all);
	}
	fout.close();
	fin.close();
	loadstatus.setLoadFinished();
    }

    boolean makeURL() {	
	try {
	    url = new URL(cam.getURL());
	    return true;
	} catch (MalformedURLException ex) {
	    System.err.println("malformed url: " + ex);
	    return false;
	}
    }

    //
    // STATIC METHODS
    //

    /**
     * Initializes the cache directory.
     */
    static void  init() {
	basedir = System.getProperty("java.io.tmpdir") 
	    + File.separator
	    + BASEDIR
	    + System.currentTimeMillis()
	    + new Random().nextLong();
	File basefile = new File(basedir);
	if (!basefile.exists())
	    basefile.mkdirs();
	bytes_loaded = 0;
    }

    /**
     * Removes the complete cache directory and all its contents.
     */
    static void  cleanup() {
	rm_rf(new File(basedir));
    }

    /**
     * The old "rm -rf" command 
     */
    static void rm_rf(File dir) {
	File[] files = dir.listFiles();
	for(int i = 0; i < files.length; i++){
	    if( files[i].isDirectory())
		rm_rf( files[i] );
	    else 
		files[i].delete();
	}
	dir.delete();
    }

    /**
     * Creates from the Cams URL a similar directory in the cache structure.
     * Makes this a more or less free of charge cleanup action on exit.
     */
    boolean makeCacheDir() {
	String filename = basedir;
	filename += File.separator;
	filename += url.getProtocol();
	filename += ".";
	filename += beautify(url.getHost());
	int port = url.getPort();
	if (port != -1) {
	    filename += File.separator;
	    filename += url.getPort();
	}
	filename += beautify(url.getFile());
	if (filename.endsWith(File.separator))
	    filename += "index.img";
	File file = new File(filename);
	cam.setCacheFile(filename);
	return file.getParentFile().mkdirs();
    }

    /**
     * Makes pathname safe rows from the URLs pathname.
     */
    String beautify(String value) {
	value = value.replace('-', '_');
	value = value.replace('\\', File.separatorChar);
	value = value.replace('/', File.separatorChar);
	value = value.replace('@', '_');
	value = value.replace('~', '_');
	value = value.replace('?', '_');
	value = value.replace('&', '_');
	value = value.replace('=', '_');
	value = value.replace('{', '_');
	value = value.replace('}', '_');
	value = value.replace(':', '_');
	value = value.replace('%', '_');
	return value;
    }
}
