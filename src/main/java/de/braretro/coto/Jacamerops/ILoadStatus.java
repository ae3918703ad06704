package de.braretro.coto.Jacamerops;

/**
 * This is the interface to inform the status to objects like ImageFrame.
 * Implement this interface if you want your
 * Dialog to show the status of the loading progress
 */
public interface ILoadStatus {

    /**
     * sets the maximum value
     */
    public void setLoadMax (long val);
    /**
     * sets the current value
     */
    public void setLoadValue (long val);
    /**
     * sets the start message for the loading process
     */
    public void setLoadStart (String msg);
    /**
     * signals that the loading process has finished
     */
    public void setLoadFinished();
    /**
     * sets the exception
     */
    public void setLoadException(Exception eg);
}
