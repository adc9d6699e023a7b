/*
 * Opens a Cordova web view on one bundled index page for each of the six recognised resource-id
 * values of the "ID" extra; any other value loads nothing. init runs before loadTarget, then web
 * settings are applied and the activity registers itself with page scripts as "EventActivity".
 */
package com.talralix.edu.im;

import android.os.Bundle;
import android.webkit.WebSettings;

import com.eltelix.mianyang.eduparent.R;

import org.apache.cordova.CordovaActivity;

/**
 * 菜单按钮--相关信息预览
 */
public class MainNewsActivity extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init builds the Cordova web view that loadUrl and the appView settings below depend on.
		super.init();
		// The default of 0 matches no case, so nothing is loaded.
		int labelPosition = getIntent().getIntExtra("ID", 0); // 标示符号
		loadTarget(labelPosition);
		WebSettings setting = appView.getSettings();
		setting.setLoadWithOverviewMode(true);
		setting.setSavePassword(false);
		setting.setSaveFormData(false);
		setting.setSupportZoom(false);
		setting.setAllowFileAccess(true);
		setting.setJavaScriptEnabled(true);// 可以执行javascript
		setting.setPluginState(WebSettings.PluginState.ON);
		appView.addJavascriptInterface(this, "EventActivity");
	}

	/**
	 * Every recognised id leads to the same index page; the ids only decide whether any page loads
	 * at all.
	 */
	private void loadTarget(int position) {
		// 消息
		switch (position) {
		case R.drawable.msg_gift: {
			// 礼物
			loadUrl("file:///android_asset/www/yidu/index.html");
		}
			break;
		case R.drawable.msg_weibo: {
			// 微博
			loadUrl("file:///android_asset/www/yidu/index.html");
		}
			break;
		case R.drawable.msg_focus: {
			// 关注
			loadUrl("file:///android_asset/www/yidu/index.html");
		}
			break;
		case R.drawable.msg_tongzhi: {
			// 通知
			loadUrl("file:///android_asset/www/yidu/index.html");
		}
			break;
		case R.drawable.msg_visiter: {
			// 访客
			loadUrl("file:///android_asset/www/yidu/index.html");
		}
			break;
		case R.drawable.msg_school_news: {
			// 校园咨讯
			loadUrl("file:///android_asset/www/yidu/index.html");
		}
			break;
		default:
			break;
		}
	}

}
