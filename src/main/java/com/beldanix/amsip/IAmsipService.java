package com.beldanix.amsip;

/**
 * Service facade for calls, speaker and audio modes, listener registration, and starting or
 * stopping the underlying layer and its task.
 */
public interface IAmsipService {

	/**
	 * Abort and return to the stopped state.
	 */
	public void stopPlayer();
	
	public void initiateOutgoingCall(String caller);
	
	public void initiateOutgoingVideoCall(String caller);
	
	public void setSpeakerModeOn();

	
	public void setSpeakerModeOff();

	/**
	 * Add to the chain of listeners that get told when there are state changes
	 * in the player.
	 * 
	 * @param listener
	 *            a listener that will be added to the callback chain.
	 */
	public void addListener(IAmsipServiceListener listener);

	/**
	 * Remove the listener from the callback chain.
	 * 
	 * @param listener
	 *            the listener that will be removed from the callback chain.
	 */
	public void removeListener(IAmsipServiceListener listener);
	
	/**
	 * Returns an int status; the meaning of its values is left to implementations.
	 */
	public int StartAmsipLayer();
	public int StopAmsipLayer();
	public void setAudioInCallMode();
	public void setAudioNormalMode();
	
	public AmsipTask getAmsipTask();
	public void restartNetworkDetection();
	public void toggleBluetoothSupport();
	public boolean IsHeadesetConnected();

}
