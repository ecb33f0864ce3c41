/*
 * Lets the user pick one building, unit or house number from a server list and hands the chosen
 * entry back to the calling screen. onCreate reads the level ("H", "U" or otherwise building) and
 * a parent id from the Intent, then loadData fetches the matching list on a background thread and
 * fills the ListView. The parsed list is stored in allCodeList and copied into the matching static
 * list on Constants, so the click listener and other screens read the same entries the adapter
 * shows. A tap sets the level on the chosen CodeVO, returns it as a result and closes the screen.
 */
package com.brivivel.myhome;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.CodeVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择房间页面
 *
 */
public class SelectHouseActivity extends BaseActivity {

    /** Intent传递参数 **/
    public static final String BUNDLE_EXTRA_TYPE = "BUNDLE_EXTRA_TYPE";
    /** Intent传递参数 **/
    public static final String BUNDLE_EXTRA_PARAM_ID = "BUNDLE_EXTRA_PARAM_ID";
    /**
     * Level codes; they are compared without regard to case in loadData, initWidgetProperty and
     * the adapter.
     */
    public static final String BUNDLE_EXTRA_TYPE_H = "H";
    public static final String BUNDLE_EXTRA_TYPE_U = "U";
    public static final String BUNDLE_EXTRA_TYPE_B = "B";

    private TextView noSearchListText;
    // 列表
    private ListView mListView;
    /**
     * Holds the last parsed list, or the empty list from onCreate when nothing was parsed; row
     * positions index into it directly because the list has no header rows.
     */
    private ArrayList<CodeVO> allCodeList;
    private String paramId;
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_house);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString(BUNDLE_EXTRA_TYPE);
            paramId = bundle.getString(BUNDLE_EXTRA_PARAM_ID);
        }

        // A missing or empty level falls back to "B", so the screen loads the building list and
        // needs no parent id.
        if(TextUtils.isEmpty(type)) {
            type = "B";
        }
        // type is read by initWidgetProperty, which runs inside super.onCreate.
        super.onCreate(savedInstanceState);

        // Created after super.onCreate, so it exists before loadData runs and before any click can
        // read it.
        allCodeList = new ArrayList<CodeVO>();

        // 初始化数据源
        init();
    }

    private void init() {
        loadData();
    }

    // 加载数据
    private void loadData() {
        new AsyncTask<Void, Void, ArrayList<CodeVO>>() {

            @Override
            protected void onPreExecute() {
                // 显示对话框
                showProgressDialog();
                super.onPreExecute();
            }
            @Override
            protected ArrayList<CodeVO> doInBackground(Void... params) {
                // House and unit queries are filtered by paramId; the building query takes no id.
                if("H".equalsIgnoreCase(type)) {
                    String response = HttpRequestHelper.getHouseNumber(context, paramId);
                    Map<String, Object> map = HttpResponseParser.getBuildings(response);
                    if(map!=null) {
                        if(map.get("result")!=null) {
                            // When the response cannot be parsed or carries no "result",
                            // allCodeList keeps its earlier contents, and the copy below is then
                            // that list, possibly empty.
                            allCodeList = (ArrayList<CodeVO>) map.get("result");
                        }
                    }
                    // A fresh copy replaces the static list on each load, so readers of
                    // Constants.sHouseList see only the newest result.
                    Constants.sHouseList = new ArrayList<CodeVO>();
                    Constants.sHouseList.addAll(allCodeList);
                    return Constants.sHouseList;
                }else if("U".equalsIgnoreCase(type)) {
                    String response = HttpRequestHelper.getUnitNumber(context, paramId);
                    Map<String, Object> map = HttpResponseParser.getBuildings(response);
                    if(map!=null) {
                        if(map.get("result")!=null) {
                            allCodeList = (ArrayList<CodeVO>) map.get("result");
                        }
                    }
                    Constants.sUnitList = new ArrayList<CodeVO>();
                    Constants.sUnitList.addAll(allCodeList);
                    return Constants.sUnitList;
                }else {
                    String response = HttpRequestHelper.getBuildingNumber(context);
                    Map<String, Object> map = HttpResponseParser.getBuildings(response);
                    if(map!=null) {
                        if(map.get("result")!=null) {
                            allCodeList = (ArrayList<CodeVO>) map.get("result");
                        }
                    }
                    Constants.sBuildingList = new ArrayList<CodeVO>();
                    Constants.sBuildingList.addAll(allCodeList);
                    return Constants.sBuildingList;
                }
            }
            @Override
            protected void onPostExecute(ArrayList<CodeVO> result) {
                // The adapter receives the Constants copy, whose order matches allCodeList, so a
                // tapped position picks the same entry in both.
                ContentAdapter adapter = new ContentAdapter(SelectHouseActivity.this, result);
                mListView.setAdapter(adapter);
                // 关闭对话框
                hideProgressDialog();
            }
        }.execute(null, null, null);
    }
    
    
    @Override
    protected void initWidgetProperty() {

        super.initWidgetProperty();
        if("B".equalsIgnoreCase(type)) {
            mServiceTitle.setText(getString(R.string.title_selected_building));
        }else if("U".equalsIgnoreCase(type)) {
            mServiceTitle.setText(getString(R.string.title_selected_unit));
        }else {
            mServiceTitle.setText(getString(R.string.title_selected_house));
        }

        // List
        mListView = (ListView) findViewById(R.id.i_house_list);
        // 提示
        noSearchListText = (TextView) findViewById(R.id.t_no_search_list);
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();

        mListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 选择Listcell时，触发事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // The level is written onto the picked entry so the caller can tell a building, unit
            // or house choice apart.
            CodeVO info = allCodeList.get(position);
            info.setType(type);
            Intent intent = new Intent();
            intent.putExtra("BUNDLE_HOUSE_INFO", info);
            // The caller receives the entry under "BUNDLE_HOUSE_INFO" with result code 9.
            setResult(9, intent);
            finish();
        }
    };


    /**
     * 列表内，显示栏位资料
     */
    private class ContentAdapter extends BaseAdapter {

        private List<CodeVO> mCodeVOList;
        private String[] mSections1 = {"1","2","3","4","5","6","7","8","9"};
        private String[] mSections2 = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        private String[] mSections;
        /**
         * Keeps a reference to the list it is given rather than copying it.
         */
        public ContentAdapter(Context context, List<CodeVO> codeList) {
            mCodeVOList = codeList;
            if("U".equalsIgnoreCase(type)) {
                mSections = mSections2;
            }else {
                mSections = mSections1;
            }
        }

        public int getCount() {
            return mCodeVOList.size();
        }

        public Object getItem(int position) {
            return mCodeVOList.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each call inflates a new row and shows only the entry's name.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            // 显示栏位
            convertView = getLayoutInflater().inflate(R.layout.list_code_item, null);
            TextView codeName = (TextView) convertView.findViewById(R.id.code_name);
            CodeVO codeVO = mCodeVOList.get(position);
            codeName.setText(codeVO.getName());

            return convertView;
        }
    }
}
