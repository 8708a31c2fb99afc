/*
 * Builds a form that lists one contact's stored history, read from the HistoryStore for the
 * contact's service character and filtered by the hash of its key. Its commands return to the
 * contact's chat window or, after a confirmation, delete every stored record for that contact.
 * When nothing is stored and the history limit is zero, a command opens the history settings.
 */
package unnamed;

import core.IMLoader;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStoreException;

/**
 * Shows a contact's stored messages, one item each, newest first, with commands to close, clear
 * and open the history settings.
 */
public final class HistoryForm extends Form implements CommandListener {
	private HistoryStore store = null;
	private Contact2 target = null;
	public Vector items = null;
	private Command closeCommand = new Command(ResourceStrings.getString(14), Command.BACK, 90);
	/**
	 * On touch devices the clear and settings commands use type OK instead of SCREEN.
	 */
	private Command clearCommand = new Command(ResourceStrings.getString(64), IMLoader.touchEnabled ? Command.OK : Command.SCREEN, 92);
	private Command settingsCommand = new Command(ResourceStrings.getString(222), IMLoader.touchEnabled ? Command.OK : Command.SCREEN, 95);
	/**
	 * Gives the confirmation listener this form through getSelf.
	 */
	private HistoryForm self;

	public HistoryForm(Contact2 target) {
		super(target.nickname);
		this.target = target;
		addCommand(closeCommand);
		setCommandListener(this);
		try {
			store = new HistoryStore(new Character(target.trType));
			// Records come back newest first, and each item is numbered from 1 in that order.
			items = store.getRecords(target.getKey().hashCode());

			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < items.size(); i++) {
				// The buffer is reused per message, so after the loop it holds the last item's
				// text; an empty buffer means there were no records.
				sb = sb.delete(0, sb.length());
				ChatMessage chatMessage = (ChatMessage) items.elementAt(i);
				sb.append(i + 1).append(") ");
				sb.append(chatMessage.formatTime());
				// Type 2 is labelled with resource text 49, any other type with the contact's
				// nickname.
				sb.append(((chatMessage.type == 2) ? ResourceStrings.getString(49) : target.nickname)).append(":\n");
				sb.append(chatMessage.text).append("\r\n");
				append(sb.toString());
			}

			if (!sb.toString().equals("")) {
				addCommand(clearCommand);
			}
			else {
				append(ResourceStrings.getString(65));

				if (Settings.historyLimit == 0) {
					append(ResourceStrings.getString(107));
					addCommand(settingsCommand);
				}
			}
		}
		catch (RecordStoreException e) {}
		self = this;
	}


	public final void commandAction(Command command, Displayable displayable) {
		if (command == closeCommand) {
			IMLoader.show(ChatManager.getInstance().getChatWindow(target));
		}
		else if (command == clearCommand) {
			// An empty form shows a three-second info alert, and the confirmation still follows.
			if (size() == 0) {
				IMLoader.showAlert("", ResourceStrings.getString(65), null, AlertType.INFO, 3000, null);
			}

			ConfirmForm cf = new ConfirmForm(ResourceStrings.getString(60), ResourceStrings.getString(59));
			cf.setCommandListener(new CommandListener() {
					private final HistoryForm form;

					{
						this.form = HistoryForm.this;
					}

					public final void commandAction(Command command, Displayable displayable) {
						if (command == ConfirmForm.yesCommand) {
							// Yes clears the open chat, deletes each stored record by its record
							// id and empties this form only when records existed; both answers
							// return to this form.
							ChatManager.getInstance().clearChat(HistoryForm.getTarget(this.form));
							try {
								int i = HistoryForm.getTarget(this.form).getKey().hashCode();
								Vector vector;
								if ((vector = HistoryForm.getStore(this.form).getRecords(i)) != null && vector.size() != 0) {
									while (vector.size() > 0) {
										ChatMessage chatMessage = (ChatMessage) vector.elementAt(0);
										HistoryForm.getStore(this.form).deleteRecord(chatMessage.recordId);
										vector.removeElementAt(0);
									}
									HistoryForm.getSelf(this.form).deleteAll();

								}
							}
							catch (RecordStoreException e) {}
							IMLoader.show(HistoryForm.getSelf(this.form));
						} else {
							IMLoader.show(HistoryForm.getSelf(this.form));
						}
					}
					}
					);
			IMLoader.show(cf);
		}
		else if (command == settingsCommand) {
			Settings.getInstance(ChatManager.getInstance().getChatWindow(target)).showHistory();
		}
	}

	public static Contact2 getTarget(HistoryForm historyForm) {
		return historyForm.target;
	}

	public static HistoryStore getStore(HistoryForm historyForm) {
		return historyForm.store;
	}

	public static HistoryForm getSelf(HistoryForm historyForm) {
		return historyForm.self;
	}
}
