/*
 * Shows one seller's details: the name as a title, the description as HTML in a WebView and each
 * listed image below it. onCreate builds the image options, reads the SellerVO passed under "vo"
 * and calls initView. initView needs the views looked up in initWidgetEvent and a SellerVO present
 * under "vo".
 */
package com.brivivel.myhome;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.myhome.vo.SellerVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 普通有文内容以及文内有图片内容页面
 *
 */
public class SellerDetailActivity extends BaseActivity {
    /** log标签 **/
    public static final String TAG = SellerDetailActivity.class.getSimpleName();

    private TextView title;
    private WebView contentWebView;
    private LinearLayout content_image_ll;
    private SellerVO sellerVO;
    private DisplayImageOptions options;
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_seller_detail);
        super.onCreate(savedInstanceState);
        
        // Images are cached in memory and on disk, follow EXIF orientation and decode as RGB_565,
        // which uses two bytes per pixel and drops alpha.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if(bundle.getSerializable("vo")!=null) {
                this.sellerVO = (SellerVO) bundle.getSerializable("vo");
            }
        } 
        initView();
    }

    private void initView() {
        contentWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The description is rendered as UTF-8 HTML with an empty base URL.
        contentWebView.loadDataWithBaseURL("", sellerVO.getDescription(), "text/html", "UTF-8", "");
        // Clearing old image views first keeps a repeated call from adding the images twice.
        content_image_ll.removeAllViews();
        if (sellerVO.getImages() != null) {
            // Image URLs are separated by ";", so "a.jpg;b.jpg;" yields two image views in that
            // order, since split drops trailing empty strings.
            String[] imageArray = sellerVO.getImages().split(";");
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < imageArray.length; i++) {
                ImageView iView = new ImageView(context);
                iView.setLayoutParams(lParams);
                // FIT_XY with adjusted bounds stretches each image to the full width while the
                // height follows the loaded image.
                iView.setScaleType(ImageView.ScaleType.FIT_XY);
                iView.setAdjustViewBounds(true);
                content_image_ll.addView(iView);
                ImageLoader.getInstance().displayImage(imageArray[i], iView,
                        options);
            }
        }
        
        title.setText(sellerVO.getName());

    }
    @Override
    protected void addWidgetEventListener(View v) {
        super.addWidgetEventListener(v);
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        // The view lookups done here must happen before onCreate calls initView, which uses these
        // fields.
        TextView titleTextView = (TextView) findViewById(R.id.t_service);
        titleTextView.setText(getResources()
                .getString(R.string.business_detail_title));
        title = (TextView) findViewById(R.id.title);
        contentWebView = (WebView) findViewById(R.id.content);
        content_image_ll = (LinearLayout) findViewById(R.id.content_image_ll);
    }

    @Override
    protected void initWidgetProperty() {
        super.initWidgetProperty();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
