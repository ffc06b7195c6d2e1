// Stand-in for the Nokia UI API's Sound: there is no speaker here, so play prints a line, and stop
// tells the listener that the sound has stopped.
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private byte[] data;
	private SoundListener listener;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
	}

	public void play(int loop) {
		System.out.println("sound play("+data.length+" bytes,"+loop+")");
	}

	public void stop() {
		if(listener != null) listener.soundStateChanged(this, SOUND_STOPPED);
	}

	public void setSoundListener(SoundListener listener) {
		this.listener = listener;
	}
}
