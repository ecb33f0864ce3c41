/*
 * Shows a paged list of discussion topics under two tabs: "form" and "prep". optype, currentpage
 * and total_page are shared by the tab clicks, the pull listeners and GetDataTask. Tabs, pull-down
 * and every onResume reload page 1 and replace the list. Pull-up asks for the next page while one
 * remains and appends it. The header background bitmap is decoded here and recycled in onDestroy,
 * and tapping a topic opens one of two detail screens depending on its follow count.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivivel.myhome.adapter.MeetingAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.MeetingVO;
import com.brivivel.myhome.vo.PageInfoVO;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

public class DiscussionActivity extends BaseActivity {

    public static final String TAG = DiscussionActivity.class.getSimpleName();
    private static final int MSG_NO_MORE = 1;
    RelativeLayout header_bg_rl;
    private MeetingAdapter mAdapter = null;
    private ArrayList<MeetingVO> mListItems;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    View headerView;
    private Button formal_issue_btn;
    private Button preliminary_issue_btn;
    private Button create_btn;
    private ProgressBar progress_bar;

    int currentpage = 1;
    String optype = "form";
    int total_page = 0;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both tab buttons first get their white images, and the case below gives only the tapped
        // one its filled image, so exactly one tab looks selected.
        if (v.getId() == R.id.formal_issue_btn || v.getId() == R.id.preliminary_issue_btn) {
            formal_issue_btn.setBackgroundResource(R.drawable.formal_issue_white);
            preliminary_issue_btn.setBackgroundResource(R.drawable.preliminary_issue_white);
        }
        switch (v.getId()) {
            case R.id.formal_issue_btn:
                formal_issue_btn.setBackgroundResource(R.drawable.formal_issue);
                // Switching tab restarts at page 1 with a refresh task, so the other tab's rows
                // are cleared rather than mixed in.
                optype = "form";
                currentpage = 1;
                new GetDataTask(true).execute();
                break;
            case R.id.preliminary_issue_btn:
                preliminary_issue_btn.setBackgroundResource(R.drawable.preliminary_issue);
                optype = "prep";
                currentpage = 1;
                new GetDataTask(true).execute();
                break;
            case R.id.create_btn:
                // A null Constants.USERVO means no logged-in user, so creating a topic sends the
                // user to the login page instead.
                if (Constants.USERVO==null) {
                    CommonUtils.showToast(context, getString(R.string.just_for_registered_user));

                    jumpToPage(LoginActivity.class, new Bundle());
                }
                else {
                    jumpToPage(DiscussionCreateActivity.class);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_discussion);
        super.onCreate(savedInstanceState);
    }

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
                // With total_page 3, a pull-up from page 2 loads page 3. From page 3 no request is made.
                if (currentpage + 1 <= total_page) {
                    currentpage = currentpage + 1;
                    new GetDataTask(false).execute();
                } else {
                    // Closes the pull indicator through the handler, so it runs on a later pass of
                    // the main loop rather than inside this listener call.
                    handler.sendEmptyMessage(MSG_NO_MORE);
                    CommonUtils.showToast(context, "没有更多记录了");
                }

            }
        });
        addWidgetEventListener(formal_issue_btn);
        addWidgetEventListener(preliminary_issue_btn);
        addWidgetEventListener(create_btn);

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }
        });
    }

    @Override
    protected void initWidgetProperty() {
        super.initWidgetProperty();
        mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.discussion_list);
        mListView = mPullRefreshListView.getRefreshableView();
        // 设置ListView的Selector
        StateListDrawable selector = new StateListDrawable();
        // Both the pressed and unpressed states use a transparent color, so list rows show no
        // highlight when touched.
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.transparent)));
        selector.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(getResources().getColor(R.color.transparent)));
        mListView.setSelector(selector);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        headerView = LayoutInflater.from(context).inflate(R.layout.header_view_discussion, null, false);
        formal_issue_btn = (Button) headerView.findViewById(R.id.formal_issue_btn);
        preliminary_issue_btn = (Button) headerView.findViewById(R.id.preliminary_issue_btn);
        header_bg_rl = (RelativeLayout)headerView.findViewById(R.id.header_bg_rl);
        // The decoded bitmap is wrapped in its own BitmapDrawable so onDestroy can take it back
        // from header_bg_rl and recycle it.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.preliminary_issue_bg);
        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
        header_bg_rl.setBackgroundDrawable(bd);
        create_btn = (Button) findViewById(R.id.create_btn);
        formal_issue_btn.setBackgroundResource(R.drawable.formal_issue);
        // The header goes in before the adapter is set on the next lines, which older ListView
        // versions require for addHeaderView.
        mListView.addHeaderView(headerView);

        // The adapter is given this same list object, and GetDataTask clears and fills it in place
        // before calling notifyDataSetChanged.
        mListItems = new ArrayList<MeetingVO>();

        mAdapter = new MeetingAdapter(context, mListItems);
        mPullRefreshListView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(new MeetingAdapter.OnClickListener() {

            @Override
            public void onClick(View v) {
                MeetingVO vo = (MeetingVO) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putSerializable("vo", vo);
                // A follow count above 10 opens DiscussionDetailActivity; an empty or "null"
                // value, or a count of 10 or less, opens DiscussionDetailPrelActivity. For
                // example, "12" goes to the first and "10" to the second.
                if (!TextUtils.isEmpty(vo.getFollow()) && !"null".equals(vo.getFollow()) && Integer.parseInt(vo.getFollow()) > 10) {
                    jumpToPage(DiscussionDetailActivity.class, bundle, false);
                } else {
                    jumpToPage(DiscussionDetailPrelActivity.class, bundle, false);
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen comes back, including its first display and the
        // return from the create screen. optype is kept, so the same tab reloads.
        initData();
    }

    // 异步任务，获取话题列表数据
    private class GetDataTask extends AsyncTask<Void, Void, String> {
        /**
         * true clears the list before adding the fetched rows (page 1); false appends them
         * (pull-up).
         */
        private boolean isRefresh = false;

        public GetDataTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            // optype and currentpage are read when the background work runs, so they hold whatever
            // the caller set just before execute.
            return HttpRequestHelper.getDiscussionList(context, optype, String.valueOf(currentpage));
        }


        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(String result) {

            // Once the activity is finishing, no views are touched, and only the superclass call
            // below runs.
            if (!isFinishing()) {
                hideProgressDialog();
                if (result == null) {
                    CommonUtils.showToast(context, R.string.network_error);// 网络错误
                    // The page that failed is asked for again on the next pull-up.
                    if (!isRefresh) {
                        currentpage = currentpage - 1;
                    }
                    mPullRefreshListView.onRefreshComplete();
                    return;
                } else {
                    Map<String, Object> map = HttpResponseParser.getDiscussionParse(result);
                    if (map != null) {
                        // An "error" entry shows its message and leaves the list and page count as
                        // they were.
                        if (map.get("error") != null) {
                            CommonUtils.showToast(context, (String) map.get("error"));
                        } else {
                            if (isRefresh) {
                                mListItems.clear();
                            }
                            ArrayList<MeetingVO> list = (ArrayList<MeetingVO>) map.get("result");
                            mListItems.addAll(list);
                            mAdapter.setItems(mListItems);
                            mAdapter.notifyDataSetChanged();

                            if (map.get("pageinfo") != null) {
                                PageInfoVO pageInfoVO = (PageInfoVO) map.get("pageinfo");
                                // total_page keeps its previous value when no pageinfo arrives. At
                                // the start it is 0, so a pull-up then reports that there are no
                                // more records.
                                total_page = Integer.parseInt(pageInfoVO.getTotalPage());
                            }
                        }
                    }
                }
                // A null result closes the pull indicator above, before it returns early.
                mPullRefreshListView.onRefreshComplete();
            }
            super.onPostExecute(result);
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_NO_MORE:
                    mPullRefreshListView.onRefreshComplete();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // The background is removed before its bitmap is recycled, so the view no longer draws a
        // recycled bitmap.
        if (header_bg_rl != null){
            BitmapDrawable bd = (BitmapDrawable) header_bg_rl.getBackground();
            header_bg_rl.setBackgroundResource(0);
            if(bd != null) {
                bd.setCallback(null);
                bd.getBitmap().recycle();
            }
        }
        super.onDestroy();
    }
}
