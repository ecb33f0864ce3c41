/*
 * Shows a paged list of goods from the server under a fixed banner header, with pull-to-refresh
 * and pull-up loading. Resuming the screen or pulling down resets currentpage to 1 and starts a
 * refreshing GetDataTask. Pulling up moves to the next page while it stays within total_page. Each
 * task requests the page off the UI thread, then parses the reply, and replaces or extends
 * mListItems, the list the adapter draws. It then stores the new total_page and shows or hides the
 * empty-state text. Tapping an item opens ShoppingDetailActivity with that item.
 */
package com.brivivel.myhome;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivel.myhome.adapter.ShoppingAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.PageInfoVO;
import com.brivivel.myhome.vo.ShoppingVO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ShoppingActivity.java
 * 精选商品列表页面
 *
 */
public class ShoppingActivity extends BaseActivity {
    public static final String TAG = ShoppingActivity.class.getSimpleName();

    /**
     * Posting this through the handler runs onRefreshComplete after the pull-up listener callback
     * has returned, rather than inside it.
     */
    private static final int MSG_NO_MORE = 1;
    private Button backBtn;

    private ShoppingAdapter mAdapter = null;
    private ArrayList<ShoppingVO> mListItems;

    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    TextView no_record;

    RelativeLayout header_bg_rl;
    View headerView;

    /**
     * 1-based number of the page last requested; it is read by GetDataTask when it runs in the
     * background.
     */
    int currentpage = 1;
    /**
     * Stays 0 until the first successful reply, so a pull-up before then always takes the no-more
     * branch.
     */
    int total_page = 0;

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_NO_MORE:
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shopping);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.back_btn:
                context.finish();
                break;
        }
    }

    /**
     * Called from onResume, so each return to this screen reloads from page 1 and replaces the
     * list once the request succeeds.
     */
    private void initData() {
        currentpage = 1;
        new GetDataTask(true).execute();
    }

    @Override
    protected void addWidgetEventListener(View v) {
        super.addWidgetEventListener(v);

    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                currentpage = 1;
                new GetDataTask(true).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Example: with total_page 3 and currentpage 2, page 3 is fetched; at currentpage
                // 3 the check 4 <= 3 fails and the user is told there is nothing more.
                if (currentpage + 1 <= total_page) {
                    currentpage++;
                    new GetDataTask(false).execute();
                } else {
                    handler.sendEmptyMessage(MSG_NO_MORE);
                    CommonUtils.showToast(context, "没有更多记录了");
                }

            }
        });

        addWidgetEventListener(backBtn);

    }

    @Override
    protected void initWidgetProperty() {
        super.initWidgetProperty();
        backBtn = (Button) findViewById(R.id.back_btn);
        no_record = (TextView) findViewById(R.id.no_record);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.goods_list);
        mListView = mPullRefreshListView.getRefreshableView();

        // The pressed and unpressed states both use the transparent colour, so list rows show no
        // selection highlight.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.transparent)));
        selector.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.transparent)));
        mListView.setSelector(selector);

        headerView = LayoutInflater.from(context).inflate(R.layout.header_view_shopping, null, false);

        header_bg_rl = (RelativeLayout) headerView.findViewById(R.id.header_bg_rl);
        // This bitmap belongs to the header and is recycled in onDestroy.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.advertisement_bg);
        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
        header_bg_rl.setBackgroundDrawable(bd);

        // The header is added before the adapter is set, the order older ListView versions
        // require.
        mListView.addHeaderView(headerView);

        mListItems = new ArrayList<ShoppingVO>();
        mAdapter = new ShoppingAdapter(context, mListItems);
        mPullRefreshListView.setAdapter(mAdapter);

        mAdapter.setOnClickListener(new ShoppingAdapter.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the clicked view carrying its ShoppingVO as its tag.
                ShoppingVO vo = (ShoppingVO) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putSerializable("vo", vo);
                jumpToPage(ShoppingDetailActivity.class, bundle, false);

            }
        });

    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        initData();
        super.onResume();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        // The background is first detached from the view and its callback cleared, so nothing
        // draws the bitmap after it is recycled.
        if (header_bg_rl != null) {
            BitmapDrawable bd = (BitmapDrawable) header_bg_rl.getBackground();
            header_bg_rl.setBackgroundResource(0);
            if (bd != null) {
                bd.setCallback(null);
                bd.getBitmap().recycle();
            }
        }
        super.onDestroy();
    }

    private class GetDataTask extends AsyncTask<Void, Void, String> {

        /**
         * True replaces the list with the result, false appends to it; false also means a failure
         * steps currentpage back.
         */
        private boolean isRefresh;

        public GetDataTask(boolean isRefresh) {
            super();
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {

            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("current_page", String.valueOf(currentpage));

            // Runs on a worker thread; a null return is treated as a network failure in
            // onPostExecute.
            return HttpRequestHelper.getBestGoodList(context, currentpage);

        }

        @Override
        protected void onPostExecute(String result) {
            if (ShoppingActivity.this != null) {
                hideProgressDialog();
                if (result == null) {

                    CommonUtils.showToast(context, R.string.network_error);
                    // A failed pull-up asks for the same page again next time.
                    if (!isRefresh) {
                        currentpage--;
                    }
                    mPullRefreshListView.onRefreshComplete();
                    return;
                }

                // A null map skips the update but still refreshes the empty-state view and ends
                // the refresh.
                Map<String, Object> map = HttpResponseParser.getBestGoodList(result);
                if (map != null) {

                    // On a server error the list is left as it was, so earlier items stay visible.
                    if (map.get("error") != null) {// 错误信息

                        CommonUtils.showToast(context, (String) map.get("error"));
                        if (!isRefresh) {
                            currentpage--;
                        }

                    } else {

                        // The list is cleared only after a successful refresh, so a failed
                        // pull-down keeps the old items.
                        if (isRefresh) {
                            mListItems.clear();
                        }

                        @SuppressWarnings("unchecked")
                        ArrayList<ShoppingVO> list = (ArrayList<ShoppingVO>) map.get("result");
                        mListItems.addAll(list);
                        // The adapter already holds this same list; notifyDataSetChanged makes the
                        // ListView redraw it.
                        mAdapter.setItems(mListItems);
                        mAdapter.notifyDataSetChanged();

                        // 页面信息
                        PageInfoVO pageInfoVO = (PageInfoVO) map.get("pageinfo");
                        // The page count arrives as a string and bounds later pull-up requests.
                        total_page = Integer.parseInt(pageInfoVO.getTotalPage());

                    }
                }

                // The empty-state text follows the list after every reply, including errors, so it
                // stays hidden when a failed reload keeps old items.
                if (mListItems.isEmpty()) {

                    no_record.setVisibility(View.VISIBLE);
                } else {

                    no_record.setVisibility(View.GONE);
                }

                // Ends the pull animation on every path that did not return early above.
                mPullRefreshListView.onRefreshComplete();
            }
            super.onPostExecute(result);
        }
    }

}
