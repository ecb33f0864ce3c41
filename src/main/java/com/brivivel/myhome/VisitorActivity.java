/*
 * Lets a visitor choose a building, a unit and a house in that order, then go on to MainActivity.
 * Each row opens SelectHouseActivity with a type letter (B, U or H); the unit and house rows also
 * pass the code of the parent selection. The picker returns a CodeVO under BUNDLE_HOUSE_INFO with
 * RESULT_CODE_SELECT. Choosing a building or a unit clears the levels below it and opens the next
 * picker at once. The next button proceeds only once a house code is set.
 */
package com.brivivel.myhome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.vo.CodeVO;

public class VisitorActivity extends BaseActivity {
    protected String TAG = VisitorActivity.class.getSimpleName();
    private Button next_btn;
    private LinearLayout buildingLayout;
    private TextView buildingTxt;
    private LinearLayout houseLayout;
    private TextView houseTxt;
    private LinearLayout unitLayout;
    private TextView unitTxt;

    
    /**
     * Codes of the current selections, passed as parent ids to the next picker and checked before
     * it opens. The labels hold the display names.
     */
    private String mBuilding;
    private String mBuildingLabel;
    private String mHouse;
    private String mHouseLabel;
    private String mUnit;
    private String mUnitLabel;

    private SharedPreferences sharedPrefs;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()) {

        case R.id.b_back:
            finish();
            break;

        case R.id.buildingLayout:
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_EXTRA_TYPE", "B");
            jumpToPage(SelectHouseActivity.class, bundle, true, 1, false);
            break;
            
        case R.id.unitLayout:
            if(TextUtils.isEmpty(mBuilding)) {
                CommonUtils.showToast(context, R.string.toast_select_building);
                break;
            }
            Bundle bundle2 = new Bundle();
            bundle2.putString("BUNDLE_EXTRA_TYPE", "U");
            bundle2.putString("BUNDLE_EXTRA_PARAM_ID", mBuilding);
            jumpToPage(SelectHouseActivity.class, bundle2, true, 1, false);
            break;
            
            
        case R.id.houseLayout:
            if(TextUtils.isEmpty(mUnit)) {
                CommonUtils.showToast(context, R.string.toast_select_unit);
                break;
            }
            Bundle bundle1 = new Bundle();
            bundle1.putString("BUNDLE_EXTRA_TYPE", "H");
            bundle1.putString("BUNDLE_EXTRA_PARAM_ID", mUnit);
            jumpToPage(SelectHouseActivity.class, bundle1, true, 1, false);
            break;
            
        case R.id.next_btn:
            if(validateRegisteInfo()) {
                registeHandle();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_visitor_register);
        if(sharedPrefs == null) {
            sharedPrefs = getBaseContext().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * execute when next_btn is clicked
     */
    private void registeHandle() {
        // No selection data is passed on; the bundle is null.
        jumpToPage(MainActivity.class, null, true);
    }

    /**
     * Check that a house has been selected
     * @return true if a house is selected
     */
    private boolean validateRegisteInfo() {
        // Only the house is checked. Because choosing a building or a unit clears mHouse, a
        // non-empty value always belongs to the latest building and unit.
        boolean result = true;
        if(TextUtils.isEmpty(mHouse)) {
            CommonUtils.showToast(context, R.string.toast_select_house);
            result = false;
        }
        return result;
    }


    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        addWidgetEventListener(next_btn);
        addWidgetEventListener(buildingLayout);
        addWidgetEventListener(houseLayout);
        addWidgetEventListener(unitLayout);
        addWidgetEventListener(mBack);
    }

    @Override
    protected void initWidgetProperty() {
        super.initWidgetProperty();
        buildingLayout = (LinearLayout) findViewById(R.id.buildingLayout);
        buildingTxt = (TextView) findViewById(R.id.buildingTxt);
        unitLayout = (LinearLayout) findViewById(R.id.unitLayout);
        unitTxt = (TextView) findViewById(R.id.unitTxt);
        houseLayout = (LinearLayout) findViewById(R.id.houseLayout);
        houseTxt = (TextView) findViewById(R.id.houseTxt);
        next_btn = (Button) findViewById(R.id.next_btn);

        mXFunc.setVisibility(View.GONE);
        mServiceTitle.setText(R.string.select_district);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == 1) {
            setResult(1);
            finish();
        }
        if(resultCode == RESULT_CODE_SELECT && data != null) {
            CodeVO codeVO = (CodeVO) data.getExtras().getSerializable(BUNDLE_HOUSE_INFO);
            if(codeVO != null) {
                // Type letters are compared without regard to case, so "h" is treated like "H".
                // Choosing a house ends the chain, and no further picker opens.
                if("H".equalsIgnoreCase(codeVO.getType())) {
                    houseTxt.setText(codeVO.getName());
                    mHouse = codeVO.getCode();
                    mHouseLabel = codeVO.getName();
                }
                // Choosing a building immediately opens the unit picker for it; the unit and house
                // chosen under the building before are dropped.
                if("B".equalsIgnoreCase(codeVO.getType())) {
                    buildingTxt.setText(codeVO.getName());
                    mBuilding = codeVO.getCode();
                    mBuildingLabel = codeVO.getName();
                    unitTxt.setText("");
                    mUnit = null;
                    houseTxt.setText("");
                    mHouse = null;
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_EXTRA_TYPE", "U");
                    bundle.putString("BUNDLE_EXTRA_PARAM_ID", codeVO.getCode());
                    jumpToPage(SelectHouseActivity.class, bundle, true, 1, false);
                }
                // Choosing a unit immediately opens the house picker for it; the house chosen
                // before is dropped.
                if("U".equalsIgnoreCase(codeVO.getType())) {
                    unitTxt.setText(codeVO.getName());
                    mUnit = codeVO.getCode();
                    mUnitLabel = codeVO.getName();
                    houseTxt.setText("");
                    mHouse = null;
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_EXTRA_TYPE", "H");
                    bundle.putString("BUNDLE_EXTRA_PARAM_ID", codeVO.getCode());
                    jumpToPage(SelectHouseActivity.class, bundle, true, 1, false);
                }
            }
        }
    }

    /**
     * Key and result code that onActivityResult expects from SelectHouseActivity for a returned
     * CodeVO.
     */
    protected static final String BUNDLE_HOUSE_INFO = "BUNDLE_HOUSE_INFO";
    public static final int RESULT_CODE_SELECT = 9;
}
