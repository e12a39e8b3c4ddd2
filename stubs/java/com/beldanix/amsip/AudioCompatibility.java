package com.beldanix.amsip;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

/*
 * Stand-in for the vendor's Java side of its native SIP and media engine (amsip SDK, not shipped
 * with the sources): the audio modes and sources AmsipService applies during a call. The SDK
 * tuned them per device model; the stand-in sets the standard values for every device, and, as it
 * records nothing, keeps the sample rate it is given.
 */
public class AudioCompatibility {

	/** AudioManager mode for a call on the earpiece. */
	public static int mAudiomanager_mode_internal = AudioManager.MODE_IN_COMMUNICATION;

	/** AudioManager mode for a call on the loudspeaker. */
	public static int mAudiomanager_mode_speakermode = AudioManager.MODE_IN_COMMUNICATION;

	/** MediaRecorder.AudioSource for a call on the earpiece. */
	public static int mAudiomanager_audio_source_internal = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

	/** MediaRecorder.AudioSource for a call on the loudspeaker. */
	public static int mAudiomanager_audio_source_speakermode = MediaRecorder.AudioSource.MIC;

	/** Mode set first on devices that need it, -1 for none. */
	public static int mAudiomanager_wa_galaxyS = -1;

	/** Sample rate to use for the rate asked. */
	public static int getRate(int rate) {
		return rate;
	}

	/** Chooses the AudioManager modes for the device. */
	public static void configureAudioManagerMode(Context context) {
		mAudiomanager_mode_internal = AudioManager.MODE_IN_COMMUNICATION;
		mAudiomanager_mode_speakermode = AudioManager.MODE_IN_COMMUNICATION;
		mAudiomanager_wa_galaxyS = -1;
	}

	/** Chooses the stream type of the call's playback; the stand-in plays nothing. */
	public static void configureAudioManagerStreamType() {
	}

	/** Chooses the capture sources for the device. */
	public static void configureAudioRecordAudioSource() {
		mAudiomanager_audio_source_internal = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
		mAudiomanager_audio_source_speakermode = MediaRecorder.AudioSource.MIC;
	}
}
