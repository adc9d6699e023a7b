/*
 * Builds the XML for a pubsub affiliations element: an opening tag with the node name as an
 * attribute, then each affiliation's own XML in list order, then the closing tag. With a null or
 * empty list, the superclass output is returned instead and the node field is not used.
 */
package com.talralix.edu.im.service;

import java.util.List;

import org.jivesoftware.smackx.pubsub.NodeExtension;
import org.jivesoftware.smackx.pubsub.PubSubElementType;

/**
* 成员信息获取到后输出XML文件
* 
*/
class MyAffiliationsExtension extends NodeExtension {
	protected String node;
	
	protected List<MyAffiliation> affiliations = null;

	public MyAffiliationsExtension() {
		super(PubSubElementType.AFFILIATIONS);
	}
	
	public MyAffiliationsExtension(List<MyAffiliation> subList, String nodeName) {
		super(PubSubElementType.AFFILIATIONS);
		affiliations = subList;
		node = nodeName;
	}

	@Override
	public String toXML() {
		if (affiliations == null || affiliations.size() == 0) {
			return super.toXML();
		}

		StringBuilder buf = new StringBuilder();
		buf.append("<").append(getElementName());
		buf.append(" ").append("node").append("='").append(node).append("'");
		buf.append(">");

		for (MyAffiliation itemInfo : affiliations) {
			buf.append(itemInfo.toXML());
		}

		buf.append("</").append(getElementName()).append(">");

		return buf.toString();
	}

}
