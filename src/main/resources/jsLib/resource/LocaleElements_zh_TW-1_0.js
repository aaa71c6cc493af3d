var localeElements = { locale: "zh_TW" };
