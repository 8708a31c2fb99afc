/*
 * Handles the yes/no confirmation built by ComposeForm.confirmSend. Yes builds a multiple-choice
 * form of the contacts whose status is 10, sorted by display name. Next on that form merges the
 * ticks into the owner's recipient list and opens its send options without adding a typed number.
 * No returns to the number form, send returns to the message box, and back goes to the main
 * screen. Commands are matched by identity against the owner's shared objects and ConfirmForm's
 * static yes and no commands.
 */
package unnamed;

import core.IMLoader;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class ConfirmListener
  implements CommandListener
{
  private final ComposeForm owner;
  private final ConfirmForm options;

  public ConfirmListener(ComposeForm owner, ConfirmForm options)
  {
    this.owner = owner; this.options = options;
  }

  public void commandAction(Command c, Displayable d) {
    if (c == ConfirmForm.yesCommand) {
      final Form selection = new Form(ResourceStrings.getString(198));
      final Command selectAllCommand = new Command(ResourceStrings.getString(304), 8, 3);
      final Command clearAllCommand = new Command(ResourceStrings.getString(305), 8, 4);
      final ChoiceGroup contactsChoice = new ChoiceGroup(ResourceStrings.getString(306), 2);
      Vector contacts = ContactRegistry.getContacts();
      Vector sorted = ContactListScreen.sortByDisplayName(contacts);
      final Vector selectedItems = new Vector();
      Contact2 contact = null;
      Image statusIcon = null;
      // Entries go into the choice and into selectedItems together, so index i of the flags from
      // getSelectedFlags matches contact i.
      for (int i = 0; i < sorted.size(); i++) {
        contact = (Contact2)sorted.elementAt(i);
        if (contact.status == 10) {
          statusIcon = ImageCache.getContactImage(contact);
          contactsChoice.append(contact.nickname, statusIcon);
          selectedItems.addElement(contact);
        }
      }
      selection.append(contactsChoice);

      selection.addCommand(this.owner.getNextCommand());
      selection.addCommand(this.owner.getSendCommand());
      selection.addCommand(this.owner.getEditCommand());
      selection.addCommand(this.owner.getBackCommand());
      selection.addCommand(selectAllCommand);
      selection.addCommand(clearAllCommand);

      selection.setCommandListener(new CommandListener() {
        public void commandAction(Command c, Displayable d)
        {
          boolean[] sel;
          int selectedCount;
          // Send here returns to the confirmation form and does not send anything.
          if (c == owner.getSendCommand()) {
            IMLoader.show(options);
          } else if (c == owner.getNextCommand()) {
            sel = new boolean[selectedItems.size()];

            selectedCount = contactsChoice.getSelectedFlags(sel);
            // With nothing ticked, a two-second error alert returns to this form and leaves the
            // recipients untouched.
            if (selectedCount != 0) {
              for (int i = 0; i < selectedItems.size(); i++) {
                // A contact picked on an earlier Next (before Back) is taken out first, so it is
                // not added twice and an unticked one goes.
                owner.getRecipients().removeElement(selectedItems.elementAt(i));
                if (sel[i]) {
                  // Picked contacts are appended to any recipients already added, such as typed
                  // numbers, without removing those.
                  owner.getRecipients().addElement((Contact2)selectedItems.elementAt(i));
                }
              }
              // Passing false stops showSendOptions from adding formattedNumber; selection is
              // where its shared send command returns.
              owner.forwardSendOptions(owner.getMessageBox().getString().trim(), false, selection);
            }
            else
            {
              IMLoader.showAlert("", ResourceStrings.getString(308), null, AlertType.ERROR, 2000, selection);
            }
          } else if (c == owner.getBackCommand()) {
            IMLoader.show(IMLoader.getMainScreen());
          } else if (c == owner.getEditCommand()) {
            IMLoader.show(owner.getMessageBox());
          }
          else if (c == selectAllCommand)
          {
            // Select all and clear all set every entry, so the user can start from a full or an
            // empty list.
            for (int i = 0; i < selectedItems.size(); i++)
              contactsChoice.setSelectedIndex(i, true);
          }
          else if (c == clearAllCommand)
          {
            for (int i = 0; i < selectedItems.size(); i++)
              contactsChoice.setSelectedIndex(i, false);
          }
        }
      });
      IMLoader.show(selection);
    } else if (c == ConfirmForm.noCommand) {
      IMLoader.show(ComposeForm.getInstance());
    } else if (c == this.owner.getSendCommand()) {
      IMLoader.show(this.owner.getMessageBox());
    } else if (c == this.owner.getBackCommand())
      IMLoader.show(IMLoader.getMainScreen());
  }
}
