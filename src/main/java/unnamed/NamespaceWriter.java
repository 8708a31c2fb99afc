/*
 * Base XML writer that tracks namespace scopes and writes start tags with the xmlns declarations
 * they need, leaving tag and attribute output to subclasses. openElement finds a prefix for the
 * element's URI and adds a default-namespace scope when none is bound. It then calls startTag and
 * declares each binding added above the current scope, namespaces.contact.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;

public abstract class NamespaceWriter extends Writer {

    /**
     * The contact field of this node is the scope currently in effect, and it starts empty.
     */
    public ListNode namespaces = new ListNode(null, NamespaceScope.EMPTY, null);

    public abstract void startTag(NamespaceScope scope, String name) throws IOException;

    public abstract void writeAttribute(String name, String value) throws IOException;

    public void openElement(NamespaceScope namespace, String namespaceURI, String localName) throws IOException {
        if (namespace == null)
            namespace = namespaces.contact;
        if (namespaceURI == null)
            namespaceURI = "";
        String prefix = namespace.getPrefixForUri(namespaceURI);

        // An unbound URI becomes the default namespace in a new child scope, so the element is
        // written without a prefix.
        if (prefix == null) {
            namespace = new NamespaceScope(namespace, "", namespaceURI);
            prefix = "";
        }
        String name = prefix.length() == 0 ? localName : prefix + ':' + localName;
        NamespaceScope tagNamespace = namespaces.contact;
        startTag(namespace, name);
        if (namespace != tagNamespace) {
            // declare the namespaces added on top of the current scope
            NamespaceScope node = namespace;
            // Walks from the element's scope up to the current one. For each binding still
            // visible, it writes a declaration when it differs from the current scope's binding,
            // and only when the element URI is non-empty.
            do {
                String prefAttr = node.getPrefix();
                String uriFromPref = node.getUri();
                if (namespace.getUriForPrefix(prefAttr).equals(uriFromPref)) {

                    if (!uriFromPref.equals(tagNamespace.getUriForPrefix(prefAttr)) && !namespaceURI.equals("")) {
                        writeAttribute(prefAttr.equals("") ? "xmlns" : "xmlns:" + prefAttr, uriFromPref);
                    }
                }
                node = node.getParent();
            } while (node != null && node != tagNamespace);
        }
    }

    public void openElement(String namespaceURI, String localName) throws IOException {
        openElement(null, namespaceURI, localName);
    }

    public void openElement(String localName) throws IOException {
        openElement(null, "", localName);
    }

}
