/*
 * Lets the page query and control downloads. Query actions run QueryTask off the UI thread against
 * the local download database or HomeService, and return the rows as a JSON array of objects.
 * download and callback run ServiceTask, which either asks DownloadService to add the resource or
 * calls HomeService.callbackService. pause, resume and cancel go straight to DownloadService.
 * Every DownloadService request passes through send, which tags it with the resource id and the
 * current user's id.
 */
package com.talralix.edu.im;

import android.content.Intent;
import android.os.AsyncTask;

import com.talralix.edu.czinglbmobile.download.Consts;
import com.talralix.edu.czinglbmobile.download.DownloadBean;
import com.talralix.edu.czinglbmobile.download.DownloadService.DownloadBroadcastReceiver.Param;
import com.talralix.edu.czinglbmobile.download.HomeService;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPlugin extends CordovaPlugin {

	static String TAG = "DownloadPlugin";
	


	/**
	 * Returns true for each known action, before its task finishes, and false for any other.
	 * download and callback read argument 0 as the resource id and argument 1 as the category id.
	 * pause, resume and cancel call success() once the broadcast is sent, not when DownloadService
	 * acts on it.
	 */
	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		boolean result = true;
		
		if ("queryloading".equals(action)) {
			new QueryTask(callbackContext, action).execute();
		} else if("queryallres".equals(action)){
			new QueryTask(callbackContext, action).execute();
		} else if("queryallapp".equals(action)){
			new QueryTask(callbackContext, action).execute();
		} else if ("querydownloads".equals(action)) {
			new QueryTask(callbackContext, action).execute();
		} else if ("download".equals(action) || "callback".equals(action)) {
			new ServiceTask(callbackContext, action, args.getString(0), args.getString(1)).execute();
		} else if ("pause".equals(action) || "resume".equals(action) || "cancel".equals(action)) {
			// For example, "resume" gives RESUME; any action reaching here that is neither pause
			// nor resume is cancel.
			int type = "pause".equals(action) ? Param.REQ_TYPE_VALUE.PAUSE
					: "resume".equals(action) ? Param.REQ_TYPE_VALUE.RESUME : Param.REQ_TYPE_VALUE.CANCEL;
			send(new Intent(Consts.DOWNLOAD_ACTION).putExtra(Param.REQ_TYPE, type), args.getString(0));
			callbackContext.success();
		}
		else{
			result = false;
		}
		return result;
	}

	/** The logged-in user: downloads and their lists are the user's own. */
	private String userId() {
		// Read again on each call, so a change of account shows in the next request.
		return new Util(cordova.getActivity()).getString(Util.ACCOUNT_KEY);
	}

	/** A request to DownloadService for the user's download of resourceId. */
	private void send(Intent request, String resourceId) {
		request.setPackage(cordova.getActivity().getPackageName()); // DownloadService's receiver takes the app's own only
		// Adds the resource id and the current user id to the given intent, then broadcasts it
		// without waiting for DownloadService.
		cordova.getActivity().sendBroadcast(request.putExtra(Param.RESOURSE_ID, resourceId).putExtra(Param.USERID, userId()));
	}

	/**
	 * download: HomeService's details of the resource go to DownloadService as an add request.
	 * callback: a finished download is reported to the school service.
	 */
	class ServiceTask extends AsyncTask<Void, Void, Boolean> {
		CallbackContext callbackContext;
		String type;
		String resourceId;
		String categoryId;

		public ServiceTask(CallbackContext callbackContext, String type, String resourceId, String categoryId) {
			this.callbackContext = callbackContext;
			this.type = type;
			this.resourceId = resourceId;
			this.categoryId = categoryId;
		}

		/**
		 * callback: the stored download for this resource and user must exist; its owner id goes
		 * to callbackService, whose answer is the outcome. download: null details mean failure;
		 * otherwise the add request is broadcast and true is returned before any data is fetched.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			HomeService home = new HomeService(userId());
			if ("callback".equals(type)) {
				DownloadBean res = CzingDBDAO.getResourceInfoByResid(resourceId, userId());
				return res != null && home.callbackService(resourceId, res.getReUserid(), categoryId);
			}
			DownloadBean res = home.getResDetails(resourceId, categoryId);
			if (res == null) {
				return false;
			}
			send(new Intent(Consts.DOWNLOAD_ACTION).putExtra(Param.REQ_TYPE, Param.REQ_TYPE_VALUE.ADD)
					.putExtra(Param.URL, res.getUrl()).putExtra(Param.FILENAME, res.getFilename())
					.putExtra(Param.EXTEND, res.getExtend()).putExtra(Param.CATEGORY_ID, res.getCategoryId())
					.putExtra(Param.IMAGE_URL, res.getAppImageUrl()).putExtra(Param.APP_VERSION, res.getVersionNum())
					.putExtra(Param.APP_VERSION_CODE, res.getVersionCode()).putExtra(Param.RES_USERID, res.getReUserid())
					.putExtra(Param.RES_FILESIZE, res.getFileSize()), resourceId);
			return true;
		}

		/**
		 * On failure, the error text is the type and the resource id, e.g. "download 42".
		 */
		@Override
		protected void onPostExecute(Boolean done) {
			if (done) {
				callbackContext.success();
			} else {
				callbackContext.error(type + " " + resourceId);
			}
		}
	}
	
	
	/**
	 * Runs one of the four query actions by name and sends the resulting downloads to the page.
	 */
	class QueryTask extends AsyncTask<Void, Void, List<DownloadBean>> {
		CallbackContext callbackContext;
		String type;

		public QueryTask(CallbackContext callbackContext, String type) {
			this.callbackContext = callbackContext;
			this.type = type;
			
		}

		@Override
		protected List<DownloadBean> doInBackground(Void... params) {
			List<DownloadBean> dbList = null;
			// queryallres and queryallapp differ only in the "0" or "1" given to
			// getAllDownloadedRes.
			if ("queryloading".equals(type)) {
				dbList = CzingDBDAO.getDownloadingRes();

			} else if("queryallres".equals(type)){
				dbList = CzingDBDAO.getAllDownloadedRes("0");
			} else if("queryallapp".equals(type)){
				dbList = CzingDBDAO.getAllDownloadedRes("1");
			} else if ("querydownloads".equals(type)) {
				dbList = new HomeService(userId()).getDownloadData();
			}

			// Stays null for an unknown type, which onPostExecute handles as empty.
			return dbList;
		}

		@Override
		protected void onPostExecute(List<DownloadBean> result) {
			// Both a null and an empty list answer OK with empty text rather than an empty array,
			// so the page must handle both shapes.
			super.onPostExecute(result);
			if (null == result || result.isEmpty()) {
				PluginResult res = new PluginResult(PluginResult.Status.OK, "");
				callbackContext.sendPluginResult(res);
				callbackContext.success();
			} else {
				
				// JSONArray(Collection) turns a bean into null: each download goes as an object
				JSONArray jsonArray = new JSONArray();
				// Each bean becomes one object with the same seven keys, in list order.
				for (DownloadBean bean : result) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("resourceId", bean.getResourceId());
					item.put("filename", bean.getFilename());
					item.put("categoryId", bean.getCategoryId());
					item.put("status", bean.getStatus());
					item.put("progress", bean.getProgress());
					item.put("localPath", bean.getLocalPath());
					item.put("imageUrl", bean.getAppImageUrl());
					jsonArray.put(new JSONObject(item));
				}
				PluginResult res = new PluginResult(PluginResult.Status.OK,
						jsonArray);
				callbackContext.sendPluginResult(res);
				callbackContext.success();

			}

		}

	}
}
