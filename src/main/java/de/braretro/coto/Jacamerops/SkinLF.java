/*
 * Starts the program through the Skinit class of the SkinLF library when that class is on the
 * classpath, and otherwise starts Main directly. Main is passed as the first argument ahead of the
 * user's arguments. On Java 1.4 or later, frames and dialogs are first switched to look-and-feel
 * decorations. Each of the four reflection errors caught is reported and ends in the fallback.
 */
package de.braretro.coto.Jacamerops;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JFrame;

/** a class to call SkinLF, if possible */
public class SkinLF {
    public static void main(String[] args){
        double jv=Main.getJavaVersion();
        if (jv>=1.4){
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);
        }
        try {
            String[] ags=new String[args.length+1];
            ags[0]="de.braretro.coto.Jacamerops.Main";
            for (int i=0;i<args.length;i++) ags[i+1]=args[i];
            Class clazz=Class.forName("com.l2fprod.gui.plaf.skin.Skinit");
            Method mth=clazz.getMethod("main",String[].class);
            mth.invoke(null,new Object[]{ags});
            // Returning here keeps the fallback below from starting a second Main after Skinit's
            // main has finished normally.
            return;
        } catch (IllegalAccessException e){
            System.err.println("Illegal access to SkinLF's main method!");
        } catch (InvocationTargetException e){
            System.err.println("Invokation target exception at SkinLF's main method!");
        } catch (NoSuchMethodException e){
            System.err.println("Didn't find SkinLF's main method!");
        } catch (ClassNotFoundException e){
            System.err.println("Didn't find SkinLF");
        }
        new Main();
    }
}
