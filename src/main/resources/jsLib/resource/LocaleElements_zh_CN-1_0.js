var localeElements = { locale: "zh_CN" };
