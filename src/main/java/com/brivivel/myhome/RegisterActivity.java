/*
 * Runs the first step of resident registration: the user picks a building, then a unit, then a
 * house through SelectHouseActivity, chooses a relation, and proves a link to the house by typing
 * the hidden middle digits of a phone number on file for it. Picking a building or a unit opens
 * the next picker at once. Picking a house clears the old numbers and starts initData, which loads
 * that house's phone numbers and the server's role list off the main thread. The mask display, the
 * number-cycling button and validateRegisteInfo all read the same list through chosenIndex modulo
 * its size, so they always refer to the same number. Once validation and the agreement checkbox
 * pass, registeHandle saves the selection to shared preferences and hands it to
 * RegisterAccountActivity.
 */
package com.brivivel.myhome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.CodeVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends BaseActivity {
    private TextView buildingTxt;
    private TextView unitTxt;
    private TextView houseTxt;
    private Button change_phone_num;
    private TextView tv_front_num;
    private TextView tv_rear_num;
    private TextView mqueueAgreement;
    private CheckBox mAgreeAgreement;
    private SharedPreferences sharedPrefs;
    private RadioButton rb_owner;
    private RadioButton rb_member;
    private RadioButton rb_tenant;
    /**
     * Key into mRoleMap: "owner", "member" or "tenant" as set by the radio listeners, or an empty
     * string after a button is unchecked, in which case the lookup in registeHandle yields null.
     */
    protected String mRelation;

    protected static final String BUNDLE_HOUSE_INFO = "BUNDLE_HOUSE_INFO";
    /**
     * Result code that onActivityResult treats as a picker selection carrying a CodeVO under
     * BUNDLE_HOUSE_INFO.
     */
    public static final int RESULT_CODE_SELECT = 9;
    private Button next_btn;
    /**
     * Phone numbers on file for the chosen house; null until initData fills it, and reset to null
     * whenever a new house is picked.
     */
    private List<String> mSavedPhones;
    /**
     * Mirrors the agreement checkbox; it starts true, so the next button proceeds unless the box
     * has been unchecked.
     */
    private boolean agree_agreement = true;
    /**
     * Server codes for the selection, which are sent on and stored; the matching label fields hold
     * the names shown to the user.
     */
    private String mBuilding;
    private String mUnit;
    private String mHouse;
    private String mBuildingLabel;
    private String mUnitLabel;
    private String mHouseLabel;
    /**
     * Counts taps on the change-number button and is reset to 0 after each load; every read takes
     * it modulo the list size, so it never indexes past the end.
     */
    private int chosenIndex;
    protected List<CodeVO> mRoleList;
    /**
     * Maps each relation key to the role code the server gave; it stays null if the role list
     * fails to load, which validateRegisteInfo reports as no network.
     */
    private HashMap<String, String> mRoleMap;
    private EditText et_phone_6;
    protected String TAG = RegisterActivity.class.getSimpleName();
    private LinearLayout buildingLayout;
    private LinearLayout unitLayout;
    private LinearLayout houseLayout;

    View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                et_phone_6.requestFocus();
                et_phone_6.setText("");
            }
            return false;
        }
    };

    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            s.length();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_back:
                showDiscardDialog();
                break;
            // Building has no prerequisite; unit and house below are blocked until the level above
            // is chosen, and each passes the parent code as BUNDLE_EXTRA_PARAM_ID.
            case R.id.buildingLayout:
                Bundle bundlebr = new Bundle();
                bundlebr.putString("BUNDLE_EXTRA_TYPE", "B");
                jumpToPage(SelectHouseActivity.class, bundlebr, true, 1, false);
                break;
            case R.id.unitLayout:
                if(TextUtils.isEmpty(mBuilding)) {
                    CommonUtils.showToast(context, R.string.toast_select_building);
                    return;
                }
                Bundle bundleb = new Bundle();
                bundleb.putString("BUNDLE_EXTRA_TYPE", "U");
                bundleb.putString("BUNDLE_EXTRA_PARAM_ID", mBuilding);
                jumpToPage(SelectHouseActivity.class, bundleb, true, 1, false);
                break;
            case R.id.houseLayout:
                if(TextUtils.isEmpty(mUnit)) {
                    CommonUtils.showToast(context, R.string.toast_select_unit);
                    return;
                }
                Bundle bundleu = new Bundle();
                bundleu.putString("BUNDLE_EXTRA_TYPE", "H");
                bundleu.putString("BUNDLE_EXTRA_PARAM_ID", mUnit);
                jumpToPage(SelectHouseActivity.class, bundleu, true, 1, false);
                break;
            case R.id.change_phone_num:
                if (mSavedPhones == null || mSavedPhones.isEmpty()) {
                    break;
                }
                // Advances to the next saved number, wrapping around: with three numbers, indexes
                // 1, 2 and 3 read entries 1, 2 and 0.
                ++chosenIndex;
                // A number too short to show, as in initData, shows nothing.
                if (mSavedPhones.get(chosenIndex % mSavedPhones.size()).length() != 11) {
                    tv_front_num.setText("");
                    tv_rear_num.setText("");
                    et_phone_6.setText("");
                    break;
                }
                // Shows the same mask as initData: for 13812345678 the front reads 138-12 and the
                // rear 78, leaving 3456 (characters 5 to 8) for the user to type. The old entry is
                // cleared because it belonged to the previous number.
                tv_front_num.setText(mSavedPhones.get(chosenIndex % mSavedPhones.size()).substring(0, 3));
                tv_front_num.setText(tv_front_num.getText()
                        + "-"
                        + mSavedPhones.get(chosenIndex % mSavedPhones.size())
                        .substring(3, 5));
                tv_rear_num.setText(mSavedPhones.get(chosenIndex % mSavedPhones.size()).substring(9));
                et_phone_6.setText("");
                break;

            case R.id.tv_clause:
                jumpToPage(ShowAgreementActivity.class, null);
                break;

            case R.id.next_btn:
                // Field checks run first, so a missing house or failed load is reported before the
                // agreement hint.
                if (validateRegisteInfo()) {
                    if (agree_agreement) {
                        registeHandle();
                    } else {
                        CommonUtils.showToast(this, getString(R.string.clause_hint));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        if (sharedPrefs == null)
            sharedPrefs = getBaseContext().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,
                    Context.MODE_PRIVATE);
        // mRelation starts as tenant, so a relation code is sent even if no radio button is
        // touched.
        mRelation = "tenant";
        super.onCreate(savedInstanceState);

        // Loads phone and role data only when a house code is already set; otherwise the first
        // load happens after a house is picked in onActivityResult.
        if (!TextUtils.isEmpty(mHouse)) {
            initData();
        }
    }

    private void initData() {
        // The network calls run in doInBackground, and the widgets are only touched in
        // onPreExecute and onPostExecute, which run on the main thread; the execute arguments are
        // ignored.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                String result = HttpRequestHelper.getMobileByHouseNumber(context, mHouse);
                Map<String, Object> map = HttpResponseParser.getMobileByHouse(result);
                // If the phone response fails to parse, mSavedPhones keeps its value, which
                // onActivityResult has already set to null. The house is then treated as having no
                // numbers and the phone check is skipped.
                if (map != null) {
                    if (map.get("result") != null) {
                        mSavedPhones = (List<String>) map.get("result");
                    }
                }

                result = HttpRequestHelper.getRoleList(context);
                map = HttpResponseParser.getCommonTypes(result);
                if (map != null) {
                    if (map.get("result") != null) {
                        mRoleList = (List<CodeVO>) map.get("result");
                        // The map is rebuilt on every load. A role named 业主 goes under owner, 家属
                        // under member, and every other name under tenant, so if several other
                        // roles come back the last one's code wins.
                        mRoleMap = new HashMap<String, String>();
                        for (CodeVO roleVO : mRoleList) {
                            if ( roleVO.getName().equalsIgnoreCase("业主")) {
                                mRoleMap.put("owner", roleVO.getCode());
                            } else if(roleVO.getName().equalsIgnoreCase("家属")) {
                                mRoleMap.put("member", roleVO.getCode());
                            }  else {
                                mRoleMap.put("tenant", roleVO.getCode());
                            }
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                hideProgressDialog();
                /**读取手机号码**/
                chosenIndex = 0;
                if (mSavedPhones != null && mSavedPhones.size() > 0
                        && !TextUtils.isEmpty(mSavedPhones.get(chosenIndex % mSavedPhones.size()))
                        && mSavedPhones.get(chosenIndex % mSavedPhones.size()).length() == 11) {
                    tv_front_num.setText(mSavedPhones.get(chosenIndex % mSavedPhones.size()).substring(0, 3));
                    tv_front_num.setText(tv_front_num.getText()
                            + "-"
                            + mSavedPhones.get(chosenIndex % mSavedPhones.size()).substring(3, 5));
                    tv_rear_num.setText(mSavedPhones.get(chosenIndex % mSavedPhones.size()).substring(9));
                } else {
                    tv_front_num.setText("");
                    tv_rear_num.setText("");
                }
            }

        }.execute(new Void[]{null, null, null});
    }

    private void registeHandle() {
        // The bundle carries codes and labels for the next screen; mobile is the number currently
        // shown, and it is left out when the house has none.
        Bundle bundle = new Bundle();
        bundle.putString("building", mBuilding);
        bundle.putString("unit", mUnit);
        bundle.putString("house", mHouse);
        bundle.putString("buildingLabel", mBuildingLabel);
        bundle.putString("unitLabel", mUnitLabel);
        bundle.putString("houseLabel", mHouseLabel);
        if (mSavedPhones != null && mSavedPhones.size() > 0)
            bundle.putString("mobile", mSavedPhones.get(chosenIndex % mSavedPhones.size()));

        // mRoleMap is non-null here because validateRegisteInfo checked it; an empty mRelation
        // puts a null relation.
        bundle.putString("relation", mRoleMap.get(mRelation));

        // The selection is saved with commit, which writes synchronously, before leaving the page.
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putString("buildingLabel", mBuildingLabel);
        edit.putString("unitLabel", mUnitLabel);
        edit.putString("houseLabel", mHouseLabel);
        edit.putString("building", mBuilding);
        edit.putString("unit", mUnit);
        edit.putString("house", mHouse);
        edit.commit();
        jumpToPage(RegisterAccountActivity.class, bundle, true, 1, false);
    }

    private boolean validateRegisteInfo() {
        // Checks run in order and the first failure shows its toast: house chosen, role list
        // loaded, then the typed digits, but only when the house has numbers. For 13812345678 the
        // entry must equal 3456, compared ignoring case; a stored number that is not 11 characters
        // long can never match.
        boolean flag = true;
        if (TextUtils.isEmpty(mHouse)) {
            CommonUtils.showToast(context, R.string.toast_select_house);
            flag = false;
        } else if (mRoleMap == null) {
            CommonUtils.showToast(context, R.string.network_not_available);
            flag = false;
        } else if (mSavedPhones != null && mSavedPhones.size() > 0) {//输入手机号后4位
            if ( TextUtils.isEmpty(et_phone_6.getText())) {
                CommonUtils.showToast(context, R.string.please_input_owner_phone);
                return false;
            }else if(mSavedPhones.get(chosenIndex % mSavedPhones.size()).length() != 11
                    || !et_phone_6.getText().toString().equalsIgnoreCase(mSavedPhones.get(chosenIndex % mSavedPhones.size()).substring(5, 9))) {
                CommonUtils.showToast(context, R.string.please_input_owner_phone);
                return false;
            }
        }

        return flag;
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        addWidgetEventListener(next_btn);
        addWidgetEventListener(mqueueAgreement);
        addWidgetEventListener(buildingLayout);
        addWidgetEventListener(houseLayout);
        addWidgetEventListener(unitLayout);
        addWidgetEventListener(change_phone_num);

        // agree_agreement follows the checkbox so onClick can read it without touching the view.
        mAgreeAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agree_agreement = isChecked;
            }
        });

        addWidgetEventListener(mBack);

        // Each relation listener unchecks the other two before recording its own key. Unchecking a
        // checked peer runs that peer's listener, which unchecks this button in turn and sets
        // mRelation to empty. The checked branch therefore writes the key afterwards and re-checks
        // buttonView to restore it.
        rb_member.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rb_owner.setChecked(false);
                rb_tenant.setChecked(false);
                if (isChecked) {
                    mRelation = "member";
                    buttonView.setChecked(isChecked);
                } else {
                    mRelation = "";
                }
            }
        });
        rb_owner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rb_member.setChecked(false);
                rb_tenant.setChecked(false);

                if (isChecked) {
                    mRelation = "owner";
                    buttonView.setChecked(isChecked);
                } else {
                    mRelation = "";
                }
            }
        });
        rb_tenant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rb_owner.setChecked(false);
                rb_member.setChecked(false);

                if (isChecked) {
                    mRelation = "tenant";
                    buttonView.setChecked(isChecked);
                } else {
                    mRelation = "";
                }
            }
        });
    }

    @Override
    protected void initWidgetProperty() {
        super.initWidgetProperty();
        // These lookups must have run before initWidgetEvent, whose listeners dereference the same
        // fields.
        change_phone_num = (Button) findViewById(R.id.change_phone_num);
        buildingLayout = (LinearLayout) findViewById(R.id.buildingLayout);
        buildingTxt = (TextView) findViewById(R.id.buildingTxt);
        unitLayout = (LinearLayout) findViewById(R.id.unitLayout);
        unitTxt = (TextView) findViewById(R.id.unitTxt);
        houseLayout = (LinearLayout) findViewById(R.id.houseLayout);
        houseTxt = (TextView) findViewById(R.id.houseTxt);
        mqueueAgreement = (TextView) findViewById(R.id.tv_clause);
        next_btn = (Button) findViewById(R.id.next_btn);
        mAgreeAgreement = (CheckBox) findViewById(R.id.cb_clause);
        tv_front_num = (TextView) findViewById(R.id.tv_front_num);
        tv_rear_num = (TextView) findViewById(R.id.tv_rear_num);
        et_phone_6 = (EditText) findViewById(R.id.et_phone_6);
        rb_owner = (RadioButton) findViewById(R.id.rb_owner);
        rb_member = (RadioButton) findViewById(R.id.rb_member);
        rb_tenant = (RadioButton) findViewById(R.id.rb_tenant);
        mXFunc.setVisibility(View.GONE);
        mServiceTitle.setText(R.string.reg_title_txt);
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
        // Result code 1 from a screen this page opened closes this page too and passes the same
        // code to its own caller.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
        // getExtras is read only when data is non-null; a result without a CodeVO changes nothing.
        if (resultCode == RESULT_CODE_SELECT && data != null) {
            CodeVO codeVO = (CodeVO) data.getExtras().getSerializable(BUNDLE_HOUSE_INFO);
            if (codeVO != null) {
                // 选中户号
                if ("H".equalsIgnoreCase(codeVO.getType())) {
                    houseTxt.setText(codeVO.getName());
                    mHouse = codeVO.getCode();
                    mHouseLabel = codeVO.getName();
                    // Old numbers are dropped before reloading so a failed fetch cannot leave the
                    // previous house's numbers to verify against.
                    mSavedPhones = null;
                    initData();
                }
                // 选中楼号
                if ("B".equalsIgnoreCase(codeVO.getType())) {
                    buildingTxt.setText(codeVO.getName());
                    mBuilding = codeVO.getCode();
                    mBuildingLabel = codeVO.getName();
                    // A new building invalidates the unit and house below it, and the unit picker
                    // opens at once with the building code.
                    unitTxt.setText("");
                    mUnit = null;
                    houseTxt.setText("");
                    mHouse = null;
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_EXTRA_TYPE", "U");
                    bundle.putString("BUNDLE_EXTRA_PARAM_ID", codeVO.getCode());
                    jumpToPage(SelectHouseActivity.class, bundle, true, 1, false);
                }
                // 选中单元
                if ("U".equalsIgnoreCase(codeVO.getType())) {
                    unitTxt.setText(codeVO.getName());
                    mUnit = codeVO.getCode();
                    mUnitLabel = codeVO.getName();
                    // A new unit clears only the house, then the house picker opens for that unit.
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

    @Override
    public void onBackPressed() {
        // Back goes through the same discard dialog as the on-screen back button instead of
        // closing at once.
        showDiscardDialog();
    }
}
