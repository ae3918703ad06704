package de.braretro.coto.Jacamerops;

/**
 * Wrapper für ein byte-Array. Es gibt man zusätzlich ein offset an damit
 * man einen Teil wie einen String behandeln kann.
 */
public class ByteArray {
  /**
   * The array is shared, not copied, so later writes to it by the owner show up in this view.
   */
  byte[] b;
  
  /**
   * Offset ab dem das Array wie ein String bebandelt wird.
   */
  int offset;
  
  int length;
  
  /**
   * Liefert ein ByteArray. Es handelt sich dabei um ein direkt am byte-Array.
   * Es wird keine Kopie des Arrays erzeugt.
   */
  public ByteArray( byte[] b)
  {
    this.b = b;
    offset = 0;
    length = b.length;
  }
  
  /**
   * Liefert ein String ähnliches ByteArray. Es wird keine Kopie des Arrays erzeugt.
   * 
   * @throws StringIndexOutOfBoundsException wenn Offset oder Länge nicht stimmen
   */
  public ByteArray( byte b[], int offset, int length)
  {
    // The offset must not be negative and offset + length must not exceed b.length; the exception
    // carries the offset in both cases.
    if( offset < 0)
    {
      throw new StringIndexOutOfBoundsException( offset);
    }
    if( (offset + length) > b.length)
    {
      throw new StringIndexOutOfBoundsException( offset);
    }
    this.b = b;
    this.offset = offset;
    this.length = length;
  }
  
  /**
   * Gibt das eigentliche Byte-Array, so wie es übergeben wurde zurück.
   * Der Offset ist also nicht schon abgezogen, sondern muss berücksichtigt werden!
   * Achtung, auf Synchronisierung muss geachtet werden!
   * 
   * @return Das Byte-Array
   * @see getOffset()
   */
  byte[] getBytes()
  {
    return b;
  }
  
  int getOffset()
  {
    return offset;
  }
  
  /**
   * Liefert false, wenn im Byte-Array, vom Offset aus, für <code>length</code> Array-Elemente
   * nicht-lesbare Zeichen auftauchen. <p>
   * Nicht lesbar heisst, dass die zugehörigen Zeichen nicht <code>Character.isLetterOrDigit</code>
   * und nicht <code>Character.isWhitespace</code> sind.
   */
  private boolean isPrintable()
  {
    char ch;
    // Only the window [offset, offset+length) is checked; an empty window counts as printable.
    for( int i=offset; i<(offset+length); i++)
    {
      ch = (char)b[ i];
      if( !Character.isLetterOrDigit( ch) && !Character.isWhitespace( ch))
      {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Debug-Features für die Testphase...
   * 
   * @return Das Array in der Lesbaren Debug-Form.
   */
  String createDebugPresentation()
  {
    StringBuffer s = new StringBuffer( "");
    for( int i=offset; i<(offset+length); i++)
    {
      s.append( (char)b[ i]);
      // Integer.toHexString gets the sign-extended int, so a byte 0x80 prints as "ffffff80" and
      // 0x0A prints as "a", with no zero padding.
      s.append( "["+Integer.toHexString( b[ i])+"] ");
    }
    return s.toString();
  }
  
  /**
   * Der String wird als Folge von Hex-Werten, getrennt durch Leerzeichen, dargestellt.
   * 
   * @return Das Array in der Hex-Form.
   */
  String createHexPresentation()
  {
    StringBuffer s = new StringBuffer( "");
    for( int i=offset; i<(offset+length); i++)
    {
      s.append( Integer.toHexString( (b[ i] & 0xff) | 0x100).substring( 1));
      s.append( " ");
    }
    return s.toString();
  }
  
  /**
   * Gibt das ByteArray in der internen String-Repräsentation zurück. <p>
   * Wenn das byte-Array alle Zeichen Buchstaben, Zahlen und Whitespaces sind, so
   * wird diese Repräsentation benutzt. Ansonsten (binärer Kram) wird es als Hex-Stream
   * dargestellt.
   */
  public String toString()
  {
    // Readable content is decoded with the platform default charset; anything else falls back to
    // the hex form.
    if( isPrintable())
    {
      return new String( b, offset, length);
    }
    else
    {
      return createHexPresentation();
    }
  }
}
