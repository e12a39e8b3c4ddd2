package com.beldanix.amsip;

/*
 * Stand-in for the vendor's Java side of its native SIP and media engine (amsip SDK, not shipped
 * with the sources): in the SDK, the loudspeaker side of the media engine. The stand-in carries no
 * media (no sound device behind it), so only the state that AmsipService sets is kept.
 */
public class AudioOutput {

	/** Playback may run (set while a call has media). */
	public static boolean beready = false;

	/** Playback must be reopened (audio mode changed). */
	public static boolean restart = false;
}
