package unnamed;

import java.io.IOException;
import java.io.Writer;

/**
 * Subclasses do the actual output. This class decides which xmlns declarations must follow a
 * written name so that its prefix resolves.
 */
public abstract class XmlWriter extends Writer
{
	// It is used to track all current namespaces for local scoping.
	public EntryNode scope = new EntryNode(null, XmlNamespace.EMPTY, null);

	public abstract void writeAttribute(String aQualifiedName, String aValue) throws IOException;

	/**
	 * Allows serialize of a name scoped in aNamespace to print out the name in a
	 * natural way. If aNamespace is null, then the name is scoped
	 * in the current default namespace.
	 *
	 * @param aNamespace The value for the target namespace. (null for the default namespace).
	 * @param aNamespaceUri Namespace uri
	 * @param aLocalPart the local name to print out.
	 */
	public final void writeName(XmlNamespace aNamespace, String aNamespaceUri,
		String aLocalPart) throws IOException
	{
		// Check if null representation of default namespace (current)
		if(aNamespace == null)
		{
			aNamespace = scope.target;
		}

		// Check if null representation of default namespace uri ('')
		if(aNamespaceUri == null)
		{
			aNamespaceUri = "";
		}

		// Resolve the namespace uri to its prefix.  If not found it will be default ''
		final String resolvedPrefix = aNamespace.findKeyByValue(aNamespaceUri);

		// Unresolved namespace uri gets a new scope with the empty prefix
		aNamespace = resolvedPrefix == null ? new XmlNamespace(aNamespace, "", aNamespaceUri) : aNamespace;

		// Translate null to blank
		String overridePrefix = resolvedPrefix == null ? "" : resolvedPrefix;

		// The prefix "a" with local part "b" gives "a:b". An empty prefix gives just "b".
		final String qualifiedName = overridePrefix.length() == 0 ?
			aLocalPart : overridePrefix + ':' + aLocalPart;

		// Read before writeElementName so the walk below stops at the bindings that were in effect
		// before this name was written.
		XmlNamespace last = scope.target;

		// The name comes first, because the xmlns attributes emitted below belong to it.
		writeElementName(aNamespace, qualifiedName);

		// Walk up adding namespaces when needed with an xmlns attribute
		if(aNamespace != last)
		{
			XmlNamespace ns = aNamespace;

			// Walks from the new namespace up to the previous scope, or to the root when last is
			// not an ancestor.
			do
			{
				final String ns_prefix = ns.key;
				final String ns_uri = ns.value;

				// A binding is declared only if no nearer namespace in aNamespace shadows its
				// prefix, if last does not already map that prefix to the same uri, and if the
				// target uri is not empty. An empty uri therefore never produces any declaration.
				if( aNamespace.getValue(ns_prefix).equals(ns_uri) &&
				   !ns_uri.equals(last.getValue(ns_prefix)) &&
				   !aNamespaceUri.equals("")
				)
				{
					// An empty prefix declares the default namespace with plain "xmlns".
					final String qualifiedAttributeName = ns_prefix.equals("") ?
						"xmlns" : "xmlns:" + ns_prefix;

					writeAttribute(qualifiedAttributeName, ns_uri);

				}	// end if
			}
			while((ns = ns.parent) != null && ns != last);

		}	// end if
	}

	/**
	 * Serializes a name in a local namespace.  If the local namespace are
	 * already registered then it is serialized in a natural way.  If the local
	 * namespace was not already registered the serialization will be done in a
	 * way which will not override any other more global declaration of the prefix
	 * to a namespace.
	 * @param aNamespaceUri Namespace uri
	 * @param aValue local name to print out.
	 */
	public final void writeNamespacedName(String aNamespaceUri, String aValue) throws IOException
	{
		writeName((XmlNamespace)null, aNamespaceUri, aValue);
	}

	public abstract void writeElementName(XmlNamespace aNamespace, String aQualifiedName) throws IOException;

	/**
	 * Serializes a name in a local namespace.  If the local namespace are
	 * already registered then it is serialized in a natural way.  If the local
	 * namespace was not already registered the serialization will be done in a
	 * way which will not override any other more global declaration of the prefix
	 * to a namespace.  Use this function to serialize names in the default empty
	 * namespace (&quot;&quot;).
	 * @param aValue local name to print out.
	 */
	public final void writeLocalName(String aValue) throws IOException
	{
		// Passes "" rather than null. With an empty uri no xmlns attribute is ever written.
		this.writeName((XmlNamespace)null, "", aValue);
	}


}
