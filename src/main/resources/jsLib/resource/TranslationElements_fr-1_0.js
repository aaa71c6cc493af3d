var translationLocale = "fr";
var orai18nMessages = {};
