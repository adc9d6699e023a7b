/*
 * Process-wide singleton that turns connectivity broadcasts into listener callbacks. configure
 * must run before startNetworkMonitor, because the receiver is registered on the stored context.
 * Each broadcast makes every listener get connectionCheckInProgress, then connectionEstablished or
 * connectionLost depending on the active network. Listeners are kept in the order they were added,
 * with no duplicates.
 */
package com.talralix.edu.im.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态监听：网络连上或断开时通知各个 NetworkMonitorListener（在主线程回调）
 */
public class NetworkConnectivity {

	private static NetworkConnectivity networkConnectivity;

	private Context mContext;

	private List<NetworkMonitorListener> listeners = new ArrayList<NetworkMonitorListener>();

	private BroadcastReceiver receiver;

	private NetworkConnectivity() {
	}

	public static synchronized NetworkConnectivity sharedNetworkConnectivity() {
		if (networkConnectivity == null) {
			networkConnectivity = new NetworkConnectivity();
		}
		return networkConnectivity;
	}

	public void configure(Context context) {
		// The application context keeps the singleton from holding an activity alive; a null
		// context throws here.
		mContext = context.getApplicationContext();
	}

	public void addNetworkMonitorListener(NetworkMonitorListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeNetworkMonitorListener(NetworkMonitorListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 开始监听网络变化；当前状态随粘性的 CONNECTIVITY_ACTION 广播稍后送到（调用方此时可能还没有界面）
	 */
	public void startNetworkMonitor() {
		if (receiver == null) {
			// Created only once; later calls do nothing, so the receiver is never registered
			// twice.
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					checkNetwork();
				}
			};
			mContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	private void checkNetwork() {
		// Iterates over a copy, so a listener may add or remove listeners during its callback
		// without a ConcurrentModificationException.
		for (NetworkMonitorListener listener : new ArrayList<NetworkMonitorListener>(listeners)) {
			listener.connectionCheckInProgress();
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network (null) counts as lost, and so does one that exists but is not
		// connected.
		boolean connected = info != null && info.isConnected();
		for (NetworkMonitorListener listener : new ArrayList<NetworkMonitorListener>(listeners)) {
			if (connected) {
				listener.connectionEstablished();
			} else {
				listener.connectionLost();
			}
		}
	}
}
