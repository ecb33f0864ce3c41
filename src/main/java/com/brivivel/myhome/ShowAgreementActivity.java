/*
 * Shows the terms page in a WebView under a title bar. A "text_dispaly_type" extra of "white", in
 * any letter case, switches the screen to the second title bar layout.
 */
package com.brivivel.myhome;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShowAgreementActivity extends BaseActivity {
	protected String TAG = "AgreementActivity"; 
	private WebView wv_content;
	private String mTextDisplayType;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_show_clause);
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			// This is set ahead of super.onCreate; initWidgetProperty reads it to choose the title
			// bar.
			mTextDisplayType = bundle.getString("text_dispaly_type");
		}
		super.onCreate(savedInstanceState);

		// wv_content is only assigned in initWidgetProperty, so that method must have run by this
		// point; LOAD_DEFAULT lets the WebView use its cache under normal HTTP rules.
		wv_content.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv_content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		wv_content.loadUrl("http://www.app.example/htdocs/agreement.html");

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initWidgetProperty() {
		super.initWidgetProperty();
		mXFunc.setVisibility(View.GONE);
		wv_content = (WebView) findViewById(R.id.wv_content);
		View titleView = findViewById(R.id.rl_title);
		View titleView2 = findViewById(R.id.rl_title2);
		mServiceTitle.setText(getString(R.string.clause));
		// 如果屏幕是白色背景
		if ("white".equalsIgnoreCase(mTextDisplayType)) {
			// Hides the first bar and shows the second, moves the back click handler to it, and
			// lays the WebView out below it so the page is not covered.
			titleView.setVisibility(View.GONE);
			titleView2.setVisibility(View.VISIBLE);
			TextView tv_service_title = (TextView) titleView2
					.findViewById(R.id.t_service);
			tv_service_title.setText(getString(R.string.clause));
			titleView.findViewById(R.id.b_back).setOnClickListener(null);
			titleView2.findViewById(R.id.b_back).setOnClickListener(this);
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) wv_content
					.getLayoutParams();
			lParams.addRule(RelativeLayout.BELOW, R.id.rl_title2);
			wv_content.setLayoutParams(lParams);
		}
	}
}
