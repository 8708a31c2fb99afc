/*
 * Drives composing and sending an SMS through a message TextBox, this number-entry form with a
 * country-prefix popup, and option forms built for each action. From the message box, Next opens
 * this form when the 'K' client is not connected, and otherwise goes through confirmSend and
 * ConfirmListener. Both paths end in showSendOptions, which adds recipients and calls deliver.
 * Recipients, the draft and the command objects are shared state, and listeners elsewhere match
 * commands by identity against the getters here. The constructor sets the static instance, and
 * getInstance constructs only while it is null.
 */
package unnamed;

import core.IMLoader;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class ComposeForm extends Form
  implements CommandListener
{
  public StringItem statusItem;
  /**
   * Its label carries the comma-joined nicknames of the current recipients and is rebuilt by
   * refreshRecipients.
   */
  public StringItem contactsItem;
  public ChoiceGroup prefixChoice;
  public TextField numberField;
  /**
   * Holds the prefix plus number that CountryCodes.formatNumber produced on Next; showSendOptions
   * reads it when it adds a typed-number recipient.
   */
  public String formattedNumber;
  private TextBox messageBox;
  private Command sendCommand;
  private Command backCommand;
  private Command nextCommand;
  private Command helpCommand;
  private Command aboutCommand;
  private Command editCommand;
  private Command smileyCommand;
  private Command clearCommand;
  /**
   * Holds the Contact2 objects to send to. showSendOptions and ConfirmListener fill it, deliver
   * reads it, and only reset empties it in full.
   */
  private Vector recipients;
  /**
   * When set, the next reset puts the last delivered message back into the box and then clears the
   * flag.
   */
  public static boolean restoreDraft = false;
  /**
   * Holds the text of the last delivered message, kept for the restore in reset.
   */
  private String draft = "";
  public static ComposeForm instance;

  public Command getNextCommand()
  {
    return this.nextCommand;
  }

  public void triggerSend()
  {
    confirmSend();
  }

  public Command getSmileyCommand() {
    return this.smileyCommand;
  }
  public Command getSendCommand() {
    return this.sendCommand;
  }
  public Command getBackCommand() {
    return this.backCommand;
  }
  public Command getClearCommand() {
    return this.clearCommand;
  }
  public TextBox getMessageBox() {
    return this.messageBox;
  }

  public Command getHelpCommand()
  {
    return this.helpCommand;
  }
  public void openHelpFor(Displayable parent) {
    openHelp(parent);
  }
  public Command getAboutCommand() {
    return this.aboutCommand;
  }
  public Command getEditCommand() {
    return this.editCommand;
  }
  public Vector getRecipients() {
    return this.recipients;
  }

  public void forwardSendOptions(String message, boolean enableEdit, Displayable returnTo) {
    showSendOptions(message, enableEdit, returnTo);
  }

  public void forwardRefresh(boolean loadPhoneBook) {
    refreshRecipients(loadPhoneBook);
  }
  public void forwardDeliver(String message) { deliver(message); }

  /**
   * Items are built first, then commands, then listeners. addCommands and the messageBox
   * addCommand calls must run after every command field is assigned, or addCommand would receive
   * null and throw.
   */
  public ComposeForm()
  {
    super(ResourceStrings.getString(198));

    // The message box holds at most 616 characters with no input constraint; SmileyPicker checks
    // insertions against this limit.
    this.messageBox = new TextBox(ResourceStrings.getString(198), "", 616, 0);

    this.smileyCommand = new Command(ResourceStrings.getString(219), 1, 40);

    this.clearCommand = new Command(ResourceStrings.getString(64), 1, 50);

    this.recipients = new Vector();

    instance = this;
    initItems();
    appendItems();
    // Passing true also selects the country prefix stored in PhoneNumberList.
    refreshRecipients(true);
    // Command type 4 is OK; otherwise the type comes from Command.SCREEN. Listeners
    // compare commands by identity, so these objects are shared across screens rather than
    // recreated.
    int nextCmdType = IMLoader.touchEnabled ? 4 : Command.SCREEN;
    this.nextCommand = new Command("Next", nextCmdType, 10);
    this.editCommand = new Command("Edit message", 1, 20);
    this.aboutCommand = new Command(ResourceStrings.getString(195), 1, 70);

    this.helpCommand = new Command(ResourceStrings.getString(128), 1, 80);
    // Send and Back use type CANCEL on touch devices and BACK otherwise.
    this.sendCommand = new Command(ResourceStrings.getString(14), IMLoader.touchEnabled ? 3 : 2, 90);

    this.backCommand = new Command(ResourceStrings.getString(8), IMLoader.touchEnabled ? 3 : 2, 10);
    addCommands();
    setCommandListener(this);

    // Each edit of the number field goes through setNumber, so an international number typed or
    // pasted in one piece splits into prefix and local part. The setString calls made there do not
    // fire this listener again.
    setItemStateListener(new ItemStateListener() {
      public void itemStateChanged(Item item)
      {
        if (item == ComposeForm.this.numberField) {
          ComposeForm.this.setNumber(ComposeForm.this.numberField.getString());
        }
      }
    });
    this.messageBox.addCommand(this.nextCommand);
    this.messageBox.addCommand(this.backCommand);
    this.messageBox.addCommand(this.smileyCommand);
    this.messageBox.addCommand(this.clearCommand);
    this.messageBox.addCommand(this.helpCommand);
    this.messageBox.addCommand(this.aboutCommand);
    this.messageBox.setCommandListener(new CommandListener() {
      public void commandAction(Command c, Displayable d) {
        if (c == ComposeForm.this.getNextCommand())
        {
          // Signed out leads to the number form; signed in goes through confirmSend to pick
          // contacts.
          if (!IMLoader.getClient().isConnected('K'))
          {
            IMLoader.show(ComposeForm.this);
          }
          else ComposeForm.this.triggerSend();
        } else {
          if (c == ComposeForm.this.getSmileyCommand())
          {
            GridCanvas grid = new GridCanvas("", 25);
            // Lays out a three-by-three grid, one cell for each of the nine smileys.
            grid.columns = 3;
            grid.setVisibleRows(3);

            // onItemAction reads MessageComposer.SMILEYS by the index it receives, so keeping
            // these nine images in that array's order keeps the picture and the inserted text
            // matching.
            grid.addImage(ImageCache.getImage("smiley_amused"));
            grid.addImage(ImageCache.getImage("smiley_laughing"));
            grid.addImage(ImageCache.getImage("smiley_sad"));
            grid.addImage(ImageCache.getImage("smiley_wink"));
            grid.addImage(ImageCache.getImage("smiley_tongueout"));
            grid.addImage(ImageCache.getImage("smiley_crying"));
            grid.addImage(ImageCache.getImage("smiley_ablush"));
            grid.addImage(ImageCache.getImage("smiley_wicked"));
            grid.addImage(ImageCache.getImage("smiley_surprised"));

            // The shared send command on the grid reaches SmileyPicker.commandAction, which treats
            // any command other than select as a return to the message box.
            grid.addCommand(ComposeForm.this.getSendCommand());

            ComposeForm.SmileyPicker listener = ComposeForm.this.new SmileyPicker();
            grid.setCommandListener(listener);
            grid.addListener(listener);

            IMLoader.show(grid);
          } else {
            // Clear empties only the box and leaves the recipients and the draft untouched.
            if (c == ComposeForm.this.getBackCommand()) IMLoader.show(IMLoader.getMainScreen());
            else
            if (c == ComposeForm.this.getClearCommand()) ComposeForm.this.getMessageBox().setString("");
            else if (c == ComposeForm.this.getHelpCommand())
              ComposeForm.this.openHelpFor(ComposeForm.this.getMessageBox());
            else if (c == ComposeForm.this.getAboutCommand())
              IMLoader.showAlert(ResourceStrings.getString(195), ResourceStrings.getString(196), null, AlertType.INFO, -2, ComposeForm.this.getMessageBox());
          }
        }
      }
    });
  }

  /**
   * Only text that is non-blank after trim reaches the confirmation; blank text gets a
   * three-second error alert over the message box. The confirm form reuses the shared send and
   * back commands so that ConfirmListener can recognise them.
   */
  private void confirmSend() {
    String text = this.messageBox.getString().trim();
    if (!text.equals("")) {
      ConfirmForm confirm = new ConfirmForm("", ResourceStrings.getString(307));
      confirm.addCommand(this.sendCommand);
      confirm.addCommand(this.backCommand);
      confirm.setCommandListener(new ConfirmListener(this, confirm));
      IMLoader.show(confirm);
    }
    else IMLoader.showAlert(ResourceStrings.getString(116), ResourceStrings.getString(221), null, AlertType.ERROR, 3000, this.messageBox);
  }

  private void initItems()
  {
    this.statusItem = new StringItem("", ResourceStrings.getString(309));
    this.statusItem.setFont(Font.getFont(0, 1, 16));
    this.contactsItem = new StringItem("", "");
    this.prefixChoice = new ChoiceGroup(ResourceStrings.getString(125), 4);
    // The number field is limited to 18 characters with the PHONENUMBER constraint, and the prefix
    // list is a popup filled from CountryCodes.
    this.numberField = new TextField(ResourceStrings.getString(126), "", 18, 3);

    CountryCodes.fillCountries(this.prefixChoice); }

  private void appendItems() {
    append(this.statusItem);
    append(this.contactsItem);
    append(this.prefixChoice);
    append(this.numberField); }

  private void addCommands() {
    addCommand(this.nextCommand);
    addCommand(this.sendCommand);
    addCommand(this.helpCommand);
    addCommand(this.aboutCommand);
    addCommand(this.editCommand);
    addCommand(this.backCommand); }

  /**
   * Joins recipient nicknames with ", ", so recipients x and y give "x, y" and an empty list gives
   * an empty label. The prefix is reset from PhoneNumberList only when reloadCountries is true;
   * showSendOptions passes false to keep the user's pick.
   */
  private void refreshRecipients(boolean reloadCountries) {
    StringBuffer sb =  new StringBuffer();

    for (int i = 0; i < this.recipients.size(); i++)
    {
      String append = i != 0 ? ", " : "";
      append = new StringBuffer().append(append).append(((Contact2)this.recipients.elementAt(i)).nickname).toString();
      sb.append(append);
    }

    this.contactsItem.setLabel(sb.toString());

    if (reloadCountries)
    {
      int countryIndex = PhoneNumberList.getInstance().getSelectedCode();
      this.prefixChoice.setSelectedIndex(countryIndex, true);
    } }

  /**
   * Next checks the number in order. An empty number, or one rejected by
   * LocationForm.isValidPhone, shows an alert that stays until dismissed. Fewer than four
   * characters shows a three-second alert, so "123" fails even if valid. Otherwise the number is
   * formatted and the options screen opens with addRecipient true.
   */
  public void commandAction(Command c, Displayable d) {
    if (c == this.nextCommand) {
      if ((this.numberField.getString().compareTo("") == 0) || (!LocationForm.isValidPhone(this.numberField.getString())))
      {
        IMLoader.showAlert(ResourceStrings.getString(116), ResourceStrings.getString(174), null, null, -2, this);
      }
      else if (this.numberField.getString().length() < 4)
        IMLoader.showAlert(ResourceStrings.getString(116), ResourceStrings.getString(191), null, null, 3000, this);
      else {
        this.formattedNumber = CountryCodes.formatNumber(this.prefixChoice, this.numberField);
        showSendOptions(this.messageBox.getString().trim(), true, this);
      }
      return;
    }if (c == this.sendCommand) {
      // Without a 'K' connection, Send only returns to the message box.
      if (!IMLoader.getClient().isConnected('K')) {
        IMLoader.show(this.messageBox);
      }
      else {
        confirmSend();
      }
      return;
    }if (c == this.helpCommand) {
      openHelp(this);
      return;
    }if (c == this.aboutCommand) {
      IMLoader.showAlert(ResourceStrings.getString(195), ResourceStrings.getString(196), null, AlertType.INFO, -2, this);
      return;
    }if (c == this.editCommand) {
      IMLoader.show(this.messageBox);
      return;
    }if (c == this.backCommand)
      IMLoader.show(IMLoader.getMainScreen());
  }

  /**
   * Builds a new options form on each call. Add and the local send command take nextCommand's
   * type. Add stores the typed number as a recipient when addRecipient is set and returns to this
   * form for more numbers; the local send stores it the same way and then delivers. Back clears
   * the number field. The shared send command returns to displayable, the screen that opened these
   * options.
   */
  private void showSendOptions(final String text, final boolean addRecipient, final Displayable displayable)
  {
    final Form options = new Form("");
    final Command sendCmd = new Command(ResourceStrings.getString(15), this.nextCommand.getCommandType(), 2);

    options.append(ResourceStrings.getString(310));

    final Command addCmd = new Command(ResourceStrings.getString(54), this.nextCommand.getCommandType(), this.nextCommand.getPriority());

    options.addCommand(addCmd);
    options.addCommand(sendCmd);
    options.addCommand(this.backCommand);
    options.addCommand(this.sendCommand);
    options.addCommand(this.editCommand);
    options.setCommandListener(new CommandListener() {
      public void commandAction(Command c, Displayable d)
      {
        if (c == addCmd) {
          if (addRecipient) {
            // Numbers typed by hand are added as pseudo contacts on the local domain
            ComposeForm.this.getRecipients().addElement(new Contact2('K', new StringBuffer().append(ComposeForm.this.formattedNumber).append("@skype.localhost").toString(), ComposeForm.this.formattedNumber, (byte)10, true));
          }

          ComposeForm.this.forwardRefresh(false);
          IMLoader.show(ComposeForm.getInstance());
          // Clearing the field lets the next number be typed; formattedNumber keeps its old value
          // until the next Next.
          ComposeForm.this.numberField.setString("");
          return;
        }
        if (c == sendCmd) {
          if (addRecipient) {
            ComposeForm.this.getRecipients().addElement(new Contact2('K', new StringBuffer().append(ComposeForm.this.formattedNumber).append("@skype.localhost").toString(), ComposeForm.this.formattedNumber, (byte)10, true));
          }

          // deliver reads the whole recipient list, so every recipient added earlier gets the
          // message too.
          ComposeForm.this.forwardDeliver(text);
          ComposeForm.this.numberField.setString("");
        }
        else {
          if (c == ComposeForm.this.getBackCommand()) {
            IMLoader.show(IMLoader.getMainScreen());
            ComposeForm.this.numberField.setString("");
            return;
          }if (c == ComposeForm.this.getEditCommand()) {
            IMLoader.show(ComposeForm.this.getMessageBox());
            return;
          }if (c == ComposeForm.this.getSendCommand())
            IMLoader.show(displayable);  } } } );
    IMLoader.show(options); }

  /**
   * Sends the message to each recipient's contactId through ChatClient, keeps it as the draft and
   * empties the box. The recipient list stays as it is until reset clears it. When remembering is
   * enabled, a form with one checkbox asks whether to keep doing so.
   */
  private void deliver(String message) {
    for (int i = 0; i < this.recipients.size(); i++)
    {
      String number = ((Contact2)this.recipients.elementAt(i)).contactId;
      ChatClient.getInstance().sendSms(number, message);
    }

    this.draft = message;

    this.messageBox.setString("");
    if (!Settings.rememberEnabled) {
      IMLoader.show(IMLoader.getMainScreen()); return; }
    Form options;
    (options = new Form(ResourceStrings.getString(116))).append(ResourceStrings.getString(311));

    final ChoiceGroup choice = new ChoiceGroup(ResourceStrings.getString(312), 2);

    choice.append(ResourceStrings.getString(9), null);
    // Inside this branch rememberEnabled is true, so the box starts unticked.
    choice.setSelectedIndex(0, !Settings.rememberEnabled);
    options.append(choice);

    Command ok = new Command(ResourceStrings.getString(214), IMLoader.touchEnabled ? 4 : 3, 1);

    options.addCommand(ok);
    options.setCommandListener(new CommandListener() {
      public void commandAction(Command c, Displayable d)
      {
        boolean[] sel = new boolean[1];
        // One flag for the single entry. Any tick means do not remember and is stored as 0; no
        // tick stores 1.
        int selectedCount = choice.getSelectedFlags(sel);

        boolean doNotRemember = selectedCount > 0;

        // Store the choice in settings record 30
        SettingsStore.setIntRecord(doNotRemember == false ? 1 : 0, 30);

        Settings.rememberEnabled = (!doNotRemember);

        IMLoader.show(IMLoader.getMainScreen());
      } } );
    IMLoader.show(options);
  }

  /**
   * Returns the shared form, constructing it when none exists; the constructor itself assigns
   * instance.
   */
  public static final ComposeForm getInstance()
  {
    if (instance == null) {
      return new ComposeForm();
    }
    return instance;
  }

  /**
   * Reloads the prefix from PhoneNumberList and shows the form.
   */
  public void reload()
  {
    refreshRecipients(true);
    IMLoader.show(getInstance());
  }

  /**
   * A leading "00" becomes "+". Without a space, a known country code moves into the prefix popup
   * and the field keeps the rest, cut by the length of the matched code string: with a
   * three-character code, "+441234" leaves "1234". An unknown code typed in the "00" form is
   * written back in that spelling. With a space, the text after the first space stays in the field
   * and findCountryIndexOf picks the prefix. An IllegalArgumentException, for example from
   * TextField.setString rejecting text for the field's size or constraint, shows an alert over the
   * current screen and returns false.
   */
  public boolean setNumber(String number) {
    boolean plus = false;
    try {
      number = number.trim();
      if (number.startsWith("00"))
      {
        plus = true;
        number = new StringBuffer().append("+").append(number.substring(2)).toString();
      }
      if (number.indexOf(' ') == -1) {
        int countryIndex = CountryCodes.findCountryIndex(number);
        if (countryIndex == -1) {
          if (plus) {
            number = new StringBuffer().append("00").append(number.substring(1)).toString();
            this.numberField.setString(number); }
        }
        else {
          this.prefixChoice.setSelectedIndex(countryIndex, true);
          String selectedItemText = CountryCodes.codes[countryIndex];
          this.numberField.setString(number.substring(selectedItemText.length()));
        }
      }
      else {
        this.numberField.setString(number.substring(number.indexOf(' ') + 1));

        this.prefixChoice.setSelectedIndex(CountryCodes.findCountryIndexOf(number), true); }
      return true;
    }
    catch (IllegalArgumentException e) {
      Displayable current = IMLoader.getDisplay().getCurrent();
      IMLoader.showAlert(ResourceStrings.getString(116), new StringBuffer().append(number).append(ResourceStrings.getString(122)).append(ResourceStrings.getString(121)).toString(), null, null, 3000, current);
    }return false;
  }

  /**
   * Starts a new message: drops all recipients, reloads the prefix, restores the last draft once
   * if restoreDraft is set, and opens the message box.
   */
  public void reset()
  {
    this.recipients.removeAllElements();
    refreshRecipients(true);
    if (restoreDraft) {
      this.messageBox.setString(this.draft);
      restoreDraft = false;
    }
    IMLoader.show(this.messageBox);
  }

  /**
   * Builds a help form with two text blocks. Its OK command (type CANCEL) returns to the
   * displayable passed in, so help can open over this form or over the message box.
   */
  private void openHelp(final Displayable displayable)
  {
    Form help;
    (help = new Form(ResourceStrings.getString(128))).append(ResourceStrings.getString(185));
    help.append(ResourceStrings.getString(186));
    final Command okCommand = new Command(ResourceStrings.getString(214), 3, 10);
    help.addCommand(okCommand);
    help.setCommandListener(new CommandListener() {
      public void commandAction(Command c, Displayable d)
      {
        if (c == okCommand)
          IMLoader.show(displayable);
      }
    });
    IMLoader.show(help);
  }

  private final class SmileyPicker
    implements ItemActionListener, CommandListener
  {
    private SmileyPicker()
    {
    }

    /**
     * Inserts MessageComposer.SMILEYS[selectedIndex] at the caret only when the resulting length
     * stays within the box's maximum. With the 616 limit, a 614-character text with a
     * three-character smiley would reach 617 and is refused with a three-second error alert.
     */
    public void onItemAction(int selectedIndex)
    {
      TextBox dest = ComposeForm.this.getMessageBox();
      int pos = dest.getCaretPosition();

      if (dest.getString().length() + MessageComposer.SMILEYS[selectedIndex].length() <= dest.getMaxSize()) {
        dest.insert(MessageComposer.SMILEYS[selectedIndex], pos);
        IMLoader.show(dest);
      } else {
        IMLoader.showAlert("", ResourceStrings.getString(188), null, AlertType.ERROR, 3000, dest);
      }
    }

    /**
     * The grid's select command is passed on through notifyListeners; any other command, such as
     * the shared send command, returns to the message box.
     */
    public void commandAction(Command c, Displayable d) {
      if (c == GridCanvas.selectCommand) {
        GridCanvas.getInstance().notifyListeners();
      } else {
        IMLoader.show(ComposeForm.this.getMessageBox());
      }
    }
  }
}
