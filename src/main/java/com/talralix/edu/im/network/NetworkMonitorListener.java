/*
 * Callbacks a network monitor uses to report that a connection check is running, that the
 * connection is up, or that it was lost.
 */
package com.talralix.edu.im.network;

/**
 * NetworkMorniter监听类
 */
public interface NetworkMonitorListener {
	public void connectionCheckInProgress();
	
	public void connectionEstablished();

	public void connectionLost();
}
