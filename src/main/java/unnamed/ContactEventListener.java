package unnamed;

public final class ContactEventListener extends ChatEventAdapter {
    private final ContactListScreen screen;

    public ContactEventListener(ContactListScreen screen) {
        this.screen = screen;
    }

    /**
     * Updates and additions both go through refreshContact, which places a contact that has no row
     * yet.
     */
    public void onContactUpdated(Contact2 contact) {
        screen.refreshContact(contact);
    }

    public void onContactAdded(final Contact2 contact) {
        screen.refreshContact(contact);
    }

    public void onContactRemoved(final Contact2 contact) {
        screen.removeContactEntry(contact);
    }


    /**
     * Removes every row, headers included.
     */
    public void onContactsCleared() {
        screen.clearContacts();
    }

    /**
     * A header row only while groups are shown; otherwise the group is just kept in the roster.
     */
    public void onGroupAdded(ItemList group) {
        if (Settings.showGroups)
            screen.addGroupHeader(group.name);
    }


}
