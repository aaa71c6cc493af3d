package oracle.i18n.js.util;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * attributes:
 *   version: required
 * elements:
 *   file: required
 */
class Xliff extends XliffElement
{
  // attributes
  final static String VERSION = "version";

  // attribute values
  final static String VERSION_NUMBER = "1.0";

  String              version;

  // elements
  XliffFile           file;

  /**
   * Merge two <code>Xliff</code> elements.
   * 
   * @param e
   *          the <code>Xliff</code> element.
   * @return if the merge is failed, return null. or return a new
   *         <code>Xliff</code> which is {@link #merge} of this
   *         <code>Xliff</code> and the parameter <code>e</code>.
   */
  XliffElement merge(XliffElement e) throws XliffParserException
  {
    // A null result from the file level is passed up unchanged, so callers see null for the whole
    // document.
    Xliff ee = (Xliff) e;
    // check the attributes
    checkFixedAttribute(VERSION, version, ee.getVersion(), VERSION_NUMBER);

    Xliff tt = new Xliff();
    XliffFile f = (XliffFile) file.merge(ee.getFile());
    if (f == null)
      return null;
    else
      tt.setFile(f);

    return tt;
  }

  /**
   * @param e
   *          the <code>Xliff</code> element.
   *
   * @return if the computation is failed, return null. or return a new
   *         <code>Xliff</code> which is {@link #diff} of this
   *         <code>Xliff</code> and the parameter <code>e</code>.
   */
  XliffElement diff(XliffElement e) throws XliffParserException
  {
    // A null result means no differences. Xliff2Js treats that as the base and customized files
    // being identical.
    Xliff ee = (Xliff) e;
    // check the attributes
    checkFixedAttribute(VERSION, version, ee.getVersion(), VERSION_NUMBER);

    Xliff tt = new Xliff();
    XliffFile f = (XliffFile) file.diff(ee.getFile());
    if (f == null)
      return null;
    else
      tt.setFile(f);

    return tt;
  }

  Xliff()
  {
    // New instances start at version "1.0", so merged and diffed results carry it too.
    version = VERSION_NUMBER;
  }

  Xliff(Document doc) throws XliffParserException
  {
    this();
    parse(doc);
  }

  void parse(Document doc) throws XliffParserException
  {
    // getElementsByTagName searches the whole document, so a nested <xliff> also breaks the
    // one-element rule.
    NodeList l = doc.getElementsByTagName("xliff");
    if (l.getLength() != 1)
      throw new XliffParserException("one and only one <xliff> is required.");

    Element e = (Element) l.item(0);

    // set the attributes
    checkAttribute(e, VERSION, VERSION_NUMBER);

    Element ee = getElementByTagName(e, "file");
    file = new XliffFile(ee);
  }

  // Accessors

  String getVersion()
  {
    return version;
  }

  XliffFile getFile()
  {
    return file;
  }

  void setFile(XliffFile file)
  {
    this.file = file;
  }

  private void traverse(Node n) throws XliffParserException
  {
    // Prints an element tree to standard output. Text is trimmed, and node types other than
    // element and text are skipped.
    int type = n.getNodeType();

    switch (type)
    {
    case Node.ELEMENT_NODE:
    {
      System.out.print('\n');
      System.out.print('<');
      System.out.print(n.getNodeName());
      NamedNodeMap a = n.getAttributes();

      if (a != null)
      {
        int len = a.getLength();
        for (int i = 0; i < len; i++)
        {
          Attr attr = (Attr) a.item(i);
          System.out.print(' ');
          System.out.print(attr.getNodeName());
          System.out.print("=\"");
          System.out.print(attr.getNodeValue());
          System.out.print('"');
        }
      }

      System.out.print('>');

      Node child = n.getFirstChild();
      while (child != null)
      {
        traverse(child);
        child = child.getNextSibling();
      }

      System.out.println("</" + n.getNodeName() + '>');
      break;
    }

    case Node.TEXT_NODE:
      String value = n.getNodeValue();
      System.out.print(value.trim());
      break;

    default:
      break;
    }
  }

  StringBuffer toXliffText(StringBuffer b)
  {
    return toXliffText(b, "");
  }

  StringBuffer toXliffText(StringBuffer b, String i)
  {
    // Each nesting level is indented two spaces more than its parent.
    String ii = i + "  ";
    appendTagWithAttribute(b, "xliff", VERSION, version, i);
    file.toXliffText(b, ii);
    b.append(composeCloseTag("xliff", i));

    return b;
  }

  JsTranslationFile toJsTranslationFile(boolean js)
  {
    // The cast requires file.toJsTranslationElement to return a JsTranslationFile; anything else
    // raises ClassCastException.
    return (JsTranslationFile) toJsTranslationElement(js);
  }

  JsTranslationElement toJsTranslationElement(boolean js)
  {
    return file.toJsTranslationElement(js);
  }

}
