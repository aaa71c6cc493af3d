package oracle.i18n.js.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;

/**
 * parses a JavaScript translation file.
 *
 *
 */
public class JsTranslationParser {
  String jsFile;
  String encoding;

 /**
  * constructor used by Translator class
  *
  * @param jsFile            name of the Javascript file
  * @param encoding          encoding of the Javascript file, or null
  * @exception IOException   I/O error condition
  */

  JsTranslationParser(String jsFile, String encoding) throws IOException {
    this.encoding = encoding;
    this.jsFile = jsFile;
  }

 /**
  * parses a JS file
  *
  * @param isDelta          whether the file is a delta translation file
  * @exception IOException  I/O condition
  */

  JsTranslationFile parse(boolean isDelta) throws IOException, JsTranslationParserException,
      XliffParserException {
    JsTranslationFile jsFile;
    BufferedReader reader = null;
    StreamTokenizer tokenizer;

    // if no encoding
    if (this.encoding == null)
    {
      // check for a UTF-16 byte order mark
      FileInputStream is =  new FileInputStream(new File(this.jsFile));
      // With no encoding given, a UTF-16 byte order mark (FE FF or FF FE) selects utf-16.
      // Otherwise the file is read with the platform default charset.
      int b0 = 0;
      int b1 = 0;

      b0 = is.read();

      // A one-byte file leaves b1 at 0, so no byte order mark is detected.
      if (b0 != -1)
        b1 = is.read();

      if ((b0 == JsTranslationElement.JS_UTF16_BOM1 && b1 == JsTranslationElement.JS_UTF16_BOM2) ||
          (b0 == JsTranslationElement.JS_UTF16_BOM2 && b1 == JsTranslationElement.JS_UTF16_BOM1))
        encoding = JsTranslationElement.JS_ENCODING;

      is.close();
    }

    if (this.encoding != null)
      reader = new BufferedReader(new InputStreamReader(
          new FileInputStream(new File(this.jsFile)), this.encoding));
    else
      reader = new BufferedReader(new FileReader(new File(this.jsFile)));


    tokenizer  = new StreamTokenizer(reader);

    try {
      jsFile = new JsTranslationFile(this.jsFile, tokenizer, isDelta);
    } finally {
      reader.close();
    }

    return (jsFile);
  }

}
