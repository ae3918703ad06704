package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * CamAuthenticator (institialisiert) und öffnet ein Dialog um Benutzer & Passwort
 * für die Anmeldung an einem Webserver.
 */
public class CamAuthenticator extends Authenticator {

	/**
	 * Parent für den Dialog. Kann null sein.
	 */
	Component parent;

	/**
	 * GUI mit den Texteingabefeldern für Benutzer und
	 * Passwort.
	 */
	LoginPanel login_panel;

	public CamAuthenticator( Component parent)
	{
		this.parent = parent;
		login_panel = null;
	}
	/**
	 * Dialog um den Benutzernamen und das Passwort für die
	 * einzelnen (Web-)Server zu setzen...
	 */
	protected PasswordAuthentication getPasswordAuthentication()
	{
		// One LoginPanel is created on first use and reused for every later prompt.
		if( login_panel == null)
		{
			login_panel = new LoginPanel();
		}
		// Shows the server's prompt, host and port, so the user knows which server is asking.
		login_panel.setAuth( getRequestingPrompt(), getRequestingHost(), 
				getRequestingPort());
		
		JOptionPane pane = new JOptionPane( login_panel, JOptionPane.PLAIN_MESSAGE, 
				JOptionPane.OK_CANCEL_OPTION);
				
		JDialog dialog = pane.createDialog( parent, Res.getString( "AUTH_LOGIN"));
		// The dialog is modal, so getValue is read only after the user has closed it.
		dialog.setVisible( true);
		
		String username = "";
		String password = "";
		// Beim Schliessen des Fensters ist der Wert null
		if( pane.getValue() != null && Integer.parseInt( pane.getValue().toString()) == 0)
		{
			username = login_panel.getUsername();
			password = login_panel.getPassword();
			return new PasswordAuthentication( username, password.toCharArray());
	  }
		else
		{
			return null;
		}
	}
}
