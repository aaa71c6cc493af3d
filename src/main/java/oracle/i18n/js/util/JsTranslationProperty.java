package oracle.i18n.js.util;

import java.util.Vector;

/**
 * This class contains the atomic level of translation unit.
 *
 *
 */

public class JsTranslationProperty extends JsTranslationElement {
  String name;
  String value;
  Vector comments;

  /**
   * default constructor
   */
  JsTranslationProperty() {
  }

  /**
   * constructor used for parsing
   *
   * @param name      name of the value in JS
   * @param value     value string containing message and parameters
   * @param comments  comment String
   */
  JsTranslationProperty(String name, String value, Vector comments) {
    // The name is stored with quotes; XLIFF ids remove them again through removeQuotes.
    this.name = addQuotes(name);
    this.value = value;
    this.comments = comments;
  }

  /**
   * returns the name of the property in Javascript
   *
   * @return  name of this JSTranslationProperty object
   */
  String getName() {
    return name ;
  }

  /**
   * returns the Javascript value of this JSTranslationProperty
   *
   * @return value    the value of the JSTranslationProperty object
   */
  String getValue() {
    return value;
  }

  /**
   * returns the comments of this property
   *
   */
  Vector getComments() {
    return comments;
  }

  /**
   * comments must not be null here; the only caller checks this first.
   */
  Vector toXliffElements() {
    // convert these comment strings to XLiff element notes.
    Vector elements = new Vector(comments.size());
    for (int i = 0; i < comments.size(); i++)
      elements.add(i,new XliffNote((String)comments.get(i)));
    return elements;
  }

  /**
   * converts the translations of this property to Xliff transunit element
   * containing source, target, note
   *
   * @param jsMatching  JSTranlationProperty object to be matched
   * @return XliffElement    XliffTrans-unit object
   */

  XliffElement toXliffElement(String targetLanguage) throws JsTranslationParserException {
    return this.toXliffElement(null, targetLanguage);
  }

  XliffElement toXliffElement (JsTranslationElement jsMatching, 
              String targetLanguage) throws JsTranslationParserException {
    XliffTransUnit transUnit = new XliffTransUnit();

    transUnit.setId(removeQuotes(this.name));

    // set notes
    if (this.comments != null) {
      transUnit.setNote(toXliffElements());
    }
    else
      transUnit.setNote(null);

     if (jsMatching != null ) {
      JsTranslationProperty matching = (JsTranslationProperty)jsMatching;
      // Names must match exactly, including their quotes, or the property is treated as an
      // unmatched translation.
      if (matching.getName().equals(this.name) == false)
        throw new JsTranslationParserException("unmatched translation for " +
                                   targetLanguage + " and " + "EN-US");

      // Source and target are stored as they read; entities are encoded when XLIFF is written.
      transUnit.setSource(matching.getValue());
      transUnit.setTarget(value);
    }
    else {
      transUnit.setSource(this.value);
      // For EN-US the unit has only a source and no target.
      if (targetLanguage.equals("EN-US") == false)
        transUnit.setTarget(this.value);
    }

    return transUnit;
  }

  /**
   * return the string representation of a Javascript property
   *
   * @param buf   a string buffer containing JavaScript code
   * @param tab   number of indentation
   */

  StringBuffer toJsCode(StringBuffer buf, String tab, boolean ignored) {
    return toJsCode(buf,tab);
  }

  StringBuffer toJsCode(StringBuffer buf, String tabs) {
    if (comments != null) {
      buf.append("\n"); // make it look better
      for (int i = 0; i < comments.size(); i++) {
        buf.append(tabs).append("/*\n");
        buf.append(tabs).append("  " + comments.get(i));
        buf.append("\n").append(tabs).append(" */\n");
      }
    }

    // The value is written between quotes exactly as stored, with no escaping added here.
    buf.append(tabs).append(name).append(':').append(' ').append('"').
        append(value).append('"');

    return buf;
  }

  /**
   * return the string representation of a Javascript property and its comments
   * to be used by Delta-translation
   *
   * @param buf   a string buffer containing JavaScript code
   */

  StringBuffer toJsCodeForDelta(StringBuffer buf) {


      StringBuffer line = new StringBuffer();
      if (comments != null) {
        for (int i = 0; i < comments.size(); i++) {
          line.append("/*\n");
          line.append("  " + comments.get(i));
          line.append("\n").append(" */\n");
        }
      }

      // a line
      line.append(name).append('=').append(' ').append('"').
          append(value).append('"').append(';');
      line.append("\n");
      line.append("\n"); // make it look better

    // The line is appended to buf and also returned by itself; callers that chain calls get only
    // this line back, not the whole buffer.
    buf.append(line);
    return line;
  }

  /**
   * return the string representation of a Javascript property and its comments
   * to be used by Delta-translation
   *
   *
   * @param buf   a string buffer containing JavaScript code
   * @param path  the whole path name to this property in the document
   */
  StringBuffer toJsCodeForDelta(StringBuffer buf, String path) {

    StringBuffer line = new StringBuffer();
    if (comments != null) {
      for (int i = 0; i < comments.size(); i++) {
        line.append("/*\n");
        line.append("  " + comments.get(i));
        line.append("\n").append(" */\n");
      }
    }

    // a line
    line.append(path);
    // Identifier names use dot notation; all other names use brackets, for example path["my key"].
    if (isJsIdentifier(name))
      line.append("." + name);
    else
      line.append("[" + name + "]");
    line.append('=').append(' ').append('"').append(value).append('"').append(';');
    line.append("\n"); //     make it look better
    line.append("\n");

    buf.append(line);
    return line;
  }

}
