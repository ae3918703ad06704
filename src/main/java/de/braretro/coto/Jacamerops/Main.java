/*
 * A webcam viewer's main window: a split pane with a cam tree on the left and a grid of picture
 * cells on the right, under File and Layout menus. Every menu item, the byte-count reset button
 * and a refresh timer report to the single actionPerformed, which tells them apart by source or
 * action command. The constructor loads program properties, builds the UI, then restores window
 * geometry, grid size, the cam in each cell and the transferred-byte count from PrefsEditor. quit
 * writes the same keys back before the process exits, so both sides must use the same keys.
 */
package de.braretro.coto.Jacamerops;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

/**
 * Acts both as the content panel placed into the frame and as the one ActionListener for menu
 * items, the reset button and the timer.
 */
public class Main extends JPanel implements ActionListener {
	/**
	 * Hosts this panel, whether passed in or created by the constructor; the key dispatcher checks
	 * focus against it, and quit reads its geometry.
	 */
	JFrame frame;
	
	CamTree cam_tree;
	PicturePanel pic_panel;
	JSplitPane splitter;
	JPanel left_panel;
	/**
	 * Holds the byte-count label and reset button; stays null until the show-bytes preference is
	 * first true, so code that touches it checks for null.
	 */
	JPanel btransp;
	
	JProgressBar progress;
	JLabel translabel;
	/**
	 * Created lazily by handleBytesTransferred; each tick goes to actionPerformed, which refreshes
	 * translabel every 5000 ms.
	 */
	Timer timer;
	
	/**
	 * Filled by init from Jacamerops.properties; they are null until a Main is constructed, and a
	 * key missing from the file leaves its field null.
	 */
	public static String PRGNAME;
	public static String VERSION;
	public static String HOMEURL;
	public static String BUILDTIME;
	
	static final String EASTEREGG = "epos";
	static final String EASTERURL = "http://cams.example/easteregg";
	
	/**
	 * Counts consecutive released keys that matched EASTEREGG so far, which also makes it the
	 * index of the next expected character.
	 */
	static int easteregg = 0;
	
	/**
	 * Preference keys that quit writes and the constructor reads; CAMID gets the cell index
	 * appended, giving CamId0, CamId1 and so on.
	 */
	static final String POSX = "PosX";
	static final String POSY = "PosY";
	static final String WWIDTH = "Width";
	static final String WHEIGHT = "Height";
	static final String XCNT = "XCnt";
	static final String YCNT = "YCnt";
	static final String TBYTE_COUNT = "BytesTransferred";
	static final String TBYTE_RESET = "TransferReset";
	static final String CAMID = "CamId";
	static final String CHANGELOG = "ChangeLog";
	/**
	 * A program-private clipboard named after PRGNAME and created in init, separate from the
	 * system clipboard.
	 */
	static Clipboard clipbd;
	
	/**
	 * Action commands; layoutCmd is only a prefix, followed by grid text such as 2x3.
	 */
	static final String changelogCmd = "changelogCmd";
	static final String aboutCmd = "aboutCmd";
	static final String importCmd = "importCmd";
	static final String saveCamCmd = "saveCamCmd";
	static final String quitCmd = "quitCmd";
	static final String layoutCmd = "layoutCmd";
	static final String fullCmd = "fullCmd";
	static final String prefsCmd = "prefsCmd";
	static final String checkURLCmd = "checkURLCmd";
	static final String resetTrans = "resetTrans";
	
	public Main() {
		this(null);
	}
	
	/**
	 * init must run first because PRGNAME and VERSION feed the two system properties set next. The
	 * tree and the optional byte panel are built before handleFrame makes the frame visible.
	 */
	public Main(JFrame pframe) {
		init();
		// URLConnection sends this as the User-Agent of HTTP requests, so cam fetches identify the
		// program and its version.
		System.setProperty("http.agent", PRGNAME + " " + VERSION);
		System.setProperty("ftp.protocol.user", PRGNAME + VERSION);
		
		ImageLoader.init();
		
		LookAndFeelHandler plaf_handler = new LookAndFeelHandler(this);

		setLayout(new BorderLayout());
		splitter = new JSplitPane();

		splitter.setContinuousLayout(true);
		
		pic_panel = new PicturePanel();
		pic_panel.setMinimumSize(new Dimension(10, 10));
		splitter.setRightComponent(pic_panel);
		
		left_panel = new JPanel();
		left_panel.setLayout(new BorderLayout());
		
		cam_tree = new CamTree(pic_panel);
		JScrollPane tree_scroller = new JScrollPane(cam_tree);
		left_panel.add(tree_scroller, BorderLayout.CENTER);
		splitter.setLeftComponent(left_panel);
		
		JMenuBar menubar = new JMenuBar();
		JMenu file_menu = new JMenu(Res.getString("MENU_FILE"));
		menubar.add(file_menu);
		JMenu layout_menu = new JMenu(Res.getString("MENU_LAYOUT"));
		menubar.add(layout_menu);
		
		JMenuItem menuitem = new JMenuItem(Res.getString("MENU_IMPORTCAMS"));
		menuitem.setActionCommand(importCmd);
		menuitem.addActionListener(this);
		file_menu.add(menuitem);
		menuitem = new JMenuItem(Res.getString("MENU_SAVECAMS"));
		menuitem.setActionCommand(saveCamCmd);
		menuitem.addActionListener(this);
		file_menu.add(menuitem);
		
		JSeparator sep = new JSeparator();
		file_menu.add(sep);
		
		menuitem = new JMenuItem(Res.getString("MENU_PREFS"));
		menuitem.setActionCommand(prefsCmd);
		menuitem.addActionListener(this);
		file_menu.add(menuitem);
		file_menu.add(plaf_handler.makeMenu());
		
		sep = new JSeparator();
		file_menu.add(sep);
		
		menuitem = new JMenuItem(Res.getString("MENU_CHANGELOG"));
		menuitem.setActionCommand(changelogCmd);
		menuitem.addActionListener(this);
		file_menu.add(menuitem);
		menuitem = new JMenuItem(Res.getString("MENU_ABOUT"));
		menuitem.setActionCommand(aboutCmd);
		menuitem.addActionListener(this);
		file_menu.add(menuitem);
		
		sep = new JSeparator();
		file_menu.add(sep);
		
		menuitem = new JMenuItem(Res.getString("MENU_QUIT"));
		menuitem.setActionCommand(quitCmd);
		menuitem.addActionListener(this);
		file_menu.add(menuitem);
		
		menuitem = new JMenuItem(Res.getString("MENU_FULLSCREEN"));
		menuitem.setActionCommand(fullCmd);
		menuitem.addActionListener(this);
		layout_menu.add(menuitem);
		
		sep = new JSeparator();
		layout_menu.add(sep);
		
		// Each grid item's label is appended to layoutCmd, and actionPerformed parses it back out,
		// so label and command must stay in the RowsxCols form.
		menuitem = new JMenuItem("1x1");
		menuitem.setActionCommand(layoutCmd + "1x1");
		menuitem.addActionListener(this);
		layout_menu.add(menuitem);
		menuitem = new JMenuItem("2x1");
		menuitem.setActionCommand(layoutCmd + "2x1");
		menuitem.addActionListener(this);
		layout_menu.add(menuitem);
		menuitem = new JMenuItem("1x2");
		menuitem.setActionCommand(layoutCmd + "1x2");
		menuitem.addActionListener(this);
		layout_menu.add(menuitem);
		menuitem = new JMenuItem("2x2");
		menuitem.setActionCommand(layoutCmd + "2x2");
		menuitem.addActionListener(this);
		layout_menu.add(menuitem);
		menuitem = new JMenuItem("2x3");
		menuitem.setActionCommand(layoutCmd + "2x3");
		menuitem.addActionListener(this);
		layout_menu.add(menuitem);
		menuitem = new JMenuItem("3x2");
		menuitem.setActionCommand(layoutCmd + "3x2");
		menuitem.addActionListener(this);
		layout_menu.add(menuitem);
		menuitem = new JMenuItem("3x3");
		menuitem.setActionCommand(layoutCmd + "3x3");
		menuitem.addActionListener(this);
		layout_menu.add(menuitem);
		menuitem = new JMenuItem("4x3");
		menuitem.setActionCommand(layoutCmd + "4x3");
		menuitem.addActionListener(this);
		layout_menu.add(menuitem);
		menuitem = new JMenuItem("3x4");
		menuitem.setActionCommand(layoutCmd + "3x4");
		menuitem.addActionListener(this);
		layout_menu.add(menuitem);
		menuitem = new JMenuItem("4x4");
		menuitem.setActionCommand(layoutCmd + "4x4");
		menuitem.addActionListener(this);
		layout_menu.add(menuitem);
		
		add(splitter, BorderLayout.CENTER);
		add(menubar, BorderLayout.NORTH);
		
		// From here on, any URL connection that asks for credentials goes through
		// CamAuthenticator.
		Authenticator.setDefault(new CamAuthenticator(this));
		
		progress = new JProgressBar(0, 100);
		progress.setStringPainted(true);
		
		cam_tree.init();
		handleBytesTransferred();
		
		// A frame is built only when none was passed. DO_NOTHING_ON_CLOSE routes the close button
		// to windowClosing and quit, where the user can still cancel.
		if (pframe == null) {
			pframe = new JFrame();
			pframe.setTitle(PRGNAME);
			pframe.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			ResImageIcon icon = new ResImageIcon("icons/cam.gif", false);
			if (icon != null) {
				pframe.setIconImage(icon.getImage());
			}
		}
		
		frame = pframe;
		handleFrame();
		
		// Without a stored layout the cams are restored into the 1x1 grid; a malformed XCnt or YCnt
		// throws NumberFormatException, so no cams and no byte count are restored then.
		try {
			int xcnt = Integer.parseInt(PrefsEditor.getProperty(XCNT, "1"));
			int ycnt = Integer.parseInt(PrefsEditor.getProperty(YCNT, "1"));
			pic_panel.setCamCount(xcnt, ycnt);
			
			// One CamId key per cell; a 2x3 grid reads CamId0 through CamId5, and an empty id or
			// one the tree doesn't know leaves that cell empty.
			int n = xcnt * ycnt;
			for (int i = 0; i < n; ++i) {
				String id = PrefsEditor.getProperty(CAMID + i);
				if (id != null && id.length() > 0) {
					NodeBasic node = cam_tree.getNode(id);
					if (node != null) {
						pic_panel.loadCam(i, node);
					}
				}
			}
			
			String btrans = PrefsEditor.getProperty(TBYTE_COUNT);
			if (btrans != null)
				ImageLoader.setTransferredBytes(Long.parseLong(btrans));
		} catch (NumberFormatException ex) {
			
		}
		
		// Shows the restored count at once instead of waiting for the first timer tick; nothing is
		// shown while translabel is null.
		showBytesTransferred();
		String res = PrefsEditor.getProperty(TBYTE_RESET);
		// The last reset date goes into the tooltip only when the byte panel exists.
		if (res != null && btransp != null) {
			btransp.setToolTipText(Res.getString("LAST_RESET") + " " + res);
		}
	}
	
	/***********************************************************************************************
	 * Initializes some variables and fields using a properties file. 
	 */
	void init() {
		// Get a Class loader and hope to find our properties.
		ClassLoader cl = getClass().getClassLoader();
		InputStream propsStream = cl.getResourceAsStream("Jacamerops.properties");
		// If the properties resource is missing or unreadable, the process exits with status 1
		// before any UI is built.
		if (propsStream == null) {
			System.err.println("failed to find properties");
			System.exit(1);
		} else {
			try {
				Properties props = new Properties();
				props.load(propsStream);
				PRGNAME   = props.getProperty("PRGNAME");
				VERSION   = props.getProperty("VERSION");
				HOMEURL   = props.getProperty("HOMEURL");
				BUILDTIME = props.getProperty("BUILDTIME");
				clipbd = new Clipboard(PRGNAME);
			} catch (IOException ex) {
				System.err.println("failed to load properties: " + ex);
				System.exit(1);
			}
		}
	}
	
	/**
	 * Width and height fall back to 640x480 when they are absent or below 1. A position is applied
	 * only when both PosX and PosY are stored; otherwise the platform places the window.
	 */
	void handleFrame() {
		int x = 0, y = 0, w = 0, h = 0;
		boolean got_pos = false;
		
		String x_s = PrefsEditor.getProperty(POSX);
		String y_s = PrefsEditor.getProperty(POSY);
		String w_s = PrefsEditor.getProperty(WWIDTH);
		String h_s = PrefsEditor.getProperty(WHEIGHT);
		
		if (x_s != null)
			x = Integer.parseInt(x_s);
		if (y_s != null)
			y = Integer.parseInt(y_s);
		if (w_s != null)
			w = Integer.parseInt(w_s);
		if (h_s != null)
			h = Integer.parseInt(h_s);
		
		if (w < 1)
			w = 640;
		if (h < 1)
			h = 480;
		
		if (x_s != null && y_s != null)
			got_pos = true;
		
		// A proportional divider location depends on the split pane's real size, so moveSplitter
		// runs once the window has opened.
		frame.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent event) {
				moveSplitter();
			}
			
			public void windowClosing(WindowEvent event) {
				quit();
			}
			
			// While the window is minimized, reload permission is taken from the picture panel,
			// and restoring the window gives it back.
			public void windowIconified(WindowEvent e) {
				iconified();
			}
			
			public void windowDeiconified(WindowEvent e) {
				deiconified();
			}
		});
		
		frame.getContentPane().add(this);
		frame.setSize(w, h);
		if (got_pos)
			frame.setLocation(x, y);
		
		KeyboardFocusManager keymanager = KeyboardFocusManager
				.getCurrentKeyboardFocusManager();
		// The dispatcher sees every key event before components do, and it acts only on key
		// releases while the frame has focus. F11 and Escape are consumed by returning true; all
		// other keys pass on with false.
		keymanager.addKeyEventDispatcher(new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(KeyEvent e) {
				if (e.getID() == KeyEvent.KEY_RELEASED) {
					KeyboardFocusManager keymanager = KeyboardFocusManager
							.getCurrentKeyboardFocusManager();
					Window w = keymanager.getFocusedWindow();
					if (w == frame) {
						if (e.getKeyCode() == KeyEvent.VK_F11) {
							pic_panel.setFullScreen(true);
							return true;
						} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
							pic_panel.setFullScreen(false);
							return true;
						} else if ((EASTEREGG.length() > easteregg)
								&& (e.getKeyChar() == EASTEREGG
										.charAt(easteregg))) {
							++easteregg;
							if (easteregg == EASTEREGG.length()) {
								easteregg = 0;
								handleEasteregg();
							}
						} else {
							easteregg = 0;
						}
					}
				}
				return false;
			}
		});
		
		frame.setVisible(true);
	}
	
	/**
	 * Reads the whole text at EASTERURL, joining lines without separators. It opens a Scroller
	 * only when something was read; network errors are printed and nothing is shown.
	 */
	void handleEasteregg() {
		try {
			URL url = new URL(EASTERURL);
			URLConnection urlcon = url.openConnection();
			BufferedReader bread = new BufferedReader(new InputStreamReader(
					urlcon.getInputStream()));
			StringBuffer sbuf = new StringBuffer();
			String s;
			while ((s = bread.readLine()) != null) {
				sbuf.append(s);
			}
			bread.close();
			s = sbuf.toString();
			if (s != null && s.length() > 0) {
				new Scroller(frame, s, true);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/***********************************************************************************************
	 *	Shows or hides the panel with the amount of transferred bytes, depending on the preferences.
	 */
	void handleBytesTransferred() {
		String s;
		s = PrefsEditor.getProperty(PrefsEditor.SHOW_TBYTES);
		if (s == null)
			return;
		if (s.equals("true")) {
			if (btransp == null) {
				btransp = new JPanel();
				btransp.setLayout(new BorderLayout());
				translabel = new JLabel("");
				JButton rb = new JButton(Res.getString("MENU_RESETTRANS"));
				rb.setMargin(new Insets(1, 1, 1, 1));
				rb.setActionCommand(resetTrans);
				rb.addActionListener(this);
				// The first time there is no stored reset date, a programmatic click runs the
				// resetTrans branch: it zeroes the counter and records the date. This works only
				// because btransp and translabel are already assigned above, since that branch
				// sets the label and tooltip.
				if (PrefsEditor.getProperty(TBYTE_RESET) == null) {
					rb.doClick();
				}
				btransp.add(new JLabel("T: "), BorderLayout.WEST);
				btransp.add(translabel, BorderLayout.CENTER);
				btransp.add(rb, BorderLayout.EAST);
			}
			left_panel.add(btransp, BorderLayout.SOUTH);
			if (timer == null)
				timer = new Timer(5000, this);
			timer.start();
		} else {
			if (timer != null && timer.isRunning())
				timer.stop();
			if (btransp != null)
				left_panel.remove(btransp);
		}
		// Needed because the panel may be added or removed after the frame is already visible.
		left_panel.revalidate(); // shows the change while the window is visible
		left_panel.repaint();
	}
	
	/**
	 * Divides by the largest binary unit that the count strictly exceeds and formats the result
	 * with exactly two decimals in the default locale. For example, 1536 bytes gives 1.50 KiB,
	 * while exactly 1048576 bytes exceeds only 1024 and shows as 1,024.00 KiB.
	 */
	void showBytesTransferred() {
		long t = ImageLoader.getTransferredBytes();
		String s = "";
		double dv = t;
		if (t > 1152921504606846976L) /* 1 EiB */
		{
			dv /= 1.152921504606847E18;
			s = " EiB";
		} else if (t > 1125899906842624L) /* 1 PiB */
		{
			dv /= 1.125899906842624E15;
			s = " PiB";
		} else if (t > 1099511627776L) /* 1 TiB */
		{
			dv /= 1.099511627776E12;
			s = " TiB";
		} else if (t > 1073741824) /* 1 GiB */
		{
			dv /= 1.073741824E9;
			s = " GiB";
		} else if (t > 1048576) /* 1 MiB */
		{
			dv /= 1048576.0;
			s = " MiB";
		} else if (t > 1024) /* 1 KiB */
		{
			dv /= 1024.0;
			s = " KiB";
		} else
			s = " B";
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		s = format.format(dv) + s;
		if (translabel != null)
			translabel.setText(s);
	}
	
	public void iconified() {
		pic_panel.setReloadPermission(false);
	}
	
	public void deiconified() {
		pic_panel.setReloadPermission(true);
	}
	
	/**
	 * Window geometry, the byte count and the cell cam ids are written first and handed to
	 * PrefsEditor.shutdown. Only then is the user asked about unsaved cam data, and Cancel returns
	 * with the program still running.
	 */
	public void quit() {
		Point p = frame.getLocationOnScreen();
		int x = p.x;
		int y = p.y;
		int w = frame.getWidth();
		int h = frame.getHeight();
		PrefsEditor.setProperty(POSX, new Integer(x).toString());
		PrefsEditor.setProperty(POSY, new Integer(y).toString());
		PrefsEditor.setProperty(WWIDTH, new Integer(w).toString());
		PrefsEditor.setProperty(WHEIGHT, new Integer(h).toString());
		PrefsEditor.setProperty(TBYTE_COUNT, new Long(ImageLoader
				.getTransferredBytes()).toString());
		
		// Save cams
		Vector v = pic_panel.getCurrentCams();
		// n advances for every slot, null or not, so each CamId key matches its grid cell index. A
		// null id is stored as an empty string, which the constructor skips.
		int n = 0;
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			WebCamPanel wpan = (WebCamPanel) e.nextElement();
			if (wpan != null) {
				String id = wpan.getId();
				if (id == null)
					id = "";
				PrefsEditor.setProperty(CAMID + n, id);
			}
			++n;
		}
		
		PrefsEditor.shutdown();
		
		if (cam_tree.isDataModified()) {
			int answer = JOptionPane.showConfirmDialog(Util.getFrame(this),
					Res.getString("CAM_SAVE"), Res.getString("CONFIRM"),
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (answer == JOptionPane.CANCEL_OPTION)
				return;
			if (answer == JOptionPane.YES_OPTION) {
				cam_tree.saveCams();
			}
		}
		
		// Hides the window, lets ImageLoader clean up, then ends the process with status 0.
		frame.setVisible(false);
		ImageLoader.cleanup();
		System.exit(0);
	}
	
	/***********************************************************************************************
	 * Returns the program's own clipboard.
	 */
	public static Clipboard getClipboard() {
		return clipbd;
	}

	public void actionPerformed(ActionEvent event) {
		// The timer is checked by source before anything else because its action command is null
		// by default, and the string comparisons below would then fail.
		if (event.getSource() == timer) {
			showBytesTransferred();
			return;
		}
		String cmd = event.getActionCommand();
		
		if (cmd.equals(quitCmd))
			quit();
		
		if (cmd.equals(changelogCmd))
			changelog();
		
		if (cmd.equals(aboutCmd))
			about();
		
		if (cmd.equals(importCmd))
			cam_tree.importCams();
		
		if (cmd.equals(saveCamCmd))
			cam_tree.saveCams();
		
		if (cmd.equals(prefsCmd)) {
			PrefsEditor.doPrefsDialog(frame);
			// Re-applies the show-bytes preference, since the dialog may have changed it.
			handleBytesTransferred();
		}
		
		if (cmd.startsWith(fullCmd)) {
			pic_panel.setFullScreen(true);
		}
		
		if (cmd.startsWith(layoutCmd)) {
			int x = 1;
			int y = 1;
			try {
				// The number before 'x' becomes y and the one after becomes x. For example,
				// layoutCmd3x4 yields y=3 and x=4, stored as YCnt=3 and XCnt=4, which the
				// constructor passes back as setCamCount(4, 3). A part that fails to parse stays
				// 1.
				String fmt = cmd.substring(layoutCmd.length());
				int index = fmt.indexOf('x');
				y = Integer.parseInt(fmt.substring(0, index));
				x = Integer.parseInt(fmt.substring(index + 1));
			} catch (NumberFormatException ex) {
				
			}
			PrefsEditor.setProperty(XCNT, new Integer(x).toString());
			PrefsEditor.setProperty(YCNT, new Integer(y).toString());
			pic_panel.setCamCount(x, y);
		}
		
		if (cmd.equals(resetTrans)) {
			ImageLoader.setTransferredBytes(0L);
			showBytesTransferred();
			PrefsEditor.setProperty(TBYTE_RESET, DateFormat
					.getDateTimeInstance().format(new Date()));
			// The tooltip reads the date back from the preference that was just written, so it
			// shows exactly what was stored.
			btransp.setToolTipText(Res.getString("LAST_RESET")
					+ " "
					+ PrefsEditor.getProperty(TBYTE_RESET));
		}
	}
	
	public void moveSplitter() {
		// Gives the cam tree 30 percent of the split pane's width.
		splitter.setDividerLocation(.30);
	}
	
	/**
	 * Reads the ChangeLog resource line by line, rejoins the lines with newlines and shows them
	 * read-only and word-wrapped in a 400x300 dialog. An IOException shows no dialog.
	 */
	public void changelog() {
		try {
			ClassLoader cl = getClass().getClassLoader();
			InputStream istr = cl.getResourceAsStream(CHANGELOG);
			BufferedReader in = new BufferedReader(new InputStreamReader(istr));
			StringBuffer buf = new StringBuffer();
			String s = null;
			while ((s = in.readLine()) != null) {
				buf.append(s);
				buf.append("\n");
			}
			istr.close();
			
			JTextArea text = new JTextArea(buf.toString());
			text.setEditable(false);
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			JScrollPane scroller = new JScrollPane(text);
			
			JOptionPane pane = new JOptionPane(scroller, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION);
			JDialog dialog = pane.createDialog(this, Res.getString("CHANGELOG"));
			dialog.setSize(400, 300);
			dialog.setVisible(true);
		} catch (IOException ex) {
			
		}
	}
	
	public void about() {
		// Combines the properties from init with localized build and credit texts into one message
		// dialog.
		JOptionPane.showMessageDialog(this, PRGNAME + " " + VERSION + "\n"
				+ HOMEURL + "\n" + "(c) Alex Sample (author@mail.example) 2001-2005"
				+ "\n " + Res.getString("ABOUT_BUILT") + " " + BUILDTIME
				+ Res.getString("ABOUT_THANKS") + Res.getString("ABOUT_GUYS"));
	}
	
	/************************************************************************************************
	* Returns the version of the Java environment.
	*/
	public static double getJavaVersion() {
		// A value such as 1.4 parses to 1.4 and 17 to 17.0, but a dotted value such as 1.4.2 is
		// not a valid double and returns 0.0.
		try {
			return Double.parseDouble(System
					.getProperty("java.specification.version"));
		} catch (NumberFormatException ex) {
			return 0.0;
		}
	}
	
	public static void main(String args[]) {
		// Constructing Main creates and shows its own frame; after main returns, Swing's event
		// thread keeps the program running until quit exits.
		new Main();
	}
}
