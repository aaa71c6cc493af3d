package oracle.i18n.js.util;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The base of the XLIFF elements. Text is held as it reads, and entities are encoded only when
 * the XLIFF text is written.
 */
abstract class XliffElement
{
  /**
   * Always written first by the static toXliffText below, so each XLIFF file is read as UTF-8.
   */
  final static String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

  /**
   * Merges this element into <code>e</code>: where both hold an id, this side wins.
   */
  abstract XliffElement merge(XliffElement e) throws XliffParserException;

  /**
   * @return what this element holds that is new or differs from <code>e</code>, or null.
   */
  abstract XliffElement diff(XliffElement e) throws XliffParserException;

  /**
   * Appends this element at the given indent and returns the same buffer, so calls can be chained.
   */
  abstract StringBuffer toXliffText(StringBuffer b, String indent);

  /**
   * A note gives null here; groups and files build on what their children give.
   */
  abstract JsTranslationElement toJsTranslationElement(boolean js);

  /**
   * The text of a whole XLIFF file: the XML declaration, the header, then the element.
   */
  static String toXliffText(XliffElement e, String header)
  {
    // Declaration first, then the header, then the element with no indent.
    StringBuffer b = new StringBuffer(XML_DECLARATION);
    b.append(header);
    return e.toXliffText(b, "").toString();
  }

  /**
   * The merged ids keep the order of otherIds, and the ids only this side holds follow.
   */
  static void merge(Vector ids, HashMap map, Vector otherIds, HashMap otherMap, Vector outIds,
      HashMap outMap) throws XliffParserException
  {
    // The first pass follows the order of otherIds, so the other side's layout is kept.
    for (int k = 0; k < otherIds.size(); k++)
    {
      Object id = otherIds.get(k);
      XliffElement e = (XliffElement) map.get(id);
      outIds.add(id);
      // An id only the other side holds is taken as it is; an id both hold merges this element
      // into the other one.
      outMap.put(id, (e == null) ? otherMap.get(id) : e.merge((XliffElement) otherMap.get(id)));
    }
    // The second pass appends, in this side's order, the ids the other side lacks. Example: ids
    // [a, b, c] and otherIds [b, d] give [b, d, a, c].
    for (int k = 0; k < ids.size(); k++)
    {
      Object id = ids.get(k);
      if (otherMap.get(id) == null)
      {
        outIds.add(id);
        outMap.put(id, map.get(id));
      }
    }
  }

  /**
   * Keeps, in the order of ids, the elements that otherMap lacks or holds otherwise.
   */
  static void diff(Vector ids, HashMap map, HashMap otherMap, Vector outIds, HashMap outMap)
      throws XliffParserException
  {
    for (int k = 0; k < ids.size(); k++)
    {
      Object id = ids.get(k);
      XliffElement e = (XliffElement) map.get(id);
      XliffElement other = (XliffElement) otherMap.get(id);
      // An id the other side lacks is kept whole. A diff that comes back null drops the id.
      XliffElement d = (other == null) ? e : e.diff(other);
      if (d != null)
      {
        outIds.add(id);
        outMap.put(id, d);
      }
    }
  }

  // Parse helpers

  /**
   * An attribute that is present must have the given value.
   */
  static void checkAttribute(Element e, String name, String value) throws XliffParserException
  {
    // DOM gives "" for an absent attribute, so an absent attribute passes.
    String v = e.getAttribute(name);
    if (!v.equals("") && !v.equals(value))
      throw new XliffParserException("attribute " + name + " of <" + e.getTagName() + "> must be " + value + ".");
  }

  static void checkFixedAttribute(String name, String v1, String v2, String value) throws XliffParserException
  {
    // A null v1 or v2 fails, since value.equals(null) is false.
    if (!value.equals(v1) || !value.equals(v2))
      throw new XliffParserException("attribute " + name + " must be " + value + ".");
  }

  /**
   * Absent and empty values are the same.
   */
  static void checkImpliedAttribute(String name, String v1, String v2) throws XliffParserException
  {
    // null and "" compare as equal, but "a" against null throws.
    if (!((v1 == null) ? "" : v1).equals((v2 == null) ? "" : v2))
      throw new XliffParserException("attribute " + name + " does not match: " + v1 + ", " + v2);
  }

  static Element getElementByTagName(Element e, String tag) throws XliffParserException
  {
    // The search covers all descendants, not only children. Zero matches throw, and so do two.
    NodeList l = e.getElementsByTagName(tag);
    if (l.getLength() != 1)
      throw new XliffParserException("one and only one <" + tag + "> is required in <" + e.getTagName() + ">.");
    return (Element) l.item(0);
  }

  static String getId(Element e, String name) throws XliffParserException
  {
    String id = e.getAttribute(name);
    // An absent attribute reads as "", so absent and empty both throw.
    if (id.equals(""))
      throw new XliffParserException("attribute " + name + " is required in <" + e.getTagName() + ">.");
    return id;
  }

  static String getTextContent(Element e)
  {
    return e.getTextContent();
  }

  /**
   * NMTOKEN: one or more letters, digits, '.', '-', '_' or ':'.
   */
  static boolean isNMTOKEN(String s)
  {
    if (s == null || s.length() == 0)
      return false;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      // Any Unicode letter or digit passes, not only ASCII. Example: "a.b-1" passes and "a b"
      // fails.
      if (!Character.isLetterOrDigit(c) && ".-_:".indexOf(c) < 0)
        return false;
    }
    return true;
  }

  static String encodeEntities(String s)
  {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      // Values are written between double quotes, so '"' must be encoded. Example: a<"b" becomes
      // a&lt;&quot;b&quot;.
      switch (c)
      {
      case '&':
        sb.append("&amp;"); break;
      case '<':
        sb.append("&lt;"); break;
      case '>':
        sb.append("&gt;"); break;
      case '"':
        sb.append("&quot;"); break;
      default:
        sb.append(c);
      }
    }
    return sb.toString();
  }

  // Text helpers

  static StringBuffer appendTagWithAttribute(StringBuffer b, String tag, String name, String value, String indent)
  {
    return appendTagWithAttribute(b, tag, new String[] { name }, new String[] { value }, indent);
  }

  /**
   * Attributes with a null value are left out.
   */
  static StringBuffer appendTagWithAttribute(StringBuffer b, String tag, String[] names, String[] values,
      String indent)
  {
    b.append(indent).append('<').append(tag);
    for (int k = 0; k < names.length; k++)
    {
      // A null value drops the name too; an empty value is still written as name="".
      if (values[k] != null)
        b.append(' ').append(names[k]).append("=\"").append(encodeEntities(values[k])).append('"');
    }
    return b.append(">\n");
  }

  static String composeOpenTag(String tag, String indent)
  {
    return indent + '<' + tag + ">\n";
  }

  static String composeCloseTag(String tag, String indent)
  {
    return indent + "</" + tag + ">\n";
  }

  static String composeElementText(String tag, String text, String indent)
  {
    return indent + '<' + tag + '>' + encodeEntities(text) + "</" + tag + ">\n";
  }
}
