/*
 * Command listener for the settings sub-forms. Back leaves the form: to a HistoryForm when that
 * opened the settings, otherwise to the settings menu. Save is handed on to the single Settings
 * instance's commandAction, which starts the save thread.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SettingsCommandListener implements CommandListener
{
  private final Settings settings;

  public SettingsCommandListener(Settings settings)
  {
    this.settings = settings;
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == Settings.getBackCommand(this.settings)) {
      if ((Settings.getPreviousScreen(Settings.getInstance()) instanceof HistoryForm)) {
        IMLoader.show(Settings.getPreviousScreen(Settings.getInstance()));
        return;
      }
      IMLoader.show(Settings.getInstance());
      return;
    }
    if (command == Settings.getSaveCommand(this.settings)) {
      Settings.getInstance().commandAction(command, displayable);
    }
  }
}
