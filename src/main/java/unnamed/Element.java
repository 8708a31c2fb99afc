package unnamed;

import java.util.Vector;

/**
 * Start of an element (event type 64). getData gives the prefix ("" when there is none);
 * scope holds the namespace bindings in effect inside the element.
 */
public class Element extends XmlEvent
{
	public String name;
	public String prefix;
	public String namespace;
	public Vector attributes;
	public XmlNamespace scope;

	public Element(String aName, String aPrefix, String aNamespace, Vector aAttributes, XmlNamespace aScope)
	{
		super(64, null);
		name = aName;
		prefix = aPrefix;
		namespace = aNamespace;
		attributes = aAttributes;
		scope = aScope;
	}

	public final String getName() {
		return name;
	}
	public final String getNamespace() {
		return namespace;
	}
	public final String getData() {
		return prefix;
	}
	public final Vector getAttributes() {
		return attributes;
	}

	public String toString() {
		return new StringBuffer().append("Element <").append(name).append(">").toString();
	}
}
