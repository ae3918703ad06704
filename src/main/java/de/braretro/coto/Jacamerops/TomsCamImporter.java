/*
 * Downloads a gzip-compressed cam list from a fixed address and reads it into a NodeFolder through
 * CamLoader, under a localised folder name. The folder is marked as not saveable.
 */
package de.braretro.coto.Jacamerops;

import java.awt.Component;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

/** a class to download and load a remote cam list */
public class TomsCamImporter implements ICamImporter {
    static final String CAM_URL="http://webcams.example/cams.gz";

    public NodeFolder importCams(Component parent) throws IOException {
        try {
            CamLoader cl=new CamLoader(Res.getString("IMPORTED")+": Pats Webcams");
            URL url=new URL(CAM_URL);
            URLConnection urlcon=url.openConnection();
            GZIPInputStream istream=new GZIPInputStream(urlcon.getInputStream());
            NodeFolder f=cl.loadCamsFromStream(istream);
            f.setSaveable(false);
            return f;
        } catch (MalformedURLException ex){}
        return null;
    }
}
