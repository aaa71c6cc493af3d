/*
 * Converts message resources between XLIFF and JavaScript form from the command line.
 * parseArguments checks the positional arguments and fills the instance fields (formats, output
 * directory, up to three files, silent flag). build then reads those fields to pick a direction
 * and hands them to Xliff2Js or Js2Xliff, which convert and write the files. main runs these two
 * steps in that order, and build relies on a successful parse first. Static helpers map file-name
 * suffixes to Oracle language names using one shared table of Oracle/ISO pairs, which is loaded
 * into two lookup maps when the class is initialised.
 */
package oracle.i18n.js.util;

import java.io.IOException;
import java.util.HashMap;

public class MessageBuilder
{
  static final String  COMMAND_FROM = "-from";
  static final String  COMMAND_TO = "-to";
  static final String  COMMAND_OUTDIR = "-outdir";
  static final String  COMMAND_FILE = "-file";
  static final String  COMMAND_XLF = "XLF";
  static final String  COMMAND_JS = "JS";
  static final String  FILE_DELTA = "-delta";
  static final String  FILE_EXT_XLF = ".xlf";
  static final String  FILE_EXT_JS = ".js";
  static final String  FILE_DELTA_JS = FILE_DELTA + FILE_EXT_JS;
  static final String  EN_US_SUFFIX = "_en";
  static final String  EN_US_XLF = EN_US_SUFFIX + FILE_EXT_XLF;
  static final String  EN_US_JS = EN_US_SUFFIX + FILE_EXT_JS;
  static final char    PERIOD = '.';
  static final char    HYPHEN = '-';
  static final char    UNDERSCORE = '_';
  static final String  COMMAND_SILENT = "-silent";

  /**
   * Holds "XLF" or "JS" once parseArguments succeeds, and build compares it with to.
   */
  String               from;
  String               to;
  /**
   * Null when -outdir is absent, otherwise always ends with a separator so that file names can be
   * appended.
   */
  String               outdir;
  String               baseFile;
  /**
   * Second file: the customized XLIFF file for XLF to JS, or the JavaScript delta file for JS to
   * XLF; null when not given.
   */
  String               deltaOrCustFile;
  /**
   * Third file, set only for JS to XLF when an extra .xlf argument follows file2.
   */
  String               deltaXlfFile;
  /**
   * Not set by parseArguments; the XLF to JS path falls back to utf-16, while the JS to XLF path
   * passes it on as is, possibly null.
   */
  String               encoding;
  boolean              silent;

  // command line indices
  private static final int FROM_INDEX = 0;
  private static final int FROM_JS_XLF_INDEX = FROM_INDEX + 1;
  private static final int TO_INDEX = FROM_INDEX + 2;
  private static final int TO_JS_XLF_INDEX = FROM_INDEX + 3;
  private static final int OUTDIR_INDEX = FROM_INDEX + 4;
  private static final int OUTDIR_DIR_INDEX = FROM_INDEX + 5;
  /**
   * Equals OUTDIR_INDEX because -outdir and -file both sit at position 4; when -outdir is given,
   * parseArguments shifts every -file position by two through outdirIndex.
   */
  private static final int FILE_INDEX = FROM_INDEX + 4;
  private static final int FILE1_INDEX = FROM_INDEX + 5;
  private static final int FILE2_INDEX = FROM_INDEX + 6;
  private static final int FILE3_INDEX = FROM_INDEX + 7;
  // minimum number of command line arguments
  private static final int ARGS_LENGTH_MIN = 1 + FILE1_INDEX;
  // maximum number of command line arguments
  private static final int ARGS_LENGTH_MAX = 1 + FILE3_INDEX;

  /**
   * Returns true only when every check passes, leaving the fields ready for build; otherwise it
   * returns false after printing an error and usage unless silent. Accepted example: -from JS -to
   * XLF -outdir out -file a.js a-delta.js b.xlf.
   */
  public boolean parseArguments(String[] args)
  {
    // "-silent" is recognised only as the last argument after at least six others. It is then
    // dropped from the count, so the checks below see only the remaining arguments.
    int length = args.length;
    // check if silent
    if (length > ARGS_LENGTH_MIN && args[length - 1].equals(COMMAND_SILENT))
    {
      silent = true;
      --length;
    }
    else
      silent = false;

    // test if outdir specified
    int outdirIndex = 0;
    // The length guard keeps args[4] and args[5] in range before they are read; a -outdir with too
    // few arguments after it is rejected by the count check below.
    if (length >= ARGS_LENGTH_MIN && args[OUTDIR_INDEX].equals(COMMAND_OUTDIR))
    {
      outdirIndex = 2;
      outdir = args[OUTDIR_DIR_INDEX];

      // check if escape character needed
      String escapeChar = "/";
      // A backslash anywhere in the path selects backslash as the separator, otherwise slash, so
      // out becomes out/ and c:\out becomes c:\out\; an empty dir stays empty because lastIndexOf
      // gives -1, which equals length - 1.
      if (outdir.indexOf('\\') >= 0)
        escapeChar = "\\";

      if (outdir.lastIndexOf(escapeChar) != outdir.length() - 1)
        outdir += escapeChar;
    }
    else
      outdir = null;

    // After removing -silent, 6 to 8 arguments are allowed, or 8 to 10 with -outdir.
    if (length < ARGS_LENGTH_MIN + outdirIndex || length > ARGS_LENGTH_MAX + outdirIndex)
    {
      if (!silent)
      {
        System.err.println("Error: incorrect number of arguments specified.");
        showUsage();
      }
      return false;
    }

    // -from, -to and -file must be at fixed positions, and both formats must be exactly XLF or JS;
    // equal formats pass here and build then does nothing.
    if (!args[FROM_INDEX].equals(COMMAND_FROM)
        || (!args[FROM_JS_XLF_INDEX].equals(COMMAND_XLF) && !args[FROM_JS_XLF_INDEX].equals(COMMAND_JS))
        || !args[TO_INDEX].equals(COMMAND_TO)
        || (!args[TO_JS_XLF_INDEX].equals(COMMAND_XLF) && !args[TO_JS_XLF_INDEX].equals(COMMAND_JS))
        || !args[FILE_INDEX + outdirIndex].equals(COMMAND_FILE))
    {
      if (!silent)
      {
        System.err.println("Error: unrecognized arguments specified.");
        showUsage();
      }
      return false;
    }

    from = args[FROM_JS_XLF_INDEX];
    to = args[TO_JS_XLF_INDEX];
    baseFile = args[FILE1_INDEX + outdirIndex];
    // The second file is present when at least one argument follows file1.
    if (length > FILE2_INDEX + outdirIndex)
      deltaOrCustFile = args[FILE2_INDEX + outdirIndex];
    else
      deltaOrCustFile = null;

    // file1 and file2 must both end with the source format's extension and be longer than it, so a
    // bare .js is rejected, and msg.js fails for -from XLF.
    String expectedExtention = COMMAND_XLF.equals(from) ? FILE_EXT_XLF : FILE_EXT_JS;
    if (!(baseFile.length() > expectedExtention.length())
        ||
        !baseFile.substring(baseFile.length() - expectedExtention.length()).equals(expectedExtention)
        ||
        (null != deltaOrCustFile && (!(deltaOrCustFile.length() > expectedExtention.length()) || !deltaOrCustFile
            .substring(deltaOrCustFile.length() - expectedExtention.length()).equals(expectedExtention))))
    {
      if (!silent)
      {
        System.err.println("Error: file format and filename extension are not matched.");
        showUsage();
      }
      return false;
    }

    // Reaching the maximum count means file3 was given; it is accepted only for JS to XLF and only
    // when it ends in .xlf.
    if (length == ARGS_LENGTH_MAX + outdirIndex)
    {
      if (COMMAND_JS.equals(from) && args[FILE3_INDEX + outdirIndex].length() > FILE_EXT_XLF.length()
          && args[FILE3_INDEX + outdirIndex].substring(args[FILE3_INDEX + outdirIndex].length() - FILE_EXT_XLF.length()).equals(FILE_EXT_XLF))
        deltaXlfFile = args[FILE3_INDEX + outdirIndex];
      else
      {
        if (!silent)
        {
          System.err.println("Error: <file3> is only needed when to convert from JS to XLF");
          System.err.println("       and it must be a .xlf file.");
          showUsage();
        }
        return false;
      }
    }
    return true;
  }

  private void showUsage()
  {
    System.err.println();
    System.err.println("Usage:");
    System.err.println("  java -jar orai18n-js.jar -from [XLF|JS] -to [XLF|JS]");
    System.err.println("  [-outdir dir] -file file1 [file2 [file3]]");
    System.err.println("Where");
    System.err.println("    dir:   output directory for the converted file");
    System.err.println("    file1: XLIFF or JavaScript base file");
    System.err.println("    file2: optional XLIFF customized file when convert from XLF to JS");
    System.err.println("           or JavaScript delta file when convert from JS to XLF");
    System.err.println("    file3: optional XLIFF file when convert from JS to XLIFF.  The file");
    System.err.println("           contains <trans-unit> added by customer");
  }

  /**
   * Needs a successful parseArguments first, since it reads from and to; from is then XLF or JS,
   * so the else branch is JS to XLF.
   */
  public void build() throws IOException, MessageBuilderException, XliffParserException,
      JsTranslationParserException
  {
    if (from.equals(to))
    {
      if (!silent)
        System.err.println("Warning: No action taken as same format specified for from and to.");
    }
    else if (from.equals(COMMAND_XLF))
      buildJsFromXlf();
    else
      buildXlfFromJs();
  }

  private void buildJsFromXlf() throws MessageBuilderException, XliffParserException, IOException
  {
    if (!silent)
      System.err.println("Building js from xlf file ...");
    if (encoding == null)
      encoding = "utf-16";
    Xliff2Js x2j = new Xliff2Js(baseFile, deltaOrCustFile, outdir, encoding);

    // when the built diff is null, which means the base.xlf and cust.xlf are identical, we won't do anything and
    // won't generate the delta.js
    if (x2j.getXliff() != null)
    {
      x2j.writeJsFile();
      // The XLIFF file is written as well only when a customized file was given.
      if (deltaOrCustFile != null)
        x2j.writeXliffFile();
    }
    else
    {
      if (!silent)
        System.err.println("Warning: XLIFF base and customized files are the same, no JS delta file is written.");
    }
  }

  private void buildXlfFromJs() throws IOException, MessageBuilderException
  {
    if (!silent)
      System.err.println("Building xlf from js file ...");
    Js2Xliff j2x = new Js2Xliff(baseFile, deltaOrCustFile, deltaXlfFile, outdir, encoding);
    // Unlike the XLF to JS path, a null result here fails with an exception instead of a warning.
    if (j2x.getXliff() != null)
      j2x.writeXliffFile();
    else
      throw new JsTranslationParserException("Empty JavaScript file(s).");
  }

  /**
   * Exceptions from parsing or building are caught and printed with the GDK-js prefix; a false
   * return from parseArguments has already printed its own error.
   */
  public static void main(String[] args)
  {
    MessageBuilder builder = new MessageBuilder();
    try
    {
      if (builder.parseArguments(args))
      {
        builder.build();
        if (!builder.silent)
          System.err.println("Build is finished successfully.");
      }
    }
    catch (Exception e)
    {
      if (!builder.silent)
      {
        System.err.println(MessageBuilderException.getGDKMessage(e.getMessage()));
        System.err.println("Build is failed.");
      }
    }
  }

  // strips the directory part from a path
  static String parseFilename(String filepath)
  {
    // A forward slash is looked for first, and a backslash only when there is no slash; for
    // example, dir/msg_fr.js gives msg_fr.js.
    int last = filepath.lastIndexOf('/');
    if (last < 0)
      last = filepath.lastIndexOf('\\');

    return (last < 0) ? filepath : filepath.substring(last + 1);
  }

  // maps the language suffix in front of -delta.js to its Oracle language name.
  // name_en-delta.js      ==> EN-US
  // name_zh_CN-delta.js   ==> ZH-CN
  // names without a known suffix map to EN-US
  static String parseLanguageForDelta(String filename)
  {
    // For msgs_zh_CN-delta.js the prefix is msgs_zh_CN; the zh_CN row gives k = 5 and l = 4, the
    // underscore at 4 matches, and ZH-CN is returned. Rows are tried in table order and the first
    // match wins, matching is case-sensitive, and l > 0 needs a character before the underscore,
    // so _fr-delta.js yields EN-US.
    int i = filename.lastIndexOf(FILE_DELTA_JS);
    String oraAndIsoLang = (i < 0) ? filename.substring(0) : filename.substring(0, i);
    for (int j = 0; j < ORA_AND_ISO_LANG.length; j++)
    {
      int k = ORA_AND_ISO_LANG[j][INDEX_ISO].length();
      int l = oraAndIsoLang.length() - k - 1;
      if (l > 0 && oraAndIsoLang.charAt(l) == UNDERSCORE && oraAndIsoLang.substring(l + 1).equals(ORA_AND_ISO_LANG[j][INDEX_ISO]))
        return ORA_AND_ISO_LANG[j][INDEX_ORA];
    }

    return EN_US;
  }

  // maps the language suffix in front of the file extension to its Oracle language name
  static String parseLanguage(String filename)
  {
    // Only the part before the last period is checked, so msgs_fr_CA.xlf gives msgs_fr_CA and the
    // fr_CA row returns FR-CA; matching otherwise works as in parseLanguageForDelta.
    int i = filename.lastIndexOf(PERIOD);
    String oraAndIsoLang = (i < 0) ? filename.substring(0) : filename.substring(0, i);
    // find which language
    for (int j = 0; j < ORA_AND_ISO_LANG.length; j++)
    {
      int k = ORA_AND_ISO_LANG[j][INDEX_ISO].length();
      int l = oraAndIsoLang.length() - k - 1;
      if (l > 0 && oraAndIsoLang.charAt(l) == UNDERSCORE && oraAndIsoLang.substring(l + 1).equals(ORA_AND_ISO_LANG[j][INDEX_ISO]))
        return ORA_AND_ISO_LANG[j][INDEX_ORA];
    }
    return EN_US;
  }

  /**
   * Fallback returned by both parse methods when no row matches.
   */
  final static String EN_US = "EN-US";

  /**
   * Each row pairs an Oracle language name with an ISO suffix, and AR-AE and ES-ES each appear
   * twice. The parse methods try rows in this order, and the array must stay declared before the
   * maps and static block below, which read it during class initialisation.
   */
  final static String[][] ORA_AND_ISO_LANG = {
      { "AR-EG", "ar_EG" }, { "AR-AE", "ar_AE" }, { "AR-AE", "ar" }, { "CS-CZ", "cs" }, { "DA-DK", "da" },
      { "DE-DE", "de" }, { "EL-GR", "el" }, { "EN-US", "en" }, { "ES-AR", "es_AR" }, { "ES-US", "es_US" },
      { "ES-ES", "es_ES" }, { "ES-ES", "es" }, { "FI-FI", "fi" }, { "FR-CA", "fr_CA" }, { "FR-FR", "fr" },
      { "HE-IL", "he" }, { "HR-HR", "hr" }, { "HU-HU", "hu" }, { "IT-IT", "it" }, { "IW-IL", "iw" }, { "JA-JP", "ja" },
      { "KO-KR", "ko" }, { "NL-NL", "nl" }, { "NO-NO", "no" }, { "PL-PL", "pl" }, { "PT-BR", "pt_BR" },
      { "PT-PT", "pt" }, { "RO-RO", "ro" }, { "RU-RU", "ru" }, { "SK-SK", "sk" }, { "SL-SI", "sl" }, { "SV-SE", "sv" },
      { "TH-TH", "th" }, { "TR-TR", "tr" }, { "ZH-CN", "zh_CN" }, { "ZH-TW", "zh_TW" } };

  final static int INDEX_ORA = 0;
  final static int INDEX_ISO = 1;

  /**
   * ORA2ISO_LANG is keyed by Oracle name and ISO2ORA_LANG by ISO suffix, and both are sized to the
   * table.
   */
  static HashMap   ORA2ISO_LANG = new HashMap(ORA_AND_ISO_LANG.length);
  static HashMap   ISO2ORA_LANG = new HashMap(ORA_AND_ISO_LANG.length);
  static
  {
    // HashMap.put keeps the last value for a repeated key, so ORA2ISO_LANG maps AR-AE to "ar" and
    // ES-ES to "es", while ISO2ORA_LANG keeps every row.
    for (int i = 0; i < ORA_AND_ISO_LANG.length; ++i)
    {
      putString(ORA2ISO_LANG, ORA_AND_ISO_LANG[i][INDEX_ORA], ORA_AND_ISO_LANG[i][INDEX_ISO]);
      putString(ISO2ORA_LANG, ORA_AND_ISO_LANG[i][INDEX_ISO], ORA_AND_ISO_LANG[i][INDEX_ORA]);
    }
  }

  private static void putString(HashMap map, Object key, Object value)
  {
    // The casts throw ClassCastException for a key or value that is not a String.
    map.put((String) key, (String) value);
  }
}
