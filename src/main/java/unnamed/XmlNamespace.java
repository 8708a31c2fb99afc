/*
 * Holds a chain of key-to-value bindings in which each node points to its enclosing scope, with
 * EMPTY as a parentless root. getValue walks outward from the node it is called on and returns the
 * innermost match, so inner bindings shadow outer ones.
 */
package unnamed;

public final class XmlNamespace {

   public static final XmlNamespace EMPTY = new XmlNamespace(null, "", "");
   public String key;
   public String value;
   public XmlNamespace parent;


   public XmlNamespace(XmlNamespace parent, String key, String value) {

      this.parent = parent;
      this.key = key;
      this.value = value;
   }

   public final String getValue(String key) {

      XmlNamespace scope = this;

      do {

         if(key.equals(scope.key)) {

            return scope.value;
         }
      }
      while((scope = scope.parent) != null);

      return null;
   }

   public final String findKeyByValue(String value) {

      XmlNamespace scope = this;

      do {

         // A key is returned only if it is not rebound closer in; e.g. with this node binding a to
         // u2 over a parent binding a to u1, asking for u1 finds a in the parent, but
         // getValue("a") gives u2, so the result is null.
         if(value.equals(scope.value) && value.equals(this.getValue(scope.key))) {

            return scope.key;
         }
      }
      while((scope = scope.parent) != null);

      return null;
   }
}
