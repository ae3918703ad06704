/*
 * Broadcasts loading progress to every registered ILoadStatus in the order they were added. Each
 * of the five notifications is forwarded unchanged to each listener in turn.
 */
package de.braretro.coto.Jacamerops;

import java.util.Enumeration;
import java.util.Vector;

/**
 * LoadStatusMulticaster
 *
 * This class is used to broadcast notifications about current loading progress.
 *
 */
public class LoadStatusMulticaster
{
  /**
   * Duplicates are allowed, so a listener added twice receives each notification twice.
   */
  Vector listener=new Vector();
  
  public void add(ILoadStatus l)
  {
    listener.add(l);
  }

  public void remove(ILoadStatus l)
  {
    // Vector.remove(Object) drops only the first matching entry.
    listener.remove(l);
  }

  public void setLoadMax(long max)
  {
    for(Enumeration e=listener.elements();e.hasMoreElements();)
    {
      ((ILoadStatus)e.nextElement()).setLoadMax(max);
    }
  }

  public void setLoadValue(long value)
  {
    for(Enumeration e=listener.elements();e.hasMoreElements();)
    {
      ((ILoadStatus)e.nextElement()).setLoadValue(value);
    }
  }

  public void setLoadStart(String message)
  {
    for(Enumeration e=listener.elements();e.hasMoreElements();)
    {
      ((ILoadStatus)e.nextElement()).setLoadStart(message);
    }
  }

  public void setLoadFinished()
  {
    for(Enumeration e=listener.elements();e.hasMoreElements();)
    {
      ((ILoadStatus)e.nextElement()).setLoadFinished();
    }
  }

  public void setLoadException(Exception ex)
  {
    for(Enumeration e=listener.elements();e.hasMoreElements();)
    {
      ((ILoadStatus)e.nextElement()).setLoadException(ex);
    }
  }
}
