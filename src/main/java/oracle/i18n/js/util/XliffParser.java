package oracle.i18n.js.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Reads an XLIFF file into an <code>Xliff</code> element.
 */
class XliffParser
{
  String file;

  XliffParser(String file)
  {
    this.file = file;
  }

  /**
   * A missing file throws FileNotFoundException; a file that is not well formed throws
   * XliffParserException.
   */
  Xliff parse() throws FileNotFoundException, XliffParserException
  {
    // Checked first, so a missing path or a directory throws FileNotFoundException rather than a
    // parser error.
    if (!new File(file).isFile())
      throw new FileNotFoundException("cannot find file: " + file);
    try
    {
      return new Xliff(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)));
    }
    catch (SAXException | IOException e)
    {
      // Read and parse errors are prefixed with the file name.
      throw new XliffParserException(file + ": " + e.getMessage());
    }
    catch (ParserConfigurationException e)
    {
      throw new XliffParserException(e.getMessage());
    }
  }
}
