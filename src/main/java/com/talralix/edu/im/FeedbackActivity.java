/*
 * Collects feedback text and posts it to the service. An empty or blank entry only shows a prompt.
 * Otherwise the commit button is disabled and FeedbackTask posts the content in the background,
 * enabling the button again when it finishes. The screen closes only when the reply parses as JSON
 * with code 1; any other reply, a null reply or a parse error shows the failure toast.
 */
package com.talralix.edu.im;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.util.RestWebserviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 设置-关于-问题反馈：把反馈内容提交到服务端
 */
public class FeedbackActivity extends Activity {

	private EditText etContent;
	private Button btnCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EleduApplication.getInstance().addActivity(this);
		setContentView(R.layout.about_feedback);
		etContent = (EditText) findViewById(R.id.feedback_content_et);
		btnCommit = (Button) findViewById(R.id.feedback_commit_bt);

		findViewById(R.id.feedback_back_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = etContent.getText().toString().trim();
				if (content.length() == 0) {
					Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// Kept disabled until onPostExecute, so a second tap cannot post the same feedback
				// twice.
				btnCommit.setEnabled(false);
				new FeedbackTask(content).execute();
			}
		});
	}

	class FeedbackTask extends AsyncTask<Void, Void, String> {
		private String content;

		public FeedbackTask(String content) {
			this.content = content;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Runs on a worker thread and reads the logged-in user's account from the application;
			// the fields are posted as name/value pairs.
			params.add(new BasicNameValuePair("account", EleduApplication.getInstance().getUserBean().getAccount()));
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("oauth_token", UrlContants.oauthName));
			params.add(new BasicNameValuePair("oauth_token_secret", UrlContants.oauthPassword));
			params.add(new BasicNameValuePair("from", "2"));
			return RestWebserviceUtil.postMethod(UrlContants.BASE_SERVICE_URL + "/api/feedback/add", params);
		}

		@Override
		protected void onPostExecute(String result) {
			btnCommit.setEnabled(true);
			try {
				// getInt throws when code is missing or not a number, and the catch sends that
				// case on to the failure toast below.
				if (result != null && new JSONObject(result).getInt("code") == 1) {
					Toast.makeText(FeedbackActivity.this, "反馈提交成功，谢谢！", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(FeedbackActivity.this, "反馈提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
}
