/*
 * Checks that the user knows a house's registered phone number before moving on to account
 * registration. Extras give building, unit and house. A background task loads the house's saved
 * numbers and the role list, and the current number is shown with its middle four digits hidden.
 * The user cycles through the numbers, types the hidden digits into four one-digit boxes that move
 * focus on their own, picks a role from a popup and picks a relation from radio buttons. The next
 * button validates these and sends the number and relation code to RegisterAccountActivity. A
 * result of 1 coming back finishes this screen as well.
 */
package com.brivivel.myhome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivel.myhome.util.CommonUtils;
import com.brivivel.myhome.util.DeviceUtil;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.CodeVO;
import com.brivivel.myhome.vo.MenuInfoVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegisterIdentityActivity extends BaseActivity {
    protected String TAG = RegisterIdentityActivity.class.getSimpleName();
    private ImageView change_phone_num;
    private Button next_btn;
    private TextView tv_front_num, tv_rear_num;
    private EditText et_phone_6, et_phone_7, et_phone_8, et_phone_9;
    private RadioGroup rg_relation;
    /**
     * mMoblie is set only in registeHandle, from the number on display at that moment.
     */
    private String mCity, mBuilding, mUnit, mHouse, mMoblie;
    /**
     * One of tenant, owner or member, set by the radio group; registeHandle matches it against the
     * names it maps from mRoleList.
     */
    protected String mRelation;
    /**
     * Reset to 0 when the numbers load and only incremented afterwards, so reads take it modulo
     * the list size to wrap: with 3 numbers, index 4 shows the second one.
     */
    private int chosenIndex;
    private List<String> mSavedPhones;
    /**
     * Menu code of the role picked in the popup; "0" is the 请选择 placeholder, which validation
     * rejects.
     */
    protected String mSelectedRole;
    protected List<CodeVO> mRoleList;
    private RelativeLayout tv_house_type_tag_select_rl;
    private TextView tv_house_type_tag_select;
    private PopupWindow mPopupWindow;
    /**
     * Built once, together with mPopupWindow, on the first showPopUp call.
     */
    private ArrayList<MenuInfoVO> menus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_registration_identity);
        // The layout is set before super.onCreate so the views exist during the base setup; the
        // widget fields used later are assigned only in initWidgetProperty.
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        mBuilding = bundle.getString("building");
        mUnit = bundle.getString("unit");
        mHouse = bundle.getString("house");
        // tenant is what registeHandle matches until the radio group reports a change; role "0"
        // means nothing has been picked yet.
        mRelation = "tenant";//default
        mSelectedRole = "0";
        initData();

    }

    private void initData() {

        // Both requests run one after the other on a background thread, and the progress dialog
        // stays up until onPostExecute.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                showProgressDialog();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... arg0) {
                String result = HttpRequestHelper.getMobileByHouseNumber(context, mHouse);
                Map<String, Object> maps = HttpResponseParser.getMobileByHouse(result);
                if (maps != null && maps.get("result") != null) {
                    // Stays unset when the response has no "result"; the display code below shows
                    // a number only when there is at least one.
                    mSavedPhones = (List<String>) maps.get("result");
                }
                // A failed or empty role response leaves mRoleList null, which validateRegisteInfo
                // reports as a network problem.
                String roleStr =  HttpRequestHelper.getRoleList(context);
                maps = HttpResponseParser.getCommonTypes(roleStr);
                if (maps != null && maps.get("result") != null) {
                    mRoleList = (List<CodeVO>) maps.get("result");
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                hideProgressDialog();
                // Each load starts from the first saved number.
                chosenIndex = 0;
                if (mSavedPhones != null && mSavedPhones.size() > 0) {
                    // The two setText calls build the front part from chars 0-3 and 3-5. For
                    // 12345678901 the front shows 123-45 and the rear shows 01, and the hidden
                    // 6789 is what the user must type.
                    tv_front_num.setText(mSavedPhones.get(chosenIndex % mSavedPhones.size()).substring(0, 3));
                    tv_front_num.setText(tv_front_num.getText() + "-" + mSavedPhones.get(chosenIndex % mSavedPhones.size()).substring(3, 5));
                    tv_rear_num.setText(mSavedPhones.get(chosenIndex).substring(9));
                }
            }
        }.execute(null, null, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.b_back:
                finish();
                break;
            case R.id.change_phone_num:
                if (mSavedPhones == null || mSavedPhones.isEmpty()) {
                    break;
                }
                // Moves to the next saved number, wrapping through the modulo: with two numbers
                // the index runs 1, 2, 3 and shows the second, first, second. The boxes are
                // cleared because their digits belonged to the previous number.
                chosenIndex++;
                tv_front_num.setText(mSavedPhones.get(chosenIndex % mSavedPhones.size()).substring(0, 3));
                tv_front_num.setText(tv_front_num.getText() + "-" + mSavedPhones.get(chosenIndex % mSavedPhones.size()).substring(3, 5));
                tv_rear_num.setText(mSavedPhones.get(chosenIndex % mSavedPhones.size()).substring(9));
                et_phone_6.setText("");
                et_phone_7.setText("");
                et_phone_8.setText("");
                et_phone_9.setText("");
                break;
            case R.id.next_btn:
                // Registration goes ahead only once the phone digits, the role and the role list
                // all pass.
                if (validateRegisteInfo()) {
                    registeHandle();
                }
                break;
            case R.id.tv_house_type_tag_select_rl:
                showPopUp();
                break;
        }
    }

    private void showPopUp() {
        // 一个自定义的布局，作为显示的内容
        View contentView = (getLayoutInflater()).inflate(
                R.layout.dialog_menu_selection, null);
        // The window and its ten entries are built only on the first call; later calls just show
        // the existing window again.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(
                    DeviceUtil.dip2px(context, 100), LinearLayout.LayoutParams.WRAP_CONTENT);
            menus = new ArrayList<MenuInfoVO>();
            // Code "0" is the placeholder. The others are the roles the user can pick, and
            // clickListener stores the picked code in mSelectedRole.
            menus.add(new MenuInfoVO("0", "请选择", R.drawable.ic_aboutus));
            menus.add(new MenuInfoVO("1", "爷爷", R.drawable.ic_aboutus));
            menus.add(new MenuInfoVO("2", "奶奶", R.drawable.ic_aboutus));
            menus.add(new MenuInfoVO("3", "外公", R.drawable.ic_aboutus));
            menus.add(new MenuInfoVO("4", "外婆", R.drawable.ic_aboutus));
            menus.add(new MenuInfoVO("5", "男主人", R.drawable.ic_aboutus));
            menus.add(new MenuInfoVO("6", "女主人", R.drawable.ic_aboutus));
            menus.add(new MenuInfoVO("7", "儿子", R.drawable.ic_aboutus));
            menus.add(new MenuInfoVO("8", "女儿", R.drawable.ic_aboutus));
            menus.add(new MenuInfoVO("9", "亲戚", R.drawable.ic_aboutus));
            // 设置PopupWindow的View
            mPopupWindow.setContentView(contentView);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            // A background drawable together with outside-touchable lets a touch outside the popup
            // dismiss it.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    (Bitmap) null));
            LinearLayout popupView = (LinearLayout) contentView.findViewById(R.id.menu_ll);
            if (menus != null) {
                RelativeLayout menu_rl = null;
                int i = 0;
                for (MenuInfoVO info : menus) {
                    menu_rl = (RelativeLayout) getLayoutInflater().inflate(
                            R.layout.dialog_menu_selection_item, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(context, 40));
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(getApplicationContext(), 0.5f));
                    // 第一项之前不加分割线
                    if (i != 0) {
                        View view = new View(getApplicationContext());
                        view.setLayoutParams(params2);
                        view.setBackgroundColor(Color
                                .parseColor("#3A3E44"));
                        popupView.addView(view);
                    }
                    i++;
                    ImageView image_menu = (ImageView) menu_rl
                            .findViewById(R.id.menu_image);
                    TextView menu_desc = (TextView) menu_rl
                            .findViewById(R.id.menu_desc);

                    image_menu.setImageResource(info.getImageRes());
                    // The icon is hidden, so each row shows only its text.
                    image_menu.setVisibility(View.GONE);
                    menu_desc.setText(info.getMenuDesc());

                    menu_rl.setLayoutParams(params);
                    popupView.addView(menu_rl);
                    menu_rl.setOnClickListener(clickListener);
                    // The tag carries the entry so the shared clickListener knows which row was
                    // tapped.
                    menu_rl.setTag(info);
                }
            }
        }
        // Drops the popup 5dp below the role label.
        mPopupWindow.showAsDropDown(tv_house_type_tag_select, 0, DeviceUtil.dip2px(context, 5));
    }

    /**
     * Runs only after validateRegisteInfo passed, so mSavedPhones is non-empty and mRoleList is
     * non-null here.
     */
    private void registeHandle() {
        Bundle bundle = new Bundle();
        // This is the number whose hidden digits the user just typed.
        mMoblie = mSavedPhones.get(chosenIndex % mSavedPhones.size());
        bundle.putString("city", mCity);
        bundle.putString("building", mBuilding);
        bundle.putString("unit", mUnit);
        bundle.putString("house", mHouse);
        bundle.putString("mobile", mMoblie);
        // The next screen registers with the relation's code in the role list, named as
        // RegisterActivity names them.
        for (CodeVO roleVO : mRoleList) {
            // Names other than 业主 and 家属 map to tenant. If several entries match, the last one's
            // code is kept; if none match, no relation is sent.
            String relation = roleVO.getName().equals("业主") ? "owner" : roleVO.getName().equals("家属") ? "member" : "tenant";
            if (relation.equals(mRelation)) {
                bundle.putString("relation", roleVO.getCode());
            }
        }
        jumpToPage(RegisterAccountActivity.class, bundle, true, 1, false);

    }

    /**
     * Passes only when the four digit boxes hold chars 5-8 of the owner's number shown, a role
     * other than "0" is chosen and the role list has loaded; each failure shows its own toast.
     */
    private boolean validateRegisteInfo() {
        boolean flag = false;
        // The four boxes are joined and compared with substring(5, 9). For 12345678901 the joined
        // text must be 6789. An empty number list also lands on the phone toast.
        if (mSavedPhones != null && mSavedPhones.size() > 0 && (et_phone_6.getText().toString() + et_phone_7.getText()
                + et_phone_8.getText() + et_phone_9.getText()).equals(mSavedPhones.get(chosenIndex % mSavedPhones.size()).substring(5, 9))) {
            // The role is checked only after the digits match, so the user sees one problem at a
            // time.
            if (mSelectedRole.equalsIgnoreCase("0")) {
                CommonUtils.showToast(context, R.string.please_select_your_role);
            } else if (mRoleList == null) {
                CommonUtils.showToast(context, R.string.network_not_available);
            } else {
                flag = true;
            }
        } else {
            CommonUtils.showToast(context, R.string.please_input_owner_phone);
        }
        return flag;
    }


    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        addWidgetEventListener(change_phone_num);
        addWidgetEventListener(next_btn);
        addWidgetEventListener(mBack);
        addWidgetEventListener(tv_house_type_tag_select_rl);
        // Keeps mRelation in step with the checked radio button; any other id leaves it unchanged.
        rg_relation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int selectId) {
                switch (selectId) {
                    case R.id.rb_tenant:
                        mRelation = "tenant";
                        break;
                    case R.id.rb_owner:
                        mRelation = "owner";
                        break;
                    case R.id.rb_member:
                        mRelation = "member";
                        break;
                }
            }
        });
        // One watcher and one key listener serve all four boxes, and they tell the boxes apart by
        // focus.
        et_phone_6.addTextChangedListener(watcher);
        et_phone_7.addTextChangedListener(watcher);
        et_phone_8.addTextChangedListener(watcher);
        et_phone_9.addTextChangedListener(watcher);
        et_phone_6.setOnKeyListener(keyListener);
        et_phone_7.setOnKeyListener(keyListener);
        et_phone_8.setOnKeyListener(keyListener);
        et_phone_9.setOnKeyListener(keyListener);
    }

    /*
     * 选择身份
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag set in showPopUp holds the tapped entry. Its code replaces mSelectedRole and
            // its text replaces the label.
            MenuInfoVO currentmemu = (MenuInfoVO) view.getTag();
            tv_house_type_tag_select.setText(currentmemu.getMenuDesc());
            mSelectedRole = currentmemu.getMenuCode();
            mPopupWindow.dismiss();
        }
    };

    /*
     * 处理键盘的退格
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Any delete event, down or up, in any box clears all four
            // boxes and sends focus back to the first. Returning false lets the field still handle
            // the key.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // Clearing sets each box to empty, so the watcher sees length 0 and moves no
                // focus.
                et_phone_6.requestFocus();
                et_phone_6.setText("");
                et_phone_7.setText("");
                et_phone_8.setText("");
                et_phone_9.setText("");
            }
            return false;
        }
    };
    /*
	 * 处理输入框
	 */
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only a change that leaves exactly one character moves focus, so the clears from the
            // key listener do nothing here. The changed box is found with getCurrentFocus, since
            // the callback's text does not say which box it came from.
            if (s.length() == 1) {
                if (et_phone_6.getId() == getCurrentFocus().getId()) {
                    et_phone_7.requestFocus();
                } else if (et_phone_7.getId() == getCurrentFocus().getId()) {
                    et_phone_8.requestFocus();
                } else if (et_phone_8.getId() == getCurrentFocus().getId()) {
                    et_phone_9.requestFocus();
                } else if (et_phone_9.getId() == getCurrentFocus().getId()) {
                    // The last box is filled, so the keyboard is hidden instead of moving focus
                    // on.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void initWidgetProperty() {
        super.initWidgetProperty();
        // Every widget field of this screen is assigned only here. The listeners added in
        // initWidgetEvent and the display code in initData use these fields.
        change_phone_num = (ImageView) findViewById(R.id.change_phone_num);
        tv_house_type_tag_select_rl = (RelativeLayout) findViewById(R.id.tv_house_type_tag_select_rl);
        tv_house_type_tag_select = (TextView) findViewById(R.id.tv_house_type_tag_select);
        next_btn = (Button) findViewById(R.id.next_btn);
        tv_front_num = (TextView) findViewById(R.id.tv_front_num);
        tv_rear_num = (TextView) findViewById(R.id.tv_rear_num);
        et_phone_6 = (EditText) findViewById(R.id.et_phone_6);
        et_phone_7 = (EditText) findViewById(R.id.et_phone_7);
        et_phone_8 = (EditText) findViewById(R.id.et_phone_8);
        et_phone_9 = (EditText) findViewById(R.id.et_phone_9);
        rg_relation = (RadioGroup) findViewById(R.id.rg_relation);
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
        // A later screen returning 1 means registration went through, so the 1 is passed on to
        // this screen's caller and this screen closes. Any other result code leaves it open.
        if (resultCode == 1) {
            this.setResult(1);
            finish();
        }
    }

}
