package com.syverex.virobim;

/**
 * Audio playback, as its status broadcasts report it.
 */
public class AudioPlayer {
	public enum PlayState {
		Paused
	}
}
