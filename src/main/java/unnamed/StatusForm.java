/*
 * Lets the user choose a presence status and a status message for one transport. The constructor
 * fills seven status entries, preselects the client's current status and shows the form. On OK,
 * the offline choice (code 7) either just returns or disconnects. Any other choice saves the
 * cleaned message and sets the status, and it also connects when the transport was not connected.
 * Every OK ends with a refresh of all contacts.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class StatusForm extends Form implements CommandListener {

	private Command okCommand = new Command(ResourceStrings.getString(41), Command.OK, 1);
	private Command backCommand = new Command(ResourceStrings.getString(32), Command.BACK, 2);
	private Displayable returnScreen = null;
	private char trType;
	
	private ChoiceGroup statusChoice = null;
	private TextField valueField = null;
		
	public StatusForm(Displayable returnScreen, char trType) {
		super(ResourceStrings.getString(40));
		this.trType = trType;
		this.returnScreen = returnScreen;
		statusChoice = new ChoiceGroup(ResourceStrings.getString(39), ChoiceGroup.EXCLUSIVE);
		// The field starts with the message saved for this transport and accepts at most 50
		// characters.
		valueField = new TextField(ResourceStrings.getString(85), SettingsStore.getInstance().getStatusMessage(trType), 50, TextField.ANY);
	
		byte currentStatus = IMLoader.getClient().getStatus(trType);
		for(int i = 1; i <= 7; i++) {
			// Entry i-1 is labelled for code i, so a list index and its status code always differ
			// by one.
			statusChoice.append(Contact2.getTypeName(i), ImageCache.getStatusImage(trType, (byte)i));
		}
		// Assumes the current status lies in 1 to 7; status 3, for example, selects index 2.
		statusChoice.setSelectedIndex(currentStatus - 1, true);

		append(valueField);
		final Command clearCommand = new Command(ResourceStrings.getString(64), Command.ITEM, 1);
		valueField.addCommand(clearCommand);
		// Clear only empties the field; the saved message changes only when OK is chosen.
		valueField.setItemCommandListener(new ItemCommandListener() {
				public void commandAction(Command c, Item i) {
					if(c == clearCommand)
						valueField.setString("");
				}
			});
			
		append(statusChoice);
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
		show();
	}
	
	/**
	 * Respond to a command issued on this Form.
	 * 
	 * @param c associated with the triggering of a Command.
	 * @param s on which the command has been invoked.
	 */
	public final void commandAction(Command c, Displayable s) {

		if((c == okCommand) || (c == List.SELECT_COMMAND)) {
			String trimmed;
			
			byte status = (byte)(statusChoice.getSelectedIndex() +1);
			
			// status 7 is offline
			if(!IMLoader.getClient().isConnected(trType)) {
				if(status == 7) {
					IMLoader.show(returnScreen);
				} else {
					// Newlines become spaces before trimming, and tabs become four spaces
					// afterwards. So "away", newline, "now", tab ends as "away now", because trim
					// drops the trailing tab.
					trimmed = IMLoader.replaceAll(valueField.getString(), "\n", " ").trim();
					trimmed = IMLoader.replaceAll(trimmed, String.valueOf('\t'), "    ");
					SettingsStore.getInstance().setStatusMessage(trType, trimmed);
					// The status and message are set before connect() is called.
					IMLoader.getClient().setStatus(trType, status, trimmed);	
					IMLoader.getMainScreen().connect();
					IMLoader.show(returnScreen);
				}
			} else {
				if(status == 7) {
					IMLoader.getMainScreen().disconnect();
				} else {
					trimmed = IMLoader.replaceAll(valueField.getString(), "\n", " ").trim();
					trimmed = IMLoader.replaceAll(trimmed, String.valueOf('\t'), "    ");
					IMLoader.getClient().setStatus(trType, status, trimmed);
					SettingsStore.getInstance().setStatusMessage(trType, trimmed);
					IMLoader.show(returnScreen);
				}
			}

			// Runs after every OK or select, whichever branch was taken.
			IMLoader.getMainScreen().refreshAllContacts();
		} else if(c == backCommand) {
			IMLoader.show(returnScreen);
		}
	}
		
	private void show() {
		IMLoader.show(this);
	}

}
