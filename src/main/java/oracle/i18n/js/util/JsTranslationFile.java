package oracle.i18n.js.util;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class contains the translation messages of a JavaScript translation file.
 *
 *
 */

public class JsTranslationFile extends JsTranslationElement {
  String filename;
  HashMap elements;
  Vector names;

  /**
   * Indices above this raise an exception; the limit exceeds the five-digit pad width, so 10000
   * pads with nothing and yields -COMMENT-10000.
   */
  private static final int COMMENT_MAX = 10000;
  private static final String NAME_ZERO_POOL = "00000";
  private static final String NAME_SEPARATOR = "-";
  /**
   * Comment entries are keyed by this prefix, which toXliffIds uses to drop them from the XLIFF id
   * list.
   */
  private static final String NAME_COMMENT = NAME_SEPARATOR + "COMMENT";

 
  /**
  * default constructor
  *
  */
  JsTranslationFile() {
  }

 /**
  * constructor used for creating a file from given messages
  *
  * @param filename        name of the translation file
  * @param elements        the translation messages
  * @param names           names of the translation messages in order
  */
  JsTranslationFile(String filename, HashMap elements, Vector names ) {
    this.filename = filename;
    this.elements = elements;
    this.names = names;

  }

  /**
   * constructor used for parsing a Javascript translation file
   *
   * @param fileName    translation file name
   * @param tokenizer   stream tokenizer used to parse the Javascript file
   * @param isDelta     whether the file is a delta translation file
   */

  JsTranslationFile(String fileName, StreamTokenizer tokenizer, boolean isDelta) 
      throws IOException, JsTranslationParserException, XliffParserException {
    // resetTokenizer is inherited from JsTranslationElement; it runs first so that both parse
    // paths read the stream with the same tokenizer settings.
    resetTokenizer(tokenizer);

    this.filename = MessageBuilder.parseFilename(fileName);

    if (isDelta) {
        parseDelta(tokenizer);
    }
    else
        parse(tokenizer);


  }

  /**
   * returns the hashmap used for holding the JS messages
   *
   */
   HashMap getElements() {
     return this.elements;
   }

  /**
   * returns the vector used for holding the JS message names
   *
   */

  Vector getNames() {
    return this.names;
  }

  /**
   * sets the file name
   *
   */
  void setFilename(String filename) {
      this.filename = filename;
  }

  /**
   * parses Javascript fragment or messages to translate
   *
   * @param tokenizer   Tokenizer used to parse Javascript message file
   */
  void parseDelta(StreamTokenizer tokenizer)
    throws IOException, JsTranslationParserException, XliffParserException  {

    HashMap properties;
    Vector jsObjects = new Vector();
    Vector jsObjectNames;
    Vector comments = new Vector();
    // t is the current token, i counts comments since the last statement, and j is the slot for
    // the next parsed statement.
    int t = 0;
    int i = 0;
    int j = 0;
    JsTranslationFile jsFile;

    // parse Javascript statements and their comments, one translation file
    // per statement, e.g. foo.bar = "str"; aaa[bbb][ccc] = "str"
    for( t = tokenizer.nextToken(); t != StreamTokenizer.TT_EOF; t = tokenizer.nextToken()) {

        String name;

        // comments ?
        if (t == '/') {
            String comment = parseComment(tokenizer);

            // the first comment before the first statement is not kept
            if (i > 0)
                comments.add(i - 1, comment);
            i++;
            continue;
        }

        name = parseJsIdentifier(t, tokenizer);

        // is this variable and property?
        t = tokenizer.nextToken();
        if (t != '.' && t != '[')
            throw new JsTranslationParserException(
            ". or [ is expected at line "+tokenizer.lineno());

        // get a property
        properties = new HashMap();
        jsObjectNames = new Vector();
        // The shared comments vector is handed to the object tree, which attaches it to the
        // property at the end of the statement, so a new vector is created after each statement.
        properties.put(name, new JsTranslationObject(name, "string", tokenizer,
                                                     comments));
        jsObjectNames.add(0, name);
        jsObjects.add(j, new JsTranslationFile(this.filename, properties,
                                               jsObjectNames));

        // is this the end?
        t = tokenizer.nextToken();
        if (t != ';')
            throw new JsTranslationParserException(
                "';' is expected in line " + tokenizer.lineno());

        comments = new Vector();
        i = 1;
        j++;
    }

    // An input with only comments, or with no tokens at all, is rejected here instead of producing
    // an empty file.
    if (jsObjects.size() == 0)
      throw new JsTranslationParserException(
          "Empty JavaScript file: "+ filename);

    // merge objets into one XLiff objects
    String language = MessageBuilder.parseLanguageForDelta(this.filename);
    // Each statement is turned into XLIFF and merged into the running result, so statements
    // sharing a root name combine into one tree. The XLIFF is then turned back into a translation
    // file whose values stay unescaped, as a single statement's do.
    if (jsObjects.size() > 1)
    {
        Xliff xliff = ((JsTranslationFile)jsObjects.get(0)).toXliff(language);
        for(i = 1; i < jsObjects.size(); i++)
            xliff = (Xliff) ((JsTranslationFile)jsObjects.get(i))
                .toXliff(language).merge(xliff);
        jsFile = xliff.toJsTranslationFile(true);
    }
    else
        jsFile = (JsTranslationFile)jsObjects.get(0);

    // This constructor's state is replaced by the merged result; for a single statement the parsed
    // object is taken as it is.
    this.elements = jsFile.getElements();
    this.names = jsFile.getNames();
  }

  /**
   * parses Javascript file to translate
   *
   * @param tokenizer   Tokenizer used to parse Javascript message file
   */
  void parse(StreamTokenizer tokenizer)
    throws IOException, JsTranslationParserException {
    // flag saving restype read previously
    // a comment is either a plain comment or a restype definition: /* RESTYPE: <arrayed> */
    String restype = "string";

    // Comments are numbered separately from messages. They are stored under names like
    // -COMMENT-00000, so they cannot clash with var names.
    int commentNumber = 0;
    int messageNumber = 0;

    elements = new HashMap();
    names = new Vector();

    for( int t = tokenizer.nextToken(); t != StreamTokenizer.TT_EOF; t = tokenizer.nextToken()) {
      // comment ?
      if (t == '/') {
        String comment = parseComment(tokenizer);

        // A comment is treated as a RESTYPE definition only when it starts with RESTYPE:, and it
        // then applies only to the next var.
        int s=comment.indexOf("RESTYPE:");

        // hopefully RESTYPE is before every message
        if (s==0)
          restype = parseRestype(comment);
        else {
          elements.put(toInternalName(commentNumber, NAME_COMMENT) , comment);
          // Comments and messages share the running index messageNumber, so both keep their
          // source order.
          names.add(messageNumber++, toInternalName(commentNumber, NAME_COMMENT));
          commentNumber++;
        }
        continue;
      }

      String name = parseVarName(t, tokenizer);

      // message ?
      t = tokenizer.nextToken();
      if (t != '{') {
        throw new JsTranslationParserException(
            "{ is expected at line "+tokenizer.lineno());
      }
      // Passing null comments selects the non-delta parse of the object body.
      elements.put(name, new JsTranslationObject(name, restype, tokenizer, null));
      names.add(messageNumber++, name);

      // is this the end?
      t = tokenizer.nextToken();
      if (t != ';')
        throw new JsTranslationParserException(
            "';' is expected in line " + tokenizer.lineno());

      // only apply on message that has RESTYPE preceeding it.
      restype = "string";
    }
  }

  /**
   * parses the variable name of a Javascript object
   *
   * @param t           a token
   * @param tokenizer   tokenizer used to parse Javascript file
   * @return textual representation of a Javascript variable identifier
   */

  String parseVarName(int t, StreamTokenizer tokenizer) throws IOException,
      JsTranslationParserException {
    // Accepts only "var name =" and throws if any of the three tokens is missing.
    checkKeyword("var", t, tokenizer);
    String name = parseJsIdentifier(tokenizer.nextToken(), tokenizer);
    checkSymbol('=',tokenizer.nextToken(),tokenizer.lineno());
    return name;
  }


  /**
   * returns Javascript representation of object or property
   *
   * @return Javacript code representing the property
   */
  String toJsCode() {

    return toJsCode(new StringBuffer(),"").toString();
  }

  /**
   * returns javascript code
   *
   * @param   buf     string buffer
   * @param   tab     number of indentation
   * @return  Javascript code representing this object
   */
  StringBuffer toJsCode(StringBuffer buf, String tab, boolean ignored) {
      return toJsCode(buf, tab);
  }

  /**
   * returns javascript code representing this translation file
   *
   * @param   buf     string buffer
   * @param   tab     indentation
   * @return  JavaScript code representing this object
   */

  StringBuffer toJsCode (StringBuffer buf, String tab) {

    // Output follows the order of names, not the unordered map. Comment entries are written as
    // block comments, and every other entry is written as a var declaration followed by ';'.
    for (int i = 0;i < names.size(); i++) {
      Object obj = elements.get(names.get(i));

      if (obj instanceof String) {
        buf.append(tab);
        buf.append("/*\n");
        buf.append(tab).append("  " + obj);
        buf.append("\n").append(tab).append(" */\n");
        continue;
      }

      ((JsTranslationElement) elements.get(names.get(i))).toJsCode(buf,tab,true);

      buf.append(';');
      buf.append("\n");
      buf.append("\n"); // make it look better
    }
    return buf;
  }

  /**
   * returns a string representing a JavaScript code
   *
   */
  String toJsCodeForDelta() {
      // make javascript statement, like: foo.blah = "blah";
      Object message;
      StringBuffer messageBuffer;
      StringBuffer buf = new StringBuffer();

      for (int i = 0;i < names.size(); i++) {
        message = elements.get(names.get(i));

        if (message instanceof String) {
            buf.append("/*\n");
            buf.append("  " + message);
            buf.append("\n").append(" */\n");
          continue;
        }
        // message or property
        messageBuffer = new StringBuffer();
        // Any entry that is not a JsTranslationObject is cast to JsTranslationProperty; another
        // element type would throw ClassCastException.
        if (message instanceof JsTranslationObject)
        ((JsTranslationObject)message).toJsCodeForDelta(messageBuffer);
        else
        ((JsTranslationProperty)message).toJsCodeForDelta(messageBuffer);
        buf.append(messageBuffer);
      }

    return buf.toString();
  }

  /**
   * converts all objects or properties in this translation file
   * to XLIFF elements trans-unit and group
   *
   * @param targetLanguage target language
   * @return map containing XLIFF elements
   */

  private HashMap toXliffElements(String targetLanguage)
      throws JsTranslationParserException {
    HashMap xliffElements = new HashMap();

    // Comment strings are skipped because they have no XLIFF counterpart. The order of the
    // resulting map is undefined, and it is set separately through setIds.
    Iterator iter = elements.keySet().iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      Object jsObj = elements.get(key);
      if (!(jsObj instanceof String)) {
        xliffElements.put(key, ((JsTranslationElement)jsObj).toXliffElement(targetLanguage));
      }
    }

    return xliffElements;
  }

  /**
   * converts all translated objects or properties in this translation file
   * to XLIFF elements trans-unit and group
   *
   * @param  matching translated objects or properties to be converted
   * @return map containing XLIFF elements
   */
  private HashMap toXliffElements(HashMap matching, String targetLanguage)
      throws JsTranslationParserException {
    HashMap xliffObjs = new HashMap();

    Iterator iter = elements.keySet().iterator();
    while(iter.hasNext()) {
      Object key = iter.next();
      Object jsObj = elements.get(key);
      Object matchingObj = matching.get(key);

      if (!(jsObj instanceof String)) {
        // Every non-comment key must exist in the matching file with the same runtime class,
        // otherwise the whole conversion fails.
        if (matchingObj == null ||
            !(jsObj.getClass().getName()).equals(matchingObj.getClass().getName()))
          throw new JsTranslationParserException("unmatched translation for " +
                                  targetLanguage + " and " + "EN-US");

          xliffObjs.put(key ,((JsTranslationElement) jsObj)
              .toXliffElement((JsTranslationElement) matchingObj, targetLanguage));
      }
    }

    return xliffObjs;
  }

  /**
   * converts the objects or properties in this translation file
   * to XLIFF file element
   *
   * @param targetLanguage  target language
   * @return XliffElement   XLIFF file element from the file
   */
  XliffElement toXliffElement(String targetLanguage) throws JsTranslationParserException {
    return this.toXliffElement(null, targetLanguage);
  }

  XliffElement toXliffElement(JsTranslationElement jsMatching, String targetLanguage) 
       throws JsTranslationParserException {
    XliffFile file = new XliffFile();
    XliffBody body = new XliffBody();

    body.setHasGroup(true);

    // get target elements
    if (jsMatching != null) {
      // With a matching file, this file supplies the targets and the matching one supplies the
      // EN-US sources. Without it, this file is the source, and a target is set only when the
      // language is not EN-US.
      body.setBody(toXliffElements(((JsTranslationFile)jsMatching).getElements(),targetLanguage));
      file.setSourceLanguage("EN-US");
      file.setTargetLanguage(targetLanguage);
    }
    else {
      body.setBody(toXliffElements(targetLanguage));
      file.setSourceLanguage(targetLanguage);
      if (targetLanguage.equals("EN-US") == false)
        file.setTargetLanguage(targetLanguage);
    }
    // in JS,  unit.Id = property name
    body.setIds(toXliffIds());

    // set file attribute
    file.setOriginal(this.filename);
    // set body
    file.setBody(body);

    return file;
  }

  /**
   * returns the message names of this file without the comment entries
   *
   */
  private Vector toXliffIds() {
    Vector ids = new Vector();

      int index = 0;
      for (int i = 0; i < names.size(); i++) {
        String id = (String) names.get(i);
        // Only comment keys start with the -COMMENT prefix. Var names cannot begin with '-',
        // assuming parseJsIdentifier rejects it.
        if (id.startsWith(NAME_COMMENT)) {
          // do not process names starting with "-COMMENT"
          continue;
        }

        ids.add(index++, id);
      }

    return ids;
  }

  Xliff toXliff(String targetLanguage) throws JsTranslationParserException {
    return toXliff(null, targetLanguage);
  }

 /**
  * converts the translated messages in this translation file
  * to Xliff object
  *
  * @param matching      translated messages to be converted
  * @return Xliff object
  */
  Xliff toXliff(JsTranslationFile matching, String targetLanguage)
       throws JsTranslationParserException {
    // convert JsTranslationfile to a Xliff object

    Xliff xliff = new Xliff();

    if (matching != null )
      xliff.setFile((XliffFile)toXliffElement(matching, targetLanguage));
    else
      xliff.setFile((XliffFile)toXliffElement(targetLanguage));

    return xliff;
  }

  /**
   * Pads the index to five digits, so 7 becomes 00007 and the result is base-00007. Values above
   * COMMENT_MAX throw an exception.
   */
  private String toInternalName(int i, String base)
      throws JsTranslationParserException {
    // make a name
    // for example, -COMMENT-00000

    if (i > COMMENT_MAX )
      throw new JsTranslationParserException("too many groups/trans-units.");

    String intFormat = String.valueOf(i);
    return base + NAME_SEPARATOR +
        (NAME_ZERO_POOL.substring(intFormat.length())) +
        intFormat;
  }

}
