package oracle.i18n.js.util;

import org.w3c.dom.Element;

/*
 * <note>: text only
 */
class XliffNote extends XliffElement
{
  String note;

  XliffNote(String note)
  {
    this.note = note;
  }

  XliffNote(Element e)
  {
    // Holds the text of all descendants, not just the first text node.
    this(getTextContent(e));
  }

  String getNote()
  {
    return note;
  }

  XliffElement merge(XliffElement e)
  {
    // Where both sides have a note, this one wins and e is ignored.
    return this;
  }

  /**
   * @return null for a note of the same text, or this note.
   */
  XliffElement diff(XliffElement e)
  {
    return (e instanceof XliffNote && note.equals(((XliffNote) e).getNote())) ? null : this;
  }

  StringBuffer toXliffText(StringBuffer b, String i)
  {
    return b.append(composeElementText("note", note, i));
  }

  JsTranslationElement toJsTranslationElement(boolean js)
  {
    // A note gives no translation element.
    return null;
  }
}
