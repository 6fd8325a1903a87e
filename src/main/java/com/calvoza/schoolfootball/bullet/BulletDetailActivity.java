/*
 * Shows one bulletin in a WebView. The static cBullet must be set before the activity starts. init
 * builds an HTML page from the bulletin's title, its formatted creation time and its content.
 */
package com.calvoza.schoolfootball.bullet;

import android.os.Bundle;
import android.webkit.WebView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.model.CBullet;
import com.calvoza.schoolfootball.util.DateUtils;

/**
 * 公告详情：标题、时间、内容
 */
public class BulletDetailActivity extends BaseActivity {

	/** 由BulletFragment在启动前设置 **/
	public static CBullet cBullet;

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_bullet);
		mTitleBar.setTitle("公告详情");
	}

	@Override
	protected void initViews() {
		mWebView = (WebView) Id(R.id.wv_bullet_webview);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void init() {
		// Title and Content are inserted as raw HTML, so any markup in the content is rendered
		// rather than shown as text.
		String html = "<h3>" + cBullet.Title + "</h3><p><font color=\"#919191\">"
				+ DateUtils.getFormatTime(cBullet.Created) + "</font></p><div>" + cBullet.Content + "</div>";
		mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
