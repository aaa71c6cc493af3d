package oracle.i18n.js.util;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class defines an object or a group that is not a message.
 *
 *
 */

class JsTranslationObject extends JsTranslationElement {
  String name;
  String restype;

  HashMap properties;
  Vector names;

  /**
   * default constructor
   */
  JsTranslationObject() {

  }

  /**
   * Constructor used for creating an object from given properties
   *
   * @param name    name of the object
   * @param restype restye of the object
   * @param properties   properties of the objects
   * @param names list of names for properties in the object
   */
  JsTranslationObject(String name,String restype, HashMap properties, Vector names) {
    // Quotes are added when the object is built from given properties. The parsing constructor
    // keeps the name exactly as it was read.
    this.name = addQuotes(name);
    this.restype = restype;
    this.properties = properties;
    this.names = names;
  }

  /**
   * Constructor used for parsing a Javascript object
   *
   * @param name    name of the object
   * @param restype restye of the object
   * @param tok     tokenizer used to parse Javascript file
   * @param tmpComments  comment to be inserted into the object; null for a non-delta file
   */

  JsTranslationObject(String name, String restype, StreamTokenizer tok, 
                    Vector tmpComments)
            throws IOException, JsTranslationParserException {
    this.name = name;
    this.restype = restype;
    if (tmpComments != null) {
      parseDelta(tok, tmpComments);
    } else
      parse(tok);
  }

  /**
   * returns the name of this Javascript object
   *
   * @return the name of the Javascript object
   */
  String getName() {
    return name;
  }

  /**
   * returns the properties of this Javascript object
   *
   * @return the the properties of the Javascript object
   */
  HashMap getProperties() {
    return properties;
  }

  /**
   * parses Javascript object or property
   *
   * @param tokenizer   token stream used to parse Javascript object or property
   * @param tmpComments  a vector of comments strings
   */
  void parseDelta(StreamTokenizer tokenizer, Vector tmpComments)
      throws IOException, JsTranslationParserException {

    String jsNameOrIdentifier;
    int t = 0;
    int identifierNumber = 0;

    properties = new HashMap();
    names = new Vector();

    t = tokenizer.nextToken();
    // At end of input the maps stay empty and no exception is raised.
    if (t == StreamTokenizer.TT_EOF)
      return;
    
    // A quoted token is a bracketed key such as ["a b"], and it must be followed by ']'.
    if (t == '"') {
        jsNameOrIdentifier = tokenizer.sval;
        t = tokenizer.nextToken();
        if (t != ']')
          throw new JsTranslationParserException(
            "] is expected in line " + tokenizer.lineno());
    }
    else
      jsNameOrIdentifier = parseJsIdentifier(t,tokenizer);

    t = tokenizer.nextToken();
    if (t == '=')
    {
      // property
      String value = parseJsStringLiteral(tokenizer);

      // store
      if (tmpComments.size() != 0) {
        properties.put(jsNameOrIdentifier, new JsTranslationProperty(
            jsNameOrIdentifier, value, tmpComments));
        identifierNumber = 0;
      } else {
        properties.put(jsNameOrIdentifier, new JsTranslationProperty(
            jsNameOrIdentifier, value, null));
      }
      names.add(identifierNumber++, jsNameOrIdentifier);
    } else if (t == '.' || t == '[') {
      // Deeper path segments recurse with the same comments, until a segment ends in '='.
      properties.put(jsNameOrIdentifier, new JsTranslationObject(
          jsNameOrIdentifier, "string", tokenizer, tmpComments));
      names.add(identifierNumber, jsNameOrIdentifier);
    } else
        throw  new JsTranslationParserException(
          ". or [ is expected at line "+tokenizer.lineno());

  }

  /**
   * parses Javascript object
   *
   * @param tokenizer   token stream used to parse Javascript object
   */
  void parse(StreamTokenizer tokenizer) throws IOException,
      JsTranslationParserException {

    String jsIdentifier;
    Vector tmpComments = new Vector();
    String value;
    int t = 0;

    int identifierNumber = 0;
    int commentNumber = 0;

    // flag saving restype read previously
    // a comment is either a plain comment or a restype definition: /* RESTYPE: <arrayed> */
    String restype = "string";

    properties = new HashMap();
    names = new Vector();

    t = tokenizer.nextToken();
    if (t == StreamTokenizer.TT_EOF)
      return;

    while (t != StreamTokenizer.TT_EOF) {
      // comment ?
      if (t == '/') {
        String comment = parseComment(tokenizer);
        int s=comment.indexOf("RESTYPE:");

        // hopefully comment is before every message
        if (s==0)
          restype = parseRestype(comment);
        else
          tmpComments.add(commentNumber++, comment);

        t = tokenizer.nextToken();
        continue;
      }

      jsIdentifier = parseJsIdentifier(t, tokenizer);

      // is this a property?
      checkSymbol(':', tokenizer.nextToken(), tokenizer.lineno());

      // A null value marks a nested object, which must start with '{'. Comments gathered before it
      // are kept for the next string property.
      value = parseJsStringLiteral(tokenizer);

      // value =  plain string
      if (value != null) {
        t = tokenizer.nextToken();
        if (tmpComments.size() != 0) {
          properties.put(jsIdentifier, new JsTranslationProperty(
              jsIdentifier, value, tmpComments));
          tmpComments = new Vector();
          commentNumber = 0;
        } else {
          properties.put(jsIdentifier,new JsTranslationProperty(
              jsIdentifier, value, null));
        }
        names.add(identifierNumber++, jsIdentifier);
        // continue: property is value string
        if (t == ',')
          t = tokenizer.nextToken();
        else if (t == '}')
          break;
        else
          throw new JsTranslationParserException("unrecognized character(s) in line "+tokenizer.lineno());
      } else { // Javascript object
        if (tokenizer.nextToken() != '{')
          throw  new JsTranslationParserException(
              "string literal or '{' expected in line "+tokenizer.lineno());
        properties.put(jsIdentifier, new JsTranslationObject(jsIdentifier, restype, tokenizer,null));
        // only apply on message that has RESTYPE preceeding it.
        restype = "string";
        names.add(identifierNumber++, jsIdentifier);
        // continue
        t = tokenizer.nextToken();

        if (t == ',')
          t = tokenizer.nextToken();
        else if (t == '}')
          break;
        else
          throw new JsTranslationParserException("unrecognized character(s) in line "+tokenizer.lineno());
      }
    }

  }
  /**
   * returns Javacript code
   *
   * @param   buf     string buffer
   * @return  Javascript code representing this object
   */
  StringBuffer toJsCode (StringBuffer buf, String tab) {
         return toJsCode(buf,tab,false);
  }

  /**
  * returns RESTYPE definition in JavaScript
  *
  * @param   buf     string buffer
  * @return  The RESTYPE in Javascript comment form
  */
  StringBuffer toJsRestypeComment(StringBuffer buf, String tab) {
    // Only non-default restypes produce a comment, and the format matches what parse reads back.
    if (this.restype.equals("string") == false) {
        buf.append(tab);
        buf.append("/*");
        buf.append(' ');
        buf.append("RESTYPE:");
        buf.append(' ');
        buf.append('<' + this.restype + '>');
        buf.append(" */\n");
    }
    return buf;
  }

  /**
   * returns Javacript code
   *
   * @param   tab     indentation
   * @return  Javascript code representing this group object
   */
  StringBuffer toJsCode (StringBuffer buf, String tab, boolean varDecl) {

    String t = tab + "  ";

    // Top-level objects are written as "var name =". Nested ones are written as "name:" on a new
    // line.
    if (varDecl) {
        toJsRestypeComment(buf, tab);
        buf.append("var");
        buf.append(' ').append(name).append(' ').append('=');
    }
    else {
        buf.append("\n");
        toJsRestypeComment(buf,tab);
        buf.append(tab);
        buf.append(name).append(':');
    }

    buf.append(' ').append('{');
    buf.append("\n");

    int e = names.size();
    for (int i = 0; i < e; i++) {
      ((JsTranslationElement) properties.get(names.get(i))).toJsCode(buf,t);

      // last property has no "," at the end of the line.
      if (i != e - 1)
        buf.append(',');

      buf.append("\n");
    }

    buf.append(tab).append('}');
    return buf;
  }


  /**
   * returns a string representing a JavaScript code to be used by delta-translation
   *
   * @return JavaScript code representing an object and its properties
   */
  StringBuffer toJsCodeForDelta(StringBuffer buf) {
    int e = names.size();
    for (int i = 0; i < e; i++) {
      Object value = properties.get(names.get(i));
      if (value instanceof JsTranslationObject)
        ((JsTranslationObject)value).toJsCodeForDelta(buf, name);
      else
        ((JsTranslationProperty)value).toJsCodeForDelta(buf, name);
    }
    return buf;
  }

  /**
   * name is the full path of the parent. This object's own name is appended as .name when it is a
   * valid identifier, and as [name] otherwise, giving for example a.b["x y"].
   */
  StringBuffer toJsCodeForDelta(StringBuffer buf, String name) {
    // the variable argument, name shall contain a full
    // dotted names and index

    int e = names.size();
    for (int i = 0; i < e; i++) {
      StringBuffer nameBuf = new StringBuffer();
      nameBuf.append(name);
      if (isJsIdentifier(this.name))
        nameBuf.append("." + this.name);
      else
        nameBuf.append("[" + this.name + "]");
      Object value = properties.get(names.get(i));
      if (value instanceof JsTranslationObject)
        ((JsTranslationObject)value).toJsCodeForDelta(buf, nameBuf.toString());
      else
        ((JsTranslationProperty)value).toJsCodeForDelta(buf, nameBuf.toString());
    }

    return buf;
  }


  /**
   * converts all objects or properties in this Javascript group
   * to XLIFF elements trans-unit and group
   *
   * @return map containing XLIFF elements
   */

  private HashMap toXliffElements(String targetLanguage) throws JsTranslationParserException
  {
    HashMap xliffElements = new HashMap();

    Iterator iter = properties.keySet().iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      xliffElements.put(key, ((JsTranslationElement)properties.get(key))
                                        .toXliffElement(targetLanguage));
    }
    return xliffElements;
  }

  /**
   * converts all translated objects or properties in this Javascript group
   * to XLIFF elements trans-unit and group
   *
   * @param  matching  map containing translated JS messages
   */
  private HashMap toXliffElements(HashMap matching, String targetLanguage)  
          throws JsTranslationParserException {
    HashMap xliffObjs = new HashMap();

    Iterator iter = this.properties.keySet().iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      Object obj = this.properties.get(key);
      Object matchingObj = matching.get(key);

      // Each key needs a counterpart of the same class in the translated object; any key missing
      // on either side causes an exception.
      if (matchingObj == null || !obj.getClass().getName().equals(matchingObj.getClass().getName()))
        throw new JsTranslationParserException("Unmatched translation for " +
                                   targetLanguage + " and " + "EN-US");
      xliffObjs.put(key, ((JsTranslationElement) obj).toXliffElement(
                 (JsTranslationElement) matchingObj , targetLanguage));
    }

    return xliffObjs;
  }

  /**
   * converts the translated objects or properties in this Javascript group
   * to XLIFF element (group)
   *
   * @param jsMatching      translated messages to be converted
   * @return XliffElement   XLIFF group element
   */

  XliffElement toXliffElement(String targetLanguage) throws JsTranslationParserException {
    return this.toXliffElement(null, targetLanguage);
  }

  XliffElement toXliffElement(JsTranslationElement jsMatching, 
                      String targetLanguage) throws JsTranslationParserException {
    XliffGroup group = new XliffGroup();

    // XLIFF ids hold the name without quotes. The names vector keeps the output order, since the
    // group map itself has no order.
    group.setId(removeQuotes(this.name));
    group.setRestype(this.restype);

    if (jsMatching != null ) {
      group.setGroup(toXliffElements(((JsTranslationObject)jsMatching).getProperties(), targetLanguage));
    } else
        group.setGroup(toXliffElements(targetLanguage));

    group.setIds(names);
    return group;
  }

}
