var localeElements = { locale: "en" };
