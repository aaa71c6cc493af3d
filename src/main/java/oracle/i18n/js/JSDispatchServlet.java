/*
 * Serves the GDK JavaScript files found under the web context's "/gdk/" URI. init reads the
 * message-resource init parameters, encodes the translation setter line as UTF-16 bytes in both
 * byte orders, and reads the version suffix from GDKInclude.js on the class path. doGet maps each
 * request URI to one of three outputs: a generated GDKLocale.js built from the Accept-Language
 * locales, a message file read from the servlet context, or a bundled file copied from the class
 * path with a setter call appended. When a locale or translation file is missing, a
 * fallback-locale script is written instead. The static fields set here are also read by
 * JSLocaleSource and JSHttpLocaleSource, so init must run before those lookups.
 */
package oracle.i18n.js;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Dispatches GDK JavaScript resource files.
 *
 */

public class JSDispatchServlet extends HttpServlet {

	/**
	 * Class path root of the bundled scripts; request URIs under the context prefix are rewritten
	 * to start here.
	 */
	protected static final String GDK_PATH_PREFIX =  "/jsLib/";
	protected static final String GDK_PATH_RES_SUBDIR =  "resource/";  // Data/Translation resources directory
	protected static final String GDK_MESG_RES_SUBDIR =  "mesg/";      // Message resources directory 
  /**
   * This prefix and the next one match request URIs here, and JSLocaleSource also uses them to
   * build class path names when it checks whether a locale is available.
   */
  protected static final String GDK_DATA_PREFIX = "LocaleElements_";
  protected static final String GDK_TRANS_PREFIX = "TranslationElements_";
	protected static final String GDK_JS_EXT = ".js";
  private static final String GDK_URI_PREFIX = "/gdk/";
  private static final String GDK_INCLUDE_JS = "GDKInclude.js";
  private static final String GDK_LOCALE_JS = "GDKLocale.js";
  private static final String GDK_MESG_JS = "GDKMessage.js";
	private static final int READ_SIZE = 2048;

  /**
   * Left-hand side of the declaration in GDKInclude.js whose value supplies the version suffix.
   */
  private static final String GDK_VERSION_DECL = "var GDK_JS_VERSION_SUFFIX";
  /**
   * init sets this, or sets "." when no declaration is found; doGet uses indexOf on it to find
   * where the locale id ends in a resource URI.
   */
  protected static String GDK_VERSION_SUFFIX = "";
  /**
   * Suffix of locale and translation resource files, made of the version suffix plus ".js".
   */
  protected static String GDK_RES_SUFFIX = ".js";

  // Message resource parameters
  private static final String GDK_MSG_PATH_PARAM = "translationLocation";
  private static final String GDK_MSG_GLOSSARY_PARAM = "glossaryBaseName";
  private static final String GDK_MSG_VER_PARAM = "version";
  private static final String GDK_MSG_RES_PARAM = "tname";
  private static final String GDK_MSG_DELTA_TAG = "delta";

  /**
   * These three are set once in init from the servlet's init parameters.
   */
  protected static String GDK_MSG_PATH_VAL = null;
  protected static String GDK_MSG_GLOSSARY_VAL = null;
  protected static String GDK_MSG_VER_VAL = null;
  protected static String GDK_MSG_SUFFIX = ".js";
  /**
   * Replaced on each GDKLocale.js request with the "tname" parameters; JSHttpLocaleSource and
   * JSLocaleSource read it during that request.
   */
  protected static String GDK_MSG_RES_VAL[] = null;

  /**
   * These three are recomputed on every request from the request's context path.
   */
  private static String dResPrefix = null;
  private static String tResPrefix = null;
  private static String mesgPrefix = null;

  /**
   * Appended after a translation file so the variables it defines are registered with the library.
   */
  private static final String GDK_MSG_SET_VARS =
            "orai18n.setTransLocaleElement(translationLocale, orai18nMessages);\n";
  /**
   * This constant and the next one are the two bytes of a UTF-16 byte order mark; their order
   * tells big-endian from little-endian.
   */
  private static final byte GDK_MSG_UTF16_BE_BOM0 = -2;
  private static final byte GDK_MSG_UTF16_BE_BOM1 = -1;
  private static final byte GDK_MSG_UTF16_HIGH_BYTE = 0;
  private static byte[] gdk_msg_set_vars_utf16be = null;
  private static byte[] gdk_msg_set_vars_utf16le = null;

	/**
	 * Servlet initialization 
	 */
  public void init(ServletConfig conf)
    throws ServletException {
  
    super.init(conf);

    GDK_MSG_PATH_VAL = conf.getInitParameter(GDK_MSG_PATH_PARAM);
    GDK_MSG_GLOSSARY_VAL = conf.getInitParameter(GDK_MSG_GLOSSARY_PARAM);
    GDK_MSG_VER_VAL = conf.getInitParameter(GDK_MSG_VER_PARAM);

    // Adds a trailing slash so the path can be joined directly to file names; for example,
    // "/WEB-INF/msg" becomes "/WEB-INF/msg/".
    if ((GDK_MSG_PATH_VAL != null) &&
        (!GDK_MSG_PATH_VAL.endsWith("/"))) {
      GDK_MSG_PATH_VAL = GDK_MSG_PATH_VAL + "/";
    }

    // A version "2" becomes "_2", and the message suffix becomes "_2.js", which gives file names
    // such as "gloss_fr_2.js".
    if ((GDK_MSG_VER_VAL != null) &&
        (!GDK_MSG_VER_VAL.equals("")))  {
      GDK_MSG_VER_VAL = "_" + GDK_MSG_VER_VAL;
      GDK_MSG_SUFFIX = GDK_MSG_VER_VAL + ".js";
    }

    // UTF-16 response for 'TName.js'
    int m = GDK_MSG_SET_VARS.length();
    int j, k, i;
    byte tmp;

    // Build UTF-16BE and UTF-16LE messages.
    gdk_msg_set_vars_utf16be = new byte[2*m];
    gdk_msg_set_vars_utf16le = new byte[2*m];

    // Each char is narrowed to one byte, which works because the setter line is ASCII. The
    // big-endian copy puts the zero byte first and the little-endian copy puts it second, so 'o'
    // becomes 00 6F in one and 6F 00 in the other.
    for (i=0, j=0, k=0; i<m; i++) {
        tmp = (byte) GDK_MSG_SET_VARS.charAt(i);

	gdk_msg_set_vars_utf16be[j++] = GDK_MSG_UTF16_HIGH_BYTE;
        gdk_msg_set_vars_utf16be[j++] = tmp;

	gdk_msg_set_vars_utf16le[k++] = tmp;
	gdk_msg_set_vars_utf16le[k++] = GDK_MSG_UTF16_HIGH_BYTE;
    }

    //  Capture version info in GDKInclude.js
    InputStream is = JSDispatchServlet.class.getResourceAsStream(
                                          GDK_PATH_PREFIX+GDK_INCLUDE_JS);

    if (is != null) {
      String line = null;

      try {
        //  GDKInclude.js
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "ASCII"));

        while((line = br.readLine()) != null) {
          StringTokenizer t = new StringTokenizer(line, "=");

          // Splits the line on '='. A line with no token makes nextToken throw, which ends the
          // scan through the catch below.
          if (((t.nextToken()).trim()).equals(GDK_VERSION_DECL)) {
            String s = ((t.nextToken()).trim()); 

            // For a value token of the form quote, text, quote, semicolon, only the text is kept.
            GDK_VERSION_SUFFIX = s.substring(1, s.length()-2);  //removes "" and ";"
            GDK_RES_SUFFIX = GDK_VERSION_SUFFIX + GDK_JS_EXT;
            // Returning here skips the "." default below, while the finally block still closes the
            // stream.
            return;
          }
        }

      } catch (Exception e) {
        // use defaults.
      } finally {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
    }

    // version info: use default
    GDK_VERSION_SUFFIX = "."; 
  }

	/**
	 * Servlet's GET method
	 */
  public void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {

    String urlPath = req.getRequestURI();

    // A context path "/app" gives "/app/gdk/"; a request outside that prefix returns with nothing
    // written.
    String contextPrefix = req.getContextPath()+GDK_URI_PREFIX;
    
    dResPrefix = contextPrefix + GDK_PATH_RES_SUBDIR + GDK_DATA_PREFIX;
    tResPrefix = contextPrefix + GDK_PATH_RES_SUBDIR + GDK_TRANS_PREFIX;
    mesgPrefix = contextPrefix + GDK_MESG_RES_SUBDIR;

    if (!urlPath.startsWith(contextPrefix))
      return;

    resp.setContentType("text/javascript");
    ServletOutputStream out = resp.getOutputStream();
      
    JSHttpLocaleSource l = null;

    //Disable caching on GDKInclude.js and GDKLocale.js
    if (urlPath.equals(contextPrefix+GDK_INCLUDE_JS)) {

        // Tells the browser not to cache these responses, because GDKInclude.js embeds the
        // request's query string and GDKLocale.js depends on the request's headers.
        resp.setHeader("Cache-Control","no-store");
        resp.setHeader("Pragma","no-cache");
        resp.setDateHeader ("Expires", 0);
    } 
    else if (urlPath.equals(contextPrefix+GDK_LOCALE_JS)) {

        resp.setHeader("Cache-Control","no-store");
        resp.setHeader("Pragma","no-cache");
        resp.setDateHeader ("Expires", 0);

        // Get Translation locale from request
        synchronized (this) {
          // GDK_MSG_RES_VAL is static and is read inside the JSHttpLocaleSource constructor and
          // dispatchMsgResource, so setting it and using it happen under the servlet's lock.
          GDK_MSG_RES_VAL = req.getParameterValues(GDK_MSG_RES_PARAM);

          // Builds a new object whose constructor chooses the data, translation and message
          // locales for this request.
          l = JSHttpLocaleSource.getInstance(req);

          // write script tags for the application's message resources
          if ((GDK_MSG_PATH_VAL != null) &&
               ((GDK_MSG_GLOSSARY_VAL != null) ||
                (GDK_MSG_RES_VAL != null))) {

               // The message script tags are written before the setter calls below.
               dispatchMsgResource(l.getLocale(JSLocaleSource.APP_MESG_LOCALE),
                                   req.getSession().getServletContext(),
                                   GDK_MSG_RES_VAL,
                                   out);
          }
        }

        Locale l1 = l.getLocale(JSLocaleSource.DATA_LOCALE);
        Locale l2 = l.getLocale(JSLocaleSource.TRANS_LOCALE);

        // call GDK config API to set locale.
        out.println("orai18n.setDataLocale('"+l1.toString()+"');");          
        out.println("orai18n.setTransLocale('"+l2.toString()+"');");          
        out.flush();
        out.close();
        return;
    }

    // GDKInclude.js, GDKLocale.js, resources/LocaleElements_id-$version.js
    InputStream is = null;

    // Other URIs are mapped onto the class path root; for example, "/app/gdk/resource/x.js"
    // becomes "/jsLib/resource/x.js". Message URIs are read from the servlet context under
    // translationLocation, and only when that parameter is set; otherwise the stream stays null.
    if (!urlPath.startsWith(mesgPrefix)) {
        is = JSDispatchServlet.class.getResourceAsStream(
                                      urlPath.replaceFirst(contextPrefix,
                                                             GDK_PATH_PREFIX));
    }
    else if (GDK_MSG_PATH_VAL != null) {
        is = req.getSession().getServletContext().getResourceAsStream(
                 urlPath.replaceFirst(mesgPrefix, GDK_MSG_PATH_VAL));
    }

    Locale locale;
    boolean isLocaleJS = false;   // LocaleElements_id.js
    boolean isTransJS = false;   // Translation_id.js
    boolean isUtf16 = false;     // UTF-16 translation file
    boolean bigEndian = false;   // UTF-16BE translation file

    if (urlPath.startsWith(dResPrefix))
      isLocaleJS = true;
    else if (urlPath.startsWith(tResPrefix))
      isTransJS = true;

    // For a missing locale or translation file, the locale id between the prefix and the version
    // suffix, such as "fr_CA", is passed through fallbackLocale. The response then writes a script
    // that selects the locale found. Any other missing file gets an empty response.
    if (is == null)  {

      //fallback to available locale for LocaleElements_id-$version.js
      if (isLocaleJS) {
        locale = JSLocaleSource.fallbackLocale(
                   JSLocaleUtils.getLocaleFromString(urlPath.substring(
                     dResPrefix.length(),urlPath.indexOf(GDK_VERSION_SUFFIX))),
                     null, JSLocaleSource.DATA_LOCALE);

        out.println("document.writeln(\"<script language='JavaScript'>\");");
        out.println("document.writeln(\"orai18n.setDataLocale('"+locale.toString()+"');\");");
        out.println("document.writeln(\"</script>\");");
        out.flush();
        out.close();
      }
      //fallback to the closest available locale for 
      //Translation_id-$version.js
      else if (isTransJS) {
        locale = JSLocaleSource.fallbackLocale(
                  JSLocaleUtils.getLocaleFromString(urlPath.substring(
                     tResPrefix.length(),urlPath.indexOf(GDK_VERSION_SUFFIX))),
                      null, JSLocaleSource.TRANS_LOCALE);

        out.println("document.writeln(\"<script language='JavaScript'>\");");
        out.println("document.writeln(\"orai18n.setTransLocale('"+locale.toString()+"');\");");
        out.println("document.writeln(\"</script>\");");
        out.flush();
        out.close();
      }

      // GDKInclude.js not found?
      return;
    }

    // copy over the JS file from the class path or servlet context
    BufferedInputStream bis = new BufferedInputStream(is);
    BufferedOutputStream bos = new BufferedOutputStream(out);
    byte[] buffer = new byte[READ_SIZE];
    int bytes_read = 0;
    int n = 0;

    // Write the servlet's context path prefix.
    if (urlPath.equals(contextPrefix+GDK_INCLUDE_JS)) {

      // Written straight to out while bos is still empty, so this line comes before the copied
      // file content.
      out.println("var GDK_CONTEXT_PREFIX = \""+contextPrefix+"\";");

    }
      
    // n counts the chunks read; only the first chunk is checked for a byte order mark.
    while((bytes_read = bis.read(buffer, 0, buffer.length)) != -1) {
      n++;

      // The byte pair FE FF marks big-endian and FF FE marks little-endian; any other start is
      // treated as ASCII.
      if (isTransJS && (n==1)) {
        if ((buffer[0]==GDK_MSG_UTF16_BE_BOM0) && 
            (buffer[1]==GDK_MSG_UTF16_BE_BOM1)) {
          isUtf16 = true;
          bigEndian = true;
        }
        else if ((buffer[0]==GDK_MSG_UTF16_BE_BOM1) &&
                 (buffer[1]==GDK_MSG_UTF16_BE_BOM0)) {
          isUtf16 = true;
        }
      }

      bos.write(buffer, 0, bytes_read);
    }

    // Flushes the copied bytes before the trailing lines are written through out, which keeps them
    // after the file.
    bos.flush();

    // GDK API for jsLib/resource/LocaleElements_id-$version.js missing
    if (isLocaleJS) {

      out.println("orai18n.setDataLocaleElement(localeElements);");

    } else if (isTransJS) {

       // UTF-16 files get the pre-encoded setter line in their own byte order, so the appended
       // text decodes with the rest of the file.
       if (!isUtf16) 
          // ASCII
          out.println(GDK_MSG_SET_VARS);

       else {
           // UTF-16 
           if (bigEndian) {
	       // bigendian
	       bos.write(gdk_msg_set_vars_utf16be, 0, gdk_msg_set_vars_utf16be.length);        } 
           else
             {
	       // little-endian
	       bos.write(gdk_msg_set_vars_utf16le, 0, gdk_msg_set_vars_utf16le.length);        }
       }  //BOMs
    }  // isTransJS
    else if (urlPath.equals(contextPrefix+GDK_INCLUDE_JS)) {

      // The include script passes its own query string on to GDKLocale.js, so the tname parameters
      // reach the locale request.
      String queries = req.getQueryString();

      out.println("document.writeln(\"<script language='JavaScript' "+
                  "src='"+contextPrefix+GDK_LOCALE_JS+
		  ((queries == null) ? "" : ("?"+encodeQueryString(queries)))+
		  "'></script>\");");
    }

    bos.flush();
    bos.close();
    bis.close();
  }

    // Percent-encodes characters of a query string that would end the
    // enclosing JavaScript string or HTML attribute.
    private static String encodeQueryString(String s) {
        // Percent-encodes each character at or below 0x20, DEL, and ' " < > \ ` using two
        // uppercase hex digits. For example, "a b'" becomes "a%20b%27"; other characters,
        // including non-ASCII ones, are copied unchanged.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c <= 0x20 || c == 0x7f || c == '\'' || c == '"' || c == '<' ||
                c == '>' || c == '\\' || c == '`') {
                sb.append('%');
                sb.append(Character.toUpperCase(Character.forDigit((c >> 4) & 0xF, 16)));
                sb.append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // Writes script tags for the glossary and message resources (and their delta files) that exist.
    private void dispatchMsgResource(Locale loc, ServletContext ctxt, String res[], 
                         ServletOutputStream out)
        throws IOException {

        String tmpRes;

        // The glossary file and its delta are each checked in the servlet context. Each one that
        // exists is emitted as a script tag whose src maps the storage path back to mesgPrefix, so
        // the browser fetches it through this servlet.
        if (GDK_MSG_GLOSSARY_VAL != null) {

            // With path "/msg/", glossary "gloss", locale fr and suffix ".js", this gives
            // "/msg/gloss_fr.js", and its delta is "/msg/gloss_fr-delta.js".
            tmpRes = GDK_MSG_PATH_VAL + GDK_MSG_GLOSSARY_VAL + "_" + loc.toString() + GDK_MSG_SUFFIX;

            if (JSLocaleSource.isFound(ctxt.getResourceAsStream(tmpRes)))  {
              out.println("document.writeln(\"<script language='JavaScript' "+
                                  "src='"+tmpRes.replaceFirst(GDK_MSG_PATH_VAL, mesgPrefix)+"'></script>\");");
            }

            // now for delta file, if any
            tmpRes = GDK_MSG_PATH_VAL + GDK_MSG_GLOSSARY_VAL + "_" + loc.toString() + "-" + GDK_MSG_DELTA_TAG + GDK_MSG_SUFFIX;

            if (JSLocaleSource.isFound(ctxt.getResourceAsStream(tmpRes)))  {
              out.println("document.writeln(\"<script language='JavaScript' "+
                                  "src='"+tmpRes.replaceFirst(GDK_MSG_PATH_VAL, mesgPrefix)+"'></script>\");");
            }
        }

        // Each tname bundle is checked the same way, in request order: the main file first, then
        // its delta.
        if (res != null) {

           // now the application's message bundles 
           for (int i=0; i<res.length; i++) {

            tmpRes = GDK_MSG_PATH_VAL + res[i] + "_" + loc.toString() + GDK_MSG_SUFFIX;

            if (JSLocaleSource.isFound(ctxt.getResourceAsStream(tmpRes)))  {
              out.println("document.writeln(\"<script language='JavaScript' "+
                                  "src='"+tmpRes.replaceFirst(GDK_MSG_PATH_VAL, mesgPrefix)+"'></script>\");");
            }

            //for delta file, if any
            tmpRes = GDK_MSG_PATH_VAL + res[i] + "_" + loc.toString() + "-" + GDK_MSG_DELTA_TAG + GDK_MSG_SUFFIX;

            if (JSLocaleSource.isFound(ctxt.getResourceAsStream(tmpRes)))  {
              out.println("document.writeln(\"<script language='JavaScript' "+
                              "src='"+tmpRes.replaceFirst(GDK_MSG_PATH_VAL, mesgPrefix)+"'></script>\");");
            }
          }
       }
    } 

	/**
	 * Servlet information
	 */
  public String getServletInfo() {
    return "Dispatch GDK-js resource files";
  }
}
