/*
 * Loads the user's preferences from a properties file in the home directory, applies the proxy
 * settings from it to the JVM system properties, and offers a modal dialog to edit those settings
 * and three display flags. One instance is created when the class is initialised, and every static
 * method works on it. Its fields hold the current values. setProxy copies them both into the
 * system properties and into the in-memory Properties. The file is only written again when
 * shutdown is called, so edits made through the dialog or setProperty are lost without that call.
 */
package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/** a class to load, store and edit the preferences file */
public class PrefsEditor {
    /**
     * Keys under which the proxy and display settings are stored in the preferences file; setProxy
     * writes all twelve back every time it runs.
     */
    final static String
        PROXYISON="ProxyIsOn",
        PROXYHOST_HTTP="ProxyHostHTTP",
        PROXYPORT_HTTP="ProxyPortHTTP",
        PROXYHOST_HTTPS="ProxyHostHTTPS",
        PROXYPORT_HTTPS="ProxyPortHTTPS",
        PROXYHOST_FTP="ProxyHostFTP",
        PROXYPORT_FTP="ProxyPortFTP",
        PROXYHOST_SOCKS="ProxyHostSOCKS",
        PROXYPORT_SOCKS="ProxyPortSOCKS",
        SHOW_HTTP_TIME="ShowHttpTime",
        SHOW_TBYTES="ShowTransferredBytes",
        STOPONMIN="StopOnMinizedWindow";

    final static String DEFCAMLOADER="DefaultCamLoader";

    /** the filename of the preference file */
    String prefs_filename;

    /**
     * Column widths used by makeProxyRow: 20 for a host field in the first slot, 5 for a port
     * field in the second.
     */
    final static int HCOLS=20,PCOLS=5;

    /**
     * Stays null until the first dialog is shown; doUI builds the panel and its fields once and
     * reuses them on later calls.
     */
    private JPanel dpanel=null;
    private JCheckBox use_proxy_cb;
    private JTextField http_host_tf,http_port_tf,
        https_host_tf,https_port_tf,
        ftp_host_tf,ftp_port_tf,
        socks_host_tf,socks_port_tf;
    private JCheckBox show_httptime,show_btrans,show_stop;
    /**
     * Current values of the display flags; the constructor reads them from the file, doUI changes
     * them, and setProxy stores them back.
     */
    private boolean is_show_httptime,is_show_tbytes,is_stopmin;

    /**
     * Created during class initialisation, so the file is read on the first call to any static
     * method of this class.
     */
    private static PrefsEditor ed=new PrefsEditor();

    private Properties prefs;
    /**
     * Current proxy settings; the host and port strings are never null, which System.setProperty
     * and Properties.setProperty both require.
     */
    private boolean use_proxy;
    private String http_host,http_port,
        https_host,https_port,
        ftp_host,ftp_port,
        socks_host,socks_port;

    /**
     * Reads the file and fills every field from it, falling back to the JVM's own proxy properties
     * and then to defaults, before applying the result through setProxy.
     */
    private PrefsEditor(){
        if (prefs_filename==null)
            prefs_filename=System.getProperty("user.home")+File.separator+
                "."+Main.PRGNAME+".prefs";
        prefs=new Properties();
        try {
            // A missing file is silently ignored and leaves prefs empty, so a first start runs
            // entirely on defaults; other read errors are only printed.
            InputStream istream=new FileInputStream(prefs_filename);
            prefs.load(istream);
            istream.close();
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
            System.err.println("IO Exception: "+ex);
        }

        // Defaults used when a key is absent: proxy off, the HTTP time and byte display off, and
        // stopping on a minimised window on.
        use_proxy=false;
        is_show_httptime=false;
        is_show_tbytes=false;
        is_stopmin=true;
        // Each host and port takes the stored value first, then the matching JVM system property,
        // then "". Example: with no stored ProxyHostHTTP and http.proxyHost set to proxy.local,
        // the field becomes proxy.local.
        http_host=prefs.getProperty(
                PROXYHOST_HTTP,System.getProperty("http.proxyHost"));
        // Null must become "" because setProxy hands these strings to System.setProperty and
        // Properties.setProperty, which both reject null.
        if (http_host==null) http_host="";
        http_port=prefs.getProperty(
                PROXYPORT_HTTP,System.getProperty("http.proxyPort"));
        if (http_port==null) http_port="";
        https_host=prefs.getProperty(
                PROXYHOST_HTTPS,System.getProperty("https.proxyHost"));
        if (https_host==null) https_host="";
        https_port=prefs.getProperty(
                PROXYPORT_HTTPS,System.getProperty("https.proxyPort"));
        if (https_port==null) https_port="";
        ftp_host=prefs.getProperty(
                PROXYHOST_FTP,System.getProperty("ftp.proxyHost"));
        if (ftp_host==null) ftp_host="";
        ftp_port=prefs.getProperty(
                PROXYPORT_FTP,System.getProperty("ftp.proxyPort"));
        if (ftp_port==null) ftp_port="";
        socks_host=prefs.getProperty(
                PROXYHOST_SOCKS,System.getProperty("socksProxyHost"));
        if (socks_host==null) socks_host="";
        socks_port=prefs.getProperty(
                PROXYPORT_SOCKS,System.getProperty("socksProxyPort"));
        if (socks_port==null) socks_port="";
        // A flag is turned on only by a stored value equal to "true" in any letter case; anything
        // else, or an absent key, keeps the default false.
        String use_proxy_s=prefs.getProperty(PROXYISON);
        if (use_proxy_s!=null && use_proxy_s.equalsIgnoreCase("true"))
            use_proxy=true;
        String is_show_httptime_s=prefs.getProperty(SHOW_HTTP_TIME);
        if (is_show_httptime_s!=null && is_show_httptime_s.equalsIgnoreCase("true"))
            is_show_httptime=true;
        String is_show_tbytes_s=prefs.getProperty(SHOW_TBYTES);
        if (is_show_tbytes_s!=null && is_show_tbytes_s.equalsIgnoreCase("true"))
            is_show_tbytes=true;
        // This flag works the other way round: only a stored "false", in any case, turns it off,
        // so unknown values keep it on.
        String is_stopmin_s=prefs.getProperty(STOPONMIN);
        if (is_stopmin_s!=null && is_stopmin_s.equalsIgnoreCase("false"))
            is_stopmin=false;
        // Applies the loaded proxy values to the JVM and writes every key back, so after
        // construction prefs holds all twelve keys with the flags as "true" or "false".
        setProxy();
    }

    /** a method to save the preferences before exit */
    static void shutdown(){
        // Overwrites the whole file with the current in-memory properties, including keys set by
        // other classes through setProperty. A failure is only printed.
        try {
            FileOutputStream ostream=new FileOutputStream(
                    ed.prefs_filename);
            // Properties.store writes the localised text as a comment header above the entries.
            ed.prefs.store(ostream,Res.getString("DONTEDIT"));
            ostream.close();
        } catch (IOException ex) {
            System.err.println("IO Exception: "+ex);
        }
    }

    public static String getProperty(String key){
        return ed.prefs.getProperty(key);
    }

    /**
     * Returns defaultValue only when the key is absent; a stored empty string is returned as it
     * is.
     */
    public static String getProperty(String key,String defaultValue){
        String val=getProperty(key);
        if (val!=null) return val;
        return defaultValue;
    }

    public static void setProperty(String key,String value){
        // Changes memory only; the value reaches the file on the next shutdown call.
        ed.prefs.setProperty(key,value);
    }

    public static void doPrefsDialog(Component parent){
        ed.doUI(parent);
    }

    private void doUI(Component parent){
        // The components are built on the first call only; later calls reuse the same text fields
        // and check boxes.
        if (dpanel==null){
            dpanel=new JPanel();
            dpanel.setLayout(new BoxLayout(dpanel,BoxLayout.Y_AXIS));
            JPanel proxypanel=new JPanel();
            proxypanel.setBorder(new TitledBorder(
                    BorderFactory.createEtchedBorder(),Res.getString("PREF_PROXY")));
            proxypanel.setLayout(new BoxLayout(proxypanel,BoxLayout.Y_AXIS));
            use_proxy_cb=new JCheckBox(Res.getString("PREF_USEPROXY"));
            http_host_tf=new JTextField();
            http_port_tf=new JTextField();
            https_host_tf=new JTextField();
            https_port_tf=new JTextField();
            ftp_host_tf=new JTextField();
            ftp_port_tf=new JTextField();
            socks_host_tf=new JTextField();
            socks_port_tf=new JTextField();
            String
                pref_proxy=Res.getString("PREF_PROXY")+": ",
                pref_port=Res.getString("PREF_PORT")+": ";
            // A row with only the check box in its second slot; makeProxyRow fills the missing
            // labels with empty ones.
            proxypanel.add(makeProxyRow(null,null,use_proxy_cb,null));
            proxypanel.add(makeProxyRow(
                    http_host_tf,"HTTP "+pref_proxy,
                    http_port_tf,pref_port));
            proxypanel.add(makeProxyRow(
                    https_host_tf,"HTTPS "+pref_proxy,
                    https_port_tf,pref_port));
            proxypanel.add(makeProxyRow(
                    ftp_host_tf,"FTP "+pref_proxy,
                    ftp_port_tf,pref_port));
            proxypanel.add(makeProxyRow(
                    socks_host_tf,"SOCKS "+pref_proxy,
                    socks_port_tf,pref_port));

            JPanel miscpanel=new JPanel();
            miscpanel.setBorder(new TitledBorder(
                    BorderFactory.createEtchedBorder(),Res.getString("PREF_DISP")));
            miscpanel.setLayout(new BoxLayout(miscpanel,BoxLayout.Y_AXIS));
            show_httptime=new JCheckBox(Res.getString("PREF_CREATIME"));
            miscpanel.add(makeProxyRow(null,null,show_httptime,null));
            show_btrans=new JCheckBox(Res.getString("PREF_BTRANS"));
            miscpanel.add(makeProxyRow(null,null,show_btrans,null));
            show_stop=new JCheckBox(Res.getString("PREF_STOPMIN"));
            miscpanel.add(makeProxyRow(null,null,show_stop,null));

            dpanel.add(proxypanel);
            dpanel.add(miscpanel);
        }
        // The fields are refilled from the stored values on every call, so input from a cancelled
        // earlier dialog is not shown again.
        http_host_tf.setText(http_host);
        http_port_tf.setText(http_port);
        https_host_tf.setText(https_host);
        https_port_tf.setText(https_port);
        ftp_host_tf.setText(ftp_host);
        ftp_port_tf.setText(ftp_port);
        socks_host_tf.setText(socks_host);
        socks_port_tf.setText(socks_port);
        use_proxy_cb.setSelected(use_proxy);
        show_httptime.setSelected(is_show_httptime);
        show_btrans.setSelected(is_show_tbytes);
        show_stop.setSelected(is_stopmin);
        JOptionPane pane=new JOptionPane(dpanel,JOptionPane.PLAIN_MESSAGE,JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog=pane.createDialog(parent,Res.getString("PREF_PREFS"));
        // The dialog created by JOptionPane.createDialog is modal, so this call blocks until the
        // user closes it and the chosen button can be read.
        dialog.setVisible(true);
        Object obj=pane.getValue();
        // Only OK copies the fields back; Cancel, or a null value from closing the window, leaves
        // all stored settings unchanged.
        if (obj!=null && Integer.parseInt(obj.toString())==JOptionPane.OK_OPTION){
            http_host=http_host_tf.getText();
            http_port=http_port_tf.getText();
            https_host=https_host_tf.getText();
            https_port=https_port_tf.getText();
            ftp_host=ftp_host_tf.getText();
            ftp_port=ftp_port_tf.getText();
            socks_host=socks_host_tf.getText();
            socks_port=socks_port_tf.getText();
            use_proxy=use_proxy_cb.isSelected();
            is_show_httptime=show_httptime.isSelected();
            is_show_tbytes=show_btrans.isSelected();
            is_stopmin=show_stop.isSelected();
            // Applies the new proxy values to the JVM and records every setting in prefs; the file
            // itself is written later by shutdown.
            setProxy();
        }
    }

    private void setProxy(){
        // With the proxy off, the host and port system properties are blanked rather than removed,
        // and the stored host and port values stay in prefs for the next time.
        if (!use_proxy){
            System.setProperty("http.proxyHost","");
            System.setProperty("http.proxyPort","");
            System.setProperty("https.proxyHost","");
            System.setProperty("https.proxyPort","");
            System.setProperty("http.useProxy","false");
            System.setProperty("ftp.proxyHost","");
            System.setProperty("ftp.proxyPort","");
            System.setProperty("ftp.useProxy","false");
            System.setProperty("socksProxyHost","");
            System.setProperty("socksProxyPort","");
            System.setProperty("socks.useProxy","false");
        } else {
            System.setProperty("http.proxyHost",http_host);
            System.setProperty("http.proxyPort",http_port);
            System.setProperty("http.useProxy","true");
            System.setProperty("https.proxyHost",https_host);
            System.setProperty("https.proxyPort",https_port);
            System.setProperty("https.useProxy","true");
            System.setProperty("ftp.proxyHost",ftp_host);
            System.setProperty("ftp.proxyPort",ftp_port);
            System.setProperty("ftp.useProxy","true");
            System.setProperty("socksProxyHost",socks_host);
            System.setProperty("socksProxyPort",socks_port);
            System.setProperty("socks.useProxy","false");
        }
        // Runs in both branches, so the host and port values are remembered even when the proxy is
        // switched off.
        prefs.setProperty(PROXYHOST_HTTP,http_host);
        prefs.setProperty(PROXYPORT_HTTP,http_port);
        prefs.setProperty(PROXYHOST_HTTPS,https_host);
        prefs.setProperty(PROXYPORT_HTTPS,https_port);
        prefs.setProperty(PROXYHOST_FTP,ftp_host);
        prefs.setProperty(PROXYPORT_FTP,ftp_port);
        prefs.setProperty(PROXYHOST_SOCKS,socks_host);
        prefs.setProperty(PROXYPORT_SOCKS,socks_port);
        prefs.setProperty(PROXYISON,use_proxy?"true":"false");
        prefs.setProperty(SHOW_HTTP_TIME,is_show_httptime?"true":"false");
        prefs.setProperty(SHOW_TBYTES,is_show_tbytes?"true":"false");
        prefs.setProperty(STOPONMIN,is_stopmin?"true":"false");
    }


    /**
     * Builds one right-aligned row: label1, comp1, label2, comp2. The labels must be Strings and
     * the components JComponents, or the casts throw ClassCastException.
     */
    private static JPanel makeProxyRow(Object comp1,Object label1,
            Object comp2,Object label2){
        JPanel panel=new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        String s1,s2;
        // A null label still adds an empty JLabel, so every row holds the same four slots.
        if (label1==null)
            s1="";
        else
            s1=(String)label1;
        if (label2==null)
            s2="";
        else
            s2=(String)label2;
        JLabel l1=new JLabel(s1),l2=new JLabel(s2);
        panel.add(l1);
        if (comp1!=null){
            panel.add((JComponent)comp1);
            // The first text field is sized as a host field and the second as a port field, which
            // matches the order used for every proxy row.
            if (comp1 instanceof JTextField)
                ((JTextField)comp1).setColumns(HCOLS);
        }
        panel.add(l2);
        if (comp2!=null){
            panel.add((JComponent)comp2);
            if (comp2 instanceof JTextField)
                ((JTextField)comp2).setColumns(PCOLS);
        }
        return panel;
    }
}
