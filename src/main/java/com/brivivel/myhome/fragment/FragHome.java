package com.brivivel.myhome.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brivivel.myhome.AnnouncementListActivity;
import com.brivivel.myhome.BaseActivity;
import com.brivivel.myhome.LoginActivity;
import com.brivivel.myhome.MainActivity;
import com.brivivel.myhome.R;
import com.brivivel.myhome.UserProfileActivity;
import com.brivivel.myhome.adapter.NoteAdapter;
import com.brivivel.myhome.adapter.RollAnnouncementViewPagerAdapter;
import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.view.AutoScrollViewPager;
import com.brivivel.myhome.view.PhotoDialog;
import com.brivivel.myhome.vo.NoteVO;
import com.brivivel.myhome.vo.NoticeVO;
import com.brivivel.myhome.vo.PageInfoVO;
import com.brivivel.uploadImage.Bimp;
import com.brivivel.uploadImage.PicDirectoryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FragHome extends BaseFragment {

    public static final String TAG = FragHome.class.getSimpleName();
    public static FragHome fragHome = null;
    public static final int INDEX = 1;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        fragHome = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyScrollListener();
        viewPager.startAutoScroll();
        if (needRefresh) {
            getdata();
            needRefresh = false;
        }
        getUnreadMsg();
    }

    public void getdata() {
        currentPage = 1;
        new GetDataTask(true).execute();
    }

    public void getUnreadMsg() {

        // 已登录，检查未读消息数
        if (Constants.USERVO != null) {
            new AsyncTask<Void, Void, String[]>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String[] doInBackground(Void... params) {

                    String[] response = new String[1];

                    response[0] = HttpRequestHelper.getUnreadMsgCount(getActivity());

                    return response;
                }

                @Override
                protected void onPostExecute(String[] result) {
                    if (getActivity() != null) {
                        Map<String, String> map = HttpResponseParser.getUnreadMsgCount(result[0]);
                        if (map != null && map.get("result") != null) {

                            String unreadCount = map.get("result");
                            if (!TextUtils.isEmpty(unreadCount)) {
                                int unreadCnt = Integer.parseInt(unreadCount);
                                if (unreadCnt > 0)
                                    person_info_msg_sign.setVisibility(View.VISIBLE);
                                else
                                    person_info_msg_sign.setVisibility(View.GONE);
                            } else {
                                person_info_msg_sign.setVisibility(View.GONE);
                            }
                        } else {
                            person_info_msg_sign.setVisibility(View.GONE);
                        }
                    }

                }

            }.execute(null, null, null);
        } else {
            person_info_msg_sign.setVisibility(View.GONE);
        }
    }

    private void applyScrollListener() {
        mPullRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
    }

    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private NoteAdapter mAdapter = null;
    private ArrayList<NoteVO> mListItems;
    private static final int MSG_NO_MORE = 1;
    public boolean needRefresh = false;
    protected boolean pauseOnScroll = false;
    protected boolean pauseOnFling = false;

    View headerView;

    public static final int TAKE_PICTURE = 0;

    protected ArrayList<NoticeVO> noticeList;
    @SuppressLint("HandlerLeak")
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

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_home, container, false);
        needRefresh = true;
        currentPage = 1;

        person_info = (ImageView) rootView.findViewById(R.id.person_info);
        person_info_msg_sign = (ImageView) rootView.findViewById(R.id.person_info_msg_sign);
        person_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).jumpToPage(UserProfileActivity.class);
            }
        });

        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.home_list);
        mListView = mPullRefreshListView.getRefreshableView();
        StateListDrawable selector = new StateListDrawable();
        ColorDrawable colorDrawable_transparent_on = new ColorDrawable(getResources().getColor(R.color.transparent));
        selector.addState(new int[]{android.R.attr.state_pressed}, colorDrawable_transparent_on);
        ColorDrawable colorDrawable_transparent_off = new ColorDrawable(getResources().getColor(R.color.transparent));
        selector.addState(new int[]{-android.R.attr.state_pressed}, colorDrawable_transparent_off);
        mListView.setSelector(selector);

        publish_new = (ImageView) rootView.findViewById(R.id.publish_new);
        publish_new.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Constants.USERVO == null) {
                    CommonUtils.showToast(getActivity(), getString(R.string.just_for_registered_user));
                    Bundle bundle = new Bundle();
                    MainActivity.main.jumpToPage(LoginActivity.class, bundle);
                } else {
                    // 清除图片缓存信息
                    Bimp.clear();

                    showPhotoPicker();
                }
            }
        });

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                new GetDataTask(true).execute();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (currentPage + 1 <= total_page) {
                    currentPage += 1;

                    new GetDataTask(false).execute();
                } else {
                    handler.sendEmptyMessage(MSG_NO_MORE);
                    CommonUtils.showToast(mContext, "没有更多记录了");
                }
            }
        });

        mListItems = new ArrayList<NoteVO>();

        headerView = LayoutInflater.from(mContext).inflate(R.layout.header_view, null, false);
        header_view_rl = (RelativeLayout) headerView.findViewById(R.id.header_view_rl);
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) header_view_rl.getLayoutParams();
        lParams.height = (int) (Constants.DEVICE_WIDTH * 0.74f);

        more_announce = headerView.findViewById(R.id.more_announce);
        more_announce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).jumpToPage(AnnouncementListActivity.class);
            }
        });

        mListView.addHeaderView(headerView);
        mAdapter = new NoteAdapter(mContext, mListItems);
        mAdapter.setTypeTagListener(new NoteAdapter.OnClickListener() {

            @Override
            public void onClick(View v) {
                NoteVO vo = (NoteVO) v.getTag();
                noteType = vo.getType();
                mListItems.clear();
                mAdapter.notifyDataSetChanged();
                currentPage = 1;
                new GetDataTask(true).execute();
            }
        });
        mPullRefreshListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new ListScrollListener());

        viewPager = (AutoScrollViewPager) headerView.findViewById(R.id.view_pager);

        initViewPager();
        initComment();

        return rootView;
    }

    @SuppressWarnings("deprecation")
    public void initViewPager() {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {

                return HttpRequestHelper.getNoticeList(mContext, "roll");
            }

            @Override
            protected void onPostExecute(String result) {

                if (getActivity() != null) {

                    Map<String, Object> map = HttpResponseParser.getNoticeList(result);
                    if (map != null && map.get("result") != null) {

                        noticeList = (ArrayList<NoticeVO>) map.get("result");
                        viewPager.setAdapter(new RollAnnouncementViewPagerAdapter(getActivity(), noticeList).setInfiniteLoop(false));
                        mIndicator = (CirclePageIndicator) headerView.findViewById(R.id.indicator);
                        mIndicator.setViewPager(viewPager);

                        viewPager.setInterval(5000);
                        viewPager.startAutoScroll();
                        viewPager.setCurrentItem(0);
                    } else if (map != null) {
                        String statuString = (String) map.get("status");

                        "0".equalsIgnoreCase(statuString);
                    }
                }
            }

        }.execute(null, null, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.stopAutoScroll();
    }

    String noteType = "";

    int total_page = 0;

    /**
     * 异步加载数据
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {

        private boolean isRefresh;

        public GetDataTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((BaseActivity) getActivity()).showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> paramMap = new HashMap<String, String>();

            paramMap.put("current_page", String.valueOf(currentPage));
            paramMap.put("Type", noteType);

            return HttpRequestHelper.getNoteList(mContext, paramMap);
        }

        @Override
        protected void onPostExecute(String result) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).hideProgressDialog();

                if (result == null) {
                    CommonUtils.showToast(mContext, R.string.network_error);
                    if (!isRefresh) {
                        currentPage -= 1;
                    }
                    mPullRefreshListView.onRefreshComplete();
                    return;
                }

                Map<String, Object> map = HttpResponseParser.getNoteList(result);
                if (map != null) {

                    if (map.get("error") != null) {
                        CommonUtils.showToast(mContext, (String) map.get("error"));
                    } else {
                        if (isRefresh) {
                            mListItems.clear();
                        }

                        ArrayList<NoteVO> list = (ArrayList<NoteVO>) map.get("result");

                        mListItems.addAll(list);
                        mAdapter.setItems(mListItems);
                        mAdapter.notifyDataSetChanged();

                        PageInfoVO pageInfoVO = (PageInfoVO) map.get("pageinfo");
                        total_page = Integer.parseInt(pageInfoVO.getTotalPage());
                    }
                }
                mPullRefreshListView.onRefreshComplete();
            }
            super.onPostExecute(result);
        }

    }

    class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            switch (scrollState) {
                case SCROLL_STATE_FLING:
                    break;

                case SCROLL_STATE_IDLE:
                    publish_new.setImageAlpha(255);
                    break;

                case SCROLL_STATE_TOUCH_SCROLL:
                    publish_new.setImageAlpha(100);
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    }

    public void addNewPublish() {
        final CharSequence[] items = {"zhaopian", "paizhao"};
        AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle("xuanze").setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "zhaopian"), MainActivity.IMAGE_PICK);

                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, MainActivity.IMAGE_CAPTURE);

                }
            }
        }).create();
        dlg.show();

    }

    public void showPhotoPicker() {
        final PhotoDialog dialog = new PhotoDialog(mContext);

        dialog.photo_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MainActivity.path = CommonUtils.photo(getActivity(), TAKE_PICTURE);
                dialog.dismiss();
            }
        });

        dialog.imagepick_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PicDirectoryActivity.class);
                intent.putExtra("fromhome", "1");
                startActivityForResult(intent, MainActivity.IMAGE_PICK);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private CirclePageIndicator mIndicator;
    private AutoScrollViewPager viewPager;

    private Button show_anno;

    private ImageView publish_new;

    private ImageView person_info;

    private ImageView person_info_msg_sign;

    private ImageView meInfoView;

    private int currentPage;

    private ArrayList<String> imageIdList;

    private FrameLayout emoji_fl;

    private EmojiconEditText replyContent;

    private Button sendButton;

    private Button emojiButton;

    private View more_announce;

    private RelativeLayout comment_rl;

    private RelativeLayout header_view_rl;

    private ImageView commentImage;

    private ImageView priseImage;

    private View rootView;

    private class AddCommonentTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((BaseActivity) getActivity()).showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {

            Map<String, String> paramMap = new HashMap<>();

            String parentType;
            String id;
            if ("11".equals(mAdapter.getSelectedNoteVO().getType())) {
                parentType = Constants.PARENT_TYPE_ACTIVITY;
                id = mAdapter.getSelectedNoteVO().getParentId();
            } else {
                parentType = Constants.PARENT_TYPE_FRIEND;
                id = mAdapter.getSelectedNoteVO().getId();
            }

            paramMap.put("Parent_Type", parentType);
            paramMap.put("Parent_id", id);
            paramMap.put("Reply_user_id", "");
            paramMap.put("Content", commentContent);
            paramMap.put("Images", null);
            return HttpRequestHelper.addComment(mContext, paramMap);
        }

        @Override
        protected void onPostExecute(String result) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).hideProgressDialog();

                if (result == null) {
                    CommonUtils.showToast(mContext, R.string.network_error);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultcode = jsonObject.optString("resultcode");

                    if ("0".equals(resultcode)) {
                        CommonUtils.showToast(mContext, "评论成功");
                    } else {
                        CommonUtils.showToast(mContext, jsonObject.getJSONObject("resultinfo").optString("errmsg"));
                    }
                    InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(replyContent.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showToast(mContext, "评论失败");
                }
            }
            super.onPostExecute(result);
        }
    }

    private String commentContent;

    private void initComment() {

        comment_rl = (RelativeLayout) rootView.findViewById(R.id.comment_rl);
        emoji_fl = (FrameLayout) rootView.findViewById(R.id.emojicons);
        sendButton = (Button) rootView.findViewById(R.id.send_btn);
        emojiButton = (Button) rootView.findViewById(R.id.emoji_btn);
        replyContent = (EmojiconEditText) rootView.findViewById(R.id.reply_content);

        emoji_fl.setVisibility(View.GONE);

        mAdapter.setOnCommentClickListener(new NoteAdapter.OnCommentClickListener() {

            @Override
            public void onClick(View v) {
                if (Constants.USERVO == null) {
                    CommonUtils.showToast(mContext, getString(R.string.just_for_registered_user));
                    Bundle bundle = new Bundle();
                    ((BaseActivity) getActivity()).jumpToPage(LoginActivity.class, bundle);
                } else {

                    if (comment_rl.getVisibility() == View.VISIBLE) {
                        comment_rl.setVisibility(View.GONE);
                    } else {
                        replyContent.setText("");
                        comment_rl.setVisibility(View.VISIBLE);
                        emoji_fl.setVisibility(View.GONE);
                    }
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                commentContent = replyContent.getText().toString();
                if (TextUtils.isEmpty(commentContent.trim())) {
                    // 内容不能为空
                    CommonUtils.showToast(mContext, R.string.empty_commment);
                } else {
                    new AddCommonentTask().execute();
                    comment_rl.setVisibility(View.GONE);
                }

            }
        });

        emojiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (emoji_fl.getVisibility() == View.GONE) {
                    emoji_fl.setVisibility(View.VISIBLE);

                    // 隐藏系统键盘
                    InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(replyContent.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    emoji_fl.setVisibility(View.GONE);
                }
            }
        });

        ((BaseActivity) getActivity()).setmEditEmojicon(replyContent);
        ((BaseActivity) getActivity()).setEmojiconFragment(false);
    }

}
