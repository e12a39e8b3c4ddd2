package com.beldanix.amsip;

import android.media.MediaCodecInfo;

/*
 * Stand-in for the vendor's Java side of its native SIP and media engine (amsip SDK, not shipped
 * with the sources): a device codec found by AmsipMediaCodecFinder, with the colour format used.
 */
public class AmsipMediaCodecInfo {

	public MediaCodecInfo info;

	public int mColorFormat;

	AmsipMediaCodecInfo(MediaCodecInfo info, int colorFormat) {
		this.info = info;
		this.mColorFormat = colorFormat;
	}
}
