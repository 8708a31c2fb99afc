/*
 * Named group of Contact2 entries held in a Vector. It answers whether any entry is stored and how
 * many entries have a status other than 7.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ItemList
{
   public String name = "";
   private Vector items = new Vector(1);

   public ItemList(String name) {
      this.name = name;
   }

   public final void addItem(Contact2 contact) {
      this.items.addElement(contact);
   }

   /**
    * Removes only the first element equal to the contact; nothing happens if it is absent.
    */
   public final void removeItem(Contact2 contact) {
      this.items.removeElement(contact);
   }

   public final boolean hasActive() {
      Vector lock = this.items;
      // Locks the Vector itself. Vector's own methods lock the same object, so addItem and
      // removeItem wait until the walk ends.
      synchronized(lock) {
         Enumeration elements = this.items.elements();
         boolean found = false;

         // Stops at the first stored contact; an empty list gives false.
         while(elements.hasMoreElements()) {
            Contact2 contact = (Contact2)elements.nextElement();
            if(contact.isStored()) {
               found = true;
               break;
            }
         }

         return found;
      }
   }

   public final int getCount() {
      return this.items.size();
   }

   // Counts the items whose status is not 7.
   public final int countOnline() {
      int count = 0;

      for(int index = 0; index < this.items.size(); ++index) {
         // Example: items with statuses 7, 1 and 2 give 2; an empty list gives 0. This loop takes
         // no lock, so it can interleave with concurrent changes.
         count = ((Contact2) this.items.elementAt(index)).status == 7?count:count + 1;
      }

      return count;
   }
}
