package unnamed;

/**
 * An XML attribute made of a namespace, a local name and a value.
 */
public final class Attribute
{
	/** Namespace uri. */
	public String namespace;
	/** Local part of the name. */
	public String name;
	/** Attribute value. */
	public String value;

	/**
	 * Construct Attribute from a namespace, local name, and value.
	 * @param aNamespace Namespace uri
	 * @param aName Local name of the attribute.
	 * @param aValue value that the attribute holds.
	 */
	public Attribute(final String aNamespace, final String aName, final String aValue)
	{
		namespace = (aNamespace == null) ? "" : aNamespace;
		// Name and value are not null-checked.
		name    = aName;
		value   = aValue;
	}
	public final String toString()
	{
		// Namespace "urn:a", name "id" and value "5" give {urn:a}id="5". An empty namespace drops
		// the braced part.
		return
			(!namespace.equals("") ?
				new StringBuffer().append("{").append(namespace).append("}").append(name).toString() : name) +
			// add attribute value
			"=\"" + value + "\"";
	}
}
