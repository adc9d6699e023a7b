/*
 * Mutable holder for a group's descriptive fields, all kept as strings, with a getter and a setter
 * for each. Counts and the creation time are text too, so callers parse them themselves; an unset
 * field reads as null.
 */
package com.talralix.edu.im.model;

/**
 * A group (class or circle) the user belongs to, as stored in the groups table.
 */
public class GroupsBean {

	private String id;
	private String name;
	private String logo;
	/**
	 * A string, not an int; null or non-numeric text is accepted and not checked here.
	 */
	private String memberCount;
	private String intro;
	/**
	 * Spelled as it stands; its values are whatever callers store.
	 */
	private String statue;
	private String type;
	private String createName;
	private String style;
	private String location;
	private String schoolName;
	private String tag;
	/**
	 * Creation time as text, in whatever format the caller stored.
	 */
	private String ctime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getStatue() {
		return statue;
	}

	public void setStatue(String statue) {
		this.statue = statue;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreateName() {
		return createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
