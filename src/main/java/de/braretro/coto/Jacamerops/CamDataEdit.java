package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Als GUI-Baustein gibt es eine Darstellung von dafür vorbereiteten Eingabefeldern.
 * Mit static edit kann man einen Dialog erhalten.
 */
public class CamDataEdit extends JPanel implements FocusListener {

	/**
	 * Gemeinsam genutzter Daten-Editor für den Dialog.
	 */
	private static CamDataEdit editor = null;

    /**
     * GUI Elemente um die Daten ein und auszugeben.
     */
    JTextField url_tf,desc_tf,reload_tf;

    /**
     * Konstruktor
     */
    public CamDataEdit()
    {
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS));
        setBorder( BorderFactory.createEtchedBorder());

        desc_tf = new JTextField();
        desc_tf.addFocusListener( this);
        url_tf = new JTextField();
        url_tf.addFocusListener( this);
        reload_tf = new JTextField();
        // Every field registers this panel as focus listener; focusGained relies on the source
        // always being a text component.
        reload_tf.addFocusListener( this);

        add( makeRow( Res.getString("DESC")+":", desc_tf));
        add( makeRow( Res.getString("URL")+":", url_tf));
        add( makeRow( Res.getString("RELOAD")+":", reload_tf));
    }

    /**
     * Erzeuge ein Panel mit Label und Edierbarem Textfeld.
     */
    JPanel makeRow( String s_label, JTextField tf)
    {
        JPanel panel = new JPanel();
        panel.setLayout( new FlowLayout( FlowLayout.TRAILING));

        JLabel label = new JLabel( s_label);
        panel.add( label);

        if( tf != null)
        {
            // 40 columns gives the text fields one common width, and the trailing FlowLayout lines
            // them up on the right.
            tf.setColumns( 40);
            panel.add( tf);
        }
        return panel;
    }

    /**
     * Setze die Daten um alle Felder zu aktualisieren
     */
    public void setCamData( CamData cam)
    {
        if( cam != null)
        {
            url_tf.setText( cam.getURL());
            desc_tf.setText( cam.getDescription());
            reload_tf.setText( "" + cam.getReload());
        }
        else
        {
            url_tf.setText( "http://");
            desc_tf.setText( "");
            reload_tf.setText( "60");
        }
    }

    /**
     * Get the data
     */
    public String getURL()
    {
        return url_tf.getText();
    }

    /**
     * Get the data
     */
    public String getDescription()
    {
        return desc_tf.getText();
    }

    /**
     * Get the data
     */
    public String getReload()
    {
        return reload_tf.getText();
    }


  /**
   * Ändert den GUI um die übergebenen Common-Daten.
   * Es wird ein Dialog erzeugt, nach diesem Dialog sind die Daten im
   * gegebenen Objekt aktualisiert.
   * <p>Ist das gegebene Objekt null, so wird ein neues erzeugt.
   * Wenn OK gedrückt wurde wird das gegebene cam zurückgegeben (modifiziert!),
   * wurde <em>abgebrochen</em> oder fehlt die URL, so wird <b>null</b> zurückgegeben.</p>
   */
  public static CamData edit( Component parent, CamData cam)
  {
    CamData cam_neu = null;
    // The editor is created lazily on the first call and then reused.
    if(editor == null)
    {
        editor = new CamDataEdit();
    }
    editor.setCamData( cam);

    JOptionPane pane = new JOptionPane( editor,
        JOptionPane.PLAIN_MESSAGE,
        JOptionPane.OK_CANCEL_OPTION);

    JDialog dialog = pane.createDialog( parent, Res.getString( "EDITCAM"));
    dialog.setVisible( true);
    // Beim Schliessen des Fensters ist der Wert null
    if( pane.getValue() instanceof Integer && ( (Integer )pane.getValue()).intValue() == 0)
    {
        String url = editor.getURL();
        String desc = editor.getDescription();
        String reload = editor.getReload();
        // With an empty URL an error is shown and null is returned; a given cam is left unchanged.
        if( url == null || url.length() == 0)
        {
            JOptionPane.showMessageDialog( parent, Res.getString( "URLREQ"),
                Res.getString( "ERROR"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        int n_reload = 0;
        try
        {
            // A reload text that is not a number, such as "abc" or an empty field, is stored as 0.
            n_reload = Integer.parseInt( reload);
        }
        catch( NumberFormatException ex)
        {
            n_reload = 0;
        }
        // A new CamData is created only when none was passed in; otherwise the caller's object is
        // changed in place and returned.
        if( cam == null)
        {
            cam_neu = new CamData( url, desc, n_reload);
        }
        else
        {
            cam.setURL( url);
            cam.setDescription( desc);
            cam.setReload( n_reload);
            cam_neu = cam;
        }
    }
    return cam_neu;
  }

    public void focusLost( FocusEvent e)
    {
    }

    public void focusGained( FocusEvent e)
    {
        // Selects the whole content on focus, so typing replaces the old value.
        JTextComponent tc = (JTextComponent)e.getSource();
        tc.selectAll();
    }
}
