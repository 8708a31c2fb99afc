package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

/**
 * Plays a notification tone through a single device tone player, with one sequence per mode.
 */
public final class ToneNotifier
{
    private Player player;
    private int mode = 1;
    /**
     * These values are read once, when the sequence arrays below are initialised. Changing them
     * later does not alter the arrays.
     */
    public byte volume = 8;
    public byte baseNote = 60;
    public byte restNote = -1;
    // ToneControl sequences, one per notification mode
    public byte defaultSequence[] = {
            -2, 1, -3, 60, -5, 0, (byte)(baseNote + 20), volume,
            (byte)(baseNote + 25), volume, (byte)(baseNote + 30), volume, restNote, volume, -6, 0,
            -7, 0
        };
    public byte mediumSequence[] = {
            -2, 1, -3, 40, -5, 0, (byte)(baseNote + 10), volume, (byte)(baseNote + 15), volume,
            (byte)(baseNote + 20), volume, (byte)(baseNote + 25), volume, restNote, volume, -6, 0, -7, 0
        };
    public byte lowSequence[] = {
            -2, 1, -3, 30, -5, 0, (byte)(baseNote + 10), volume, (byte)(baseNote + 22), volume,
            baseNote, volume, (byte)(baseNote + 10), volume, restNote, volume, -6, 0,
            -7, 0
        };
    public byte highSequence[] = {
            -2, 1, -3, 30, -5, 0, (byte)(baseNote + 30), volume, (byte)(baseNote + 15), volume,
            (byte)(baseNote + 30), volume, (byte)(baseNote + 30), volume, (byte)(baseNote + 30), volume, restNote, volume, -6, 0,
            -7, 0
        };

    public ToneNotifier()
    {
        applySequence();
    }

    /**
     * The previous player is closed before a new one is built, so at most one is held. Any failure
     * is swallowed and may leave player unusable; onEvent's start then fails silently too.
     */
    private void applySequence()
    {
        try
        {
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

            // Mode 0 gets a one-byte sequence. Unknown modes fall back to the default sequence.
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
     * refreshIndex 0 mutes every event. Event 2 forces mode 4, and event 1 returns to
     * refreshIndex. The player is rebuilt only when the mode actually changes.
     */
    public final synchronized void onEvent(int i)
    {
        if(Settings.refreshIndex == 0)
            return;
        try
        {
            if(i == 2 && mode != 4)
            {
                mode = 4;
                applySequence();
            }
            if(mode != Settings.refreshIndex && i == 1)
            {
                mode = Settings.refreshIndex;
                applySequence();
            }
            if(player != null)
                player.start();
        }
        catch(Exception _ex) { }
    }
}
