package oracle.i18n.js;

import java.util.Locale;

/**
 *
 * Locale utilities
 *
 */
public final class JSLocaleUtils 
{
  private static final char M_C_DASH_CHAR = '-';
  private static final char M_C_UNDERBAR_CHAR = '_';

  private JSLocaleUtils() {

  }

  /**
   * Get a Locale from String. Returns null for a null or empty string.
   * 
   * @param str Locale string in the following form.
   *            <languageCode> | [-, _]<countryCode> | [-, _]<variantCode>
   */
  public static Locale getLocaleFromString(String str) {

    int dash_pos = -1;
    int underbar_pos = -1;
    String ls = null;
    String cs = null;
    String vs = null;

    if ((str == null) || (str.equals(""))) 
      return (null);

    // Find language
    dash_pos = str.indexOf(JSLocaleUtils.M_C_DASH_CHAR);
    // The variant separator is an underscore found after the first dash, so "fr-CA_x" gives fr,
    // CA, x. Without a dash, the first underscore past index 0 separates the country instead, so
    // "fr_CA_x" gives the same locale.
    underbar_pos = str.indexOf(JSLocaleUtils.M_C_UNDERBAR_CHAR, dash_pos+1);

    if ((dash_pos < 0) && (underbar_pos > 0)) {
        dash_pos = underbar_pos;
        underbar_pos = str.indexOf(JSLocaleUtils.M_C_UNDERBAR_CHAR,dash_pos+1);
    }

    // No separator found
    if (dash_pos < 0) 
      return(new Locale(str, ""));  //gracefully handle only language

    // No variant separator found
    if (underbar_pos < 0) {

      ls = str.substring(0, dash_pos);
      // Only the first dash splits, so "fr-CA-x" yields country "CA-x".
      cs = str.substring(dash_pos+1);
      return (new Locale(ls,cs));
    }

    // else, get country and variant as well        
    ls = str.substring(0, dash_pos);
    cs = str.substring(dash_pos+1, underbar_pos);
    vs = str.substring(underbar_pos+1);
    
    return(new Locale(ls, cs, vs));
  }
}
