package unnamed;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes to a Writer and flushes it after every call, so that callers can read the underlying
 * stream at once. Attribute values and text are written as given: callers escape them.
 */
public final class XmlWriter2 extends XmlWriter
{
	private Writer out;
	// True from writing a name until its start tag is closed.
	private boolean startTagOpen = false;

	public XmlWriter2(Writer out)
	{
		this.out = out;
	}

	public void writeElementName(XmlNamespace aNamespace, String aQualifiedName) throws IOException
	{
		out.write("<" + aQualifiedName);
		scope = new EntryNode(scope, aNamespace, aQualifiedName);
		startTagOpen = true;
		out.flush();
	}

	public void writeAttribute(String aQualifiedName, String aValue) throws IOException
	{
		out.write(" " + aQualifiedName + "=\"" + aValue + "\"");
		out.flush();
	}

	public void closeStartTag() throws IOException
	{
		out.write(">");
		startTagOpen = false;
		out.flush();
	}

	/**
	 * Writes "/>" while the start tag is still open, otherwise the end tag.
	 */
	public void endElement() throws IOException
	{
		out.write(startTagOpen ? "/>" : "</" + scope.name + ">");
		startTagOpen = false;
		scope = scope.next;
		out.flush();
	}

	public void write(char[] cbuf, int off, int len) throws IOException
	{
		out.write(cbuf, off, len);
		out.flush();
	}

	public void flush() throws IOException
	{
		out.flush();
	}

	public void close() throws IOException
	{
		out.close();
	}
}
