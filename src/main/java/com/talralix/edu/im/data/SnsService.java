/*
 * Wraps the app's social REST endpoints as static lookups plus two instance calls for leaving a
 * group or class. Each method appends query parameters to UrlContants.BASE_SERVICE_URL and fetches
 * the text with RestWebserviceUtil.getMethod. It then reads a JSON envelope whose integer "code"
 * must be 1 before its "data" part is used. Member endpoints are mapped into MemberBean lists and
 * group or class endpoints into GroupsBean lists, with a tag string set per listing. Calls share
 * no state beyond TAG and the static values read from UrlContants, and a null response, another
 * code or a JSONException leaves the method's starting value (null, an empty list or false) plus
 * any entries mapped before the error.
 */
package com.talralix.edu.im.data;

import android.net.Uri;
import android.util.Log;

import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.model.GroupsBean;
import com.talralix.edu.im.model.MemberBean;
import com.talralix.edu.im.util.RestWebserviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method here is static except exitCircelGroup and exitClassGroup, which read no fields but
 * still need a SnsService instance to be called.
 */
public class SnsService {
	
	/**
	 * Tag for the URL and response logs of most methods; getClassList, the two member lookups and
	 * the exit methods log their URLs under literal tags instead.
	 */
	private static final String TAG = "SnsService";

	// Hides the oauth token values so request URLs can be logged safely
	private static String maskTokens(String url) {
		// The pattern captures the parameter name and its equals sign, matching both oauth_token=
		// and oauth_token_secret= through the optional group, and replaces everything up to the
		// next ampersand with three asterisks:
		// "?&oauth_token=abc&oauth_token_secret=xyz&format=json" becomes
		// "?&oauth_token=***&oauth_token_secret=***&format=json". Other parameters, such as the
		// account, pass through unchanged.
		return url.replaceAll("(oauth_token(?:_secret)?=)[^&]*", "$1***");
	}

	/**
	 * 获取孩子的班级信息
	 * @param account
	 * @return
	 * JSONArray
	 */
	public static JSONArray getChildrenSchoolClass(String account) {
		// Unlike every other lookup, this one takes its credentials from the static
		// UrlContants.oauthName and UrlContants.oauthPassword rather than from arguments. It
		// returns the raw "data" array unparsed, or null when the response is null, the code is
		// not 1 or parsing fails, so callers must null-check rather than test for emptiness.
		JSONArray classes = null;
		StringBuffer sbUrl = new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/Parent/getChildrenSchoolClass?");
		sbUrl.append("&oauth_token=" + UrlContants.oauthName);
		sbUrl.append("&oauth_token_secret=" + UrlContants.oauthPassword);
		sbUrl.append("&account="+account);
		sbUrl.append("&format=json");
		Log.d(TAG, "url" + maskTokens(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if (resultString != null) {
				Log.v(TAG, "-------------object:" + resultString);
				JSONObject obj = new JSONObject(resultString);
				int code = obj.getInt("code");
				// The message value is discarded, but getString still throws JSONException when
				// "msg" is absent, so such a response falls into the catch and the method returns
				// null.
				obj.getString("msg");
				// Any code other than 1 counts as failure, whatever the message says.
				if (code == 1) {
					classes = obj.getJSONArray("data");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return classes;
	}
	
	/**
	 * Sends the search text as "keyword", whereas searchByType calls the same path with "k" and
	 * "t". Uri.encode percent-encodes the keyword, while page and limit are appended as plain
	 * decimals. The result is the whole "data" object left unparsed, or null on any failure.
	 */
	public static JSONObject searchFriends(String keyword,int page,int limit, String oauth_token, String oauth_token_secret) {
		JSONObject object = null;
		StringBuffer sbUrl = new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/search/user?");
		sbUrl.append("&oauth_token=" + oauth_token);
		sbUrl.append("&oauth_token_secret=" + oauth_token_secret);
		sbUrl.append("&keyword="+Uri.encode(keyword));
		sbUrl.append("&page="+page);
		sbUrl.append("&limit="+limit);
		sbUrl.append("&format=json");
		Log.d(TAG, "url" + maskTokens(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl
					.toString());
			if (resultString != null) {
				Log.v(TAG, "object:" + resultString);
				JSONObject obj = new JSONObject(resultString);
				int code = obj.getInt("code");
				obj.getString("msg");
				if (code == 1) {
					object = obj.getJSONObject("data");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 根据type搜索
	 * @param keyword
	 * @param page
	 * @param limit
	 * @param type
	 * @param oauth_token
	 * @param oauth_token_secret
	 * @return
	 * List<MemberBean>
	 */
	public static List<MemberBean> searchByType(String keyword,int page,int limit, String type, String oauth_token, String oauth_token_secret){
		// The list is created before the request and never reassigned, so this method never
		// returns null; callers cannot tell an empty search result from a failed request.
		List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl =new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/search/user?");
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&k="+Uri.encode(keyword));
		sbUrl.append("&page="+page);
		sbUrl.append("&limit="+limit);
		sbUrl.append("&t="+type);
		sbUrl.append("&format=json");
		Log.d(TAG, "url"+maskTokens(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if(resultString!=null){
				Log.v(TAG, "object:"+resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");
				if (code == 1) {
					// Items sit one level deeper than in getChildrenSchoolClass: a response shaped
					// like {"code":1,"msg":"ok","data":{"data":[{...},{...}]}} yields two beans,
					// one per inner element.
					JSONObject data = object.getJSONObject("data");
					JSONArray array = data.getJSONArray("data");
					for(int i= 0; i<array.length(); i++){
						// Each array element must be a JSON object; otherwise the cast throws
						// ClassCastException, which the JSONException handler below does not
						// catch, so it reaches the caller.
						JSONObject itemObject = (JSONObject)array.get(i);
						MemberBean bean = new MemberBean();
						// Every field is read with getString, so a missing key throws
						// JSONException and stops the loop; beans added before that entry stay in
						// the returned list.
						String uid = itemObject.getString("uid");
						String uName = itemObject.getString("uname");
						String accountStr = itemObject.getString("account");
						String avatar = itemObject.getString("avatar_small");
						String realName = itemObject.getString("realname");
						String sex = itemObject.getString("sex");
						
						bean.setUid(uid);
						bean.setuName(uName);
						// Account keeps the bare value here, while Xid gets the "@smartct.cn"
						// suffix. The friend and follow lists below put the suffix on both, so the
						// two list types do not share the same account format.
						bean.setAccount(accountStr);
						bean.setXid(accountStr+"@smartct.cn");
						bean.setAvatar(avatar);
						bean.setSex(sex);
						bean.setRealName(realName);
						
						list.add(bean);
						Log.v("====getZoneVisitorList====", accountStr);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Parses the same nested data.data layout and maps the same keys as getFriendsList, so both
	 * produce identical beans; only the endpoint path differs. The server's "id" field becomes the
	 * bean's user id, and uName is not set.
	 */
	public static List<MemberBean> getFriendsGroupList(String account, String oauth_token, String oauth_token_secret) {
		List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl =new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/user/getMyFriendGroupList?");
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&format=json");
		Log.d(TAG, "url"+maskTokens(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if(resultString!=null){
				Log.v(TAG, "object:"+resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					JSONArray array = data.getJSONArray("data");
					for(int i= 0; i<array.length(); i++){
						JSONObject itemObject = (JSONObject)array.get(i);
						MemberBean bean = new MemberBean();
						String uid = itemObject.getString("uid");
						String accountStr = itemObject.getString("account");
						String user_guid = itemObject.getString("id");
						String avatar = itemObject.getString("avatar_small");
						String realName = itemObject.getString("realname");
						String sex = itemObject.getString("sex");
						
						bean.setUid(uid);
						bean.setAccount(accountStr+"@smartct.cn");
						bean.setXid(accountStr+"@smartct.cn");
						bean.setUserId(user_guid);
						bean.setAvatar(avatar);
						bean.setSex(sex);
						bean.setRealName(realName);
						
						list.add(bean);
						Log.v("====getZoneVisitorList====", accountStr);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Each array element becomes one bean in server order; duplicate entries in the response are
	 * kept as separate beans.
	 */
	public static List<MemberBean> getFriendsList(String account, String oauth_token, String oauth_token_secret) {
		List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl =new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/user/getMyFriendList?");
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&format=json");
		Log.d(TAG, "url"+maskTokens(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if(resultString!=null){
				Log.v(TAG, "object:"+resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					JSONArray array = data.getJSONArray("data");
					for(int i= 0; i<array.length(); i++){
						JSONObject itemObject = (JSONObject)array.get(i);
						MemberBean bean = new MemberBean();
						String uid = itemObject.getString("uid");
						String accountStr = itemObject.getString("account");
						String user_guid = itemObject.getString("id");
						String avatar = itemObject.getString("avatar_small");
						String realName = itemObject.getString("realname");
						String sex = itemObject.getString("sex");
						
						bean.setUid(uid);
						bean.setAccount(accountStr+"@smartct.cn");
						bean.setXid(accountStr+"@smartct.cn");
						bean.setUserId(user_guid);
						bean.setAvatar(avatar);
						bean.setSex(sex);
						bean.setRealName(realName);
						
						list.add(bean);
						Log.v("====getZoneVisitorList====", accountStr);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Requests only page 1 with a limit of 50, so the caller sees just that first page of visitors
	 * however many exist. "visitor_uid" fills both uid and user id, and no "sex" key is read, so
	 * these beans keep MemberBean's default for sex.
	 */
	public static List<MemberBean> getVisitor(String account, String oauth_token, String oauth_token_secret) {
		List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl =new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/user/getZoneVisitorList?");
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&page=1");
		sbUrl.append("&limit=50");
		sbUrl.append("&format=json");
		Log.d(TAG, "url"+maskTokens(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if(resultString!=null){
				Log.v(TAG, "object:"+resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					JSONArray array = data.getJSONArray("data");
					for(int i= 0; i<array.length(); i++){
						JSONObject itemObject = (JSONObject)array.get(i);
						MemberBean bean = new MemberBean();
						String uid = itemObject.getString("visitor_uid");
						String uName = itemObject.getString("uname");
						String accountStr = itemObject.getString("account");
						String user_guid = itemObject.getString("visitor_uid");
						String avatar = itemObject.getString("avatar_small");
						String realName = itemObject.getString("realname");
						
						bean.setUid(uid);
						bean.setuName(uName);
						bean.setAccount(accountStr+"@smartct.cn");
						bean.setXid(accountStr+"@smartct.cn");
						bean.setUserId(user_guid);
						bean.setAvatar(avatar);
						bean.setRealName(realName);
						
						list.add(bean);
						Log.v("====getZoneVisitorList====", accountStr);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Uses the same fixed paging as getVisitor. Here user id comes from "user_guid", and
	 * "location" and "email" are also required, so a response missing either key stops mapping at
	 * that entry.
	 */
	public static List<MemberBean> getFollowing(String account, String oauth_token, String oauth_token_secret){
		List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl =new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/user/myFollowing?");
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&page=1");
		sbUrl.append("&limit=50");
		sbUrl.append("&format=json");
		Log.d(TAG, "url"+maskTokens(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if(resultString!=null){
				Log.v(TAG, "object:"+resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					JSONArray array = data.getJSONArray("data");
					for(int i= 0; i<array.length(); i++){
						JSONObject itemObject = (JSONObject)array.get(i);
						MemberBean bean = new MemberBean();
						String uid = itemObject.getString("uid");
						String uName = itemObject.getString("uname");
						String accountStr = itemObject.getString("account");
						String user_guid = itemObject.getString("user_guid");
						String avatar = itemObject.getString("avatar_small");
						String location = itemObject.getString("location");
						String realName = itemObject.getString("realname");
						String email = itemObject.getString("email");
						
						bean.setUid(uid);
						bean.setuName(uName);
						bean.setAccount(accountStr+"@smartct.cn");
						bean.setXid(accountStr+"@smartct.cn");
						bean.setUserId(user_guid);
						bean.setAvatar(avatar);
						bean.setEmail(email);
						bean.setLocation(location);
						bean.setRealName(realName);
						
						list.add(bean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Mirrors getFollowing field for field and differs only in the endpoint path, so keeping the
	 * two mappings consistent means editing both.
	 */
	public static List<MemberBean> getFollower(String account, String oauth_token, String oauth_token_secret) {
		List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl =new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/user/myFollower?");
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&page=1");
		sbUrl.append("&limit=50");
		sbUrl.append("&format=json");
		Log.d(TAG, "url"+maskTokens(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if(resultString!=null){
				Log.v(TAG, "object:"+resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					JSONArray array = data.getJSONArray("data");
					for(int i= 0; i<array.length(); i++){
						JSONObject itemObject = (JSONObject)array.get(i);
						MemberBean bean = new MemberBean();
						String uid = itemObject.getString("uid");
						String uName = itemObject.getString("uname");
						String accountStr = itemObject.getString("account");
						String user_guid = itemObject.getString("user_guid");
						String avatar = itemObject.getString("avatar_small");
						String location = itemObject.getString("location");
						String realName = itemObject.getString("realname");
						String email = itemObject.getString("email");
						
						bean.setUid(uid);
						bean.setuName(uName);
						bean.setAccount(accountStr+"@smartct.cn");
						bean.setXid(accountStr+"@smartct.cn");
						bean.setUserId(user_guid);
						bean.setAvatar(avatar);
						bean.setEmail(email);
						bean.setLocation(location);
						bean.setRealName(realName);
						
						list.add(bean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Unlike the paged group lookups, this envelope's "data" is the array itself rather than an
	 * object wrapping it, and no count check is made.
	 */
	public static List<GroupsBean> getAllCircleAndClass(String account, String oauth_token, String oauth_token_secret){
		List<GroupsBean> list = new ArrayList<GroupsBean>();
		StringBuffer sbUrl =new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/group/getMyQun?");
		// The query starts directly with oauth_token= after the question mark, while most other
		// methods start with an ampersand; maskTokens matches the parameter either way.
		sbUrl.append("oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&format=json");
		Log.d(TAG, "url"+maskTokens(sbUrl.toString()));
			
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if(resultString!=null){
				Log.v(TAG, "object:"+resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");
				if (code == 1){
					// A response like
					// {"code":1,"msg":"ok","data":[{"id":"7","title":"...","logo":"...","type":2}]}
					// yields one bean with id "7".
					JSONArray array = object.getJSONArray("data");
					for(int i= 0; i<array.length(); i++){
						JSONObject itemObject = (JSONObject)array.get(i);
						GroupsBean bean = new GroupsBean();
						String cId = itemObject.getString("id");
						String circleName = itemObject.getString("title");
						String circleLogo = itemObject.getString("logo");
						// getInt accepts a JSON number or a numeric string and throws
						// JSONException for anything else; the result is turned into a decimal
						// string, so a type of 2 is stored as "2".
						String circleType = itemObject.getInt("type")+"";
						// Every entry here gets tag "1", whatever its type.
						bean.setTag("1");
						bean.setId(cId);
						bean.setName(circleName);
						bean.setLogo(circleLogo);
						bean.setType(circleType);
						list.add(bean);
						Log.v(TAG, "lassId:"+cId);
						Log.v(TAG, "className:"+circleName);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
    /**
     * pageStart and pageLimit pass straight through as page and limit. Entries are mapped only
     * when the envelope's "count" parses to a positive number.
     */
    public static List<GroupsBean> getCircleList(String type,int pageStart, int pageLimit,String account, String oauth_token, String oauth_token_secret){
    	List<GroupsBean> list = new ArrayList<GroupsBean>();
		StringBuffer sbUrl =new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/group/groups?");
		sbUrl.append("type="+type);
		sbUrl.append("&page="+pageStart);
		sbUrl.append("&limit="+pageLimit);
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&format=json");
		Log.d(TAG, "url"+maskTokens(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if(resultString!=null){
				Log.v(TAG, "object:"+resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");
				if(code == 1){
					JSONObject data = object.getJSONObject("data");
					// count arrives as a string and is parsed with Integer.valueOf: "12" gives 12
					// and the array is mapped, "0" skips it and the list stays empty, and a
					// non-numeric value throws NumberFormatException, which escapes because only
					// JSONException is caught.
					String count = data.getString("count");
					// The value is discarded, yet the key must be present, since getString throws
					// JSONException when it is missing.
					data.getString("totalPages");
					int c = Integer.valueOf(count).intValue();
					if(c>0){
						JSONArray array = data.getJSONArray("data");
						for(int i= 0; i<array.length(); i++){
							JSONObject itemObject = (JSONObject)array.get(i);
						
							GroupsBean bean = new GroupsBean();
							String cId = itemObject.getString("id");
							String circleName = itemObject.getString("name");
							String status = itemObject.getString("status");
							String memberCount = itemObject.getString("member_count");
							String circleLogo = itemObject.getString("logo");
							// Type is fixed at "1" for every circle rather than read from the
							// entry, matching tag "1"; getClassList uses "0" for both.
							String circleType = "1";
							String intro = itemObject.getString("intro");
							String createrName = itemObject.getString("creater_uname");
							String ctime = itemObject.getString("ctime");
						
							bean.setTag("1");
							bean.setId(cId);
							bean.setName(circleName);
							bean.setLogo(circleLogo);
							bean.setIntro(intro);
							bean.setCreateName(createrName);
							bean.setCtime(ctime);
							bean.setMemberCount(memberCount);
							bean.setType(circleType);
							bean.setStatue(status);
							list.add(bean);
								
							Log.v(TAG, "lassId:"+cId);
							Log.v(TAG, "className:"+circleName);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
    }
    /**
     * 获取老师班级列表
     * @return
     * List<GroupsBean>
     */
    public static List<GroupsBean> getClassList(String type,int pageStart, int pageLimit,String account, String oauth_token, String oauth_token_secret){
    	// Follows the same count-gated paging as getCircleList but against the class endpoint. It
    	// reads "class_id" for the id, adds school name and location, and sets tag and type "0",
    	// which distinguishes these beans from the circle beans built with "1".
    	List<GroupsBean> list = new ArrayList<GroupsBean>();
		StringBuffer sbUrl =new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/class/myClass?");
		sbUrl.append("type="+type);
		sbUrl.append("&page="+pageStart);
		sbUrl.append("&limit="+pageLimit);
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&format=json");
		Log.d("classurl", maskTokens(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if(resultString!=null){
				Log.v(TAG, "object"+resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");
				if(code == 1){
					JSONObject data = object.getJSONObject("data");
					String count = data.getString("count");
					data.getString("totalPages");
					// Same parsing rule as the circle listing: a non-numeric count throws
					// NumberFormatException out of this method.
					int c = Integer.valueOf(count).intValue();
					if(c>0){
						JSONArray array = data.getJSONArray("data");
						for(int i= 0; i<array.length(); i++){
							JSONObject itemObject = (JSONObject)array.get(i);
						
							GroupsBean bean = new GroupsBean();
							String classId = itemObject.getString("class_id");
							String className = itemObject.getString("name");
							String status = itemObject.getString("status");
							String memberCount = itemObject.getString("member_count");
							String classLogo = itemObject.getString("logo");
							String classType = "0";
							String intro = itemObject.getString("intro");
							String schoolName = itemObject.getString("school_name");
							String ctime = itemObject.getString("ctime");
							String location = itemObject.getString("location");
						
							bean.setTag("0");
							bean.setId(classId);
							bean.setName(className);
							bean.setLogo(classLogo);
							bean.setIntro(intro);
							bean.setSchoolName(schoolName);
							bean.setLocation(location);
							bean.setCtime(ctime);
							bean.setMemberCount(memberCount);
							bean.setType(classType);
							bean.setStatue(status);
							list.add(bean);
								
							Log.v(TAG, "classId:"+classId);
							Log.v(TAG, "className:"+className);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
    }
    
    /**
     * 获取我加入的群列表.type:0,1,2全部，班级，群组
     * @param account
     * @param oauth_token
     * @param oauth_token_secret
     * @return
     * List<GroupsBean>
     */
    public static List<GroupsBean> getMyGroupListByType(int type,String keyword,int pageStart, int pageLimit,String account, String oauth_token, String oauth_token_secret){
    	// type is sent to the server as a filter and also decides each bean's tag. Only id, name
    	// and logo are read, so these beans carry less than those from getCircleList or
    	// getClassList.
    	List<GroupsBean> list = new ArrayList<GroupsBean>();
		StringBuffer sbUrl =new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/group/myGroup?");
		sbUrl.append("&page="+pageStart);
		sbUrl.append("&limit="+pageLimit);
		sbUrl.append("&type="+type);
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&format=json");
		// The keyword filter is added only for a non-null, non-empty keyword and is
		// percent-encoded, so "math class" is sent as "math%20class".
		if(keyword!=null&&!keyword.equals("")){
			sbUrl.append("&k="+Uri.encode(keyword));
		}
		Log.d(TAG, "url"+maskTokens(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if(resultString!=null){
				Log.v(TAG, "object:"+resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");
				if(code == 1){
					JSONObject data = object.getJSONObject("data");
					String count = data.getString("count");
					data.getString("totalPages");
					int c = Integer.valueOf(count).intValue();
					if(c>0){
						JSONArray array = data.getJSONArray("data");
						for(int i= 0; i<array.length(); i++){
							JSONObject itemObject = (JSONObject)array.get(i);
						
							GroupsBean bean = new GroupsBean();
							String cId = itemObject.getString("id");
							String circleName = itemObject.getString("name");
							String circleLogo = itemObject.getString("logo");
							// Tag mapping: type 0 gives "1", 1 gives "2", 2 gives "3". A call with
							// type 5 still sends type=5 to the server but tags its results "1".
							if(type==0){
								//全部
								bean.setTag("1");
							}else if(type==1){
								//老师班级
								bean.setTag("2");
							}else if(type==2){
								//群
								bean.setTag("3");
							}else{
								bean.setTag("1");
							}
							bean.setId(cId);
							bean.setName(circleName);
							bean.setLogo(circleLogo);

							list.add(bean);
								
							Log.v(TAG, "lassId:"+cId);
							Log.v(TAG, "className:"+circleName);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
    }
    /**
     * 获取群成员
     * @param gid
     * @return
     * List<MemberBean>
     */
    public static List<MemberBean> getCirleMember(String gid,int pageStart, int pageLimit, String account, String oauth_token, String oauth_token_secret){
    	// Unlike getClassMember, no count check is made: the nested data.data array is mapped
    	// directly. Account is stored exactly as the server sends it, with no suffix, and no Xid
    	// is set.
    	List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl =new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/group/member?");
		sbUrl.append("gid="+gid);
		sbUrl.append("&page="+pageStart);
		sbUrl.append("&limit="+pageLimit);
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&format=json");
		Log.d("circcleMemberurl",maskTokens(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if(resultString!=null){
				Log.v("====circle member====", resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					JSONArray array = data.getJSONArray("data");
					Log.v("====length====", String.valueOf(array.length()));
					for(int i= 0; i<array.length(); i++){
						JSONObject itemObject = (JSONObject)array.get(i);
						MemberBean bean = new MemberBean();
						String uid = itemObject.getString("uid");
						String uName = itemObject.getString("uname");
						String accountStr = itemObject.getString("account");
						String user_guid = itemObject.getString("user_guid");
						String avatar = itemObject.getString("avatar_small");
						String location = itemObject.getString("location");
						String realName = itemObject.getString("realname");
						String email = itemObject.getString("email");
						
						bean.setUid(uid);
						bean.setuName(uName);
						bean.setAccount(accountStr);
						bean.setUserId(user_guid);
						bean.setAvatar(avatar);
						bean.setEmail(email);
						bean.setLocation(location);
						bean.setRealName(realName);
						
						list.add(bean);
						
						Log.v("====uName====", uName);
						Log.v("====account====", accountStr);
						Log.v("====avatar====", avatar);
						Log.v("====userId====", user_guid);
						Log.v("====email====", email);
						
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
    }
    /**
     * 获取班级成员
     * @param cid
     * @return
     * List<MemberBean>
     */
    public static List<MemberBean> getClassMember(String cid,int pageStart, int pageLimit, String account, String oauth_token, String oauth_token_secret){
    	// The request pins status=1 as its first parameter ahead of the class id. Mapping runs
    	// only for a positive "count". The bean's uid holds "class_member_id" and its name comes
    	// from "name", keys that differ from the "uid" and "uname" the other member lookups read.
    	List<MemberBean> list = new ArrayList<MemberBean>();
		StringBuffer sbUrl =new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/class/member?");
		sbUrl.append("status=1");
		sbUrl.append("&classid="+cid);
		sbUrl.append("&page="+pageStart);
		sbUrl.append("&limit="+pageLimit);
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&format=json");
		Log.d("classMemberurl",maskTokens(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if(resultString!=null){
				Log.v("====class member====", resultString);
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				object.getString("msg");
				if (code == 1) {
					JSONObject data = object.getJSONObject("data");
					String count = data.getString("count");
					data.getString("totalPages");
					// A non-numeric count throws NumberFormatException out of this method rather
					// than yielding an empty list.
					int c = Integer.valueOf(count).intValue();
					if(c>0){
						JSONArray array = data.getJSONArray("data");
						Log.v("====length====", String.valueOf(array.length()));
						for(int i= 0; i<array.length(); i++){
							JSONObject itemObject = (JSONObject)array.get(i);
							MemberBean bean = new MemberBean();
							String uid = itemObject.getString("class_member_id");
							String uName = itemObject.getString("name");
							String accountStr = itemObject.getString("account");
							String user_guid = itemObject.getString("user_guid");
							String avatar = itemObject.getString("avatar_small");
							String location = itemObject.getString("location");
							String realName = itemObject.getString("realname");
							String email = itemObject.getString("email");
							
							bean.setUid(uid);
							bean.setuName(uName);
							bean.setAccount(accountStr);
							bean.setUserId(user_guid);
							bean.setAvatar(avatar);
							bean.setEmail(email);
							bean.setLocation(location);
							bean.setRealName(realName);
							
							list.add(bean);
							
							Log.v("====uName====", uName);
							Log.v("====account====", accountStr);
							Log.v("====avatar====", avatar);
							Log.v("====userId====", user_guid);
							Log.v("====email====", email);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
    }
    
    /**
     * 退出群组
     * @return
     * boolean
     */
    public boolean exitCircelGroup(String gid, String account, String oauth_token, String oauth_token_secret){
    	// Reports success only when the response parses and its code is 1. A null response,
    	// another code or a JSONException all leave false. No "msg" is read here, so a body
    	// carrying only a code is enough.
    	boolean isSuccess = false;
		StringBuffer sbUrl =new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/group/quitGroup?");
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&gid="+gid);
		sbUrl.append("&format=json");
		Log.d("exitcircleurl", maskTokens(sbUrl.toString()));
		
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if(resultString==null){
				isSuccess = false;
			}else{
				JSONObject object = new JSONObject(resultString);
				// getInt throws JSONException when "code" is missing, which also ends with false.
				int code = object.getInt("code");
				if(code==1){
					isSuccess = true;
				}else{
					isSuccess = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return isSuccess;
    }
    
    /**
     * 退出班
     * @param cid
     * @param account
     * @param oauth_token
     * @param oauth_token_secret
     * @return
     * boolean
     */
    public boolean exitClassGroup(String cid, String account, String oauth_token, String oauth_token_secret){
    	// Uses the same success rule as exitCircelGroup, but against the class quit endpoint, with
    	// the id sent as classid instead of gid.
    	boolean isSuccess = false;
		StringBuffer sbUrl =new StringBuffer(UrlContants.BASE_SERVICE_URL);
		sbUrl.append("/api/class/quitClass?");
		sbUrl.append("&oauth_token="+oauth_token);
		sbUrl.append("&oauth_token_secret="+oauth_token_secret);
		sbUrl.append("&account="+account);
		sbUrl.append("&classid="+cid);
		sbUrl.append("&format=json");
		Log.d("exitClassurl", maskTokens(sbUrl.toString()));
		try {
			String resultString = RestWebserviceUtil.getMethod(sbUrl.toString());
			if(resultString==null){
				isSuccess = false;
			}else{
				JSONObject object = new JSONObject(resultString);
				int code = object.getInt("code");
				if(code==1){
					isSuccess = true;
				}else{
					isSuccess = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return isSuccess;
    }

}
