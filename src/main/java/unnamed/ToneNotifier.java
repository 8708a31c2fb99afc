/*
 * Plays short notification melodies through the MMAPI device tone player. One realized player
 * holds the ToneControl sequence of the current mode; applySequence rebuilds that player and
 * onEvent switches mode only when needed before starting playback. Mode 0 gets a one-byte sequence
 * and unknown modes use the default melody.
 */
package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

public final class ToneNotifier
{
    private Player player;
    /**
     * Starts at 1, matching the sequence the constructor applies.
     */
    private int mode = 1;
    public byte volume = 8;
    public byte baseNote = 60;
    public byte restNote = ToneControl.SILENCE;
    // ToneControl sequences, one per notification mode
    public byte defaultSequence[] = {
            ToneControl.VERSION, 1, ToneControl.TEMPO, 60, ToneControl.BLOCK_START, 0, (byte)(baseNote + 20), volume,
            (byte)(baseNote + 25), volume, (byte)(baseNote + 30), volume, restNote, volume, ToneControl.BLOCK_END, 0,
            ToneControl.PLAY_BLOCK, 0
        };
    /**
     * The arrays are built once from baseNote and volume, so changing those fields later does not
     * alter them; with baseNote 60 this one plays 70, 75, 80, 85 at tempo 40.
     */
    public byte mediumSequence[] = {
            ToneControl.VERSION, 1, ToneControl.TEMPO, 40, ToneControl.BLOCK_START, 0, (byte)(baseNote + 10), volume, (byte)(baseNote + 15), volume,
            (byte)(baseNote + 20), volume, (byte)(baseNote + 25), volume, restNote, volume, ToneControl.BLOCK_END, 0, ToneControl.PLAY_BLOCK, 0
        };
    public byte lowSequence[] = {
            ToneControl.VERSION, 1, ToneControl.TEMPO, 30, ToneControl.BLOCK_START, 0, (byte)(baseNote + 10), volume, (byte)(baseNote + 22), volume,
            baseNote, volume, (byte)(baseNote + 10), volume, restNote, volume, ToneControl.BLOCK_END, 0,
            ToneControl.PLAY_BLOCK, 0
        };
    public byte highSequence[] = {
            ToneControl.VERSION, 1, ToneControl.TEMPO, 30, ToneControl.BLOCK_START, 0, (byte)(baseNote + 30), volume, (byte)(baseNote + 15), volume,
            (byte)(baseNote + 30), volume, (byte)(baseNote + 30), volume, (byte)(baseNote + 30), volume, restNote, volume, ToneControl.BLOCK_END, 0,
            ToneControl.PLAY_BLOCK, 0
        };

    public ToneNotifier()
    {
        applySequence();
    }

    private void applySequence()
    {
        // Any failure is swallowed, leaving player null or without a sequence; onEvent checks only
        // for null.
        try
        {
            // The old player is closed before its replacement is created.
            if(player != null)
                player.close();
            player = Manager.createPlayer("device://tone");
            player.realize();
            ToneControl tonecontrol = (ToneControl)((Controllable)player).getControl("ToneControl");
            switch(mode)
            {
            case 1:
                tonecontrol.setSequence(defaultSequence);
                break;

            case 2:
                tonecontrol.setSequence(mediumSequence);
                break;

            case 3:
                tonecontrol.setSequence(lowSequence);
                break;

            case 4:
                tonecontrol.setSequence(highSequence);
                break;

            case 0:
                tonecontrol.setSequence(new byte[] {
                    -1
                });
                break;

            default:
                tonecontrol.setSequence(defaultSequence);
                break;
            }
        }
        catch(Exception _ex) { }
    }

    /**
     * soundMode 0 mutes every event. Event 2 forces mode 4, and event 1 returns to
     * soundMode. The player is rebuilt only when the mode actually changes.
     */
    public final synchronized void onEvent(int intensity)
    {
        if(Settings.soundMode == 0)
            return;
        try
        {
            // With soundMode 1, event 2 switches to mode 4 and rebuilds the player; the next event
            // 1 switches back to 1 and rebuilds again.
            if(intensity == 2 && mode != 4)
            {
                mode = 4;
                applySequence();
            }
            if(mode != Settings.soundMode && intensity == 1)
            {
                mode = Settings.soundMode;
                applySequence();
            }
            if(player != null)
                player.start();
        }
        catch(Exception _ex) { }
    }
}
