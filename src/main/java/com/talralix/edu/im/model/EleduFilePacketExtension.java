/*
 * Smack packet extension that carries one string of file content inside a packet. toXML writes it
 * under the element and namespace that getElementName and getNamespace report, so a provider
 * registered for the same pair can read it back.
 */
package com.talralix.edu.im.model;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class EleduFilePacketExtension implements PacketExtension {
	/** 名字 */
	public static final String ELEMENT = "EleduFilePackExtension";
	public static final String NAMESPACE = "file.eledu.com.cn";
	private String fileContent;

	public String getFileContent() {
		return fileContent;
	}

	public void setFileContent(String fileContent) {
		this.fileContent = fileContent;

	}

	@Override
	public String getElementName() {

		return ELEMENT;
	}

	@Override
	public String getNamespace() {

		return NAMESPACE;
	}

	/**
	 * escapeForXML here is Smack's, because the single-type import of
	 * org.jivesoftware.smack.util.StringUtils shadows the StringUtils class in this package.
	 */
	@Override
	public String toXML() {
		// getFileContent is XML-escaped, and the receiving provider's parser unescapes it again;
		// a null value is written as the text "null".
		return createContinueString("<", ELEMENT, " xmlns=\"", NAMESPACE,
				"\"", ">", "<fileContent>", StringUtils.escapeForXML(getFileContent()), "</fileContent>",
				"</", ELEMENT, ">");
	}

	/**
	 * Joins the pieces in order, so "<", "a", ">" gives "<a>".
	 */
	public String createContinueString(String... strings) {
		StringBuffer sb = new StringBuffer();
		for (String string : strings) {
			sb.append(string);
		}
		return sb.toString();

	}

}
