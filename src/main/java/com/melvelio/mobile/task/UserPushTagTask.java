/*
 * Registers the signed-in account with the push service in the background. It fetches the school
 * and class entries of the account's children, sets their ids as push tags, and then posts the
 * device's stored push binding to the server. Two helpers store and read a comma-joined tag string
 * in private SharedPreferences.
 */
package com.melvelio.mobile.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.melvelio.mobile.EleduPushMessageReceiver;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.data.SnsService;
import com.talralix.edu.im.util.RestWebserviceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPushTagTask extends AsyncTask<String, String, String>{
	Context context;
	String TAG = "UserPushTagTask";
	String account;
	public UserPushTagTask(Context context) {
		this.context = context;
	}
	@Override
	protected String doInBackground(String... params) {
		// Expects the account as the first argument; executing with no arguments throws here.
		account = params[0];
		LOG.i(TAG, "----" + account);
		try {
			JSONArray array = SnsService.getChildrenSchoolClass(account);
			if (array != null) {
				// A set, so children sharing a class or school yield each id once; for example,
				// two children in one school give a single school tag.
				Set<String> tags = new HashSet<String>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					String classid = obj.getString("class_id");
					String schoolid = obj.getString("school_id");
					if (classid != null)
						tags.add(classid);
					if (schoolid != null)
						tags.add(schoolid);
				}
				List<String> tagList = new ArrayList<String>();
				tagList.addAll(tags);
				Log.i(TAG, "---添加标签--" + tagList.toArray().toString());
				PushManager.setTags(context, tagList);
			}
			submitBindingInfo(context, account);
		} catch (JSONException e) {
			// A JSON error in any entry skips both the tag update and the binding submission.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
	}
	/**
	 * Joins the tags with commas and drops the trailing one, so {"12","34"} becomes "12,34". The
	 * array must be non-empty, because an empty array leaves an empty string and substring(0, -1)
	 * throws.
	 */
	public void setTag2Local(Context context, String[] tags) {
		String tagstr = "";
		for (String tag : tags) {
			tagstr += tag + ",";
		}
		tagstr = tagstr.substring(0, tagstr.length() - 1);
		SharedPreferences sp = context.getSharedPreferences("eledu_bind_tags", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("bind_tags", tagstr);
		ed.commit();
	}
	public String getTagFromLocal(Context context) {
		SharedPreferences sp = context.getSharedPreferences("eledu_bind_tags",
				Context.MODE_PRIVATE);
		// Returns the default when nothing has been stored yet.
		return sp.getString("bind_tags", "");

	}
	/**
	 * Returns true only when the response's code is 200. A missing stored binding, a null response
	 * or a JSON error all yield false.
	 */
	public boolean submitBindingInfo(Context context, String account) {
		JSONObject bindInfo = EleduPushMessageReceiver.getBind(context);
		boolean result = false;
		Log.i(TAG, "---bindInfo--" + bindInfo);
		if (bindInfo == null) {
			return result;
		} else {
			try {
				JSONObject obj = new JSONObject();
				obj.put("userId",account);
				obj.put("channelId",bindInfo.get("bind_channelId"));
				obj.put("appId",bindInfo.get("bind_appId"));
				obj.put("deviceType",3);
				String resultString = RestWebserviceUtil.Post(UrlContants.PUSH_BINDING_URL, obj.toString());
				if (resultString != null) {
					Log.v(TAG, "-------bindingresult:" + resultString);
					JSONObject resultObj = new JSONObject(resultString);
					int code = resultObj.getInt("code");
					String msg = resultObj.getString("msg");
					Log.i(TAG, "--submitBindingInfo--" + msg);
					if (code == 200) {
						return true;
					} else {
						return false;
					}

				} else {
					Log.v(TAG, "-------绑定失败");
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return result;
	}
}
