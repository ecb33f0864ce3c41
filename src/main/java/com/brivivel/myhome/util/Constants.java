/*
 * Holds app-wide settings: fixed server addresses, built by joining a query-string base with an
 * action name, and mutable static fields such as device metrics, versions, location, the user, the
 * upload token and the building, unit and house lists. The mutable fields have no initializer, so
 * code that reads them gets null, zero or false until something assigns them. Because the fields
 * are static, every part of the app that reads or writes them shares one value per process.
 */
package com.brivivel.myhome.util;

import android.graphics.Typeface;

import com.brivivel.myhome.vo.CodeVO;
import com.brivivel.myhome.vo.UserVO;

import java.util.ArrayList;

/** 
 *  Constants
 */

public class Constants {

	/** SharedPreferences **/
	public static final String SHARED_PREFERENCE_NAME = "my_shared_pre";

	/**
	 * Null until assigned, so code that uses it must run after it is set.
	 */
	public static Typeface FONT_FZLT;
	/** 字体类型 **/
	public static final int FONT_FZ = 3;
	public static final int LOG_LEVEL = 0;

	/**
	 * These runtime fields start at zero or null; nothing in this class fills them.
	 */
	public static int ANDROID_VERSION;

	public static String APP_VERSION_NAME;

	public static int APP_VERSION_CODE;

	public static String DEVICE_MODEL;

	public static String DEVICE_ID;

	public static String latitude;

	public static String longitude;

	public static int DEVICE_WIDTH;

	public static int DEVICE_HEIGHT;

	/** 设备独立像素宽度 **/
	public static int DEVICE_WIDTH_INDP;

	/** 设备独立像素高度 **/
	public static int DEVICE_HEIGHT_INDP;

	public static final int MAX_IMAGES = 3;

	/**
	 * Ends with "?", so each endpoint below is this base followed directly by an action name, for
	 * example URL_USER_INFO becomes "...index.php?cuser_info".
	 */
	public static final String URL_BASE = "https://api.myhome.example/myhome/php/index.php?";
	public static final String URL_DOMAIN = "https://api.myhome.example";
	public static final String URL_QINIU_DOMAIN = "https://api.myhome.example/myhome/php/qiniuurl";
	public static final String URL_QINIU_TOKEN = "https://api.myhome.example/myhome/php/qiniutoken";
	/**
	 * Not final, unlike the addresses around it, so it can be replaced at runtime.
	 */
	public static String URL_QINIU_STORE = "http://bucket.example/";
	/**
	 * Null until a token is stored here.
	 */
	public static String QINIU_TOKEN;
	public static boolean isFirstTimeLaunch;

	public static final String URL_BEST_GOOD = URL_BASE + "cbuss_goods";
	/**
	 * Built on URL_DOMAIN rather than URL_BASE, so these are plain page paths, not query actions.
	 */
	public static final String URL_AGREEMENT = URL_DOMAIN
			+ "/myhome/htdocs/agreement.html";
	public static final String URL_HELPER = URL_DOMAIN
			+ "/myhome/htdocs/friend_helper.html";
	public static final String URL_HELPER_FEE = URL_DOMAIN
			+ "/myhome/htdocs/property_fee.html";
	public static final String URL_HELPER_CHARGE_LIST = URL_DOMAIN
			+ "/myhome/htdocs/charge_list.html";
	public static final String URL_APPEAL_INFO = URL_BASE + "cappeal_info";
	public static final String URL_USER_INFO = URL_BASE + "cuser_info";
	public static final String URL_CUSTOMER_INFO = URL_BASE + "ccustomer_info";
	public static final String URL_USER_POINTS = URL_BASE + "cpoints_detail";
	public static final String URL_USER_TOTAL_POINTS = URL_BASE + "cpoints_info";
	public static final String URL_COMMENT_INFO = URL_BASE + "ccomment_info";
	public static final String URL_NOTICE_INFO = URL_BASE + "cnotices_info";
	public static final String URL_REPORT = URL_BASE + "creport_info";
	public static final String URL_DISCUSSION_INFO = URL_BASE + "cdiscussion_info";
	public static final String URL_ACTIVITY_INFO = URL_BASE + "cactivity_info";
	public static final String URL_ACTIVITY_ENROLL_INFO = URL_BASE + "cactivity_enroll_info";
	public static final String URL_SIGNIN_INFO = URL_BASE + "csign_info";
	public static final String URL_MESSAGE_INFO = URL_BASE + "cmessage_info";
	public static final String URL_YELLOW_PAGES = URL_BASE + "cyellow_pages";
	public static final String URL_SELLER_INFO = URL_BASE + "cseller_info";
	public static final String URL_DELIVERY_INFO = URL_BASE + "cdelivery_info";
	public static final String URL_PASSPORT = URL_BASE + "passport";
	public static final String URL_GROUP = URL_BASE + "cgroup_info";
	public static final String URL_NOTE_INFO = URL_BASE + "cnote_info";
	public static final String URL_HOUSE = URL_BASE + "chouse_info";
	public static final String URL_BUY_GOOD = URL_BASE + "cgoods_buys";
	public static final String URL_CHECK_VERSION = URL_BASE + "cversion_info";
	public static final String URL_BILL = URL_BASE + "cproperty_bill";
	public static final String URL_SEND_CODE = URL_BASE + "generate_code";
	/**
	 * Adds "&optype=list" after the action, giving the query a second parameter.
	 */
	public static final String URL_COMMON_UNIT = URL_BASE
			+ "sysadmin/common_unit&optype=list";
	/**
	 * A string, so results must be compared with equals, not ==.
	 */
	public static final String SUCCESS = "0";
	/**
	 * Starts true; it flips only when some code assigns false.
	 */
	public static boolean LOGOUT = true;
	public static final int GridViewHeight = 80;// GridView高度
	public static final float ROLL_IMAGE_RATIO = 0.74f;

	/**
	 * Null until the user is assigned.
	 */
	public static UserVO USERVO;
	public static boolean FROM_LOADING = false;

	/** 点类型：1积分,2环城币 */
	public static String POINT_TYPE_JIFENG = "1";
	/**
	 * Codes are strings, not ints, and are not final, so any code can reassign them.
	 */
	public static String POINT_TYPE_HCB = "2";

	/** 所属者类型：1好友,2诉求，3活动，4话题，5商品 */
	public static String PARENT_TYPE_FRIEND = "1";
	public static String PARENT_TYPE_APEAL_INFO = "2";
	public static String PARENT_TYPE_ACTIVITY = "3";
	public static String PARENT_TYPE_DISCUSSION = "4";
	public static String PARENT_TYPE_GOODS = "5";

	/**
	 * 标记类型：1好物，2帮一把，3市集，4共享，11活动
	 */
	public static String NOTE_TYPE_GOOD = "1";
	public static String NOTE_TYPE_BANG = "2";
	public static String NOTE_TYPE_MARKET = "3";
	public static String NOTE_TYPE_SHARE = "4";
	public static String NOTE_TYPE_ACT = "11";

	/**
	 * 举报类型：1帖子，2投诉，3活动，4话题，5商铺
	 */
	public static String REPORT_TYPE_NOTE = "1";
	public static String REPORT_TYPE_COMPLAIN = "2";
	public static String REPORT_TYPE_DISCUSSION= "4";
	public static String REPORT_TYPE_SHOP = "5";
	/**
	 * Declared last but its value is "3", so values do not follow declaration order.
	 */
	public static String REPORT_TYPE_ACT = "3";
	
	/**
	 * Null until assigned; ArrayList is not synchronized, so sharing one across threads needs
	 * outside locking.
	 */
	public static ArrayList<CodeVO> sBuildingList;
	public static ArrayList<CodeVO> sUnitList;
	public static ArrayList<CodeVO> sHouseList;
}
