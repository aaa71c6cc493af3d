/*
 * Converts a JavaScript message file into an XLIFF document and writes it out, optionally merging
 * a matching delta script and delta XLIFF. The argument constructor does all the work. It derives
 * the output and English file names and checks that a delta file matches its base file. It then
 * converts the main file against its English counterpart and merges the converted delta into the
 * result. writeXliffFile then writes that result to xlfFile. The no-argument constructor sets
 * nothing, so getXliff returns null and there is nothing to write.
 */
package oracle.i18n.js.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Js2Xliff {

  /**
   * A file in this language is treated as the English source, so it has no English counterpart and
   * its XLIFF name drops the "_en.js" suffix.
   */
  static final String SOURCE_LANGUAGE = "EN-US";

  String xlfFile;
  String jsFile, jsFileEN;
  String deltaFile, deltaFileXlf;
  String outdir;
  String encoding;

  Xliff xliff;


  Js2Xliff() {}


  Js2Xliff(String jsFile, String deltaFile, String deltaFileXlf, String outDir, String encoding)
      throws IOException, MessageBuilderException {
    this.encoding = encoding;
    String jsFileName = MessageBuilder.parseFilename(jsFile);
    String jsLang = MessageBuilder.parseLanguage(jsFileName);
    // Without an output directory, the directory part of jsFile is used, e.g. "res/msgs_fr.js"
    // gives "res/".
    this.outdir = outDir == null
        ? jsFile.substring(0, jsFile.indexOf(jsFileName))
        : outDir;
    String deltaFileName;
    String deltaLang;
    String jsFileBaseName;
    if (deltaFile != null) {
      deltaFileName = MessageBuilder.parseFilename(deltaFile);
      // A delta must be named after its base file plus "-delta" and have the same language, e.g.
      // "msgs_fr-delta.js" for "msgs_fr.js"; any other name is rejected.
      int index = deltaFileName.lastIndexOf("-delta");
      if (index > 0) {
        jsFileBaseName = deltaFileName.substring(0, index);
        deltaLang = MessageBuilder.parseLanguage(jsFileBaseName);
      } else {
        jsFileBaseName = null;
        deltaLang = null;
      }
      if ((jsFileBaseName == null) ||
          !jsFileName.equals(jsFileBaseName + ".js") ||
          !jsLang.equals(deltaLang)) {
        throw new JsTranslationParserException(
            "unmatched Javascript base and delta file.");
      }
      this.deltaFileXlf = deltaFileXlf;
    } else {
      this.deltaFileXlf = null;
    }
    if (jsLang.equals(SOURCE_LANGUAGE)) {
      int index = jsFileName.lastIndexOf("_en.js");
      if (index > 0) {
        xlfFile = this.outdir +
          jsFileName.substring(0, index) + ".xlf";
      } else {
        throw new JsTranslationParserException(
          "language is not specified.");
      }
      jsFileEN = null;
    } else {
      jsFileName = jsFileName.substring(0, jsFileName.lastIndexOf(".js"));
      String lang =
        (String)MessageBuilder.ORA2ISO_LANG.get(jsLang);
      xlfFile = this.outdir + jsFileName + ".xlf";
      // Builds the English path by cutting jsFile one character before the last occurrence of the
      // mapped language code, e.g. "res/msgs_fr.js" with code "fr" gives "res/msgs_en.js".
      jsFileEN = jsFile.substring(0, jsFile.lastIndexOf(lang)-1) + "_en.js";
    }
    this.jsFile = jsFile;
    this.deltaFile = deltaFile;
    // The main file must be converted first because toXliff may clear deltaFileXlf, which then
    // decides whether parseXlfDelta reads the delta XLIFF at all.
    xliff = toXliff(this.jsFile, jsFileEN, jsLang, false);
    if (deltaFile != null) {
      Xliff deltaXliff = parseXlfDelta(this.deltaFile, this.deltaFileXlf, jsLang);
      xliff = (Xliff)deltaXliff.merge(xliff);
    }
  }


  Xliff getXliff() {
    return xliff;
  }


  private Xliff parseXlfDelta(String deltaFileJs, String deltaFileXlf,
                              String lang)
      throws IOException, MessageBuilderException {
    // Without a delta XLIFF the delta script is converted on its own; otherwise the XLIFF is
    // turned back into translation entries and used as the English side of the delta script.
    if (deltaFileXlf == null)
      return toXliff(deltaFileJs, null, lang, true);
    else {
      try {
        XliffParser deltaXliff = new XliffParser(deltaFileXlf);
        JsTranslationFile deltaJs = deltaXliff.parse().toJsTranslationFile(true);
        return toXliff(parse(deltaFileJs, true), deltaJs, lang);
      }
      catch (FileNotFoundException e) {
        throw new MessageBuilderException("cannot find file: " + deltaFileXlf);
      }
    }
  }


  private JsTranslationFile parse(String jsFile, boolean isDelta)
      throws IOException, JsTranslationParserException, XliffParserException {
    JsTranslationParser jsFileParser = new JsTranslationParser(jsFile, this.encoding);
    return jsFileParser.parse(isDelta);
  }


  private Xliff  toXliff(JsTranslationFile js, JsTranslationFile en,
                         String lang)
      throws IOException, JsTranslationParserException {
    if (en == null)
      return js.toXliff(lang);
    else
      return js.toXliff(en, lang);
  }


  private Xliff toXliff(String jsFile, String jsFileEN, String lang,
                        boolean isDelta)
      throws IOException, MessageBuilderException {
    JsTranslationFile jsEntries = parse(jsFile, isDelta);
    JsTranslationFile enEntries = null;
    // For the main file, having no English file, or a missing one, clears deltaFileXlf so the
    // later delta step ignores the delta XLIFF.
    if (jsFileEN == null) {
      if (!isDelta)
        deltaFileXlf = null;
    } else if (isDelta || (deltaFile == null) || (deltaFileXlf != null)) {
      try {
        enEntries = parse(jsFileEN, isDelta);
      }
      catch (FileNotFoundException fe) {
        if (!isDelta)
          deltaFileXlf = null;
      }
    }
    return toXliff(jsEntries, enEntries, lang);
  }



  private String toXliffText() {
    return XliffElement.toXliffText(xliff, "");
  }

  void writeXliffFile()
      throws IOException, JsTranslationParserException {
    String text = toXliffText();
    // Output is always UTF-8, whatever encoding was used for reading, and the writer is closed
    // even if the write fails.
    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
        new FileOutputStream(new File(xlfFile)), "utf-8"));
    try {
      bw.write(text);
    } finally {
      bw.close();
    }
  }

}
