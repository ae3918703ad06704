package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * LookAndFeelHandler
 *
 * This class handles the change of the <i>plaf</i> (pluggable look and feel).<p>
 * It has 3 functionalities:
 * <ol>
 *   <li>It creates a Menu where you have all known plafs listed with their names.</li>
 *   <li>It sets the plaf which belongs to the <tt>ActionEvent</tt>, it listens to.</li>
 *   <li>At Construction Time a <tt>Component</tt> is handed in which is to be looped
 *     through and repainted.</li>
 * </ol>
 *
 */
public class LookAndFeelHandler implements ActionListener
{
  static final String PLAF="LookAndFeel";

  UIManager.LookAndFeelInfo[] lfinfo;
  Component update;
  
  public LookAndFeelHandler(Component update)
  {
    this.update=update;
    // Only tries to create the optional class; if it is absent, nothing happens.
    checkKunststoff();
    lfinfo=UIManager.getInstalledLookAndFeels();
    String plaf=PrefsEditor.getProperty(PLAF);
    // Reapplies the saved look and feel at start; installPlaf stores it again.
    if(plaf!=null) installPlaf(plaf);
  }

  public JMenu makeMenu()
  {
    return makeMenu(Res.getString("MENU_PLAF"));
  }

  public JMenu makeMenu(String name)
  {
    JMenu menu=new JMenu(name);
    for(int i=0;i<lfinfo.length;i++)
    {
      JMenuItem item=new JMenuItem(lfinfo[i].getName());
      item.addActionListener(this);
      // actionPerformed installs the class name carried as the action command.
      item.setActionCommand(lfinfo[i].getClassName());
      menu.add(item);
    }
    return menu;
  }

  public void actionPerformed(ActionEvent event)
  {
    String laf=event.getActionCommand();
    installPlaf(laf);
  }

  public void installPlaf(String classname)
  {
    try
    {
      UIManager.setLookAndFeel(classname);
      // update should be the top component so the whole tree picks up the new UI.
      SwingUtilities.updateComponentTreeUI(update);
      // Saved only after setting and updating succeeded; any failure is just printed.
      PrefsEditor.setProperty(PLAF,classname);
    } catch(Exception ex)
      {
        System.err.println("error setting specified look&feel: "+ex);
      }
  }

  // kunststoff stuff
  void checkKunststoff()
  {
    try
    {
      Class clazz=Class.forName("com.incors.plaf.kunststoff.KunststoffLookAndFeel");
      clazz.newInstance();
    } catch(IllegalAccessException e)
      {System.err.println("Illegal access to Kunststoff's main method!");
    } catch(InstantiationException e)
      {System.err.println("Instanciation exception at Kunststoff's main method!");
    } catch(ClassNotFoundException e) {/* spezial kein debug da nur optional */}
  }
}
