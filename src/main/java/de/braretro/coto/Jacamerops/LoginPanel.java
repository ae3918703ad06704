/*
 * Builds a bordered login form of three rows stacked vertically and aligned to the trailing edge:
 * a prompt label, a name field and a password field, with texts from Res. setAuth fills the prompt
 * with the realm, host and port. getUsername and getPassword then read back the user's input.
 */
package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * LoginPanel
 *
 * Panel asking for user name and password.
 */
public class LoginPanel extends JPanel
{
  JTextField name_tf;
  JPasswordField passwd_tf;
  JLabel label;

  public LoginPanel()
  {
    int columns=20;
    setBorder(BorderFactory.createEtchedBorder());
    setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
    
    name_tf=new JTextField();
    name_tf.setColumns(columns);
    passwd_tf=new JPasswordField();
    passwd_tf.setColumns(columns);

    label=new JLabel();

    add(makeRow(label,null));
    add(makeRow(new JLabel(Res.getString("AUTH_NAME")+":"),name_tf));
    add(makeRow(new JLabel(Res.getString("AUTH_PW")+":"),passwd_tf));
  }

  /**
   * A null component is skipped, which lets the first row hold only the prompt label.
   */
  JPanel makeRow(Component comp1,Component comp2)
  {
    JPanel panel=new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.TRAILING));

    if(comp1!=null)
      panel.add(comp1);
    if(comp2!=null)
      panel.add(comp2);

    return panel;
  }

  public void setAuth(String prompt,String hostname,int port)
  {
    // A port of -1 is shown as 80, so setAuth("x","h",-1) displays "h:80".
    if(port==-1)
      port=80;
    label.setText(Res.getString("AUTH_TXT")+" "+prompt+" @ "+hostname+":"+port);
  }

  public String getUsername()
  {
    return name_tf.getText();
  }

  public String getPassword()
  {
    // getPassword returns a char array, which is converted to a String here.
    return new String(passwd_tf.getPassword());
  }

}
