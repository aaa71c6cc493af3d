/*
 * Each test writes input files into a fresh temporary folder, runs the converter through run, and
 * checks the files written and what was printed to standard error. file picks the input encoding
 * from the text, args builds the command line, and path and read address files by name under the
 * folder root. Both directions are covered: XLIFF to JS with and without a customized file, and JS
 * to XLIFF with English, translated, delta and delta XLIFF inputs.
 */
package oracle.i18n.js.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each conversion through MessageBuilder.main, as the jar does.
 */
public class MessageBuilderTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * A French XLIFF whose hello unit has a target, entity-encoded markup and a note, whose bye unit
   * has only a source, and whose nested menu group has restype arrayed.
   */
  static final String FR_XLF = "<xliff version=\"1.0\">\n"
      + "<file original=\"msg_fr.js\" source-language=\"EN-US\" target-language=\"FR-FR\"><body>\n"
      + "<group id=\"msg\">\n"
      + "  <trans-unit id=\"hello\"><source>Hello &amp; &lt;b&gt; \"x\"</source>"
      + "<target>Bonjour &amp; &lt;b&gt; \"x\"</target><note>A greeting</note></trans-unit>\n"
      + "  <trans-unit id=\"bye\"><source>Bye</source></trans-unit>\n"
      + "  <group id=\"menu\" restype=\"arrayed\"><trans-unit id=\"open\"><source>Open</source>"
      + "<target>Ouvrir</target></trans-unit></group>\n"
      + "</group></body></file></xliff>\n";

  /**
   * English messages whose RESTYPE comment becomes the msg group's restype and whose line comment
   * becomes the hello unit's note.
   */
  static final String EN_JS = "/* RESTYPE: <arrayed> */\nvar msg = {\n  /* A greeting & more */\n"
      + "  hello: \"Hello & <b> \\\"x\\\"\",\n  bye: \"Bye\"\n};\n";

  static final String FR_JS = "var msg = {\n  hello: \"Bonjour & <b> \\\"x\\\"\",\n  bye: \"Au revoir\"\n};\n";

  File file(String name, String text) throws IOException
  {
    File f = new File(tmp.getRoot(), name);
    f.getParentFile().mkdirs();
    // ASCII text is written as US-ASCII and anything else as UTF-16, which Java writes with a
    // byte-order mark; for example, a string holding é goes out as UTF-16.
    boolean ascii = text.matches("\\p{ASCII}*");
    Files.write(f.toPath(), text.getBytes(ascii ? "US-ASCII" : "UTF-16"));
    return f;
  }

  String path(String name)
  {
    return new File(tmp.getRoot(), name).getPath();
  }

  String read(String name, String charset) throws IOException
  {
    return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), charset);
  }

  /** Runs the converter and returns what it printed to standard error. */
  static String run(String... args)
  {
    PrintStream err = System.err;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // Autoflush makes each println reach the buffer, and the finally restores the old stream even
    // when main throws, so one failing test does not silence the others.
    System.setErr(new PrintStream(b, true));
    try
    {
      MessageBuilder.main(args);
    }
    finally
    {
      System.setErr(err);
    }
    return b.toString();
  }

  static String[] xlf2js(String... files)
  {
    return args("XLF", "JS", files);
  }

  static String[] js2xlf(String... files)
  {
    return args("JS", "XLF", files);
  }

  static String[] args(String from, String to, String[] files)
  {
    // Five fixed arguments precede the files; for example, xlf2js("a.xlf") gives -from XLF -to JS
    // -file a.xlf, six elements.
    String[] a = new String[5 + files.length];
    a[0] = "-from"; a[1] = from; a[2] = "-to"; a[3] = to; a[4] = "-file";
    System.arraycopy(files, 0, a, 5, files.length);
    return a;
  }

  @Test
  public void xlfToJs() throws IOException
  {
    file("in/msg_fr.xlf", FR_XLF);
    assertTrue(run(xlf2js(path("in/msg_fr.xlf"))).contains("Build is finished successfully."));

    // The JS is written beside the input, named after it with .js, and is read as UTF-16.
    String js = read("in/msg_fr.js", "UTF-16");
    assertTrue(js, js.contains("var msg = {"));
    // The note becomes a block comment above its unit, and entities decode to plain characters,
    // with double quotes backslash-escaped.
    assertTrue(js, js.contains("/*\n    A greeting\n   */\n  hello: \"Bonjour & <b> \\\"x\\\"\","));
    // bye has no target, so its source text is written; the trailing comma shows it is not the
    // last member.
    assertTrue(js, js.contains("  bye: \"Bye\","));
    assertTrue(js, js.contains("/* RESTYPE: <arrayed> */\n  menu: {\n    open: \"Ouvrir\"\n  }\n};"));
  }

  @Test
  public void xlfToJsEnglishNameAndOutdir() throws IOException
  {
    file("in/msg.xlf", FR_XLF);
    new File(tmp.getRoot(), "out").mkdir();
    // The input name has no language suffix, so the output is named with _en and goes only to the
    // outdir.
    run("-from", "XLF", "-to", "JS", "-outdir", path("out"), "-file", path("in/msg.xlf"));
    assertTrue(read("out/msg_en.js", "UTF-16").contains("open: \"Ouvrir\""));
    assertFalse(new File(tmp.getRoot(), "in/msg_en.js").exists());
  }

  @Test
  public void xlfToJsWithCustomizedFile() throws IOException
  {
    file("msg_fr.xlf", FR_XLF);
    // The customized copy changes one target, adding é so the file is written as UTF-16, and
    // appends a new unit to the end of the msg group.
    file("msg_fr_cust.xlf", FR_XLF.replace("<target>Ouvrir", "<target>Ouvrir \u00e9")
        .replace("</group></body>", "<trans-unit id=\"added\"><source>New</source><target>Neuf</target>"
            + "</trans-unit></group></body>"));
    run(xlf2js(path("msg_fr.xlf"), path("msg_fr_cust.xlf")));

    String js = read("msg_fr-delta.js", "UTF-16");
    // The delta holds only changed and added units, as assignments by dotted path in that order,
    // and nothing unchanged.
    assertTrue(js, js.endsWith("msg.menu.open= \"Ouvrir \u00e9\";\n\nmsg.added= \"Neuf\";\n\n"));
    assertFalse(js, js.contains("hello"));
    String xlf = read("msg_fr-delta.xlf", "UTF-8");
    assertTrue(xlf, xlf.contains("<group id=\"menu\" restype=\"arrayed\">"));
    assertTrue(xlf, xlf.contains("<target>Neuf</target>"));
    assertFalse(xlf, xlf.contains("hello"));
  }

  @Test
  public void identicalCustomizedFileWritesNothing() throws IOException
  {
    file("msg_fr.xlf", FR_XLF);
    file("msg_fr_cust.xlf", FR_XLF);
    String err = run(xlf2js(path("msg_fr.xlf"), path("msg_fr_cust.xlf")));
    // When there is no difference, the converter warns and writes neither delta file.
    assertTrue(err, err.contains("Warning: XLIFF base and customized files are the same"));
    assertFalse(new File(tmp.getRoot(), "msg_fr-delta.js").exists());
    assertFalse(new File(tmp.getRoot(), "msg_fr-delta.xlf").exists());
  }

  @Test
  public void jsToXlfEnglish() throws IOException
  {
    file("msg_en.js", EN_JS);
    run(js2xlf(path("msg_en.js")));
    String xlf = read("msg.xlf", "UTF-8");
    // An English input gives a file with no target-language, and the output is named without the
    // _en suffix.
    assertTrue(xlf, xlf.contains("<file original=\"msg_en.js\" source-language=\"EN-US\">"));
    assertTrue(xlf, xlf.contains("<group id=\"msg\" restype=\"arrayed\">"));
    assertTrue(xlf, xlf.contains("<source>Hello &amp; &lt;b&gt; &quot;x&quot;</source>\n"
        + "          <note>A greeting &amp; more</note>"));
    assertFalse(xlf, xlf.contains("<target>"));

    // escaped non-letters, a tab, a line continuation, an empty line comment and one with quotes
    file("b/msg_en.js", "//\nvar msg = {\n  // \"Save\" it\n  a: \"it\\'s\\ \\0\tx\\\n y\"\n};\n");
    // In the value, \' gives ', backslash-space gives a space, \0 gives 0, the tab stays, and a
    // backslash before the newline drops both, giving it's 0, tab, x y; the bare // yields no
    // note.
    run(js2xlf(path("b/msg_en.js")));
    xlf = read("b/msg.xlf", "UTF-8");
    assertTrue(xlf, xlf.contains("<source>it's 0\tx y</source>\n          <note>&quot;Save&quot; it</note>"));
  }

  @Test
  public void jsToXlfTranslation() throws IOException
  {
    file("msg_en.js", EN_JS);
    file("msg_fr.js", FR_JS);
    // msg_en.js beside the French file supplies the sources, and the language pair is written as
    // EN-US and FR-FR.
    run(js2xlf(path("msg_fr.js")));
    String xlf = read("msg_fr.xlf", "UTF-8");
    assertTrue(xlf, xlf.contains("source-language=\"EN-US\" target-language=\"FR-FR\""));
    assertTrue(xlf, xlf.contains("<source>Hello &amp; &lt;b&gt; &quot;x&quot;</source>\n"
        + "          <target>Bonjour &amp; &lt;b&gt; &quot;x&quot;</target>"));
    assertTrue(xlf, xlf.contains("<source>Bye</source>\n          <target>Au revoir</target>"));

    // with no English file beside it, the French alone
    file("alone/msg_fr.js", FR_JS);
    run(js2xlf(path("alone/msg_fr.js")));
    xlf = read("alone/msg_fr.xlf", "UTF-8");
    // Without an English file, the French text serves as both source and target.
    assertTrue(xlf, xlf.contains("<source>Au revoir</source>\n          <target>Au revoir</target>"));
  }

  @Test
  public void jsToXlfWithDelta() throws IOException
  {
    file("msg_fr.js", FR_JS);
    file("msg_fr-delta.js", "/* changed */\nmsg.bye = \"Salut \\\"toi\\\"\";\nmsg.extra = \"Encore\";\n");
    // The delta's bye replaces the French one and extra is appended after the existing units; its
    // block comment adds no message.
    run(js2xlf(path("msg_fr.js"), path("msg_fr-delta.js")));
    String xlf = read("msg_fr.xlf", "UTF-8");
    int hello = xlf.indexOf("id=\"hello\"");
    int bye = xlf.indexOf("<target>Salut &quot;toi&quot;</target>");
    int extra = xlf.indexOf("<target>Encore</target>");
    assertTrue(xlf, hello > 0 && bye > hello && extra > bye);
    assertFalse(xlf, xlf.contains("Au revoir"));
  }

  @Test
  public void jsToXlfWithDeltaAndItsXliff() throws IOException
  {
    file("msg_en.js", EN_JS);
    file("msg_fr.js", FR_JS);
    file("msg_fr-delta.js", "msg.extra = \"Encore\";\n");
    file("msg_fr-delta.xlf", "<xliff version=\"1.0\"><file original=\"msg_fr.js\" source-language=\"EN-US\" "
        + "target-language=\"FR-FR\"><body><group id=\"msg\"><trans-unit id=\"extra\"><source>Again</source>"
        + "<target>Encore</target></trans-unit></group></body></file></xliff>");
    // The third file supplies the English source for extra, which msg_en.js lacks.
    run(js2xlf(path("msg_fr.js"), path("msg_fr-delta.js"), path("msg_fr-delta.xlf")));
    String xlf = read("msg_fr.xlf", "UTF-8");
    assertTrue(xlf, xlf.contains("<source>Bye</source>\n          <target>Au revoir</target>"));
    assertTrue(xlf, xlf.contains("<source>Again</source>\n          <target>Encore</target>"));
  }

  @Test
  public void messagesSurviveJsToXlfToJs() throws IOException
  {
    file("a/msg_en.js", "var msg = {\n  m: \"a & b < c \\\"d\\\" \u00e9\"\n};\n");
    run(js2xlf(path("a/msg_en.js")));
    // Deleting the input ensures the JS read at the end is the one regenerated from msg.xlf.
    new File(tmp.getRoot(), "a/msg_en.js").delete();
    run(xlf2js(path("a/msg.xlf")));
    // The ampersand, less-than, escaped quotes and é must survive both conversions unchanged.
    assertTrue(read("a/msg_en.js", "UTF-16").contains("m: \"a & b < c \\\"d\\\" \u00e9\""));
  }

  @Test
  public void argumentErrors() throws IOException
  {
    // -file with no file after it, with or without -outdir, is rejected along with the usage text.
    String err = run("-from", "XLF", "-to", "JS", "-file");
    assertTrue(err, err.startsWith("Error: incorrect number of arguments specified.\n\nUsage:"));
    err = run("-from", "XLF", "-to", "JS", "-outdir", "out", "-file");
    assertTrue(err, err.startsWith("Error: incorrect number of arguments specified."));

    err = run(js2xlf("a_fr.js", "a_fr-delta.js", "x"));
    assertTrue(err, err.startsWith("Error: <file3> is only needed when to convert from JS to XLF"));
    assertTrue(err, err.contains("Usage:"));

    err = run(args("JS", "JS", new String[] { "a_fr.js" }));
    // When from and to are the same format the run only warns, and it still reports success.
    assertEquals("Warning: No action taken as same format specified for from and to.\n"
        + "Build is finished successfully.\n", err);
  }

  @Test
  public void silentRunWritesAndPrintsNothing() throws IOException
  {
    file("msg_fr.xlf", FR_XLF);
    assertEquals("", run("-from", "XLF", "-to", "JS", "-file", path("msg_fr.xlf"), "-silent"));
    assertTrue(new File(tmp.getRoot(), "msg_fr.js").exists());
  }

  @Test
  public void parseErrorsFailTheBuild() throws IOException
  {
    file("bad_fr.js", "var msg = { a: \"x\" ");
    // The whole error output is checked, including the progress line printed before the failure.
    assertEquals("Building xlf from js file ...\nGDK-js: unrecognized character(s) in line 1\nBuild is failed.\n",
        run(js2xlf(path("bad_fr.js"))));

    file("empty.xlf", "<xliff version=\"1.0\"><file original=\"a\"><body></body></file></xliff>");
    String err = run(xlf2js(path("empty.xlf")));
    assertTrue(err, err.endsWith("GDK-js: At least one <group> or <trans-unit> is expected in <body>.\n"
        + "Build is failed.\n"));
  }

  @Test
  public void englishFileIsFoundForEveryLanguage() throws IOException
  {
    file("msg_en.js", "var msg = {\n  a: \"Hello\"\n};\n");
    file("msg_es.js", "var msg = {\n  a: \"Hola\"\n};\n");
    file("msg_zh_TW.js", "var msg = {\n  a: \"Hi\"\n};\n");
    // Each non-English file finds msg_en.js by its base name; es maps to ES-ES and zh_TW to ZH-TW.
    run(js2xlf(path("msg_es.js")));
    run(js2xlf(path("msg_zh_TW.js")));
    assertTrue(read("msg_es.xlf", "UTF-8").contains("target-language=\"ES-ES\""));
    assertTrue(read("msg_es.xlf", "UTF-8").contains("<source>Hello</source>"));
    assertTrue(read("msg_zh_TW.xlf", "UTF-8").contains("target-language=\"ZH-TW\""));
  }
}
