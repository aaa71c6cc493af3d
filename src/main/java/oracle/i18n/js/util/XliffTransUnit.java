/*
 * Represents one XLIFF trans-unit: its id, translate flag, size attributes, source text, optional
 * target text and notes. The unit is filled from a DOM element by parse, then either compared with
 * a second parsed version through diff, copied through merge, turned into a JavaScript translation
 * entry, or written back out as XLIFF text. Notes are kept as a Vector of XliffNote objects, or
 * null when the element has none.
 */
package oracle.i18n.js.util;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class XliffTransUnit extends XliffElement {
    static final String TRANSLATE = "translate";
    static final String TRANSLATE_YES = "yes";
    static final String TRANSLATE_NO = "no";
    static final String MAXBYTES = "maxbytes";
    static final String MAXWIDTH = "maxwidth";
    static final String SIZE_UNIT = "size_unit";
    static final String SIZE_UNIT_CHAR = "char";
    static final String SOURCE = "source";
    static final String TARGET = "target";
    String id;
    /**
     * Stays "yes" unless parse reads a non-empty translate attribute.
     */
    String translate = TRANSLATE_YES;
    String maxbytes;
    String maxwidth;
    String sizeUnit = SIZE_UNIT_CHAR;
    String source;
    String target;
    Vector note;

    /**
     * Throws when only one of the two units has a target, so a later call can assume both targets
     * are null or both are set. With two non-null targets it compares them; with both null it
     * compares the sources instead, e.g. sources "Save" and "Save as" count as different.
     */
    private boolean hasDifferentTranslation(XliffTransUnit reVersion) throws XliffParserException {
        String targetVersion = reVersion.getTarget();
        if ((target == null && targetVersion != null) || (target != null && targetVersion == null)) {
            throw new XliffParserException("both target should either have value or null");
        }
        return (target != null && !target.equals(targetVersion)) ||
               (target == null && !source.equals(reVersion.getSource()));
    }

    private boolean hasDifferentNote(XliffElement reVersion) throws XliffParserException {
        if (note == null)
            return false;
        for (int i = 0; i < note.size(); i++) {
            if (((XliffNote)note.get(i)).diff(reVersion) != null)
                return true;
        }
        return false;
    }

    /**
     * Builds a fresh unit from this unit's id, attributes and texts; the note Vector is passed on
     * as the same reference, not copied.
     */
    XliffElement merge(XliffElement newElem) throws XliffParserException {
        XliffTransUnit xlTrans = new XliffTransUnit();
        xlTrans.setId(id); //new one must have same id
        xlTrans.setTranslate(translate);
        xlTrans.setMaxbytes(maxbytes);
        xlTrans.setMaxwidth(maxwidth);   
        xlTrans.setSource(source);
        xlTrans.setTarget(target);
        xlTrans.setNote(note); 
        
        return xlTrans;
    }        

    /**
     * Returns null when the ids match and the translation text is the same, after checking the
     * attributes; otherwise returns a new unit built from this unit's values, so a non-null result
     * always carries this side's data.
     */
    XliffElement diff(XliffElement reVersion) throws XliffParserException {
        XliffTransUnit xlTrans = (XliffTransUnit)reVersion;
        if (!id.equals(xlTrans.getId()) ||
            hasDifferentTranslation(xlTrans)) {
                xlTrans= new XliffTransUnit();
            xlTrans.setId(id);
            xlTrans.setTranslate(translate);
            xlTrans.setMaxbytes(maxbytes);
            xlTrans.setMaxwidth(maxwidth);   
            xlTrans.setSource(source);
            xlTrans.setTarget(target);
            xlTrans.setNote(note);         
            return xlTrans;
        }
        // Attribute checks run only when id and translation already match.
        checkImpliedAttribute(TRANSLATE, translate, xlTrans.getTranslate());
        checkImpliedAttribute(MAXBYTES, maxbytes, xlTrans.getMaxbytes());
        checkImpliedAttribute(MAXWIDTH, maxwidth, xlTrans.getMaxwidth());
        checkFixedAttribute(SIZE_UNIT, sizeUnit, xlTrans.getSizeUnit(), SIZE_UNIT_CHAR);
        return null;
    }    
  
    XliffTransUnit() {
    }
    
    XliffTransUnit(Element xlTransElem) throws XliffParserException {
        this();
        parse(xlTransElem);    
    }
    
    void parse(Element xlTransElem) throws XliffParserException {
        // An absent or empty translate attribute keeps the default "yes"; any other value besides
        // "yes" or "no" is rejected.
        String transAttr = xlTransElem.getAttribute(TRANSLATE);
        if (transAttr != null && !transAttr.equals("")) {
            if (!(transAttr.equals(TRANSLATE_YES) ||
                transAttr.equals(TRANSLATE_NO))) {
                throw new XliffParserException("attribute translate must be "+
                    "either " + TRANSLATE_YES + " or " + TRANSLATE_NO + ".");
            }
            setTranslate(transAttr);
        }
        setId(getId(xlTransElem, "id"));
        setMaxbytes(xlTransElem.getAttribute(MAXBYTES));
        setMaxwidth(xlTransElem.getAttribute(MAXWIDTH));
        checkAttribute(xlTransElem, SIZE_UNIT, SIZE_UNIT_CHAR);
        
        Element srcElem = getElementByTagName(xlTransElem, SOURCE);
        setSource(parseSource(srcElem));
        
       // check if translation exists
        NodeList trans = xlTransElem.getElementsByTagName(TARGET);
        if (trans.getLength() == 1) {
            srcElem = (Element)trans.item(0);
            setTarget(parseTarget(srcElem));
        } else {
            setTarget(null);
        }
        
        // Each note element becomes one XliffNote in document order; no notes gives a null Vector
        // rather than an empty one.
        NodeList xlNote = xlTransElem.getElementsByTagName("note");
        if (xlNote.getLength() == 0)
            setNote(null);
        else {
            Vector note = new Vector(xlNote.getLength());
            for (int i = 0; i < xlNote.getLength(); i++)
                note.add(i, new XliffNote((Element)xlNote.item(i)));
            setNote(note);
        }
    }

    String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    String getTranslate() {
        return translate;
    }

    void setTranslate(String translate) {
        this.translate = translate;
    }

    String getMaxbytes() {
        return maxbytes;
    }

    void setMaxbytes(String maxbytes) {
        this.maxbytes = maxbytes;
    }

    String getMaxwidth() {
        return maxwidth;
    }

    void setMaxwidth(String maxwidth) {
        this.maxwidth = maxwidth;
    }

    String getSizeUnit() {
        return sizeUnit;
    }

    String getSource() {
        return source;
    }

    void setSource(String source) {
        this.source = source;
    }

    String getTarget() {
        return target;
    }

    void setTarget(String target) {
        this.target = target;
    }

    Vector getNote() {
        return note;
    }

    void setNote(Vector note) {
        this.note = note;
    }

    String parseSource(Element srcElem) throws XliffParserException {
        return getTextContent(srcElem);
    }

    String parseTarget(Element srcElem) throws XliffParserException {
        return getTextContent(srcElem);
    }
    
    /**
     * For the source language the raw source is used without escaping; otherwise the target is
     * escaped, falling back to the escaped source when there is no target. For example, with
     * sourceLang false and target null, the entry's value is escapeString(source).
     */
    JsTranslationElement toJsTranslationElement(boolean sourceLang) {
        Vector inote;
        if (note != null) {
            inote = new Vector(note.size());
            for (int i = 0; i < note.size(); i++)
                inote.add(i, ((XliffNote)note.get(i)).getNote());
        }
        else
                inote = null;
            // The notes are reduced to their note values, kept in the same order, or passed as
            // null when the unit has none.
            return new JsTranslationProperty(id,
                                  sourceLang? source:
                                  target == null? 
                                  JsTranslationElement.escapeString(source):
                                  JsTranslationElement.escapeString(target),
                                  inote);
    }

    /**
     * Appends to the given buffer and returns that same buffer, so calls can be chained. Child
     * elements are indented two spaces deeper than the trans-unit tag.
     */
    StringBuffer toXliffText(StringBuffer xliffText, String indent) {
        int i = 0;
        // Only id and translate are written as attributes of the trans-unit tag.
        String[] attrName = new String []{"id", TRANSLATE};
        String[] attrValue = new String[] {id, translate};
        String nextIndent = indent + "  ";
        
        appendTagWithAttribute(xliffText, "trans-unit", attrName, attrValue, indent);

        xliffText.append(composeElementText(SOURCE, source, nextIndent)); 
        // The target element is written only when a target exists, so a unit without a translation
        // round-trips without an empty target.
        if (target != null)
            xliffText.append(composeElementText(TARGET, target, nextIndent));
        if (note != null)
             for (i = 0; i < note.size(); i++)
                ((XliffNote)note.get(i)).toXliffText(xliffText, nextIndent);
        xliffText.append(composeCloseTag("trans-unit", indent));
        return xliffText;
    }    
}
