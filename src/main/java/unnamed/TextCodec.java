/*
 * Converts strings for XML and URLs. escapeXml and unescapeXml swap the five predefined XML
 * entities, urlEncode and urlDecode apply form-style percent encoding through a character table in
 * each direction, and toUtf8 reads a string's platform-encoded bytes again as UTF-8. Every method
 * is static and keeps no state.
 */
package unnamed;

public final class TextCodec {
   /**
    * Encodes with the platform default charset and decodes those bytes as UTF-8; if the conversion
    * throws, the input comes back unchanged.
    */
   public static String toUtf8(String text) {
      try {
         return new String(text.getBytes(), "UTF-8");
      } catch (Exception e) {
         return text;
      }
   }

   /**
    * Replaces &, <, >, double and single quotes with their entities in one pass over the input, so
    * "a<b" becomes "a&lt;b".
    */
   public static String escapeXml(String text) {
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if(c == '&') {
            buffer.append("&amp;");
         } else if(c == '<') {
            buffer.append("&lt;");
         } else if(c == '>') {
            buffer.append("&gt;");
         } else if(c == '"') {
            buffer.append("&quot;");
         } else if(c == '\'') {
            buffer.append("&apos;");
         } else {
            buffer.append(c);
         }
      }

      return buffer.toString();
   }

   /**
    * Handles one entity kind per pass, "&amp;" last, and each search goes on after the last
    * replacement, so no text is decoded twice: "&amp;lt;" gives "&lt;".
    */
   public static String unescapeXml(String text) {
      String[] entities = new String[]{"&lt;", "&gt;", "&quot;", "&apos;", "&amp;"};
      String[] chars = new String[]{"<", ">", "\"", "'", "&"};

      for(int i = 0; i < entities.length; ++i) {
         String entity = entities[i];

         int index;
         // As an example, "a&lt;b" finds "&lt;" at 1 and becomes "a<b", and the next search starts
         // at 2.
         for(int from = 0; (index = text.indexOf(entity, from)) != -1; from = index + 1, text = text.substring(0, index) + chars[i] + text.substring(index + entity.length())) {
            ;
         }
      }

      return text;
   }

   /**
    * Letters and digits pass through, spaces become '+', and other characters go to
    * percentEncodeChar, so "a b&c" gives "a+b%26c". Characters missing from that table, such as
    * non-ASCII letters, are copied unchanged.
    */
   public static String urlEncode(String text) {
      String result = "";

      for(int i = 0; i < text.length(); ++i) {
         if(isAlphanumeric(text.charAt(i))) {
            result = result + String.valueOf(text.charAt(i));
         } else if(text.charAt(i) == ' ') {
            result = result + "+";
         } else {
            result = result + percentEncodeChar(text.charAt(i));
         }
      }

      return result;
   }

   public static String urlDecode(String text) {
      String result = "";
      int index;
      // The input is returned as is when it holds no '%', or only one '%' as its last character.
      if((index = text.indexOf('%')) == -1 || index == text.length() - 1) {
         return text;
      }

      // a '%' without two following characters is kept as it is
      while(index != -1 && index + 3 <= text.length()) {
         // Each pass copies the text before the next '%' and decodes the two characters after it;
         // "a%2Bb" gives "a+b".
         result = result + text.substring(0, index);
         String code = text.substring(index + 1, index + 3);

         try {
            // A hex code gives the character with that code, and text that is not hex is kept as
            // "%" plus the two characters.
            result = result + charFromCode(Integer.parseInt(code, 16));
         } catch (NumberFormatException e) {
            result = result + "%" + code;
         }

         // Only the remainder after the code is searched next, so a decoded '%' is never decoded
         // again: "%2541" gives "%41".
         text = text.substring(index + 3);
         index = text.indexOf('%');
      }

      result = result + text;
      return result;
   }

   /**
    * Maps ASCII punctuation to lowercase-hex %XX codes. Anything else, including letters and
    * non-ASCII characters, comes back as a one-character string.
    */
   private static String percentEncodeChar(char c) {
      String encoded = null;
      switch(c) {
      case '!':
         encoded = "%21";
         break;
      case '\"':
         encoded = "%22";
         break;
      case '#':
         encoded = "%23";
         break;
      case '$':
         encoded = "%24";
         break;
      case '%':
         encoded = "%25";
         break;
      case '&':
         encoded = "%26";
         break;
      case '\'':
         encoded = "%27";
         break;
      case '(':
         encoded = "%28";
         break;
      case ')':
         encoded = "%29";
         break;
      case '*':
         encoded = "%2a";
         break;
      case '+':
         encoded = "%2b";
         break;
      case ',':
         encoded = "%2c";
         break;
      case '-':
         encoded = "%2d";
         break;
      case '.':
         encoded = "%2e";
         break;
      case '/':
         encoded = "%2f";
         break;
      case ':':
         encoded = "%3a";
         break;
      case ';':
         encoded = "%3b";
         break;
      case '<':
         encoded = "%3c";
         break;
      case '=':
         encoded = "%3d";
         break;
      case '>':
         encoded = "%3e";
         break;
      case '?':
         encoded = "%3f";
         break;
      case '@':
         encoded = "%40";
         break;
      case '[':
         encoded = "%5b";
         break;
      case '\\':
         encoded = "%5c";
         break;
      case ']':
         encoded = "%5d";
         break;
      case '^':
         encoded = "%5e";
         break;
      case '_':
         encoded = "%5f";
         break;
      case '`':
         encoded = "%60";
         break;
      case '{':
         encoded = "%7b";
         break;
      case '|':
         encoded = "%7c";
         break;
      case '}':
         encoded = "%7d";
         break;
      case '~':
         encoded = "%7e";
         break;
      default:
         encoded = String.valueOf(c);
      }

      return encoded;
   }

   /**
    * The inverse of percentEncodeChar's table. Any other code maps to the character with that code.
    */
   private static String charFromCode(int code) {
      String decoded = null;
      switch(code) {
      case 33:
         decoded = String.valueOf('!');
         break;
      case 34:
         decoded = String.valueOf('\"');
         break;
      case 35:
         decoded = String.valueOf('#');
         break;
      case 36:
         decoded = String.valueOf('$');
         break;
      case 37:
         decoded = String.valueOf('%');
         break;
      case 38:
         decoded = String.valueOf('&');
         break;
      case 39:
         decoded = String.valueOf('\'');
         break;
      case 40:
         decoded = String.valueOf('(');
         break;
      case 41:
         decoded = String.valueOf(')');
         break;
      case 42:
         decoded = String.valueOf('*');
         break;
      case 43:
         decoded = String.valueOf('+');
         break;
      case 44:
         decoded = String.valueOf(',');
         break;
      case 45:
         decoded = String.valueOf('-');
         break;
      case 46:
         decoded = String.valueOf('.');
         break;
      case 47:
         decoded = String.valueOf('/');
         break;
      case 58:
         decoded = String.valueOf(':');
         break;
      case 59:
         decoded = String.valueOf(';');
         break;
      case 60:
         decoded = String.valueOf('<');
         break;
      case 61:
         decoded = String.valueOf('=');
         break;
      case 62:
         decoded = String.valueOf('>');
         break;
      case 63:
         decoded = String.valueOf('?');
         break;
      case 64:
         decoded = String.valueOf('@');
         break;
      case 91:
         decoded = String.valueOf('[');
         break;
      case 92:
         decoded = String.valueOf('\\');
         break;
      case 93:
         decoded = String.valueOf(']');
         break;
      case 94:
         decoded = String.valueOf('^');
         break;
      case 95:
         decoded = String.valueOf('_');
         break;
      case 96:
         decoded = String.valueOf('`');
         break;
      case 123:
         decoded = String.valueOf('{');
         break;
      case 124:
         decoded = String.valueOf('|');
         break;
      case 125:
         decoded = String.valueOf('}');
         break;
      case 126:
         decoded = String.valueOf('~');
         break;
      default:
         // Two hex digits give a code from 0 to 255, so the cast always yields a single character.
         decoded = String.valueOf((char)code);
      }

      return decoded;
   }

   /**
    * True only for ASCII letters and digits, in either case. Any other letter counts as not
    * alphanumeric, so urlEncode passes it to percentEncodeChar.
    */
   private static boolean isAlphanumeric(char c) {
      char lower = Character.toLowerCase(c);
      return lower == 'a' || lower == 'b' || lower == 'c' || lower == 'd' || lower == 'e' || lower == 'f' || lower == 'g' || lower == 'h' || lower == 'i' || lower == 'j' || lower == 'k' || lower == 'l' || lower == 'm' || lower == 'n' || lower == 'o' || lower == 'p' || lower == 'q' || lower == 'r' || lower == 's' || lower == 't' || lower == 'u' || lower == 'v' || lower == 'w' || lower == 'x' || lower == 'y' || lower == 'z' || lower == '0' || lower == '1' || lower == '2' || lower == '3' || lower == '4' || lower == '5' || lower == '6' || lower == '7' || lower == '8' || lower == '9';
   }
}
