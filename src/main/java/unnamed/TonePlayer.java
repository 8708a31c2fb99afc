package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

/**
 * Plays short tone sequences on the device tone generator; the sequence comes from mode and is set
 * when the player is rebuilt.
 */
public class TonePlayer {

    public byte volume =50;  // range 0-100
    public byte noteLength = 8;

    public byte baseNote = 60;
    /**
     * Computed once from baseNote (60+22 = 82). Changing baseNote later updates neither these nor
     * the sequences.
     */
    public byte highNote = (byte)(baseNote+22);
    public byte midNote = (byte)(baseNote+10);
    public byte lowNote = (byte)(baseNote+2);
    
    /**
     * -1 is the ToneControl silence note.
     */
    public byte silence = -1;
    
    /**
     * Field initializers run in order, so baseNote, noteLength and silence must stay declared
     * above the sequences.
     */
    public byte sequenceDefault[]={
        ToneControl.VERSION, 1, // version
        ToneControl.TEMPO, 60, // tempo

        ToneControl.BLOCK_START, 0,
        (byte)(baseNote+20), noteLength, // note, duration
        (byte)(baseNote+25), noteLength, // note, duration
        (byte)(baseNote+30), noteLength, // note, duration
        silence, noteLength, //note, duration
        ToneControl.BLOCK_END, 0,
        
        ToneControl.PLAY_BLOCK, 0 // play block 0
    };

    public byte sequenceSoft[]={
        ToneControl.VERSION, 1, // version
        ToneControl.TEMPO, 40, // tempo
        
        ToneControl.BLOCK_START, 0,
        (byte)(baseNote+10), noteLength, // note, duration
        (byte)(baseNote+15), noteLength, // note, duration
        (byte)(baseNote+20), noteLength, // note, duration
        (byte)(baseNote+25), noteLength, // note, duration
        silence, noteLength, //note, duration
        ToneControl.BLOCK_END, 0,
    
        ToneControl.PLAY_BLOCK, 0 // play block 0
    };

    public byte sequenceMedium[]={
        ToneControl.VERSION, 1, // version
        ToneControl.TEMPO, 30, // tempo
        
        ToneControl.BLOCK_START, 0,
        (byte)(baseNote+10), noteLength, // note, duration
        (byte)(baseNote+22), noteLength, // note, duration
        (byte)(baseNote), noteLength, // note, duration
        (byte)(baseNote+10), noteLength, // note, duration
        silence, noteLength, //note, duration
        ToneControl.BLOCK_END, 0,
    
        ToneControl.PLAY_BLOCK, 0 // play block 0
    };

    public byte sequenceLoud[]={
        ToneControl.VERSION, 1, // version
        ToneControl.TEMPO, 30, // tempo

        ToneControl.BLOCK_START, 0,
        (byte)(baseNote+30), noteLength, // note, duration
        (byte)(baseNote+15), noteLength, // note, duration
        (byte)(baseNote+30), noteLength, // note, duration
        (byte)(baseNote+30), noteLength, // note, duration
        (byte)(baseNote+30), noteLength, // note, duration
        silence, noteLength, //note, duration
        ToneControl.BLOCK_END, 0,
    
        ToneControl.PLAY_BLOCK, 0 // play block 0
    };    
    
    /**
     * 1 to 4 pick a sequence, 0 sets a one-byte sequence, and other values use the default.
     */
    private int mode=1;
	private Player player;
	
	/**
	 * Constructor (builds the player at once)
	 */
	public TonePlayer()
	{
		rebuildPlayer();
	}
	
	private void rebuildPlayer()
	{
	    // Failures are ignored; play then starts whatever player exists, or nothing.
	    try
	    {
    		// The old player is closed first so only one holds the tone device.
    		if(player != null)
    		{
    			player.close();
    		}
            
    		// This is the device's built-in tone generator engine.
            player=Manager.createPlayer("device://tone"); 
            // ToneControl is available after realize, and setSequence must come before the player
            // is prefetched or started.
            player.realize();
            ToneControl control=(ToneControl) (((Controllable)player)).getControl("ToneControl");
            
            switch(mode)
            {
            case 1:
                control.setSequence(sequenceDefault);
                break;
            case 2:
                control.setSequence(sequenceSoft);
                break;
            case 3:
                control.setSequence(sequenceMedium);
                break;
            case 4:
                control.setSequence(sequenceLoud);
                break;
            case 0:
                control.setSequence(new byte[]{-1});
                break;
                
            default:
                control.setSequence(sequenceDefault);                
            }
	    }
	    catch (Exception ex) { }
	}

    /**
     * soundMode 0 mutes everything. Intensity 2 switches to the loud sequence and intensity 1 back
     * to the user's mode. E.g. soundMode 2: play(2) rebuilds as mode 4, then play(1) rebuilds as
     * mode 2.
     */
    public synchronized void play(int intensity) // 1=normal, 2=intense
    {
        if(Settings.soundMode==0)
        {
            return;
        }//

        try
        {
            if(intensity==2 && mode!=4)
            {
                mode=4;
                rebuildPlayer();
            }
            if(mode!=Settings.soundMode && intensity==1)
            {
                mode=Settings.soundMode;
                rebuildPlayer();
            }
            if(player != null) player.start();
        } 
        catch (Exception ex) { }    
	}
}
