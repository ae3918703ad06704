package de.braretro.coto.Jacamerops;

import java.util.ResourceBundle;

/** a class for internationalization purposes */
public class Res {
    private static ResourceBundle res;

    /** returns the wanted String */
    public synchronized static String getString(String key){
        if (res==null) res=ResourceBundle.getBundle("MessagesBundle");
        return res.getString(key);
    }
}
