package oracle.i18n.js.util;

/**
 * An exception thrown when a JavaScript translation file cannot be parsed.
 *
 *
 */

public class JsTranslationParserException extends MessageBuilderException {

    public JsTranslationParserException() {
      super();
    }

    public JsTranslationParserException(String msg) {
      super(msg);
    }
}
