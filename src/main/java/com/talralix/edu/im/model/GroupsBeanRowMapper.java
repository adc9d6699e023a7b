/*
 * Builds a GroupsBean from one row of the groups table. Every column is read as text and passed
 * unchanged to the bean, so no parsing or defaulting happens here.
 */
package com.talralix.edu.im.model;

import android.database.Cursor;

import com.talralix.edu.im.db.DataBaseHelper;
import com.talralix.edu.im.db.SQLiteTemplate;

public class GroupsBeanRowMapper implements SQLiteTemplate.RowMapper<GroupsBean> {

	@Override
	public GroupsBean mapRow(Cursor cursor, int i) {
		// Column positions come from the names in DataBaseHelper.groupsCloums, so the select list
		// may be in any order but must include all thirteen columns read below.
		int idIndex = cursor.getColumnIndex(DataBaseHelper.groupsCloums.id);
		int nameindex = cursor.getColumnIndex(DataBaseHelper.groupsCloums.name);
		int logoindex = cursor.getColumnIndex(DataBaseHelper.groupsCloums.logo);
		int countindex = cursor.getColumnIndex(DataBaseHelper.groupsCloums.count);
		int introindex = cursor.getColumnIndex(DataBaseHelper.groupsCloums.intro);
		int statueindex = cursor.getColumnIndex(DataBaseHelper.groupsCloums.statue);
		int typeindex = cursor.getColumnIndex(DataBaseHelper.groupsCloums.type);
		int createNameindex = cursor.getColumnIndex(DataBaseHelper.groupsCloums.createName);
		int styleindex = cursor.getColumnIndex(DataBaseHelper.groupsCloums.style);
		int locationindex = cursor.getColumnIndex(DataBaseHelper.groupsCloums.location);
		int schoolNameindex = cursor.getColumnIndex(DataBaseHelper.groupsCloums.schoolName);
		int tagindex = cursor.getColumnIndex(DataBaseHelper.groupsCloums.tag);
		int cdateindex = cursor.getColumnIndex(DataBaseHelper.groupsCloums.cdate);
		String id = cursor.getString(idIndex);
		String name = cursor.getString(nameindex);
		String logo = cursor.getString(logoindex);
		// count stays a string and is handed to setMemberCount, so the bean holds whatever text
		// the row holds, such as "12".
		String count = cursor.getString(countindex);
		String intro = cursor.getString(introindex);
		String statue = cursor.getString(statueindex);
		String type = cursor.getString(typeindex);
		String createName = cursor.getString(createNameindex);
		String style = cursor.getString(styleindex);
		String location = cursor.getString(locationindex);
		String schoolName = cursor.getString(schoolNameindex);
		String tag = cursor.getString(tagindex);
		String cdate = cursor.getString(cdateindex);
		GroupsBean groupsBean = new GroupsBean();
		groupsBean.setId(id);
		groupsBean.setName(name);
		groupsBean.setLogo(logo);
		groupsBean.setMemberCount(count);
		groupsBean.setIntro(intro);
		groupsBean.setStatue(statue);
		// type and statue are likewise copied as raw strings, and no value is checked against a
		// known set here.
		groupsBean.setType(type);
		groupsBean.setCreateName(createName);
		groupsBean.setStyle(style);
		groupsBean.setLocation(location);
		groupsBean.setSchoolName(schoolName);
		groupsBean.setTag(tag);
		// The table's cdate column feeds the bean's ctime property; the name differs between table
		// and bean.
		groupsBean.setCtime(cdate);

		return groupsBean;
	}

}
