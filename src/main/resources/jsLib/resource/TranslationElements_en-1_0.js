var translationLocale = "en";
var orai18nMessages = {};
