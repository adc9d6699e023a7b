package org.jivesoftware.smack;

/**
 * Stand-in for aSmack's AndroidConnectionConfiguration (aSmack is served by no registry): the
 * connection settings of an XMPP server given by host and port, whose service name is that host.
 * Here it is Smack 3.2.1's ConnectionConfiguration as it stands.
 */
public class AndroidConnectionConfiguration extends ConnectionConfiguration {

	public AndroidConnectionConfiguration(String host, int port) {
		super(host, port);
	}
}
