package oracle.i18n.js.util;

import org.w3c.dom.Element;

/*
 * attributes:
 *   original, source-language, target-language
 * elements:
 *   body: required
 */
class XliffFile extends XliffElement
{
  // attributes
  final static String ORIGINAL = "original";
  final static String SOURCE_LANGUAGE = "source-language";
  final static String TARGET_LANGUAGE = "target-language";

  String              original;
  String              sourceLanguage;
  String              targetLanguage;

  // elements
  XliffBody           body;

  /**
   * The merged file keeps the original and languages of <code>e</code>.
   */
  XliffElement merge(XliffElement e) throws XliffParserException
  {
    XliffFile ee = (XliffFile) e;
    // ee keeps its original and languages. A null merged body makes withBody return null.
    return ee.withBody((XliffBody) body.merge(ee.getBody()));
  }

  XliffElement diff(XliffElement e) throws XliffParserException
  {
    // Keeps this file's attributes. A null body diff means nothing differs, and null is returned.
    return withBody((XliffBody) body.diff(((XliffFile) e).getBody()));
  }

  // a file with this one's attributes and the given body, or null where there is no body
  private XliffFile withBody(XliffBody b)
  {
    if (b == null)
      return null;

    XliffFile tt = new XliffFile();
    tt.setOriginal(original);
    tt.setSourceLanguage(sourceLanguage);
    tt.setTargetLanguage(targetLanguage);
    tt.setBody(b);
    return tt;
  }

  XliffFile()
  {
  }

  XliffFile(Element e) throws XliffParserException
  {
    this();
    parse(e);
  }

  void parse(Element e) throws XliffParserException
  {
    // An absent original or source-language reads as "", never null, so it is written as an empty
    // attribute.
    original = e.getAttribute(ORIGINAL);
    sourceLanguage = e.getAttribute(SOURCE_LANGUAGE);
    // an absent target language stays null, as in a file made from English messages
    targetLanguage = e.hasAttribute(TARGET_LANGUAGE) ? e.getAttribute(TARGET_LANGUAGE) : null;
    body = new XliffBody(getElementByTagName(e, "body"));
  }

  // Accessors

  XliffBody getBody()
  {
    return body;
  }

  void setBody(XliffBody body)
  {
    this.body = body;
  }

  void setOriginal(String original)
  {
    this.original = original;
  }

  void setSourceLanguage(String sourceLanguage)
  {
    this.sourceLanguage = sourceLanguage;
  }

  void setTargetLanguage(String targetLanguage)
  {
    this.targetLanguage = targetLanguage;
  }

  StringBuffer toXliffText(StringBuffer b, String i)
  {
    // A null targetLanguage leaves that attribute out of the tag.
    appendTagWithAttribute(b, "file", new String[] { ORIGINAL, SOURCE_LANGUAGE, TARGET_LANGUAGE },
        new String[] { original, sourceLanguage, targetLanguage }, i);
    body.toXliffText(b, i + "  ");
    b.append(composeCloseTag("file", i));

    return b;
  }

  JsTranslationElement toJsTranslationElement(boolean js)
  {
    // The cast expects the body to give a JsTranslationFile. Its filename is taken from original.
    JsTranslationFile f = (JsTranslationFile) body.toJsTranslationElement(js);
    f.setFilename(original);
    return f;
  }
}
