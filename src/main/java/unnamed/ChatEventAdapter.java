/*
 * Supplies empty contact and group event callbacks, so a subclass can override only the events it
 * needs.
 */
package unnamed;

public class ChatEventAdapter {

    public void onContactAdded(final Contact2 source) {

    }

    public void onContactUpdated(final Contact2 contact) {

    }

    public void onContactRemoved(final Contact2 contact) {

    }

    public void onContactsCleared() {

    }

    public void onGroupAdded(ItemList group) {

    }

}
