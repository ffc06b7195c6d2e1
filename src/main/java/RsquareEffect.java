/*
 * Plays one tone sequence and vibrates through the Nokia APIs. A sound starts only when not paused
 * and when its priority beats the one playing. The stop event from the listener resets that
 * priority to 0. One Sound object is reused for each play.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

class RsquareEffect implements SoundListener
{
    /**
     * Starts true, so no sound plays until resume is called.
     */
    private volatile boolean isPaused = true;
    private volatile int state = Sound.SOUND_STOPPED;
    private Sound sound = null;
    private volatile int currentSoundPriority = 0;
	
	private static final byte[] BLOCK_CLEAN_SOUND_BYTES = 
	{
		2, 74, 58, -128, 64, 33, 51, 13, -88, -110, -80, 35, 4, 26, -127, 104, -128, 0
	};

	public void soundStateChanged(final Sound snd, final int event)
	{
		// Ignores events from other Sound objects and any event except stop.
		if(snd == sound && (event == Sound.SOUND_STOPPED))
		{
			setState(Sound.SOUND_STOPPED);
			currentSoundPriority = 0;
		}
	}
	
	private synchronized void setState(final int state)
	{
		this.state = state;
	}

	private synchronized void setIsPaused(final boolean isPaused)
	{
		this.isPaused = isPaused;
	}

	void pause()
	{
		setIsPaused(true);
		
		if(sound != null)
		{
			sound.stop();
		}
        DeviceControl.stopVibra();
 	}
	
	void resume()
	{
		setIsPaused(false);
	}
	
    private void playSound(final int priority, final byte[] bytes)
    {
        if(!isPaused && 
            (priority > currentSoundPriority))
        {
            try
            {
                if(sound == null)
                {
                    sound = new Sound(bytes, Sound.FORMAT_TONE);
                    sound.setSoundListener(this);
                }
                
                if(state == Sound.SOUND_PLAYING)
                {
                    sound.stop();
                }
                
                // The player is re-initialised with the new bytes each time, even right after it
                // is created.
                sound.init(bytes, Sound.FORMAT_TONE);
                sound.play(1);
                setState(Sound.SOUND_PLAYING);
                currentSoundPriority = priority;
            }
            catch(Exception e)
            {
            	// On a failed play the state is reset, so the next request is not blocked.
            	setState(Sound.SOUND_STOPPED);
            	currentSoundPriority = 0;
            }
        }
    }

    void playBlockClean()
    {
    	playSound(2, BLOCK_CLEAN_SOUND_BYTES);
    }

    void vibrate()
    {
    	try
    	{
            // Vibrates at strength 100 for 200 milliseconds, and ignores devices that throw.
            DeviceControl.startVibra(100, 200);
		}
    	catch(final Exception e)
		{
		}
    }
}
