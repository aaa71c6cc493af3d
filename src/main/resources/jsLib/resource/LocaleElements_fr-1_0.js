var localeElements = { locale: "fr" };
