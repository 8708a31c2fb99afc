/*
 * Adapts EventHub calls to JabberTransport for the transport whose network type is 'K'. Most
 * methods return at once for any other type. Status, contact and message requests are forwarded to
 * the controller. The constructor registers the new handler as EventHub.instance, so constructing
 * a second one replaces the first as the hub's instance.
 */
package unnamed;

import java.util.Vector;

/**
 * Forwards events of the Skype network ('K') from EventHub to the transport
 */
public class SkypeEventHandler extends EventHub {
    private ChatEventDispatcher dispatcher;
    public JabberTransport controller;
    public static Vector pendingGroups = new Vector();
    public static Vector pendingContacts = new Vector();

    /**
     * Installs itself as the hub singleton before the dispatcher exists. The dispatcher is given
     * the inherited listeners together with the controller.
     */
    public SkypeEventHandler(JabberTransport controller) {
        EventHub.instance = this;
        this.controller = controller;
        dispatcher = new ChatEventDispatcher(listeners, controller);
    }

    public void setConnected(boolean connected) {
        controller.setVisibility(connected);
    }

    /**
     * A plain status is reported as code 1. A null status becomes "" so that connect never
     * receives null.
     */
    public void onStatus(char networkType, String status) {
        if(networkType != 'K')
            return;

        controller.connect(1,
                   status == null ? "" : status);
    }

    public void onErrorCode(char networkType, int status, String text) {
        if(networkType != 'K')
            return;

        controller.connect(status, text);
    }

    public void onEnd(char networkType) {
        if(networkType != 'K')
            return;

        controller.disconnect();
    }

    public boolean isReady(char networkType) {
        if(networkType != 'K') {
            return false;
        }

        return controller.isConnected();
    }

    /**
     * Unlike its siblings, it does not check the network type. It returns the controller's code
     * narrowed to a byte for any type.
     */
    public byte getStatus(char networkType) {
        return (byte)controller.getStatusCode();
    }

    public void setStatus(char networkType, byte statusCode) {
        if(networkType != 'K')
            return;

        controller.setStatusCode(statusCode, "");
    }

    public void setStatusText(char networkType, byte statusCode, String statusText) {
        if(networkType != 'K')
            return;

        controller.setStatusCode(statusCode, statusText);
    }

    /**
     * Sends a message to a contact of this transport
     */
    public void onEvent(Contact2 contact, String text) {
        if(contact.getTrType() != 'K')
            return;

        controller.sendChatMessage(contact, text);
    }

    public void addGroupedContact(char networkType, String uin, String name, String group) {
        if(networkType != 'K')
            return;

       Vector groups = new Vector();
       // A null or empty group is filed under "ungrouped contacts". The contact is therefore
       // always added with exactly one group.
       if(group == null || group != null && group.equals(""))
           group = "ungrouped contacts";
       groups.addElement(group);
       // The account address is built from uin with an empty second argument.
       controller.addContact(SkypeAddress.forAccount(uin,""), name, groups);
    }

    /**
     * No network-type filter here. The whole vector goes to sendVoiceOffer.
     */
    public void addContacts(Vector contacts) {
        controller.sendVoiceOffer(contacts);
    }

    public void removeContact(char networkType, String uin) {
        if(networkType!='K')
            return;
		
		controller.removeContact(new SkypeAddress(uin));
	}

}
