/*
 * Fetches download and resource data for one user from the app's REST web service and turns the
 * JSON replies into DownloadBean objects. The user id given to the constructor is appended to
 * request URLs and stored on each bean. categoryId "0" selects the resource endpoints and "1" the
 * app endpoints. JSON parse errors are logged and end as null, a shorter list or false.
 */
package com.talralix.edu.czinglbmobile.download;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.talralix.edu.im.util.RestWebserviceUtil;

/**
 * 
 * 对话框界面的请求服务类
 * 
 */
public class HomeService {
	
	String mUserId;
	
	public HomeService(String uid){
		this.mUserId = uid;
	}
	
	
	
	/**
	 * Returns one resource's details, or null if the request or parse fails. The URL is host +
	 * FindResByReId/resourceId/userId; e.g. resource 42 for user u1 ends in FindResByReId/42/u1.
	 * Beans from here carry no download time (tag 0).
	 */
	public DownloadBean getResDetails(String resourceId,String categoryId) {
		DownloadBean resBean = null;
		String hostUrl = null;
		if (categoryId.equals("0")) {
			hostUrl = Consts.COMMON_RES;

		} else if (categoryId.equals("1")) {
			hostUrl = Consts.COMMON_APP;
		}
		StringBuffer url = new StringBuffer(hostUrl);
		url.append("FindResByReId").append("/").append(resourceId)
		.append("/").append(mUserId);
		Log.d("getResDetails", "getResDetailsUrl:" + url.toString());
		try {
			String resultStr = RestWebserviceUtil.getMethod(url.toString());

			Log.d("Databases", "result:" + resultStr);
			JSONObject jsonObject = new JSONObject(resultStr);
			JSONObject resultObject = jsonObject
					.getJSONObject("FindResByReIdResult");
			resBean = convertJsonToResBean(resultObject, categoryId, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resBean;
	}
	
	/**
	 * Makes two requests, resources then apps, and merges their items into one list, with num
	 * following i so that pass i uses the matching URL and gives its items category i. A failure
	 * in one pass keeps the items already parsed from it, and the other pass still runs.
	 */
	public ArrayList<DownloadBean> getDownloadData() {

		ArrayList<DownloadBean> downList = new ArrayList<DownloadBean>();
		int num = 0;
		String downUrl = null;
		for (int i = 0; i < 2; i++) {
			if (num == 0) {
				downUrl = Consts.RES_DOWN_URL;
			} else if (num == 1) {
				downUrl = Consts.APP_DOWN_URL;
			}
			StringBuffer url = new StringBuffer(downUrl);
			url.append(mUserId);
			Log.d("synchronismData", "getDownloadUrl:" + url.toString());
			try {
				String resultStr = RestWebserviceUtil.getMethod(url.toString());

				Log.d("synchronismData", "result:" + resultStr);
				JSONObject jsonObject = new JSONObject(resultStr);
				JSONArray jsonArray = jsonObject
						.getJSONArray("MyDownLoadResult");

				// 对结果的解析
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject resObject = jsonArray.getJSONObject(j);
					DownloadBean resBean = convertJsonToResBean(resObject, i
							+ "", 1);
					Log.d("synchronismData",
							"filename:" + resBean.getFilename());

					downList.add(resBean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("synchronismData", "num:" + num);
			num = 1;
		}
		Log.d("synchronismData", "downListsize:" + downList.size());
		return downList;
	}

	/**
	 * Only JSONException is caught: a missing key leaves the bean filled up to that key, and the
	 * bean is still returned. A non-numeric FileSize or categoryId throws NumberFormatException,
	 * which the callers' catch (Exception) handles. tag 1 also reads the download time, which list
	 * replies carry.
	 */
	private DownloadBean convertJsonToResBean(JSONObject json,
			String categoryId, int tag) {
		DownloadBean resInfo = new DownloadBean();

		try {
			if (categoryId.equals("1")) {
				resInfo.setVersionNum(json
						.getString("VerNum"));
				resInfo.setVersionCode(json
						.getString("VerCode"));

			}
			if (tag == 1) {
				resInfo.setDownloadTime(json
						.getString("DownLoadDateTime"));
			}
			resInfo.setReUserid(json
					.getString("UserId"));
			resInfo.setCategoryId(Integer.parseInt(categoryId));
			resInfo.setExtend(json.getString("Formate"));
			resInfo.setAppImageUrl(json
					.getString("MiniMapUrl"));
			resInfo.setResourceId(json.getString("ReId"));
			resInfo.setFilename(json.getString("Title"));
			resInfo.setFileSize(Long.parseLong(json
					.getString("FileSize")
					));
			resInfo.setIsFee(json.getInt("IsFree"));
			resInfo.setUrl(json
					.getString("ResourceUrl"));
			resInfo.setUserId(mUserId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resInfo;
	}
	
	
	/**
	 * Reports a download with URL base + resId/userId/reUserId and returns the
	 * AddDownLoadDetailResult flag, or false if the reply is not JSON with that key.
	 */
	public boolean callbackService(String resId,String reUserId,String categoryId){
		
		String callBackUrl = null;
		boolean added = false;
		if (categoryId.equals("0")) {
			Log.d("download resource-------------", resId);
			callBackUrl = Consts.CallbackUrlRes + resId + "/"
					+ mUserId+"/"+reUserId;
		} else if (categoryId.equals("1")) {
			callBackUrl = Consts.CallbackUrlApp + resId + "/"
					+ mUserId+"/"+reUserId;
		}
		Log.v("callBackUrl", callBackUrl.toString());
		String resultStr = RestWebserviceUtil.getMethod(callBackUrl);

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(resultStr);
			added = jsonObject.getBoolean("AddDownLoadDetailResult");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d("callbackService", "resultStr:" + resultStr);
		return added;
	}
	

}
