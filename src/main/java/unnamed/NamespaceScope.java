/*
 * Models nested XML namespace bindings as a linked chain of scopes, each binding one prefix to one
 * URI and pointing to its enclosing scope. Lookups walk from the innermost scope outward through
 * parent links, so an inner binding hides an outer one with the same prefix. The shared EMPTY
 * scope binds the empty prefix to the empty URI and has no parent.
 */
package unnamed;

public class NamespaceScope {
    public static final NamespaceScope EMPTY = new NamespaceScope(null, "", "");
    
    public String prefix;
    public String uri;
    public NamespaceScope parent;

    public NamespaceScope(NamespaceScope parent, String prefix, String uri) {
        this.parent = parent;
        this.prefix = prefix;
        this.uri = uri;
    }
    
    public String getUri() {
        return this.uri;
    }
    
    public String getPrefix() {
        return this.prefix;
    }

    public NamespaceScope getParent() {
        return this.parent;
    }
    
    /**
     * Returns the URI of the nearest scope whose prefix matches, or null when the chain ends
     * without a match; a null prefix argument throws NullPointerException.
     */
    public String getUriForPrefix(String prefix) {
        NamespaceScope scope = this;
        while(true) {
            if (prefix.equals(scope.prefix)) {
                return scope.uri;
            }
            scope = scope.parent;
            if (null == scope) {
                return null;
            }
        }
    }
    
    public String getPrefixForUri(String uri) {
        NamespaceScope scope = this;
        while(true) {
            if (uri.equals(scope.uri)) {
                String prefix = scope.prefix;
                // Accept a prefix only if it is not shadowed: an inner scope that rebinds the same
                // prefix to another URI invalidates this match, and the walk continues outward.
                if (uri.equals(getUriForPrefix(prefix))) {
                    return prefix;
                }
            }
            scope = scope.parent;
            if (scope == null) {
                break;
            }
        }
        return null;
    }
}
