package com.talralix.edu.im.service;

import org.jivesoftware.smackx.pubsub.Affiliation;

/**
 * One entity's affiliation to a pubsub node in the owner form (XEP-0060 "pubsub#owner"),
 * naming the JID, which Smack's own Affiliation (node form) does not write.
 */
class MyAffiliation {
	private String jid;
	private Affiliation.Type type;

	/**
	 * type must be non-null, since toXML calls its toString. Each instance writes one self-closed
	 * affiliation element.
	 */
	public MyAffiliation(String jid, Affiliation.Type type) {
		this.jid = jid;
		this.type = type;
	}

	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<affiliation jid='").append(jid).append("' affiliation='")
				.append(type.toString()).append("'/>");
		return buf.toString();
	}
}
