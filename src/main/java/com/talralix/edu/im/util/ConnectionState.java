/*
 * Lists the states a connection can be in, including two reconnect variants.
 */
package com.talralix.edu.im.util;

public enum ConnectionState {
    OFFLINE,
    CONNECTING,
    ONLINE,
    DISCONNECTING,
    DISCONNECTED,
    RECONNECT_NETWORK,
    RECONNECT_DELAYED
}
