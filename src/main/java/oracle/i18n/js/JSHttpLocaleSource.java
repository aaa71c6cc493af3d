/*
 * Works out three locale choices for one request from its Accept-Language header. The constructor
 * parses the header into language tags sorted by q-value. For the data type, the translation type
 * and, when message resources are configured in JSDispatchServlet's static fields, the message
 * type, it picks a locale that JSLocaleSource.fallbackLocale confirms has a resource. A missing or
 * empty header sets all three types to DEFAULT_LOCALE. getInstance creates a new object on every
 * call.
 */
package oracle.i18n.js;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class JSHttpLocaleSource extends JSLocaleSource {

  private static final String ACCEPT_LANG_HEADER = "Accept-Language";
  /**
   * Compares the second entry with the first, which sorts by descending q-value; Collections.sort
   * is stable, so tags with equal q keep the order they had in the header.
   */
  private static final Comparator m_cmp_locales = new Comparator() {
      public int compare(Object o1, Object o2) {

        return (((Float)(((Object[])o2)[0])).compareTo((Float)((Object[])o1)[0]));
      }
  };

  private JSHttpLocaleSource(HttpServletRequest req) {
        
    String accept_lang = req.getHeader(ACCEPT_LANG_HEADER);

    if ((accept_lang == null) || (accept_lang.equals(""))) {
      setLocale(JSLocaleSource.DEFAULT_LOCALE, JSLocaleSource.DATA_LOCALE);
      setLocale(JSLocaleSource.DEFAULT_LOCALE, JSLocaleSource.TRANS_LOCALE);
      setLocale(JSLocaleSource.DEFAULT_LOCALE, JSLocaleSource.APP_MESG_LOCALE);
      return;
    }

    List li = decodeQValueString(accept_lang);
    ServletContext ctx = req.getSession().getServletContext();

    // determine DATA_LOCALE
    setLocale(determineLocale(li, ctx, JSLocaleSource.DATA_LOCALE), JSLocaleSource.DATA_LOCALE);

    // determine TRANS_LOCALE
    setLocale(determineLocale(li, ctx, JSLocaleSource.TRANS_LOCALE), JSLocaleSource.TRANS_LOCALE);

    // determine APP_MESG_LOCALE
    if ((JSDispatchServlet.GDK_MSG_PATH_VAL != null) &&
        ((JSDispatchServlet.GDK_MSG_GLOSSARY_VAL != null) ||
         (JSDispatchServlet.GDK_MSG_RES_VAL != null)) ) 
        setLocale(determineLocale(li, ctx, JSLocaleSource.APP_MESG_LOCALE), JSLocaleSource.APP_MESG_LOCALE);

  }

  public static JSHttpLocaleSource getInstance(HttpServletRequest req) {

    return new JSHttpLocaleSource(req);
  }

  // Returns {q-value, locale string} pairs sorted by descending q-value.
  private static List decodeQValueString(String s) {

    // For "fr-CA;q=0.8, en", this yields [1.0,"en"] followed by [0.8,"fr-CA"]. The q-value is read
    // after the last '=', and a tag with no ';' gets 1.0.
    StringTokenizer st = new StringTokenizer(s, ",");
    List v = new ArrayList();
    int pos;
    Float fv;
    String lstr;

    while (st.hasMoreTokens()) {
      lstr = st.nextToken().trim();

      if ((pos = lstr.indexOf(';')) != -1) {
        fv = Float.valueOf(lstr.substring(lstr.lastIndexOf('=')+1));
        lstr = lstr.substring(0,pos).trim();
      }
      else {
        fv = new Float(1.0F);
      }

      v.add(new Object[]{fv, lstr});
    }

    // sort the list.
    Collections.sort(v, m_cmp_locales);

    return (v);
  }
            
  // Find the 'matching' locale
  private static Locale determineLocale(List li, ServletContext ctx, int loctype) {

    Iterator Iter = li.iterator();
    Object[] tmp;
    String str;
    Locale t;
    Locale t2;

    // Tags are tried in preference order. An exact match is returned at once, and so is a fallback
    // in the same language, except when zh_TW, zh_HK or zh_MO would fall back to plain "zh", in
    // which case the next tag is tried. A fallback in a different language also moves on to the
    // next tag, and DEFAULT_LOCALE is returned only when no tag matches.
    while (Iter.hasNext()) {
      tmp = (Object[])Iter.next();

      t = JSLocaleUtils.getLocaleFromString((String)tmp[1]);
      t2 = JSLocaleSource.fallbackLocale(t, ctx, loctype);

      // An unparsable tag gives t null, so fallbackLocale returns DEFAULT_LOCALE. That result does
      // not equal null, and the null check below then skips the tag.
      if (t2.equals(t)) 
        return(t);
      else {

          if ((t!= null) && t2.getLanguage().equals(t.getLanguage())) {
            // special case for traditional and simplified mandarin
            
            String s1 = t2.toString();
            String s2 = t.toString();

            if (s1.equals("zh") && (s2.equals("zh_TW") || s2.equals("zh_HK") || s2.equals("zh_MO"))) {      // keep trying
            }
            else
              return(t2);
          }
      }
    }

    return(JSLocaleSource.DEFAULT_LOCALE);
  }

  /**
   * A new source is built for each request, so it is not cached, and load and store have nothing
   * to do.
   */
  public boolean isCacheable() {
    return false;
  }

  public boolean load() {
    return true;
  }

  public boolean store() {
    return true;
  }
}
