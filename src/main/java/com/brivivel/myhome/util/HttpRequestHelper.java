/*
 * Wraps each server call of the app in one static method that turns its arguments into a JSON
 * object, form-encodes that JSON as the single field request_string, and posts it through
 * CommonUtils.getConnResponse to the endpoint named by the query key of the address. Every JSON
 * body carries an optype string that selects the action within that endpoint, so one endpoint
 * often serves several methods that differ only in optype and the extra fields. Methods that act
 * for the signed-in user read the token, and sometimes the user id, from the shared
 * Constants.USERVO; when it is null the request is still sent, just without those keys. No method
 * parses the reply: each returns the raw response text, or null when building or sending the
 * request threw. The two QiNiu methods fetch plain text through getConnResponse2 instead, and
 * uploadImage works only on the local paths held in Bimp.drr.
 */
package com.brivivel.myhome.util;

import android.content.Context;

import com.brivivel.myhome.vo.FunVO;
import com.brivivel.uploadImage.Bimp;
import com.brivivel.uploadImage.FileUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no instance state and every method is static, building a fresh JSONObject on each call, so
 * the only thing calls share is whatever Constants.USERVO holds when they run.
 */
public class HttpRequestHelper {
	private static String TAG = HttpRequestHelper.class.getSimpleName();

	/**
	 * Sends only optype "get" to the cgroup_info endpoint and reads nothing from Constants.USERVO,
	 * so it needs no signed-in user.
	 */
	public static String getBuildingNumber(Context context) {
		// Stays null unless getConnResponse returns normally, so a null result means either that
		// call returned null or an exception was thrown below; callers cannot tell the two apart.
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "get");// 每个接口的操作接口都个不一样，而且aciton也不一样
			// The whole JSON text becomes the value of one form field, and UTF-8 form encoding
			// turns {"optype":"get"} into request_string=%7B%22optype%22%3A%22get%22%7D, so
			// quotes, braces, spaces and non-ASCII text pass through the form body intact.
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			// Every method in this class passes the same two false flags here, so changing them
			// for one endpoint makes that call the only one that differs from the rest.
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cgroup_info",
					request_string, false, false);
		} catch (Exception e) {
			// The catch covers JSONException from put, the exception URLEncoder.encode declares
			// and anything the connection call throws; the trace is printed and control falls
			// through to return whatever response holds, which is still null.
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Uses the same address as getBuildingNumber but optype "list" and the buildId argument under
	 * the key Prent_id, so the two calls differ only in their bodies.
	 */
	public static String getUnitNumber(Context context, String buildId) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			// If buildId is null, Android's JSONObject.put removes the key instead of storing
			// null, so the request then goes out with optype alone; this holds for every put of a
			// possibly null value in this class.
			jo.put("Prent_id", buildId);
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cgroup_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Moves to the chouse_info endpoint and sends unitId as Group_id with optype "list".
	 */
	public static String getHouseNumber(Context context, String unitId) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");// 每个接口的操作接口都个不一样，而且aciton也不一样
			jo.put("Group_id", unitId);
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?chouse_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Shares its address with getHouseNumber; optype "one" and the key Rid replace "list" and
	 * Group_id, so the server tells the two actions apart from the body only.
	 */
	public static String getMobileByHouseNumber(Context context, String houseId) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "one");// 每个接口的操作接口都个不一样，而且aciton也不一样
			jo.put("Rid", houseId);
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?chouse_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Posts the phone number with optype "gen" to the generate_code endpoint and attaches no
	 * token, like the other calls that never read Constants.USERVO.
	 */
	public static String sendValidateCode(Context context, String phone) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "gen");// 每个接口的操作接口都个不一样，而且aciton也不一样
			jo.put("phone", phone);
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?generate_code",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Copies all eight arguments into one optype "reg" body on the passport endpoint, which also
	 * serves login, logout, resetPwdGetValidateCode and resetPwd; those calls are told apart only
	 * by optype.
	 */
	public static String register(Context context, String name, String roleId,
			String houseId, String nickName, String phone, String email,
			String password, String verifyCode) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "reg");
			// JSON keys are case-sensitive, so their spelling here must match what the server
			// reads; any argument passed as null simply drops its key from the body.
			jo.put("Name", name);
			jo.put("Role_id", roleId);
			jo.put("House_id", houseId);
			jo.put("Nickname", nickName);
			jo.put("Phone", phone);
			jo.put("Email", email);
			jo.put("Password", password);
			jo.put("Verify_code", verifyCode);

			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?passport",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends Phone and Password with optype "login" and no token; the reply comes back unparsed, so
	 * the caller must extract anything it needs from it, such as the token the later calls read
	 * from Constants.USERVO.
	 */
	public static String login(Context context, String phone, String password) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "login");
			jo.put("Phone", phone);
			jo.put("Password", password);

			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?passport",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends optype "logout" with the current token when Constants.USERVO is set; nothing here
	 * clears or changes Constants.USERVO.
	 */
	public static String logout(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "logout");
			// The null check prevents a NullPointerException when no user is set, but it does not
			// stop the request: the body is then sent with optype alone, and the same holds
			// wherever this check appears.
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?passport",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * One of the few calls that sends the user id as userid, from getUser, alongside the token;
	 * with Constants.USERVO null neither key is sent.
	 */
	public static String getUserProfile(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "one");
			if (Constants.USERVO != null) {
				jo.put("userid", Constants.USERVO.getUser());
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cuser_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Asks the cpoints_detail endpoint for a list with userid and token from Constants.USERVO;
	 * Type is put after the user check, so it is sent even when no user is set.
	 */
	public static String getUserPoints(Context context, String type) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			if (Constants.USERVO != null) {
				jo.put("userid", Constants.USERVO.getUser());
				jo.put("token", Constants.USERVO.getToken());
			}
			jo.put("Type", type);
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cpoints_detail",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends the old and new password under optype "modpw" on the cuser_info endpoint, the address
	 * shared with getUserProfile, changeNickName, changePhone, changeEmail and changeAvator; the
	 * token is the only user identity in the body.
	 */
	public static String changePwd(Context context, String oldpassword,
			String password) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "modpw");
			jo.put("OldPassword", oldpassword);
			jo.put("Password", password);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cuser_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Chooses the optype from type and sends value unchanged as Value in either case, on the
	 * passport endpoint without a token.
	 */
	public static String resetPwdGetValidateCode(Context context, int type,
			String value) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			// Only the exact value 1 takes this branch; any other int, such as 0, 2 or -1,
			// produces "getmailcode", so callers using 0/1 or 1/2 codes both reach the second
			// optype with their non-1 value.
			if (type == 1) {
				jo.put("optype", "gettelcode");
			} else {
				jo.put("optype", "getmailcode");
			}
			jo.put("Value", value);
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?passport",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Pairs with resetPwdGetValidateCode by sending the same Value key plus Verify_code and the
	 * new Password under optype "modlosepw"; no token is read, so it needs no Constants.USERVO.
	 */
	public static String resetPwd(Context context, String value,
			String verifyCode, String newPwd) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "modlosepw");
			jo.put("Value", value);
			jo.put("Verify_code", verifyCode);
			jo.put("Password", newPwd);
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?passport",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends Nickname with optype "modnick" and the token on the cuser_info endpoint.
	 */
	public static String changeNickName(Context context, String nickName) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "modnick");
			jo.put("Nickname", nickName);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cuser_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends the new Phone together with Verify_code under optype "modphone"; the code is passed
	 * through as given and not checked here.
	 */
	public static String changePhone(Context context, String phone,
			String verifyCode) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "modphone");
			jo.put("Phone", phone);
			jo.put("Verify_code", verifyCode);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cuser_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * The address goes out under the key Mail with optype "modmail", whereas register sends an
	 * address under Email, so the two methods use different keys for the same kind of value.
	 */
	public static String changeEmail(Context context, String email) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "modmail");
			jo.put("Mail", email);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cuser_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends optype "one" with only the token to cpoints_info, a different endpoint from the
	 * cpoints_detail one used by getUserPoints.
	 */
	public static String getTotalPoints(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "one");
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cpoints_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends the image address as Iconurl under optype "modicon"; only the string is posted here,
	 * no image bytes.
	 */
	public static String changeAvator(Context context, String imageUrl) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "modicon");
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			jo.put("Iconurl", imageUrl);
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cuser_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * The caller supplies optype directly, so this one method can issue any action the
	 * cnotices_info endpoint accepts; apart from the token no other field is sent.
	 */
	public static String getNoticeList(Context context, String optype) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", optype);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cnotices_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Same endpoint as getNoticeList with a fixed optype "one" and the notice id as Rid.
	 */
	public static String getNoticeDetail(Context context, String id) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "one");
			jo.put("Rid", id);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cnotices_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * currentPage is an int, so the JSON holds a number, for example "CurrentPage":2, not the text
	 * "2" that getDiscussionList sends.
	 */
	public static String getActivityList(Context context, String optype, int currentPage) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", optype);
			jo.put("CurrentPage", currentPage);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cactivity_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Maps each FunVO getter onto one server key; a getter that returns null leaves its key out of
	 * the body, and a null funVO throws inside the try, so the method returns null without sending
	 * anything.
	 */
	public static String addActivity(Context context, FunVO funVO) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "add");
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			jo.put("Title", funVO.getTitle());
			jo.put("Content", funVO.getContent());
			jo.put("Place", funVO.getPlace());
			// Values are put exactly as the getters return them, so the getters' return types
			// decide whether these keys hold JSON numbers or strings.
			jo.put("Telephone", funVO.getPhoneNumber());
			jo.put("Start_time", funVO.getStartTime());
			jo.put("End_time", funVO.getEndTime());
			jo.put("End_enroll", funVO.getEndEnroll());
			jo.put("Limit_person", funVO.getLimitedPerson());
			jo.put("Images", funVO.getImageUrl());
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cactivity_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Lists entries of the cactivity_enroll_info endpoint for one activity, sent as Activity_id
	 * with optype "list".
	 */
	public static String getActivityEnroll(Context context, String activityId) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			jo.put("Activity_id", activityId);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cactivity_enroll_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Reads four fixed keys from enrollMap, and they must match exactly, including the lower-case
	 * person; a missing key yields null and drops that field, and a null map throws and the method
	 * returns null.
	 */
	public static String enrollActivity(Context context,
			Map<String, String> enrollMap) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "add");
			jo.put("Activity_id", enrollMap.get("Activity_id"));
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			jo.put("User_name", enrollMap.get("User_name"));
			jo.put("Phone", enrollMap.get("Phone"));
			jo.put("person", enrollMap.get("person"));
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cactivity_enroll_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Works like getActivityList, but currentPage is a String, so it is sent as JSON text: passing
	 * "1" gives "CurrentPage":"1".
	 */
	public static String getDiscussionList(Context context, String optype,
			String currentPage) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", optype);
			jo.put("CurrentPage", currentPage);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cdiscussion_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Posts Content with optype "add" to cdiscussion_info, the endpoint getDiscussionList and
	 * followDiscussion also use.
	 */
	public static String addDiscussion(Context context, String content) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "add");
			jo.put("Content", content);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cdiscussion_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends optype "foll" with the discussion id as Rid and the token.
	 */
	public static String followDiscussion(Context context, String id) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "foll");
			jo.put("Rid", id);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cdiscussion_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Posts optype "add" with only the token to csign_info; canSignIn uses the same address with
	 * "get", so the optype alone decides whether anything is written.
	 */
	public static String doSignIn(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "add");
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?csign_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends optype "get" with the token to the same csign_info endpoint as doSignIn and returns
	 * its reply unread.
	 */
	public static String canSignIn(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "get");
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?csign_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Takes Type and current_page from paramMap but sends the page as CurrentPage, so callers must
	 * fill the map key current_page, not CurrentPage.
	 */
	public static String getNoteList(Context context,
			Map<String, String> paramMap) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			jo.put("Type", paramMap.get("Type"));
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			jo.put("CurrentPage", paramMap.get("current_page"));

			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cnote_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Type, Content and Images come from paramMap under the same names they are sent with, and a
	 * missing key drops that field from the body.
	 */
	public static String addNote(Context context, Map<String, String> paramMap) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "add");
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			jo.put("Type", paramMap.get("Type"));
			jo.put("Content", paramMap.get("Content"));
			jo.put("Images", paramMap.get("Images"));
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cnote_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Fetches one activity from cactivity_info with optype "one" and the id as Rid, the same
	 * endpoint as getActivityList and addActivity.
	 */
	public static String getActivityDetail(Context context, String id) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "one");
			jo.put("Rid", id);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cactivity_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends optype "set" with the note id as Rid to cnote_info; PraiseComment sends the same body
	 * shape to ccomment_info.
	 */
	public static String praiseNote(Context context, String id) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "set");
			jo.put("Rid", id);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cnote_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Same body as getActivityDetail, aimed at cnote_info instead.
	 */
	public static String getNoteDetail(Context context, String id) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "one");
			jo.put("Rid", id);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cnote_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * The map keys are lower-case (parent_type, parent_id, current_page) while the JSON keys are
	 * Parent_Type, Parent_id and CurrentPage; addComment reads map keys spelled like its JSON
	 * keys, so a map built for one of the two methods does not fit the other.
	 */
	public static String getCommentList(Context context,
			Map<String, String> commentMap) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			jo.put("Parent_Type", commentMap.get("parent_type"));
			jo.put("Parent_id", commentMap.get("parent_id"));
			jo.put("CurrentPage", commentMap.get("current_page"));

			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?ccomment_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Copies five fields from paramMap; any key the caller leaves out, such as Reply_user_id, is
	 * dropped from the body, not sent as null.
	 */
	public static String addComment(Context context,
			Map<String, String> paramMap) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "add");
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			jo.put("Parent_Type", paramMap.get("Parent_Type"));
			jo.put("Parent_id", paramMap.get("Parent_id"));
			jo.put("Reply_user_id", paramMap.get("Reply_user_id"));
			jo.put("Content", paramMap.get("Content"));
			jo.put("Images", paramMap.get("Images"));
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?ccomment_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Pages through cmessage_info with an int CurrentPage, sent as a JSON number.
	 */
	public static String getPersonMsgList(Context context, int current_page) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			jo.put("CurrentPage", current_page);
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cmessage_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Same shape as praiseNote: optype "set", the token and the id as Rid, posted to
	 * ccomment_info.
	 */
	public static String PraiseComment(Context context, String id) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "set");
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			jo.put("Rid", id);
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?ccomment_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends optype "unread" with only the token to cmessage_info, the endpoint shared with
	 * getPersonMsgList and setReadMsg.
	 */
	public static String getUnreadMsgCount(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "unread");
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cmessage_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends optype "setread" with the message id as Rid on cmessage_info.
	 */
	public static String setReadMsg(Context context, String id) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "setread");
			jo.put("Rid", id);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cmessage_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Posts to creport_info with id as Parent_id and type as Parent_type; this key has a
	 * lower-case t, unlike Parent_Type in the comment calls.
	 */
	public static String doReport(Context context, String id, String type,
			String content) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "add");
			jo.put("Parent_id", id);
			jo.put("Parent_type", type);
			jo.put("Content", content);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?creport_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * images is one String, so several images must be combined into that string by the caller
	 * before this call.
	 */
	public static String addAppeal(Context context, String type,
			String subtype, String content, String images) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "add");
			jo.put("Type", type);
			jo.put("Subtype", subtype);
			jo.put("Content", content);
			jo.put("Images", images);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cappeal_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Lists cyellow_pages entries filtered by Type, with the token when a user is set.
	 */
	public static String getYellowPages(Context context, String type) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			jo.put("Type", type);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cyellow_pages",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Reads the current state from cdelivery_info with optype "one"; setDeliveryStatus writes it
	 * on the same endpoint with "mod".
	 */
	public static String getDeliveryStatus(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "one");
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cdelivery_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * flag is an int, so it is sent as a JSON number such as 1, not as text.
	 */
	public static String setDeliveryStatus(Context context, int flag) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "mod");
			jo.put("flag", flag);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cdelivery_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends optype "list" with only the token to cproperty_bill.
	 */
	public static String getBillList(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cproperty_bill",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Lists ccustomer_info entries with optype "list"; addRecommentFriend posts to the same
	 * address with "add".
	 */
	public static String getRecommentFriendList(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?ccustomer_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends the four arguments as Customer, Telephone, House_type and Remark, plus the token.
	 */
	public static String addRecommentFriend(Context context, String customer,
			String phone, String housetype, String remark) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "add");
			jo.put("Customer", customer);
			jo.put("Telephone", phone);
			jo.put("House_type", housetype);
			jo.put("Remark", remark);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?ccustomer_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends no token, so it needs no Constants.USERVO; Device_type is the fixed string "1", sent
	 * as JSON text, not as a number.
	 */
	public static String checkVersion(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "one");
			jo.put("Device_type", "1");
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cversion_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * CurrentPage is an int here and goes out as a JSON number, as in getSellerList.
	 */
	public static String getBestGoodList(Context context, int currentPage) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			jo.put("CurrentPage", currentPage);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cbuss_goods",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * count, money and points are Strings, so they are sent as JSON text such as "2"; no
	 * arithmetic or checks are done on them here.
	 */
	public static String buyGood(Context context, String goodsId,
			String count, String money, String points) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "add");
			jo.put("Goods_id", goodsId);
			jo.put("Count", count);
			jo.put("Money", money);
			jo.put("Points", points);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cgoods_buys",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Pages through cseller_info exactly as getBestGoodList pages through cbuss_goods.
	 */
	public static String getSellerList(Context context, int currentPage) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			jo.put("CurrentPage", currentPage);
			if (Constants.USERVO != null) {
				jo.put("token", Constants.USERVO.getToken());
			}
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?cseller_info",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * The tag lookups share one address whose query already carries optype=list while the body
	 * repeats optype "list"; only TagType changes between getRoleList, getNoteTypeList, the three
	 * appeal type lists and getYellowPageTypes, and none of them sends a token.
	 */
	public static String getRoleList(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			jo.put("TagType", "HOUSEROLE_TAG");
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?sysadmin/common_unit&optype=list",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Same request as getRoleList with TagType "NOTETYPE".
	 */
	public static String getNoteTypeList(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			jo.put("TagType", "NOTETYPE");
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?sysadmin/common_unit&optype=list",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Same request as getRoleList with TagType "APEAR_TYPE1"; the two methods below differ only in
	 * the digit at the end of the tag.
	 */
	public static String getAppealTypeList(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			jo.put("TagType", "APEAR_TYPE1");
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?sysadmin/common_unit&optype=list",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public static String getAppealServiceTypeList(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			jo.put("TagType", "APEAR_TYPE2");
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?sysadmin/common_unit&optype=list",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public static String getAppealComplainTypeList(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			jo.put("TagType", "APEAR_TYPE3");
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?sysadmin/common_unit&optype=list",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Same request as getRoleList with TagType "YELLOWPAGETAG".
	 */
	public static String getYellowPageTypes(Context context) {
		String response = null;
		JSONObject jo = new JSONObject();
		try {
			jo.put("optype", "list");
			jo.put("TagType", "YELLOWPAGETAG");
			String request_string = String.format("request_string=%s",
					URLEncoder.encode(jo.toString(), "UTF-8"));
			response = CommonUtils.getConnResponse(context,
					"https://community.example/app/php/index.php?sysadmin/common_unit&optype=list",
					request_string, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Calls getConnResponse2 with a null body, so no request_string is built or posted, and the
	 * reply is handled as plain text, not JSON.
	 */
	public static String getQiNiuToken(Context context) {
		String response = null;
		try {
			response = CommonUtils.getConnResponse2(context,
					"https://community.example/app/php/qiniutoken", null, false,
					false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// trim strips leading and trailing whitespace, so " abc\n" becomes "abc"; the null check
		// is needed because response stays null when the call throws.
		if (response != null) {
			response = response.trim();
		}
		return response;
	}

	// Builds the cached JPEG paths of the selected images, then clears the cache directory.
	public static String uploadImage() {
		String response = null;
		List<String> list = new ArrayList<String>();
		// Bimp.drr.size() is read again on every pass, so the loop follows the list as it stands
		// at each step; an empty list skips the loop entirely.
		for (int i = 0; i < Bimp.drr.size(); i++) {
			// For an entry "/storage/pics/cat.png" the name is the text between the last "/" and
			// the last ".", which is "cat", giving SDPATH + "cat.JPEG"; an entry with no "." makes
			// lastIndexOf return -1, so substring throws an unchecked exception that nothing here
			// catches.
			String name = Bimp.drr.get(i).substring(
					Bimp.drr.get(i).lastIndexOf("/") + 1,
					Bimp.drr.get(i).lastIndexOf("."));
			list.add(FileUtils.SDPATH + name + ".JPEG");
		}
		// Runs after the loop and also when Bimp.drr is empty, since the loop then does nothing.
		FileUtils.deleteDir();
		return response;
	}


	/**
	 * Same shape as getQiNiuToken for a different path: nothing is posted, the reply is trimmed
	 * when present, and null is returned when the call throws.
	 */
	public static String getQiNiuDomain(Context context) {
		String response = null;
		try {
			response = CommonUtils.getConnResponse2(context,
					"https://community.example/app/php/qiniuurl", null, false,
					false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (response != null) {
			response = response.trim();
		}
		return response;
	}

}
