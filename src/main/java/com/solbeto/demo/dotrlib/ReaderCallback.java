/*
 * Callbacks RfidReader fires for connection outcomes and arriving data.
 */
package com.solbeto.demo.dotrlib;

public interface ReaderCallback {
	
	public void onConnected();
	public void onConnectFailed();
	public void onNotConnected();
	public void onDataReceived();
	
}
