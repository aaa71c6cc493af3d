package oracle.i18n.js;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.servlet.ServletContext;

/**
 *
 * Locale data lookup.
 *
 * The source could be composed in any of the following forms:
 * http user preference, user profile, application preference, etc..
 *
 */
public abstract class JSLocaleSource {

    // Default data locale: "en"
    public static final Locale DEFAULT_LOCALE = new Locale("en");

    /**
     * These three values select the locales held below. setLocale ignores any other value, and
     * getLocale returns null for it.
     */
    public static final int DATA_LOCALE = 0;
    public static final int TRANS_LOCALE = 1;

    public static final int APP_MESG_LOCALE = 2;  // Application message bundle locale

    private Locale dataLocale;
    private Locale transLocale;
    private Locale appMesgLocale;

    public abstract boolean isCacheable();
    public abstract boolean load();
    public abstract boolean store();

    // Set the Locale
    protected void setLocale(Locale l, int locType) {

        if (locType == JSLocaleSource.TRANS_LOCALE)
          transLocale = l;
        else if (locType == JSLocaleSource.DATA_LOCALE)
          dataLocale = l;
        else if (locType == JSLocaleSource.APP_MESG_LOCALE)
          appMesgLocale = l;
    }

    // Get the Locale
    public Locale getLocale(int locType) {

        if (locType == JSLocaleSource.TRANS_LOCALE)
          return(transLocale);
        else if (locType == JSLocaleSource.DATA_LOCALE)
          return(dataLocale);
        else if (locType == JSLocaleSource.APP_MESG_LOCALE)
          return(appMesgLocale);

        return(null);
    }

    // Falls back from language_country_variant to language_country, then
    // (for zh) to zh_TW or zh_CN, then to the language alone, and finally
    // to the default locale, picking the first one with a resource file.
    public static Locale fallbackLocale(Locale l, ServletContext ctx, int locType) {

        String l_str = null;
        String c_str = null;
        String v_str = null;
        Locale l2 = null;

        if (l == null)
          return(DEFAULT_LOCALE);

        // now look under the specified path whether there is a resource file
        // e.g. LocaleElements_id-$ver.js or TranslationElements_id-$ver.js
        // for this Locale
        String rResName = null;
        String rResSuffix = null;

        // Data and translation files are looked up on the class path, for example
        // "/jsLib/resource/LocaleElements_fr_CA.js" with the default suffix. ctx is not used for
        // them.
        if (locType != JSLocaleSource.APP_MESG_LOCALE) {
            String rResDomain = null;

            // Check LocaleElements_$lid.js
            if (locType == JSLocaleSource.TRANS_LOCALE)
                rResDomain = JSDispatchServlet.GDK_TRANS_PREFIX;
            else
                rResDomain = JSDispatchServlet.GDK_DATA_PREFIX;

            rResName = (JSDispatchServlet.GDK_PATH_PREFIX + 
                        JSDispatchServlet.GDK_PATH_RES_SUBDIR)+rResDomain;

            rResSuffix = JSDispatchServlet.GDK_RES_SUFFIX;
        } 
        else {
            // Message locales are tested against the first tname only, or against the glossary
            // when no tname was given, under translationLocation in the web application.
            String rResTName = (JSDispatchServlet.GDK_MSG_RES_VAL == null) ? 
                JSDispatchServlet.GDK_MSG_GLOSSARY_VAL : JSDispatchServlet.GDK_MSG_RES_VAL[0];

            // Check TName_$lid.js
            rResName = JSDispatchServlet.GDK_MSG_PATH_VAL + rResTName + "_";
            rResSuffix = JSDispatchServlet.GDK_MSG_SUFFIX;
        }

        if (resourceExists(l, ctx, (locType == JSLocaleSource.APP_MESG_LOCALE), 
                           rResName, rResSuffix))  
            return l;
        else {

            // For zh_HK_x the order is zh_HK_x, zh_HK, zh_TW, zh, then the default. For zh_SG it
            // is zh_SG, zh_CN, zh. A locale without a country is tested only as given.
            l_str = l.getLanguage();
            c_str = l.getCountry();
            v_str = l.getVariant();

            if (!v_str.equals("")) {
              l2 = new Locale(l_str, c_str);

              if (resourceExists(l2, ctx, (locType == JSLocaleSource.APP_MESG_LOCALE),
                                 rResName, rResSuffix))  
                  return (l2);

            }

            if (!c_str.equals("")) {

              // Special case for zh_MO, zh_HK ? --> zh_TW
              if (l_str.equals("zh")) {
                if ("MO".equals(c_str) || "HK".equals(c_str)) {
                  l2 = new Locale("zh", "TW");
                } 
                else {
                  l2 = new Locale("zh", "CN");
                }

                if (resourceExists(l2, ctx, 
                                   (locType == JSLocaleSource.APP_MESG_LOCALE),
                                   rResName, rResSuffix))  
                  return (l2);
              }

              l2 = new Locale(l_str);
              if (resourceExists(l2, ctx, 
                                 (locType == JSLocaleSource.APP_MESG_LOCALE),
                                 rResName, rResSuffix))
                  return (l2);
            }
        }
        
        // The default is returned without checking that its file exists.
        return (DEFAULT_LOCALE);
    }

    private static boolean resourceExists(Locale l2, ServletContext ctx, 
                                          boolean isAppMesgLocale, 
                                          String rResName, String rResSuffix) {

        // Names use Locale.toString, so a Canadian French locale adds "fr_CA" between prefix and
        // suffix.
        rResName = rResName + l2.toString() + rResSuffix;

        if (!isAppMesgLocale) 

           return isFound(JSLocaleSource.class.getResourceAsStream(rResName));
        else {
           // Without a servlet context, a message resource never counts as present.
           if (ctx!=null) 
              return isFound(ctx.getResourceAsStream(rResName));
           else
              return false;
        }
    }

    // Whether a resource was opened; the stream, opened only to test that, is closed.
    static boolean isFound(InputStream is) {

        if (is == null)
           return false;
        // A failure to close still counts as found.
        try {
           is.close();
        } catch (IOException e) {
        }
        return true;
    }
}
