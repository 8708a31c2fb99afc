package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

/**
 * Pull reader over a byte stream, decoded with the platform's default charset. It reads only as
 * far as the event it returns: a start tag is returned as soon as its '>' has arrived. Event
 * types: 64 start tag (Element), 16 end tag (EndTag; "<a/>" gives both), 128 text with the
 * entities decoded, 32 processing instruction, 1 comment, 2 doctype, 8 end of input.
 * Whitespace-only text is dropped. End of input while an element is still open throws.
 */
public class XmlReader extends XmlReader2 {
	private Reader in;
	private int pushedBack = -1;
	private int line = 1;
	private XmlEvent peeked;
	private EndTag pendingEnd;
	// Elements whose end tag has not been read yet; the last one is the innermost.
	private Vector open = new Vector();

	public XmlReader(InputStream input) {
		in = new InputStreamReader(input);
	}

	public XmlEvent nextEvent() throws IOException {
		XmlEvent event = peekEvent();
		peeked = null;
		return event;
	}

	public XmlEvent peekEvent() throws IOException {
		if (peeked == null) {
			peeked = readEvent();
			peeked.position = line;
		}
		return peeked;
	}

	private int read() throws IOException {
		int c = pushedBack;
		if (c != -1)
			pushedBack = -1;
		else if ((c = in.read()) == '\n')
			line++;
		if (c == -1 && open.size() > 0)
			throw new ParseException("unexpected end of input", null, line, -1);
		return c;
	}

	/**
	 * Inside markup, end of input is an error even before the first element is open.
	 */
	private int readChar() throws IOException {
		int c = read();
		if (c == -1)
			throw new ParseException("unexpected end of input", null, line, -1);
		return c;
	}

	private XmlEvent readEvent() throws IOException {
		if (pendingEnd != null) {
			XmlEvent end = pendingEnd;
			pendingEnd = null;
			return end;
		}
		while (true) {
			int c = read();
			if (c == -1)
				return new XmlEvent(8, null);
			if (c == '<')
				return readMarkup();
			StringBuffer text = new StringBuffer();
			boolean blank = true;
			while (c != -1 && c != '<') {
				if (c > ' ')
					blank = false;
				text.append((char) c);
				c = read();
			}
			if (c == '<')
				pushedBack = c;
			if (!blank)
				return new XmlEvent(128, decode(text.toString()));
			if (c == -1)
				return new XmlEvent(8, null);
		}
	}

	private XmlEvent readMarkup() throws IOException {
		int c = readChar();
		if (c == '?' || c == '!') {
			// The type is taken from the first characters; the rest is skipped up to the closing '>'.
			StringBuffer skipped = new StringBuffer();
			int type = c == '?' ? 32 : 2;
			boolean comment = false;
			while (true) {
				c = readChar();
				skipped.append((char) c);
				if (skipped.length() == 2 && skipped.toString().equals("--")) {
					type = 1;
					comment = true;
				}
				if (c == '>' && (!comment || skipped.toString().endsWith("-->")))
					return new XmlEvent(type, skipped.toString());
			}
		}
		if (c == '/') {
			readName(readChar());
			while (readChar() != '>')
				;
			Element owner = (Element) open.lastElement();
			open.removeElementAt(open.size() - 1);
			return new EndTag(16, owner, owner.namespace, owner.name, owner.prefix);
		}
		String qname = readName(c);
		XmlNamespace scope = open.size() > 0 ? ((Element) open.lastElement()).scope : XmlNamespace.EMPTY;
		Vector names = new Vector();
		Vector values = new Vector();
		boolean empty = false;
		while (true) {
			c = readChar();
			if (c == '>')
				break;
			if (c == '/') {
				empty = true;
				continue;
			}
			if (c <= ' ')
				continue;
			String attrName = readName(c).trim();
			int quote = readChar();
			while (quote != '"' && quote != '\'')
				quote = readChar();
			StringBuffer value = new StringBuffer();
			while ((c = readChar()) != quote)
				value.append((char) c);
			String attrValue = decode(value.toString());
			if (attrName.equals("xmlns"))
				scope = new XmlNamespace(scope, "", attrValue);
			else if (attrName.startsWith("xmlns:"))
				scope = new XmlNamespace(scope, attrName.substring(6), attrValue);
			names.addElement(attrName);
			values.addElement(attrValue);
		}
		Vector attributes = new Vector();
		for (int i = 0; i < names.size(); i++) {
			String attrName = (String) names.elementAt(i);
			int colon = attrName.indexOf(':');
			String ns = colon == -1 ? "" : scope.getValue(attrName.substring(0, colon));
			attributes.addElement(new Attribute(ns, attrName.substring(colon + 1), (String) values.elementAt(i)));
		}
		int colon = qname.indexOf(':');
		String prefix = colon == -1 ? "" : qname.substring(0, colon);
		String uri = scope.getValue(prefix);
		Element element = new Element(qname.substring(colon + 1), prefix, uri == null ? "" : uri, attributes, scope);
		if (empty)
			pendingEnd = new EndTag(16, element, element.namespace, element.name, prefix);
		else
			open.addElement(element);
		return element;
	}

	/**
	 * Reads a name that starts with c, up to whitespace, '=', '/' or '>'; that character is
	 * pushed back, except '=', which is dropped.
	 */
	private String readName(int c) throws IOException {
		StringBuffer name = new StringBuffer();
		while (c > ' ' && c != '=' && c != '/' && c != '>') {
			name.append((char) c);
			c = readChar();
		}
		if (c != '=')
			pushedBack = c;
		return name.toString();
	}

	/**
	 * Decodes the five named entities and numeric ones (&#65; and &#x41;). Others stay as written.
	 */
	private static String decode(String s) {
		if (s.indexOf('&') == -1)
			return s;
		StringBuffer out = new StringBuffer();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int end = s.indexOf(';', i);
			if (c != '&' || end == -1) {
				out.append(c);
				i++;
				continue;
			}
			String entity = s.substring(i + 1, end);
			if (entity.equals("lt"))
				out.append('<');
			else if (entity.equals("gt"))
				out.append('>');
			else if (entity.equals("amp"))
				out.append('&');
			else if (entity.equals("quot"))
				out.append('"');
			else if (entity.equals("apos"))
				out.append('\'');
			else if (entity.startsWith("#x"))
				out.append((char) Integer.parseInt(entity.substring(2), 16));
			else if (entity.startsWith("#"))
				out.append((char) Integer.parseInt(entity.substring(1)));
			else {
				out.append(c);
				i++;
				continue;
			}
			i = end + 1;
		}
		return out.toString();
	}
}
