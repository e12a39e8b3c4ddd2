package com.beldanix.amsip;

/*
 * Stand-in for the vendor's Java side of its native SIP and media engine (amsip SDK, not shipped
 * with the sources): the listener interface that AmsipService calls and InstanciationAmsipClass
 * implements, with the four callbacks the tree uses.
 */
public interface IAmsipServiceListener {

	/** A call was added to the service's list; null asks the listener to refresh. */
	public void onNewAmsipCallEvent(AmsipCall call);

	/** The state of a call changed. */
	public void onStatusAmsipCallEvent(AmsipCall call);

	/** A call was removed from the service's list. */
	public void onRemoveAmsipCallEvent(AmsipCall call);

	/** Answer of the registrar to a REGISTER. */
	public void onRegistrationEvent(int rid, String contact, int statusCode, String reason);
}
