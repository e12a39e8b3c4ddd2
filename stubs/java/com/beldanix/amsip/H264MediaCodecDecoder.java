package com.beldanix.amsip;

/*
 * Stand-in for the vendor's Java side of its native SIP and media engine (amsip SDK, not shipped
 * with the sources): in the SDK, the MediaCodec H264 decoder the video engine calls. The stand-in
 * carries no video, so only the decoder that AmsipService selects is kept.
 */
public class H264MediaCodecDecoder {

	public static AmsipMediaCodecInfo mMediaCodecInfo = null;
}
