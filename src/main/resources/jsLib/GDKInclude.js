var GDK_JS_VERSION_SUFFIX = "-1_0";

/*
 * GDK JavaScript library. JSDispatchServlet serves it with GDK_CONTEXT_PREFIX, its own path,
 * declared ahead of it, then loads GDKLocale.js, which calls setDataLocale and setTransLocale.
 * The resource files they load call setDataLocaleElement and setTransLocaleElement.
 */
var orai18n = {

  // loads the locale data of locale
  setDataLocale: function(locale) {
    document.writeln("<script language='JavaScript' src='" + GDK_CONTEXT_PREFIX +
                     "resource/LocaleElements_" + locale + GDK_JS_VERSION_SUFFIX + ".js'></script>");
  },

  // loads the translation resources of locale
  setTransLocale: function(locale) {
    document.writeln("<script language='JavaScript' src='" + GDK_CONTEXT_PREFIX +
                     "resource/TranslationElements_" + locale + GDK_JS_VERSION_SUFFIX + ".js'></script>");
  },

  setDataLocaleElement: function(localeElements) {
    this.localeElements = localeElements;
  },

  setTransLocaleElement: function(translationLocale, messages) {
    this.translationLocale = translationLocale;
    this.messages = messages;
  }
};
