package com.talralix.edu.im.model;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Packet extension carrying a notice's content (JSON text) as a single child element inside the
 * message stanza.
 */
public class EleduPackExtension implements PacketExtension {
	/**
	 * toXML writes ELEMENT and NAMESPACE together, and they identify this extension inside a
	 * stanza. Changing either one changes the wire format.
	 */
	public static final String ELEMENT = "EleduPackExtension";
	public static final String NAMESPACE = "eledu.com.cn";
	private String content;

	public String getContent() {
		return content;
	}

	/**
	 * Smack's introspection provider fills the content child through this setter.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"><content>" + getContent()
				+ "</content></" + ELEMENT + ">";
	}
}
