package oracle.i18n.js.util;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * attributes:
 *  n/a
 * elements:
 *  group: one or more
 */
class XliffBody extends XliffElement
{
  // variable declarations
  final static String VAR_DECLARATION = "variables";

  /**
   * Every parsed body has hasGroup true, because parse fails when no <group> is found.
   */
  boolean           hasGroup;

  // top level groups by id
  HashMap           body;

  // ids of the top level groups in document order
  Vector            ids;

  /**
   * Merge two <code>XliffBody</code> elements.
   * 
   * @param e
   *          the <code>XliffBody</code> element.
   * @return if the merge is failed, return null. or return a new
   *         <code>XliffBody</code> which is {@link #merge} of this
   *         <code>XliffBody</code> and the parameter <code>e</code>.
   */
  XliffElement merge(XliffElement e) throws XliffParserException
  {
    // merge copies hasGroup from this body without comparing it, unlike diff.
    XliffBody ee = (XliffBody) e;
    XliffBody tt = new XliffBody();

    tt.setHasGroup(hasGroup);

    HashMap h = new HashMap();
    Vector v = new Vector();
    // v and h receive the merged ids and groups. An empty result returns null.
    merge(ids, body, ee.getIds(), ee.getBody(), v, h);
    if (h.size() == 0)
      return null;
    tt.setBody(h);
    tt.setIds(v);

    return tt;
  }

  /**
   * @param e
   *          the <code>XliffBody</code> element.
   * 
   * @return if the computation is failed, return null. or return a new
   *         <code>XliffBody</code> which is {@link #diff} of this
   *         <code>XliffBody</code> and the parameter <code>e</code>.
   */
  XliffElement diff(XliffElement e) throws XliffParserException
  {
    XliffBody ee = (XliffBody) e;
    if (hasGroup != ee.getHasGroup())
      throw new XliffParserException("body does not match");

    XliffBody tt = new XliffBody();
    tt.setHasGroup(hasGroup);

    HashMap h = new HashMap();
    Vector v = new Vector();
    diff(ids, body, ee.getBody(), v, h);
    // An empty diff returns null, meaning no differences.
    if (h.size() == 0)
      return null;
    tt.setBody(h);
    tt.setIds(v);

    return tt;
  }

  XliffBody()
  {
  }

  XliffBody(Element e) throws XliffParserException
  {
    this();
    parse(e);
  }

  void parse(Element e) throws XliffParserException
  {
    hasGroup = false;
    NodeList l = e.getChildNodes();
    // check all top level groups are different
    body = new HashMap(l.getLength());
    // body has no order, so ids keeps document order, and toXliffText writes groups in that order.
    // Every id in ids must be a key of body.
    ids = new Vector(l.getLength());
    int iidx = 0;
    for (int i = 0; i < l.getLength(); i++)
    {
      // Text, comments and elements other than group and trans-unit are ignored.
      if (l.item(i).getNodeType() == Node.ELEMENT_NODE)
      {
        Element ee = (Element) l.item(i);
        if (ee.getTagName().equals("group"))
        {
          hasGroup = true;
          XliffGroup g = new XliffGroup(ee);
          String id = getTopGroupId(g.getId());

          // Top-level ids must be unique and valid JavaScript identifiers.
          if (body.get(id) != null)
            throw new XliffParserException("<group> " + id + " appears more than once.");
          body.put(id, g);
          ids.add(iidx++, id);
        }
        else if (ee.getTagName().equals("trans-unit"))
        {
          throw new XliffParserException("<trans-unit> can only appear in <group>.");
        }
      }
    }

    if (body.size() == 0)
      throw new XliffParserException("At least one <group> or <trans-unit> is expected in <body>.");
  }

  String getTopGroupId(String id) throws XliffParserException
  {
    if (!JsTranslationElement.isJsIdentifier(id))
    {
      throw new XliffParserException("id in top level groups should be a valid JavaScript identifier: " + id);
    }
    return id;
  }

  // Accessors

  boolean getHasGroup()
  {
    return hasGroup;
  }

  boolean hasGroup()
  {
    return hasGroup;
  }

  void setHasGroup(boolean b)
  {
    hasGroup = b;
  }

  HashMap getBody()
  {
    return body;
  }

  void setBody(HashMap b)
  {
    body = b;
  }

  Vector getIds()
  {
    return ids;
  }

  void setIds(Vector v)
  {
    ids = v;
  }

  StringBuffer toXliffText(StringBuffer b, String i)
  {
    String ii = i + "  ";
    b.append(composeOpenTag("body", i));

    for (int k = 0; k < ids.size(); k++)
    {
      XliffElement unit = (XliffElement) body.get(ids.get(k));
      unit.toXliffText(b, ii);
    }

    b.append(composeCloseTag("body", i));

    return b;
  }

  JsTranslationElement toJsTranslationElement(boolean js)
  {
    HashMap elements = new HashMap();
    for (int k = 0; k < ids.size(); k++)
      elements.put(ids.get(k), ((XliffElement) body.get(ids.get(k))).toJsTranslationElement(js));

    return new JsTranslationFile(null, elements, ids);
  }
}
