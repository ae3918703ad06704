/*
 * Swing browser that lists the entries of one directory and, when one is picked, parses it with a
 * shared reader, showing the dumped metadata tables to the right and the embedded Exif thumbnail
 * under the list. Selection events drive everything: valueChanged scans the file, then fills the
 * text area from the reader's toString and the label from its thumbnail table. The reader is
 * reused for every selection; scanImage clears its tables first, so data from earlier files does
 * not mix in.
 */
package de.braretro.coto.Jacamerops;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JpegInfoReaderUI extends JPanel implements ListSelectionListener {
	JList list;
	JTextArea text;
	/**
	 * Typed as JpegInfoReader, so only getRawInfo, scanImage and toString of the base reader are
	 * used here.
	 */
	JpegInfoReader info = new JpegInfoInterpreter();
	JLabel thumbnail;

	public JpegInfoReaderUI( String startdir) {

		if( startdir == null) {
			// use home directory as default
			startdir = System.getProperty("user.home");
		}
		File dir = new File( startdir);
		// A start path that is not a directory, including one that does not exist, ends the
		// program with status 1 before any window is built.
		if( !dir.isDirectory()) {
			System.err.println( "not a directory: " + startdir);
			System.exit( 1);
		}
		File[] files = dir.listFiles();

		list = new JList( files);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION ); 
		list.addListSelectionListener( this);
		JScrollPane scrollPane1 = new JScrollPane( list);

		
		thumbnail = new JLabel( "no thumbnail"); 
		thumbnail.setHorizontalAlignment(SwingConstants.CENTER);
		JPanel p1 = new JPanel();
		p1.setLayout( new BorderLayout());
		p1.add( scrollPane1, BorderLayout.CENTER);
		
		
		p1.add( thumbnail, BorderLayout.SOUTH);

		
		text = new JTextArea();
		JScrollPane scrollPane2 = new JScrollPane( text);

		JSplitPane splitter = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, p1, scrollPane2);

		setLayout( new BorderLayout());
		add( splitter, BorderLayout.CENTER);
	}

	/**
	 * Reads the bytes that processThumbnailImage stored under THUMBNAILDATA; with no entry the
	 * label is reset to text, so the previous file's picture does not linger.
	 */
	void handleTumbnail() {
		Hashtable[] ifds = info.getRawInfo();
		Object obj = ifds[JpegInfoReader.IFD_THUMBNAIL].get( JpegInfoReader.THUMBNAILDATA);

		if( obj == null) {
			thumbnail.setIcon( null);
			thumbnail.setText( "no thumbnail");
			return;
		}
		ByteArray ba = (ByteArray)obj;
		javax.swing.ImageIcon icon = new javax.swing.ImageIcon( ba.getBytes());
		thumbnail.setText( null);
		thumbnail.setIcon( icon);
	}


	public void valueChanged(ListSelectionEvent e) {
		// Skips the events fired while the selection is still moving, so each settled selection is
		// scanned once.
		if (e.getValueIsAdjusting()) return;

		File file = (File)list.getSelectedValue();
		System.out.println( "list selected. " + file);
		try {
			InputStream fin = new FileInputStream( file);
			try {
				info.scanImage( fin);
			} finally {
				fin.close();
			}
			// Reached only after a successful scan; on failure the view keeps the previous file's
			// data.
			text.setText( info.toString());
			handleTumbnail();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog( this, "Failed to analyze image: " + ex.getMessage(),
																		 "Error", JOptionPane.ERROR_MESSAGE);
		}
		
	}

	public void quit() {
		System.exit(0);
	}

	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setTitle("JpegInfoReader");

		String imgLocation = "icons/cam.gif";
		ResImageIcon icon = new ResImageIcon( imgLocation, false);
		if( icon != null) {
			frame.setIconImage( icon.getImage());
		}

		String startdir = null;
		if( args.length > 0) {
			startdir = args[ 0];
		}
		final JpegInfoReaderUI ir = new JpegInfoReaderUI( startdir);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { ir.quit(); }
			});

		frame.getContentPane().add(ir);
		frame.setSize( 640, 480);
		Dimension frameSize = frame.getSize();
		Dimension screenSize = frame.getToolkit().getScreenSize();
		// Centers the frame: on a 1920x1080 screen the 640x480 frame goes to (640, 300).
		frame.setLocation( (screenSize.width - frameSize.width)/2, 
											(screenSize.height - frameSize.height)/2 );
		frame.setVisible(true);
	}
}
