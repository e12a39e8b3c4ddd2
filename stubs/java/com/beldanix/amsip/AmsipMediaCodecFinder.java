package com.beldanix.amsip;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the vendor's Java side of its native SIP and media engine (amsip SDK, not shipped
 * with the sources): lists the device's MediaCodec encoders and decoders of a type, which
 * AmsipService offers to the video engine.
 */
public class AmsipMediaCodecFinder {

	/** Set once a listing has completed. */
	public static boolean codec_loaded = false;

	public static List<AmsipMediaCodecInfo> AvcEncoders = new ArrayList<AmsipMediaCodecInfo>();

	public static List<AmsipMediaCodecInfo> AvcDecoders = new ArrayList<AmsipMediaCodecInfo>();

	/**
	 * Lists the codecs of the device for the mime type: the encoders when encoders is set, the
	 * decoders when decoders is set, each with its first colour format. flags is passed as the
	 * callers pass it (1); every codec of the type is listed.
	 */
	public static void ListAllMediaCodec(String mime, int flags, boolean encoders, boolean decoders) {
		List<AmsipMediaCodecInfo> foundEncoders = new ArrayList<AmsipMediaCodecInfo>();
		List<AmsipMediaCodecInfo> foundDecoders = new ArrayList<AmsipMediaCodecInfo>();
		for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (info.isEncoder() ? !encoders : !decoders)
				continue;
			for (String type : info.getSupportedTypes()) {
				if (!type.equalsIgnoreCase(mime))
					continue;
				int[] colorFormats = info.getCapabilitiesForType(type).colorFormats;
				AmsipMediaCodecInfo codec = new AmsipMediaCodecInfo(info, colorFormats.length > 0 ? colorFormats[0] : 0);
				if (info.isEncoder())
					foundEncoders.add(codec);
				else
					foundDecoders.add(codec);
			}
		}
		AvcEncoders = foundEncoders;
		AvcDecoders = foundDecoders;
		codec_loaded = true;
	}
}
