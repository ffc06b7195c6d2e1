// Stand-in for the Nokia UI API's SoundListener.
package com.nokia.mid.sound;

public interface SoundListener {
	void soundStateChanged(Sound sound, int event);
}
