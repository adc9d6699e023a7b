package com.talralix.edu.im;

import android.os.AsyncTask;

import com.talralix.edu.czinglbmobile.download.DownloadBean;
import com.talralix.edu.im.db.CzingDBDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadPlugin extends CordovaPlugin {

	static String TAG = "DownloadPlugin";
	


	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) {
		boolean result = true;
		
		if ("queryloading".equals(action)) {
			new QueryTask(callbackContext, action).execute();
		} else if("queryallres".equals(action)){
			new QueryTask(callbackContext, action).execute();
		} else if("queryallapp".equals(action)){
			new QueryTask(callbackContext, action).execute();
		}
		else{
			result = false;
		}
		return result;
	}
	
	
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
			if ("queryloading".equals(type)) {
				dbList = CzingDBDAO.getDownloadingRes();

			} else if("queryallres".equals(type)){
				dbList = CzingDBDAO.getAllDownloadedRes("0");
			} else if("queryallapp".equals(type)){
				dbList = CzingDBDAO.getAllDownloadedRes("1");
			}

			return dbList;
		}

		@Override
		protected void onPostExecute(List<DownloadBean> result) {
			super.onPostExecute(result);
			if (null == result || result.isEmpty()) {
				PluginResult res = new PluginResult(PluginResult.Status.OK, "");
				callbackContext.sendPluginResult(res);
				callbackContext.success();
			} else {
				
				// JSONArray(Collection) turns a bean into null: each download goes as an object
				JSONArray jsonArray = new JSONArray();
				for (DownloadBean bean : result) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("resourceId", bean.getResourceId());
					item.put("filename", bean.getFilename());
					item.put("categoryId", bean.getCategoryId());
					item.put("status", bean.getStatus());
					item.put("progress", bean.getProgress());
					item.put("localPath", bean.getLocalPath());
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
