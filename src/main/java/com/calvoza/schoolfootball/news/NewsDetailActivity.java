/*
 * Shows one news item in a WebView: the title, its Created time formatted by DateUtils in grey,
 * then the body.
 */
package com.calvoza.schoolfootball.news;

import android.os.Bundle;
import android.webkit.WebView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.model.CNews;
import com.calvoza.schoolfootball.util.DateUtils;

/**
 * 新闻详情：标题、时间、内容
 */
public class NewsDetailActivity extends BaseActivity {

	/** 由NewsFragment在启动前设置 **/
	public static CNews cNews;

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_newsdetail);
		mTitleBar.setTitle("新闻详情");
	}

	@Override
	protected void initViews() {
		mWebView = (WebView) Id(R.id.webView1);
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void init() {
		// cNews must be set before this runs; Title and Content go into the markup as they are, so
		// any HTML in them is rendered.
		String html = "<h3>" + cNews.Title + "</h3><p><font color=\"#919191\">"
				+ DateUtils.getFormatTime(cNews.Created) + "</font></p><div>" + cNews.Content + "</div>";
		mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
