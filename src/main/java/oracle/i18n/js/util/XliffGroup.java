/*
 * Models one XLIFF group, reading its id, optional restype and direct group and trans-unit
 * children (recursing into nested groups) into a map keyed by id, plus a vector of those ids in
 * document order. The map and vector are kept in step, and writing, converting, merging and
 * diffing all walk the vector, so output keeps document order. Merge and diff build new groups
 * through copy instead of changing either side.
 */
package oracle.i18n.js.util;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * attributes:
 *   id: required
 *   restype: "string" where absent
 * elements:
 *   group, trans-unit: in document order
 */
class XliffGroup extends XliffElement
{
  // attributes
  final static String RESTYPE = "restype";

  String              id;
  /**
   * Replaced only when the attribute is present, so an explicit empty restype is kept as empty
   * rather than the default.
   */
  String              restype = JsTranslationElement.JS_RESTYPE_DEFAULT;

  // nested groups and trans-units by id
  HashMap             group;

  // ids of the nested groups and trans-units in document order
  Vector              ids;

  /**
   * Keeps the restype and order of <code>e</code>, adds the ids only this group holds after it,
   * and this side wins where both hold an id.
   */
  XliffElement merge(XliffElement e) throws XliffParserException
  {
    XliffGroup ee = (XliffGroup) e;
    HashMap h = new HashMap();
    Vector v = new Vector();
    // Children whose id is on both sides merge recursively, with this side winning; for example
    // ids [a,b] here and [b,c] in e give the order [b,c,a].
    merge(ids, group, ee.getIds(), ee.getGroup(), v, h);

    // The result carries the id and restype of e, not of this group.
    return ee.copy(h, v);
  }

  XliffElement diff(XliffElement e) throws XliffParserException
  {
    HashMap h = new HashMap();
    Vector v = new Vector();
    // Only e's map is consulted, so e's order does not matter; a child absent from e is kept
    // whole, and one present in e is kept only if its own diff is non-null.
    diff(ids, group, ((XliffGroup) e).getGroup(), v, h);
    // nothing differs
    if (h.size() == 0)
      return null;

    // The differing group keeps this side's id and restype but holds only the differing children.
    return copy(h, v);
  }

  private XliffGroup copy(HashMap h, Vector v)
  {
    XliffGroup tt = new XliffGroup();
    tt.setId(id);
    tt.setRestype(restype);
    tt.setGroup(h);
    tt.setIds(v);
    return tt;
  }

  XliffGroup()
  {
  }

  XliffGroup(Element e) throws XliffParserException
  {
    this();
    parse(e);
  }

  void parse(Element e) throws XliffParserException
  {
    id = getId(e, "id");
    if (e.hasAttribute(RESTYPE))
      restype = e.getAttribute(RESTYPE);

    NodeList l = e.getChildNodes();
    group = new HashMap(l.getLength());
    ids = new Vector(l.getLength());
    for (int i = 0; i < l.getLength(); i++)
    {
      if (l.item(i).getNodeType() != Node.ELEMENT_NODE)
        continue;
      Element ee = (Element) l.item(i);
      XliffElement unit;
      String uid;
      if (ee.getTagName().equals("group"))
      {
        unit = new XliffGroup(ee);
        uid = ((XliffGroup) unit).getId();
      }
      else if (ee.getTagName().equals("trans-unit"))
      {
        unit = new XliffTransUnit(ee);
        uid = ((XliffTransUnit) unit).getId();
      }
      else
        continue;

      // Groups and trans-units share one map, so a group and a trans-unit with the same id also
      // count as a duplicate.
      if (group.get(uid) != null)
        throw new XliffParserException("id " + uid + " appears more than once in <group> " + id + ".");
      group.put(uid, unit);
      ids.add(uid);
    }
  }

  // Accessors

  String getId()
  {
    return id;
  }

  void setId(String id)
  {
    this.id = id;
  }

  void setRestype(String restype)
  {
    this.restype = restype;
  }

  HashMap getGroup()
  {
    return group;
  }

  void setGroup(HashMap group)
  {
    this.group = group;
  }

  Vector getIds()
  {
    return ids;
  }

  void setIds(Vector ids)
  {
    this.ids = ids;
  }

  StringBuffer toXliffText(StringBuffer b, String i)
  {
    // the default restype is not written
    String r = restype.equals(JsTranslationElement.JS_RESTYPE_DEFAULT) ? null : restype;
    appendTagWithAttribute(b, "group", new String[] { "id", RESTYPE }, new String[] { id, r }, i);

    // Children are written in document order, each indented two spaces deeper than this tag.
    for (int k = 0; k < ids.size(); k++)
      ((XliffElement) group.get(ids.get(k))).toXliffText(b, i + "  ");

    b.append(composeCloseTag("group", i));

    return b;
  }

  JsTranslationElement toJsTranslationElement(boolean js)
  {
    // Each child is keyed by its id, and the ids vector goes along so the object can keep document
    // order.
    HashMap properties = new HashMap();
    for (int k = 0; k < ids.size(); k++)
      properties.put(ids.get(k), ((XliffElement) group.get(ids.get(k))).toJsTranslationElement(js));

    return new JsTranslationObject(id, restype, properties, ids);
  }
}
