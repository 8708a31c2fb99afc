/*
 * XML end-tag event that records the closed element's namespace, local name and optional prefix,
 * along with its owning element. The base event always receives null data.
 */
package unnamed;

public class EndTag extends XmlEvent
{
	/**
	 * The element this end tag closes, stored exactly as it was passed in.
	 */
	public Element owner;
	public String namespace;
	public String name;
	public String prefix;

	public EndTag(final int aType, final Element aOwner, String aNamespace, final String aName)
	{
		super(aType, null);

		this.owner     = aOwner;
		// A null namespace is stored as an empty string, so getNamespace never returns null.
		this.namespace = aNamespace == null ? "" : aNamespace;
		this.name      = aName;
	}

	/**
	 * Constructs an ending tag including the prefix of the ending tag.
	 */
	public EndTag(final int aType, final Element aOwner, String aNamespace, final String aName, final String aPrefix)
	{
		super(aType, null);

		this.owner     = aOwner;
		this.namespace = aNamespace == null ? "" : aNamespace;
		this.name      = aName;
		this.prefix    = aPrefix;
	}

	public final String getName() {
		return name;
	}
	public final String getNamespace() {
		return namespace;
	}
	/**
	 * Returns the prefix, not event data. It stays null when the four-argument constructor built
	 * the tag.
	 */
	public final String getData() {
		return prefix;
	}

	public String toString() {
		// Shows only the local name, without the prefix or namespace.
		return new StringBuffer().append("EndTag </").append(name).append(">").toString();
	}
}
