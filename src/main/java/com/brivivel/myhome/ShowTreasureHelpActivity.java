/*
 * Shows a help page in a WebView under the second title bar. The page comes from the "url" extra
 * when the intent has any extras, and from a fixed help address otherwise.
 */
package com.brivivel.myhome;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShowTreasureHelpActivity extends BaseActivity {
	protected String TAG = ShowTreasureHelpActivity.class.getSimpleName(); 
	private WebView wv_content;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_show_clause);
		super.onCreate(savedInstanceState);

		wv_content.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv_content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		Bundle extras = getIntent().getExtras();
		// Any extras bundle takes this path, even one without a "url" entry.
		if (extras != null) {
			String url = extras.getString("url");
			wv_content.loadUrl(url);
		} else {
			wv_content
					.loadUrl("http://www.app.example/htdocs/friend_helper.html");
		}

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
		TextView tv_service_title = (TextView) titleView2.findViewById(R.id.t_service);
		tv_service_title.setText("帮助说明");
		// Unlike the agreement screen, this one always uses the second bar: the first is hidden
		// and loses its back handler, the second gets this activity as its listener, and the
		// WebView sits below it.
		titleView.setVisibility(View.GONE);
		titleView2.setVisibility(View.VISIBLE);
		titleView.findViewById(R.id.b_back).setOnClickListener(null);
		titleView2.findViewById(R.id.b_back).setOnClickListener(this);
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) wv_content.getLayoutParams();
		lParams.addRule(RelativeLayout.BELOW,R.id.rl_title2);
		wv_content.setLayoutParams(lParams);
	}


}
