/*
 * Base for the parsed elements of a JavaScript translation file: subclasses turn themselves into
 * XLIFF elements and back into JavaScript code. The shared helpers read string literals,
 * identifiers and comments from a StreamTokenizer supplied by the caller. The literal and comment
 * readers change the tokenizer syntax for their own scan and call resetTokenizer before returning
 * normally, so the next reader starts from the default word, quote and whitespace setup.
 * escapeString does the reverse of literal reading for output.
 */
package oracle.i18n.js.util;

import java.io.IOException;
import java.io.StreamTokenizer;

abstract class JsTranslationElement {

  static final String JS_ENCODING = "utf-16";

  static final int JS_UTF16_BOM1 = 0xfe;

  static final int JS_UTF16_BOM2 = 0xff;

  static final char JS_SPACE = ' ';

  static final char JS_SLASH = '/';

  static final char JS_BACK_SLASH = '\\';

  static final char JS_UPPERCASE_A = 'A';

  static final char JS_UPPERCASE_F = 'F';

  static final char JS_LOWERCASE_A = 'a';

  static final char JS_LOWERCASE_F = 'f';

  static final char JS_LOWERCASE_U = 'u';

  static final char JS_LOWERCASE_X = 'x';

  static final char JS_STAR = '*';

  static final char JS_COLON = ':';

  static final char JS_PERIOD = '.';

  static final char JS_COMMA = ',';

  static final char JS_DOUBLE_QUOTE = '"';

  static final char JS_SINGLE_QUOTE = '\'';

  static final char JS_ASSIGNMENT = '=';

  static final char JS_SEMI_COLON = ';';

  static final char JS_LEFT_BRACE = '{';

  static final char JS_RIGHT_BRACE = '}';

  static final char JS_LEFT_BRACKET = '[';

  static final char JS_RIGHT_BRACKET = ']';

  static final char JS_DOLLAR = '$';

  static final char JS_UNDERSCORE = '_';

  static final char JS_HYPHEN = '-';

  static final char JS_ZERO = '0';

  static final char JS_NINE = '9';

  static final String EN_US = "EN-US";

  static final String JS_VAR = "var";

  static final String JS_COMMENT_START_NOEOL = "/*";

  static final String JS_COMMENT_START = "/*\n";

  static final String JS_COMMENT_END = " */\n";

  static final String JS_RESTYPE_DEFAULT = "string";

  static final String JS_RESTYPE_COMMENT = "RESTYPE:";

  static final char JS_RESTYPE_START = '<';

  static final char JS_RESTYPE_END = '>';

  static final String JS_IDENT = "  ";
  static final String JS_EOL = "\n";

  abstract XliffElement toXliffElement(String lang)
      throws JsTranslationParserException;

  abstract XliffElement toXliffElement(JsTranslationElement en,
                                       String lang)
      throws JsTranslationParserException;

  abstract StringBuffer toJsCode(StringBuffer sb,
                                 String lang,
                                 boolean isOverride);

  abstract StringBuffer toJsCode(StringBuffer sb,
                                 String ident);

  /**
   * Reads a double-quoted literal token by token instead of letting the tokenizer's quote handling
   * consume it, so escapes stay visible. Returns null with the token pushed back when no quote
   * follows, and "" for an empty literal.
   */
  String parseJsStringLiteral(StreamTokenizer stk)
      throws IOException, JsTranslationParserException {
    StringBuffer sb = new StringBuffer("");
    stk.ordinaryChar(JS_DOUBLE_QUOTE);
    stk.ordinaryChar(JS_BACK_SLASH);
    if (stk.nextToken() != JS_DOUBLE_QUOTE) {
      stk.pushBack();
      resetTokenizer(stk);
      return null;
    }

    // Spaces, tabs and line ends become tokens so the literal's whitespace is copied as written.
    stk.ordinaryChar(JS_SPACE);
    stk.ordinaryChar('\t');
    stk.eolIsSignificant(true);
    int currentToken = stk.nextToken();
    if (currentToken == JS_DOUBLE_QUOTE) {
      resetTokenizer(stk);
      return "";
    }
    String tmpString = stk.sval;
    // Keeps one token of lookahead: currentToken is appended only once nextToken shows whether it
    // closes the literal.
    while (currentToken != StreamTokenizer.TT_EOF) {
      int nextToken = stk.nextToken();
      if ((nextToken == JS_DOUBLE_QUOTE) &&
          (currentToken != JS_BACK_SLASH)) {
        if (currentToken == JS_DOUBLE_QUOTE)
          throw new JsTranslationParserException(
              "unexpected '\"' at line " +
              stk.lineno());
        else {
          if (currentToken == StreamTokenizer.TT_WORD)
            sb.append(tmpString);
          else
            sb.append((char)currentToken);
          resetTokenizer(stk);
          return parseEscapedChar(sb.toString());
        }
      } else if (currentToken == JS_BACK_SLASH) {
        // The tokenizer splits "\nabc" into '\' and "nabc", so n, r and t are converted and the
        // rest of the word is kept after them. Any other character after '\' is a token of its own.
        switch (nextToken) {
        case JS_DOUBLE_QUOTE:
          sb.append("\"");
          break;
        case StreamTokenizer.TT_EOL:
          // a line continuation adds nothing
          break;
        case JS_BACK_SLASH:
          // Left doubled on purpose; parseEscapedChar later collapses the pair into one backslash.
          sb.append("\\\\");
          break;
        default:
          String word = (nextToken == StreamTokenizer.TT_WORD) ?
                        stk.sval : String.valueOf((char)nextToken);
          String tail = word.substring(1);
          switch (word.charAt(0)) {
          case 'n':
            sb.append("\n" + tail); break;
          case 'r':
            sb.append("\r" + tail); break;
          case 't':
            sb.append("\t" + tail); break;
          default:
            sb.append("\\" + word);
          }
        }
        // The token after an escape is read here and checked for the closing quote, since the
        // escape itself can never close the literal.
        nextToken = stk.nextToken();
        if (nextToken == JS_DOUBLE_QUOTE) {
          resetTokenizer(stk);
          return parseEscapedChar(sb.toString());
        }
        currentToken = nextToken;
        tmpString = stk.sval;
      } else {
        // A raw line end token is appended as its character value, a newline.
        if (currentToken == StreamTokenizer.TT_WORD)
          sb.append(tmpString);
        else
          sb.append((char)currentToken);
        currentToken = nextToken;
        tmpString = stk.sval;
      }
    }
    // Input ended before a closing quote was found.
    throw new JsTranslationParserException(
        "\" is expected in line " + stk.lineno());
  }

  private String parseEscapedChar(String escapedString)
      throws IOException {
    StringBuffer sb = new StringBuffer();
    int stringIndex = 0;
    int length = escapedString.length();
    while (stringIndex < length) {
      char currentChar = escapedString.charAt(stringIndex);
      if (currentChar != '\\')
        sb.append(currentChar);
      else {
        stringIndex++;
        if (stringIndex >= length)
          continue;
        char nextChar = escapedString.charAt(stringIndex);
        if ((nextChar != 'u') && (nextChar != 'x')) {
          sb.append(nextChar);
        }
        else {
          int nextTokenLength = nextChar == 'u' ? 4 : 2;
          if (stringIndex + nextTokenLength >= length)
            return sb.append(escapedString.substring(stringIndex)).toString();
          stringIndex++;
          String nextToken =
              escapedString.substring(stringIndex,
                  stringIndex + nextTokenLength);
          if (checkEscapeSequence(nextToken))
            sb.append((char)Integer.parseInt(nextToken, 16));
          else {
            // not a valid hex sequence: keep the following characters as text
            sb.append(nextChar);
            continue;
          }

          // Skips the digits; together with the increment below, the scan resumes right after the
          // sequence.
          stringIndex += nextTokenLength - 1;
          }
        }
      stringIndex++;
    }
    return sb.toString();
  }

  /**
   * True when every character is a hexadecimal digit, upper or lower case.
   */
  private boolean checkEscapeSequence(String s) {
    for (int i = 0; i < s.length(); i ++) {
      char c = s.charAt(i);
      if ((c < '0' || c > '9') && (c < 'a' || c > 'f') && (c < 'A' || c>'F'))
        return false;
    }
    return true;
  }

  /**
   * Requires a word token and returns its text; any other token is reported as a syntax error with
   * its line.
   */
  String nextToken(int currentToken, StreamTokenizer stk)
      throws IOException, JsTranslationParserException {
    if (currentToken != StreamTokenizer.TT_WORD)
      throw new JsTranslationParserException(
          "syntax error for variables in line " +
          stk.lineno());
    return stk.sval;
  }

  /**
   * Accepts a quoted name, which must be an NMTOKEN, or an unquoted one joined from consecutive
   * word, digit and underscore tokens, e.g. "msg_2b" arrives as msg, _, 2, b. '$' is allowed only
   * first. The token that ends the name is pushed back for the caller.
   */
  String parseJsIdentifier(int currentToken, StreamTokenizer stk)
      throws IOException, JsTranslationParserException {
    if (currentToken == JS_DOUBLE_QUOTE) {
      if (XliffElement.isNMTOKEN(stk.sval))
        return stk.sval;
      else
        throw new JsTranslationParserException(
            "Quoted id property name should be an valid NMTOKEN in the line " +
            stk.lineno());
    }
    else if ((currentToken == JS_DOLLAR) ||
              (currentToken == JS_UNDERSCORE) ||
              (currentToken == StreamTokenizer.TT_WORD)) {
      StringBuffer sb = new StringBuffer();
      while (true) {
        if (currentToken != StreamTokenizer.TT_WORD)
          sb.append((char)currentToken);
        else
          sb.append(stk.sval);
        currentToken = stk.nextToken();
          if ((currentToken == StreamTokenizer.TT_WORD) ||
              ((currentToken >= JS_ZERO) &&
              (currentToken <= JS_NINE)) ||
              (currentToken == JS_UNDERSCORE)) {
            continue;
          }
          else {
            stk.pushBack();
            return sb.toString();
          }
      }
    } else {
      throw new JsTranslationParserException(
          "JavaScript identifier character or \" is expected in line " +
          stk.lineno());
    }
  }

  /**
   * Stricter than addQuotes: every character must also be at most 255, and the first must be a
   * letter or underscore.
   */
  static boolean isJsIdentifier(String ident) {
    char c = ident.charAt(0);
    if ((c > 255) || (!Character.isLetter(c) && (c != JS_UNDERSCORE)))
      return false;
    for (int i = 1; i < ident.length(); i ++) {
      c = ident.charAt(i);
      if ((c > 255) ||
          (!Character.isLetterOrDigit(c) && (c != JS_UNDERSCORE)))
        return false;
    }
    return true;
  }

  /**
   * Leaves a name bare when it starts with a letter or underscore and continues with letters,
   * digits or underscores; otherwise it is wrapped, e.g. my-key becomes "my-key".
   */
  String addQuotes(String prop) {
    char c = prop.charAt(0);
    if (Character.isLetter(prop.charAt(0)) || c == JS_UNDERSCORE) {
      for (int i = 1; i < prop.length(); i ++) {
        c = prop.charAt(i);
        if (!Character.isLetterOrDigit(c) && c != JS_UNDERSCORE)
          return "\"" + prop + "\"";
      }
      return prop;
    } else
      return "\"" + prop + "\"";
  }

  /**
   * Drops the first and last character when the value starts with a double quote, undoing
   * addQuotes.
   */
  String removeQuotes(String propString) {
    return ((propString.charAt(0) == JS_DOUBLE_QUOTE) ?
             propString.substring(1, propString.length()-1) : propString);
  }

  void checkKeyword(String keyword, int currentToken, StreamTokenizer stk)
      throws IOException, JsTranslationParserException {
    if (!nextToken(currentToken, stk).equals(keyword))
      throw new JsTranslationParserException(
          "\"" + keyword + "\" is expected in line " + stk.lineno());
  }

  void checkSymbol(int expected, int token, int lineno)
      throws JsTranslationParserException {
    if (token != expected)
      throw new JsTranslationParserException(
          "syntax error for varaibles in line " + (lineno));
  }

  /**
   * Expects the opening '/' to be consumed already; the next token selects a block or line
   * comment.
   */
  String parseComment(StreamTokenizer stk)
      throws IOException, JsTranslationParserException {
    String comment;
    int currentToken = stk.nextToken();
    if (currentToken == JS_STAR) {
      comment = parseSlashStarComment(stk);
    } else if (currentToken == JS_SLASH) {
      comment = parseSlashSlashComment(stk);
    } else
      throw new JsTranslationParserException(
          "syntax error for comments in line " +
          stk.lineno());
    return comment;
  }

  /**
   * Returns the text between the first '<' and the first '>', e.g. "RESTYPE:<label>" gives
   * "label".
   */
  String parseRestype(String comment) {
    int start = comment.indexOf(JS_RESTYPE_START);
    int end = comment.indexOf(JS_RESTYPE_END);
    return comment.substring(start+1, end);
  }

  /**
   * Spaces and quotes become tokens so the text keeps its spaces up to the line end; the result is
   * trimmed and the tokenizer reset.
   */
  String parseSlashSlashComment(StreamTokenizer stk)
      throws IOException, JsTranslationParserException {
    stk.eolIsSignificant(true);
    stk.ordinaryChar(JS_SPACE);
    stk.ordinaryChar(JS_DOUBLE_QUOTE);
    stk.ordinaryChar(JS_SINGLE_QUOTE);
    int currentToken = stk.nextToken();
    StringBuffer sb = new StringBuffer();
    while (currentToken != StreamTokenizer.TT_EOF) {
      if (currentToken == StreamTokenizer.TT_EOL)
        break;
      else {
        if (currentToken == StreamTokenizer.TT_WORD)
          sb.append(stk.sval);
        else
          sb.append((char)currentToken);
      }
      currentToken = stk.nextToken();
    }
    resetTokenizer(stk);
    return sb.toString().trim();
  }



  String parseSlashStarComment(StreamTokenizer stk)
      throws IOException, JsTranslationParserException {
    stk.ordinaryChar(JS_SPACE);
    stk.ordinaryChar(JS_DOUBLE_QUOTE);
    stk.ordinaryChar(JS_SINGLE_QUOTE);
    stk.eolIsSignificant(true);
    StringBuffer sb = new StringBuffer();
    int currentToken = stk.nextToken();
    boolean isNewline = false;
    while (currentToken != StreamTokenizer.TT_EOF) {
      // A line end becomes a space and marks that the next tokens start a continuation line.
      if (currentToken == StreamTokenizer.TT_EOL) {
        isNewline = true;
        sb.append(JS_SPACE);
        currentToken = stk.nextToken();
        continue;
      }
      int nextToken;
      if (currentToken == StreamTokenizer.TT_WORD) {
        sb.append(stk.sval);
        nextToken = stk.nextToken();
      } else {
        nextToken = stk.nextToken();
        boolean addNewline = false;
        // skip the leading " * " decoration of continuation lines
        while ((nextToken != StreamTokenizer.TT_EOF) &&
            isNewline && (currentToken == JS_SPACE) &&
            ((nextToken == JS_SPACE) || (nextToken == JS_STAR))) {
          currentToken = nextToken;
          nextToken = stk.nextToken();
          addNewline = true;
        }
        if ((currentToken == JS_STAR) && (nextToken == JS_SLASH)) {
          resetTokenizer(stk);
          return sb.toString().trim();
        }
        else if (addNewline) {
          currentToken = nextToken;
          continue;
        } else if ((currentToken == JS_STAR) && (nextToken == JS_SLASH))
          return sb.toString();
        else
          sb.append((char)currentToken);
      }
      currentToken = nextToken;
      isNewline = false;
    }
    throw new JsTranslationParserException("Wrong comment");
  }

  /**
   * Default syntax the readers return to: letters form words, '"' quotes, control characters and
   * space are whitespace, and comments and line ends are not special. Digits and other symbols
   * come back as single ordinary characters.
   */
  void resetTokenizer(StreamTokenizer stk) {
    stk.resetSyntax();
    stk.slashStarComments(false);
    stk.slashSlashComments(false);
    stk.wordChars('A', 'Z');
    stk.wordChars('a', 'z');
    stk.quoteChar(JS_DOUBLE_QUOTE);
    stk.whitespaceChars(0, JS_SPACE);
    stk.eolIsSignificant(false);
  }

  /**
   * Returns its argument unchanged.
   */
  static String unescapeString(String s) {
    return s;
  }

  /**
   * Escapes quote, backslash, CR, LF and tab so the text fits inside a double-quoted literal, e.g.
   * a"b becomes a\"b.
   */
  static String escapeString(String s) {
    StringBuffer sb = new StringBuffer();
    char c;

    for (int i = 0; i < s.length(); i++) {
      c = s.charAt(i);
      switch (c) {
      case '\"':
        sb.append("\\\""); break;
      case '\\':
        sb.append("\\\\"); break;
      case '\r':
        sb.append("\\r"); break;
      case '\n':
        sb.append("\\n"); break;
      case '\t':
        sb.append("\\t"); break;
      default:
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
