package oracle.i18n.js.util;

/**
 * An exception thrown when an XLIFF file cannot be parsed, merged or diffed.
 */
public class XliffParserException extends MessageBuilderException
{
  /**
   * Callers that catch MessageBuilderException receive this as well.
   */
  public XliffParserException(String message)
  {
    super(message);
  }
}
