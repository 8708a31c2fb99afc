/*
 * Timer task that reports a GameList's selection change, then clears its pending-timer field.
 */
package unnamed;

import java.util.TimerTask;

public final class RepeatTask extends TimerTask {
   private final GameList owner;

   RepeatTask(GameList owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.onSelectionChanged();
      GameList.setRepeatTimer(this.owner, null);
   }
}
