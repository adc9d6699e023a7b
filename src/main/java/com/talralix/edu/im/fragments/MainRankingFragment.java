/*
 * Shows a ranking page from a bundled HTML asset inside a WebView and lets that page open a
 * person's details as a native screen. onCreateView inflates the layout and keeps the WebView in a
 * field. onActivityCreated then configures the WebView and loads the page, so the field is set
 * before initWebView runs. The page's scripts call back into this fragment through the object
 * registered as "imMainAPP".
 */
package com.talralix.edu.im.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.JavascriptInterface;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.MainEventActivity;

/**
 * 成绩排行
 */
@SuppressLint("JavascriptInterface")
public class MainRankingFragment extends BaseFragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.main_tab_ranking_fragment, container, false);
        webView = (WebView) rootView.findViewById(R.id.webview);
        return rootView;
    }

    /**
     * Turns on JavaScript plus DOM and database storage for the page. Registering this fragment
     * before loadUrl means the page's scripts can reach showPersonInfo as soon as the page starts
     * running.
     */
    private void initWebView(WebView myWebView) {
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true); // 设置可以访问文件
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(false); // 不保存表单数据
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        myWebView.addJavascriptInterface(this, "imMainAPP");
        myWebView.loadUrl("file:///android_asset/www/html/ranking/rankMain.html");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWebView(webView);
    }

    /**
     * Called from page JavaScript as imMainAPP.showPersonInfo(account). It starts
     * MainEventActivity with the friend_search_item layout id as the "ID" extra and the given
     * account as "UACCOUNT".
     */
    @JavascriptInterface
    public void showPersonInfo(String account) {
        Intent intent = new Intent(getActivity(), MainEventActivity.class);
        intent.putExtra("ID", R.layout.friend_search_item);
        intent.putExtra("UACCOUNT", account);
        startActivity(intent);
    }
}
