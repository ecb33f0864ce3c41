/*
 * Shows a paged list of sellers laid out three to a row, with pull down to reload and pull up to
 * load the next page. Each onResume and each pull down resets currentpage to 1 and starts a
 * refreshing GetDataTask; a pull up increments currentpage only while it stays within total_page.
 * GetDataTask fetches the page in the background, then clears the rows when refreshing, appends
 * the new rows built by groupSellerList and updates total_page from the page info. currentpage,
 * total_page and mListItems are shared between the pull callbacks and the task. Tapping a seller
 * in a row opens SellerDetailActivity with that seller.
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

import com.brivivel.myhome.adapter.SellerAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.PageInfoVO;
import com.brivivel.myhome.vo.SellerVO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商家说明页面
 *
 */
public class SellerActivity extends BaseActivity {
    /** log标签 **/
    public static final String TAG = SellerActivity.class.getSimpleName();
    
    /** 列表适配器 **/
    private SellerAdapter mAdapter = null;
    
    /** 返回按钮 **/
    private Button         backBtn;
    private PullToRefreshListView mPullRefreshListView;
    
    /**
     * Each map is one list row holding up to three sellers under the keys "vo0", "vo1" and "vo2".
     */
    private ArrayList<Map<String, SellerVO>> mListItems;

    
    private ListView mListView;
    View headerView;
    RelativeLayout    header_bg_rl;
    
    
    TextView no_record;
    /**
     * Page to request next; total_page starts at 0, so a pull up before the first successful load
     * always reports no more data.
     */
    int currentpage = 1;
    int total_page = 0;

    private static final int MSG_NO_MORE = 1;
    
    
    /**
     * Posting MSG_NO_MORE runs onRefreshComplete on a later pass of the main loop, after the
     * pull-up callback has returned.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NO_MORE:
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.back_btn:
                context.finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_seller);
        super.onCreate(savedInstanceState);
    }
    // 初始化数据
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
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                currentpage = 1;
                new GetDataTask(true).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                
                // Example: with currentpage 2 and total_page 3 page 3 is loaded; with currentpage
                // 3 the no-more branch runs instead.
                if ((currentpage + 1) <= total_page) {
                    currentpage = currentpage + 1;
                    new GetDataTask(false).execute();
                } else {
                    /** 已经没有更多数据 **/
                    handler.sendEmptyMessage(MSG_NO_MORE);
                    CommonUtils.showToast(context,"没有更多记录了");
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
        
        
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.seller_list);
        mListView = mPullRefreshListView.getRefreshableView();
        // Both the pressed and the unpressed state use the transparent color, so tapped rows show
        // no highlight.
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(getResources().getColor(R.color.transparent)));
        selector.addState(new int[] { -android.R.attr.state_pressed },
                new ColorDrawable(getResources().getColor(R.color.transparent)));
        mListView.setSelector(selector);
        // The header holds a decoded advertisement bitmap; seller taps are resolved from the view
        // tag below, not from list positions, so the header row does not shift them.
        headerView = LayoutInflater.from(context).inflate(R.layout.header_view_seller, null, false);
        header_bg_rl = (RelativeLayout) headerView.findViewById(R.id.header_bg_rl);
        
        // This bitmap is recycled in onDestroy once the view no longer draws it.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.advertisement_bg);
        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
        header_bg_rl.setBackgroundDrawable(bd);
        mListView.addHeaderView(headerView);
        mListItems = new ArrayList<Map<String,SellerVO>>();
        
        mAdapter = new SellerAdapter(context, mListItems);
        mPullRefreshListView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(new com.brivivel.myhome.adapter.SellerAdapter.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter is expected to tag each clickable seller view with its SellerVO.
                SellerVO vo = (SellerVO) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putSerializable("vo", vo);
                jumpToPage(SellerDetailActivity.class, bundle, false);
            }
        });
    }

    // 分页获取商家数据
    private class GetDataTask extends AsyncTask<Void, Void, String> {

        /**
         * True for page-1 loads that replace the rows, false for pull-up loads that append.
         */
        private boolean isRefresh;
        public GetDataTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }
        @Override
        protected void onPreExecute() {

            // 显示对话框
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("current_page", String.valueOf(currentpage));
            return HttpRequestHelper.getSellerList(context, currentpage);
        }

        @Override
        protected void onPostExecute(String result) {
            if (SellerActivity.this != null) {
                hideProgressDialog();
                // A null response is treated as a network failure: existing rows stay and the
                // spinner stops.
                if(result==null) {
                    CommonUtils.showToast(context, R.string.network_error);
                    // A failed pull-up asks for the same page again next time.
                    if(!isRefresh) {
                        currentpage--;
                    }
                    mPullRefreshListView.onRefreshComplete();
                    return;
                }
                Map<String, Object> map = HttpResponseParser.getSellerList(result);
                if(map!=null) {
                    // When the server reports an error, the current rows and total_page stay
                    // unchanged, and a pull-up's page number goes back.
                    if(map.get("error")!=null) {
                        CommonUtils.showToast(context, (String)map.get("error"));
                        if(!isRefresh) {
                            currentpage--;
                        }
                    }else {
                        if(isRefresh) {
                            // Rows are cleared only after a successful page-1 response, so a
                            // failed reload keeps the old list visible.
                            mListItems.clear();
                        }
                        ArrayList<SellerVO> list = (ArrayList<SellerVO>) map.get("result");
                        ArrayList<Map<String, SellerVO>> mapList = groupSellerList(list);
                        mListItems.addAll(mapList);
                        mAdapter.setItems(mListItems);  
                        mAdapter.notifyDataSetChanged();
                        
                        PageInfoVO pageInfoVO = (PageInfoVO) map.get("pageinfo");
                        // total_page is updated only on successful responses and caps later pull
                        // ups.
                        total_page = Integer.parseInt(pageInfoVO.getTotalPage());
                    }
                }
                // The empty-state text follows the row list after every finished load, including
                // errors that leave it empty.
                if(mListItems.isEmpty()) {
                    no_record.setVisibility(View.VISIBLE);
                }else {
                    no_record.setVisibility(View.GONE);
                }
                mPullRefreshListView.onRefreshComplete();
            }
            super.onPostExecute(result);
        }
    }
    
    // 每三个商家分为一组，对应列表中的一行
    private ArrayList<Map<String, SellerVO>> groupSellerList(ArrayList<SellerVO> list) {
        Map<String, SellerVO> map = new HashMap<String, SellerVO>();
        ArrayList< Map<String, SellerVO>> result = new ArrayList<Map<String,SellerVO>>();
        if(list==null || list.isEmpty()) {
            return result;
        }else {
            for(int i=0;i<list.size();i++) {
                // Every index divisible by three starts a new row map; the next two indices fill
                // the same map.
                if(i%3==0) {
                    map = new HashMap<String, SellerVO>();
                    map.put("vo"+i%3, list.get(i));
                    result.add(map);
                }else {
                    map.put("vo"+i%3, list.get(i));
                }
            }
        }
        return result;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, including coming back from a seller's detail page,
        // so the list is reloaded from page 1 each time.
        initData();
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        if (header_bg_rl != null) {
            // Assumes the background is still the BitmapDrawable set in initWidgetProperty.
            BitmapDrawable bd = (BitmapDrawable) header_bg_rl.getBackground();
            // The drawable is detached from the view first so nothing tries to draw the bitmap
            // after it is recycled.
            header_bg_rl.setBackgroundResource(0);
            if (bd != null) {
                bd.setCallback(null);
                bd.getBitmap().recycle();
            }
        }

        super.onDestroy();
    }
}
