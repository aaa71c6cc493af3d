/*
 * A single server is shared by all tests: start launches it and stop stops it. Each test calls
 * get, which requires status 200, then compares either raw bytes or text decoded as ASCII with
 * CRLF turned into LF. The tag, setLocales and fallback helpers build the script lines a test
 * expects, so each assertion reads as the sequence of scripts the servlet should emit.
 */
package oracle.i18n.js;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the example web application, with its own web.xml, in Jetty on 127.0.0.1 and reads
 * what the servlet answers.
 */
public class JSDispatchServletTest
{
  static Server server;
  static int port;

  @BeforeClass
  public static void start() throws Exception
  {
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    // Port 0 lets the system choose a free port; the real port is known only after start, so it is
    // read back from the connector then.
    connector.setPort(0);
    server.addConnector(connector);
    // Serves the example directory, resolved against the working directory, at the root context
    // path.
    server.setHandler(new WebAppContext("example", "/"));
    server.start();
    port = connector.getLocalPort();
  }

  @AfterClass
  public static void stop() throws Exception
  {
    server.stop();
  }

  HttpURLConnection get(String path, String acceptLanguage) throws IOException
  {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
    if (acceptLanguage != null)
      c.setRequestProperty("Accept-Language", acceptLanguage);
    // Reading the response code sends the request; any status other than 200 fails the calling
    // test at once.
    assertEquals(200, c.getResponseCode());
    return c;
  }

  static byte[] read(HttpURLConnection c) throws IOException
  {
    InputStream in = c.getInputStream();
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) != -1;)
      b.write(buf, 0, n);
    in.close();
    return b.toByteArray();
  }

  byte[] bytes(String path) throws IOException
  {
    return read(get(path, null));
  }

  // ServletOutputStream.println ends its lines with CRLF
  static String text(HttpURLConnection c) throws IOException
  {
    return new String(read(c), "US-ASCII").replace("\r\n", "\n");
  }

  String text(String path, String acceptLanguage) throws IOException
  {
    return text(get(path, acceptLanguage));
  }

  @Test
  public void includeDeclaresPrefixAndLoadsLocaleScript() throws IOException
  {
    HttpURLConnection c = get("/gdk/GDKInclude.js?tname=msg&x='\"<", null);
    String js = text(c);
    assertTrue(js, js.startsWith("var GDK_CONTEXT_PREFIX = \"/gdk/\";\nvar GDK_JS_VERSION_SUFFIX = \"-1_0\";\n"));
    assertTrue(js, js.contains("var orai18n = {"));
    // The quote, double quote and less-than in the query are expected back percent-encoded as %27,
    // %22 and %3C inside src.
    assertTrue(js, js.endsWith("document.writeln(\"<script language='JavaScript' "
        + "src='/gdk/GDKLocale.js?tname=msg&x=%27%22%3C'></script>\");\n"));
    assertEquals("no-store", c.getHeaderField("Cache-Control"));
    assertEquals("no-cache", c.getHeaderField("Pragma"));
    // An Expires value of 0 is the epoch; -1 is returned only when the header is missing, so it
    // would fail here.
    assertEquals(0, c.getHeaderFieldDate("Expires", -1));
  }

  static String tag(String src)
  {
    return "document.writeln(\"<script language='JavaScript' src='" + src + "'></script>\");\n";
  }

  static String setLocales(String locale)
  {
    return "orai18n.setDataLocale('" + locale + "');\norai18n.setTransLocale('" + locale + "');\n";
  }

  @Test
  public void localeIsNegotiatedFromAcceptLanguage() throws IOException
  {
    String path = "/gdk/GDKLocale.js?tname=msg";
    // fr-CA is answered with plain fr, loading the glossary, the message bundle and its delta in
    // that order.
    assertEquals(tag("/gdk/mesg/glossary_fr.js") + tag("/gdk/mesg/msg_fr.js") + tag("/gdk/mesg/msg_fr-delta.js")
        + setLocales("fr"), text(path, "fr-CA,en;q=0.5"));
    // zh-HK sets zh_TW as both locales, yet only the English bundle is loaded; de and a missing
    // header both fall back to en.
    assertEquals(tag("/gdk/mesg/msg_en.js") + setLocales("zh_TW"), text(path, "zh-HK"));
    assertEquals(tag("/gdk/mesg/msg_en.js") + setLocales("en"), text(path, "de"));
    assertEquals(tag("/gdk/mesg/msg_en.js") + setLocales("en"), text(path, null));

    // the files found on the way are not left open
    int open = 0;
    // /proc/self/fd lists this process's open descriptors as links, so the canonical path of each
    // is the file it points to.
    for (File fd : new File("/proc/self/fd").listFiles())
      if (fd.getCanonicalPath().matches(".*(/mesg/|/jsLib/resource/).*"))
        open++;
    assertEquals(0, open);
  }

  static String fallback(String call)
  {
    return "document.writeln(\"<script language='JavaScript'>\");\n"
        + "document.writeln(\"" + call + "\");\n"
        + "document.writeln(\"</script>\");\n";
  }

  @Test
  public void localeElementsOrFallback() throws IOException
  {
    assertEquals("var localeElements = { locale: \"fr\" };\norai18n.setDataLocaleElement(localeElements);\n",
        text("/gdk/resource/LocaleElements_fr-1_0.js", null));
    // For fr_BE the expected answer is not a data file but an inline script that sets the data
    // locale to fr.
    assertEquals(fallback("orai18n.setDataLocale('fr');"), text("/gdk/resource/LocaleElements_fr_BE-1_0.js", null));
  }

  @Test
  public void translationElementsInTheirOwnEncoding() throws IOException
  {
    String set = "orai18n.setTransLocaleElement(translationLocale, orai18nMessages);\n";
    // The fr answer is ASCII text and ends with one extra blank line that the Chinese answers
    // lack.
    assertEquals("var translationLocale = \"fr\";\nvar orai18nMessages = {};\n" + set + "\n",
        text("/gdk/resource/TranslationElements_fr-1_0.js", null));
    // The Chinese answers are UTF-16 bytes, so they are decoded here directly instead of through
    // text, which assumes ASCII.
    assertEquals("var translationLocale = \"zh_CN\";\nvar orai18nMessages = {};\n" + set,
        new String(bytes("/gdk/resource/TranslationElements_zh_CN-1_0.js"), "UTF-16"));
    assertEquals("var translationLocale = \"zh_TW\";\nvar orai18nMessages = {};\n" + set,
        new String(bytes("/gdk/resource/TranslationElements_zh_TW-1_0.js"), "UTF-16"));
    // de falls back to an inline script that sets the translation locale to en.
    assertEquals(fallback("orai18n.setTransLocale('en');"), text("/gdk/resource/TranslationElements_de-1_0.js", null));
  }

  @Test
  public void messageBundleFromTranslationLocation() throws IOException
  {
    // The bundle must come back byte for byte as the file under example/mesg.
    assertArrayEquals(Files.readAllBytes(Paths.get("example/mesg/msg_fr.js")), bytes("/gdk/mesg/msg_fr.js"));
  }
}
