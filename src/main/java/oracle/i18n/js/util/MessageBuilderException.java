/*
 * Checked exception for conversion failures; getGDKMessage adds the GDK-js prefix, and main
 * applies it to every caught exception.
 */
package oracle.i18n.js.util;

public class MessageBuilderException extends Exception
{
  public static final String GDK_JS = "GDK-js";
  public MessageBuilderException()
  {  
  }

  public MessageBuilderException(String message)
  {
    super(message);
  }
  
  public static String getGDKMessage(String message)
  {
    return GDK_JS + ": " + message;
  }
}
