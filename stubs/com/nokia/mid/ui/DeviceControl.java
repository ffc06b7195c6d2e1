// Stand-in for the Nokia UI API's DeviceControl: there is no vibrator here, so each call prints a
// line that shows when the phone would vibrate.
package com.nokia.mid.ui;

public class DeviceControl {
	public static void startVibra(int freq, long duration) {
		System.out.println("vibra start("+freq+","+duration+")");
	}

	public static void stopVibra() {
		System.out.println("vibra stop");
	}
}
