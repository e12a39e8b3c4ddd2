package com.beldanix.amsip;

import android.os.SystemClock;

/*
 * Stand-in for the vendor's Java side of its native SIP and media engine (amsip SDK, not shipped
 * with the sources): the state of one call as AmsipService keeps it, and the call's actions,
 * handed on to AmsipTask.
 */
public class AmsipCall {

	/** Transaction, call and dialog ids given by AmsipTask's events. */
	public int tid;
	public int cid;
	public int did;

	/** 0 new, 1 provisional answer, 2 established, 3 terminated. */
	public int mState = 0;

	public String mRemoteUri;
	public String description;

	public boolean mIncomingCall = false;
	public boolean mVideoStarted = false;
	public boolean mOpenVideoGUI = false;

	/** End of the call, epoch ms. */
	public long end_date = 0;

	/** Start of the call, SystemClock.elapsedRealtime. */
	public long established_date = 0;

	/** Hangs up: BYE once established, otherwise declines or cancels the INVITE. */
	public void stop() {
		AmsipTask.getAmsipTask().amsessionstop(cid);
	}

	/** Answers the incoming INVITE; a 2xx establishes the call. */
	public void answer(int code, int flag) {
		if (AmsipTask.getAmsipTask().amsessionanswer(tid, did, code, flag) == 0 && code >= 200 && code < 300) {
			mState = 2;
			established_date = SystemClock.elapsedRealtime();
		}
	}

	/** Puts the established call on hold (the file is the music played to the peer). */
	public void hold(String wavfile) {
		AmsipTask.getAmsipTask().amsessionhold(cid, wavfile);
	}

	public void offhold() {
		AmsipTask.getAmsipTask().amsessionoffhold(cid);
	}

	public boolean isIncomingCall() {
		return mIncomingCall;
	}
}
