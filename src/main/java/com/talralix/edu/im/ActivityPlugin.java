/*
 * Bridges calls from a Cordova web page to native work: opening activities, finishing the host,
 * storing an edited photo, and posting questions and answers. execute maps each action to a
 * method. The posting methods check the network, read the account from the application object,
 * then chain AsyncTasks. An image post first runs MakeQuestionTask to upload the photo file, and
 * its returned attach_id goes to AskQuestionTask for a new question or to ReplyQuestionTask for an
 * answer. A text post starts one of those two tasks directly. The photo file is shared by path, so
 * the "back" action must write it before an image "question" or "reply" reads it.
 */
package com.talralix.edu.im;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.melvelio.mobile.EleduApplication;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.ui.WaitingDialog;
import com.talralix.edu.im.util.FileUploadUtil;
import com.talralix.edu.im.util.NetWorkUtil;
import com.talralix.edu.im.util.RestWebserviceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPlugin extends CordovaPlugin {

	/**
	 * Log tag used by the LOG calls here and in the inner tasks.
	 */
	static String TAG = "ActivityPlugin";

	/**
	 * Returns true for each known action and false for any other, which Cordova reports to the
	 * page as an unknown action. A missing or mistyped argument throws JSONException, which sends
	 * a JSON_EXCEPTION result and returns false. Only start and edit answer the callback, and they
	 * do so even when no activity opened, because startActivity catches its own errors. question,
	 * back, reply and finish show their outcome through toasts, page JavaScript or closing the
	 * activity.
	 */
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
		boolean result = false;
		PluginResult res = new PluginResult(PluginResult.Status.OK, "");
		try {
			if (action.equals("start")) {
				this.startActivity(args.getString(0), args.optJSONObject(1));
				callbackContext.sendPluginResult(res);
				callbackContext.success();
				result = true;
			} else if (action.equals("edit")) {
				this.startEditActivity(args.getString(0));
				callbackContext.sendPluginResult(res);
				callbackContext.success();
				result = true;
			} else if (action.equals("question")) {
				// Arguments in order are content, to-uids, grade, share id and isImage;
				// makeQuestion only logs grade.
				makeQuestion(args.getString(0), args.getString(1), args.getString(2), args.getString(3),
						args.getBoolean(4));
				result = true;
			} else if (action.equals("back")) {
				// Argument 0 is the edited photo as a PNG data URL.
				goBackMakeQuestionAfterEditPhoto(args.getString(0));
				result = true;
			} else if (action.equals("reply")) {
				// Arguments are the question id, the answer text and isImage.
				replyQuestion(args.getString(0), args.getString(1), args.getBoolean(2));
				result = true;
			} else if (action.equals("finish")) {
				closeCurActivity();
				result = true;
			}
		} catch (JSONException e) {
			res = new PluginResult(PluginResult.Status.JSON_EXCEPTION, "JSON Exception");
			callbackContext.sendPluginResult(res);
			result = false;
		}
		return result;
	}
	
	/**
	 * Finishes the activity that hosts the web view, which closes the page with it.
	 */
	public void closeCurActivity(){
		this.cordova.getActivity().finish();
	}
	

	/**
	 * Opens EditPhotoActivity for imageUrl with request code 0; onActivityResult below only logs
	 * the result and hands it to the base class.
	 */
	public void startEditActivity(String imageUrl) {
		this.cordova.getActivity()
				.startActivityForResult(EditPhotoActivity.createIntent(this.cordova.getActivity(), imageUrl, null), 0);
	}

	/**
	 * extras, when the page gives them: each becomes an extra of the intent, a whole number as
	 * an int, anything else as its text
	 */
	public void startActivity(String className, JSONObject extras) {

		// className must be a fully qualified name for Class.forName. If the class is not found,
		// the error is logged, nothing opens, and execute still reports success.
		try {
			if (!NetWorkUtil.isNetworkAvailable(this.cordova.getActivity())) {
				Toast.makeText(this.cordova.getActivity(), "当前网络不可用,请检查网络设置.", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent().setClass(this.cordova.getActivity(), Class.forName(className));
				if (extras != null) {
					for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
						String key = keys.next();
						// opt returns the raw parsed value, so only values parsed as Integer
						// become int extras. For example,
						// {"id":5,"big":3000000000,"r":1.5,"x":null} gives id as int 5, and big, r
						// and x as the texts "3000000000", "1.5" and "null".
						Object value = extras.opt(key);
						if (value instanceof Integer) {
							intent.putExtra(key, (Integer) value);
						} else {
							intent.putExtra(key, String.valueOf(value));
						}
					}
				}
				LOG.d(TAG, "Starting activity %s", className);
				this.cordova.getActivity().startActivity(intent);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			LOG.e(TAG, "Error starting activity %s", className);
		}
	}

	/**
	 * Logs the request code and defers to CordovaPlugin; no result is acted on here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LOG.d(TAG, "onActivityResult  %s", requestCode + "");
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * When offline, shows a toast and starts nothing. Otherwise the account comes from
	 * EleduApplication, so the application object must be of that type and hold a user bean. grade
	 * is only logged. toUids reaches the server only on the text path, because the image path
	 * gives AskQuestionTask null.
	 */
	public void makeQuestion(String content, String toUids, String grade, String shareId, boolean isImage) {
		if (!NetWorkUtil.isNetworkAvailable(this.cordova.getActivity())) {
			Toast.makeText(this.cordova.getActivity(), "当前网络不可用,请检查网络设置.", Toast.LENGTH_SHORT).show();
		} else {
			EleduApplication capp = (EleduApplication) this.cordova.getActivity().getApplicationContext();
			String account = capp.getUserBean().getAccount();
			LOG.d(TAG, "make makeQuestion %s", "account:" + account + " ,content:" + content + " ,toUids:" + toUids + ", shareId:" + shareId + " ,grade:" + grade + " ,isImage:" + isImage);
			// prepare photo
			if (isImage) {
				// This is the same path goBackMakeQuestionAfterEditPhoto writes; the upload reads
				// whatever file is there at that moment.
				String picturePath = Environment.getExternalStorageDirectory() + "/tyky_eledu/" + "vevphoto" + ".png";
				
				// Token, secret, from and account travel in the query string, while the file path
				// is handed to RestWebserviceUtil.postPicture.
				String uploadUrl = UrlContants.BASE_SERVICE_URL + "/api/file/uploadFile?" + "oauth_token="
						+ "UPLOAD_OAUTH_TOKEN_PLACEHOLDER" + "&oauth_token_secret=" + "UPLOAD_OAUTH_TOKEN_SECRET_PLACEHOLDER" + "&from="
						+ "2" + "&account=" + account;
				
				// 上传图片
				new MakeQuestionTask(uploadUrl,
						picturePath,
						content,shareId,true
						).execute();
			} else {

				// 上传文字，问题
				new AskQuestionTask(UrlContants.BASE_SERVICE_URL + "/api/ask/ask", content, null, toUids, shareId, false)
						.execute();

			}

		}
	}

	/**
	 * Uploads the photo, then asks a new question or answers one with the
	 * returned attachment id.
	 */
	class MakeQuestionTask extends AsyncTask<Void, Void, String> {
		private String url;
		private String filePath;
		private String content;
		/**
		 * Chooses the step after the upload: true asks a new question, false answers askId.
		 */
		private boolean isNewQuestion;
		/**
		 * Set only by the answer constructor; it stays null for new questions.
		 */
		private String askId;
		/**
		 * Set only by the question constructor; it stays null for answers.
		 */
		private String shareId;

		/**
		 * Shown only during the upload. Its cancel listener does nothing, so cancelling the dialog
		 * leaves the task and the follow-up request running.
		 */
		private WaitingDialog waitingDialog;

		/**
		 * Constructor for a new question; askId stays null.
		 */
		public MakeQuestionTask(String url, String filePath, String content, String shareId, boolean isNewQuestion) {
			this.url = url;
			this.filePath = filePath;
			this.content = content;
			this.isNewQuestion = isNewQuestion;
			this.shareId = shareId;
			waitingDialog = WaitingDialog.create(cordova.getActivity(), "问题提交中，请稍后...",
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {

						}
					});
		}

		/**
		 * Constructor for an answer to askId; shareId stays null.
		 */
		public MakeQuestionTask(String url, String filePath, String content, boolean isNewQuestion, String askId) {
			this.url = url;
			this.askId = askId;
			this.filePath = filePath;
			this.content = content;
			this.isNewQuestion = isNewQuestion;
			waitingDialog = WaitingDialog.create(cordova.getActivity(), "问题回答中，请稍后...",
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {

						}
					});
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!waitingDialog.isShowing()) {
				waitingDialog.show();
			}
		}

		/**
		 * Runs on the UI thread with the stripped upload response. A non-empty body must parse
		 * with code 1 and data.attach_id, and that id starts the follow-up task. A code other than
		 * 1 only shows the failure toast. An empty result or a thrown exception shows the toast
		 * too, and on the answer path also runs the page's resetBtn().
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}

			try {
				if (result != null && !result.equals("")) {
					LOG.d(TAG, "makeQuestionWithImg", "" + result);
					JSONObject json = new JSONObject(result);
					Log.d("makeQuestionWithImg", "" + json.toString());
					int code = json.getInt("code");
					if (code == 1) {
						// add paras
						try {
							LOG.d(TAG, "makeQuestionWithImg", "" + json.getJSONObject("data").toString());
							String attachIds = json.getJSONObject("data").getString("attach_id");
							LOG.d(TAG, "makeQuestionWithImg", "" + attachIds);
							if (isNewQuestion) {
								new AskQuestionTask(UrlContants.BASE_SERVICE_URL + "/api/ask/ask", content, attachIds,
										null, shareId, true).execute();
							} else {
								new ReplyQuestionTask(askId, content, attachIds).execute();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(cordova.getActivity(), "图片上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}

				} else if (!isNewQuestion) {
					// The host activity must be a VEVActivity for this cast.
					VEVActivity vevAct = (VEVActivity) ActivityPlugin.this.cordova.getActivity();
					vevAct.loadUrl("javascript:resetBtn()");
					Toast.makeText(cordova.getActivity(), "图片上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(cordova.getActivity(), "图片上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();

				if (!isNewQuestion) {
					VEVActivity vevAct = (VEVActivity) ActivityPlugin.this.cordova.getActivity();
					vevAct.loadUrl("javascript:resetBtn()");
				}

				Toast.makeText(cordova.getActivity(), "图片上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Returns null or "" when there is no usable response, and onPostExecute treats both as
		 * failure. The response loses its first and last character before parsing, so a body
		 * "X{...}X" becomes "{...}". A body shorter than two characters throws, which the catch
		 * turns into "".
		 */
		@Override
		protected String doInBackground(Void... arg0) {
			String uploadResult = "";

			try {
				Log.i("---", filePath);
				uploadResult = RestWebserviceUtil.postPicture(url, filePath);
				if (uploadResult != null)
					uploadResult = uploadResult.substring(1, uploadResult.length() - 1);
			} catch (Exception e) {
				LOG.d(TAG, "makeQuestionWithImg", "errr::" + e.toString());

				e.printStackTrace();
				uploadResult = "";
			}

			return uploadResult;
		}

	}

	/**
	 * Posts a question for the current account. The attachment id is only sent
	 * when an image was uploaded.
	 */
	public String sendContent(String url, String content, String attachId, String toUids, String shareId,
			boolean isImage) {

		// attach_ids and share_to_quan, when present, go first; the fixed fields follow in a set
		// order.
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		EleduApplication capp = (EleduApplication) this.cordova.getActivity().getApplicationContext();
		String account = capp.getUserBean().getAccount();

		NameValuePair accountParams = new BasicNameValuePair("account", account);

		// The question text is sent as both title and content.
		NameValuePair titleParams = new BasicNameValuePair("title", content);
		NameValuePair contentParams = new BasicNameValuePair("content", content);
		NameValuePair toUidsParams = new BasicNameValuePair("to_uids", toUids);
		NameValuePair oauthTokenParams = new BasicNameValuePair("oauth_token", "OAUTH_TOKEN_PLACEHOLDER");
		NameValuePair oauthTokenSecretParams = new BasicNameValuePair("oauth_token_secret",
				"OAUTH_TOKEN_SECRET_PLACEHOLDER");

		// attach_ids needs both a non-null id and isImage. The text path passes null and false, so
		// it sends none.
		if (attachId != null) {
			if (isImage) {
				BasicNameValuePair attachIdsParams = new BasicNameValuePair("attach_ids",
						attachId);
				params.add(attachIdsParams);
			}
		}
		if (shareId != null) {
			LOG.d(TAG, "make makeQuestion %s", "share_to_quan:" + shareId);
			BasicNameValuePair share_to_quan = new BasicNameValuePair("share_to_quan",
					shareId);
			params.add(share_to_quan);
		}

		NameValuePair fromParams = new BasicNameValuePair("from", "2");
		params.add(accountParams);
		params.add(titleParams);
		params.add(toUidsParams);
		params.add(oauthTokenParams);
		params.add(oauthTokenSecretParams);
		params.add(contentParams);
		params.add(fromParams);

		// Blocking POST on the caller's thread; AskQuestionTask calls it from doInBackground and
		// strips and parses the raw response itself.
		String result = RestWebserviceUtil.postMethod(url, params);

		return result;
	}

	/**
	 * Posts a new question through sendContent off the UI thread and reports the outcome.
	 */
	class AskQuestionTask extends AsyncTask<Void, Void, String> {

		private String content;
		private String toUids;
		private String url;
		private String attachId;
		/**
		 * Passed to sendContent as isImage; only true lets attach_ids be sent.
		 */
		private boolean hasImage;
		private String shareId;

		
		
		public AskQuestionTask(String url, String content, String attachId,
				String toUids, String shareId, boolean hasImage) {
			super();
			this.url = url;
			this.content = content;
			this.attachId = attachId;
			this.toUids = toUids;
			this.hasImage = hasImage;
			this.shareId = shareId;
		}

		/**
		 * The response loses its first and last character and is then parsed. A null or too-short
		 * response throws and ends in the failure toast. On code 1, the task stores
		 * IS_WAITTING_PAGE true in VEV_SP, finishes the host activity and shows the success toast;
		 * commit() returns only after the write.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				hasImage = false;
				JSONObject json = new JSONObject(result.substring(1, result.length() - 1));
				Log.d("makeQuestionWithImg", "" + json.toString());
				int code = json.getInt("code");
				if (code == 1) {
					cordova.getActivity().getSharedPreferences("VEV_SP", Context.MODE_PRIVATE).edit()
							.putBoolean("IS_WAITTING_PAGE", true).commit();
					ActivityPlugin.this.cordova.getActivity().finish();
					Toast.makeText(cordova.getActivity(), "问题发布成功。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(cordova.getActivity(), "问题发布失败。", Toast.LENGTH_SHORT).show();

				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(cordova.getActivity(), "问题发布失败。", Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * sendContent reads the account from the application object here on the background thread.
		 */
		@Override
		protected String doInBackground(Void... arg0) {
			Log.i("-----", url);
			return sendContent(url, content, attachId, toUids, shareId, hasImage);
		}

	}

	/**
	 * Posts an answer to askId, with attachment ids when given, then updates the page.
	 */
	class ReplyQuestionTask extends AsyncTask<Void, Void, String> {
		private String askId;
		private String content;
		private String attachId;

		public ReplyQuestionTask(String askId, String content, String attachIds) {
			this.askId = askId;
			this.content = content;
			this.attachId = attachIds;
		}

		/**
		 * On code 1, runs the page's refreshDetail(). Every outcome, including a parse error that
		 * shows no toast, ends with resetBtn() from the finally block, so the host must be a
		 * VEVActivity.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject json = new JSONObject(result.substring(1, result.length() - 1));
				Log.d("ReplyQuestionTask", "" + json.toString());
				int code = json.getInt("code");
				if (code == 1) {
					VEVActivity vevAct = (VEVActivity) ActivityPlugin.this.cordova.getActivity();
					vevAct.loadUrl("javascript:refreshDetail()");
					Toast.makeText(cordova.getActivity(), "回答发布成功。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(cordova.getActivity(), "回答失败。", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				VEVActivity vevAct = (VEVActivity) ActivityPlugin.this.cordova.getActivity();
				vevAct.loadUrl("javascript:resetBtn()");
			}

		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();

			// String(account:当前班牌账号)
			EleduApplication capp = (EleduApplication) ActivityPlugin.this.cordova.getActivity().getApplicationContext();
			String account = capp.getUserBean().getAccount();
			NameValuePair accountParams = new BasicNameValuePair("account", account);
			// String(ask_id:问题id)
			NameValuePair askIdParams = new BasicNameValuePair("ask_id", this.askId);
			// String(content:回答内容)
			NameValuePair contentParams = new BasicNameValuePair("content", this.content);

			// Both null and empty attachment ids leave attach_ids out; the text path passes null.
			if (!"".equals(this.attachId) && this.attachId != null) {
				BasicNameValuePair attachIdsParams = new BasicNameValuePair("attach_ids",
						this.attachId);
				postParams.add(attachIdsParams);
			}

			NameValuePair oauthTokenParams = new BasicNameValuePair("oauth_token",
					"OAUTH_TOKEN_PLACEHOLDER");
			NameValuePair oauthTokenSecretParams = new BasicNameValuePair("oauth_token_secret",
					"OAUTH_TOKEN_SECRET_PLACEHOLDER");

			NameValuePair fromParams = new BasicNameValuePair("from", "2");

			postParams.add(accountParams);
			postParams.add(askIdParams);
			postParams.add(contentParams);

			postParams.add(oauthTokenParams);
			postParams.add(oauthTokenSecretParams);

			postParams.add(fromParams);

			// Blocking POST on this background thread; onPostExecute strips and parses the raw
			// response.
			String result = RestWebserviceUtil.postMethod(
					UrlContants.BASE_SERVICE_URL + "/api/ask/answerAsk", postParams);

			return result;
		}

	}

	/**
	 * Removes only the exact PNG data-URL prefix and decodes the rest into the fixed photo file
	 * that later image uploads read. Any failure is printed and otherwise ignored, and the page is
	 * not told.
	 */
	public void goBackMakeQuestionAfterEditPhoto(String imageUri) {

		try {
			String fileName = Environment.getExternalStorageDirectory() + "/tyky_eledu/" + "vevphoto" + ".png";
			String base64 = imageUri.replace("data:image/png;base64,", "");
			FileUploadUtil.decoderBase64File(base64, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * When offline, shows a toast. Otherwise an image answer first uploads the shared photo file
	 * through MakeQuestionTask's answer constructor, while a text answer posts straight away with
	 * no attachment.
	 */
	public void replyQuestion(String askId,String content,boolean isImage){
		
		Log.d("replyQestion", "askID::"+askId+" ,content::"+content+"isImage::"+isImage);
		if (!NetWorkUtil.isNetworkAvailable(this.cordova.getActivity())) {
			Toast.makeText(this.cordova.getActivity(), "当前网络不可用,请检查网络设置.", Toast.LENGTH_SHORT).show();
		} else {
			EleduApplication capp = (EleduApplication) this.cordova.getActivity().getApplicationContext();
			// prepare photo
			String picturePath = Environment.getExternalStorageDirectory() + "/tyky_eledu/" + "vevphoto" + ".png";
			String account = capp.getUserBean().getAccount();
			if(isImage){
				String uploadUrl = UrlContants.BASE_SERVICE_URL + "/api/file/uploadFile?" + "oauth_token="
						+ "OAUTH_TOKEN_PLACEHOLDER" + "&oauth_token_secret=" + "OAUTH_TOKEN_SECRET_PLACEHOLDER"  + "&account=" + account;
				// 上传图片
				new MakeQuestionTask(uploadUrl,
						picturePath,
						content,false,
						askId
						).execute();
			} else{
				
				new ReplyQuestionTask(askId, content, null).execute();		
			}
		}
		
		
	}

}
