/*
 * Turns JSON reply strings into maps, value objects and the shared Constants.USERVO for callers
 * that read results by fixed keys. Each reply is read as a top-level "resultcode" plus a
 * "resultinfo" object that may hold "errmsg", a "list" array and an "obj" object, and "0" is the
 * only code treated as success. Every method that takes a response string returns null for empty
 * input or when org.json throws; otherwise it puts the code under "status" and then adds "result",
 * "error", "message", "pageinfo" or "resultObj" as its reply needs. getLoginInfo creates
 * Constants.USERVO, and getUserProfile and getUserPoints write into that same object, so login
 * parsing has to run before either of them.
 */
package com.brivivel.myhome.util;

import android.text.TextUtils;
import android.util.Log;

import com.brivivel.myhome.vo.BillVO;
import com.brivivel.myhome.vo.CodeVO;
import com.brivivel.myhome.vo.CommentVO;
import com.brivivel.myhome.vo.EnrollVO;
import com.brivivel.myhome.vo.FunVO;
import com.brivivel.myhome.vo.InformationVO;
import com.brivivel.myhome.vo.MeetingVO;
import com.brivivel.myhome.vo.MessageVO;
import com.brivivel.myhome.vo.NoteVO;
import com.brivivel.myhome.vo.NoticeVO;
import com.brivivel.myhome.vo.PageInfoVO;
import com.brivivel.myhome.vo.PointVO;
import com.brivivel.myhome.vo.RecommendFriendVO;
import com.brivivel.myhome.vo.SellerVO;
import com.brivivel.myhome.vo.ShoppingVO;
import com.brivivel.myhome.vo.UserVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides TAG; the only shared data the methods touch is the static
 * Constants.USERVO, written by the three user parsers.
 */
public class HttpResponseParser {

	/**
	 * Every catch block logs under this one tag, taken from the class name.
	 */
	private static final String TAG = HttpResponseParser.class.getSimpleName();

	/**
	 * Extracts only the result code and error text, for replies whose body the caller does not
	 * need. Both keys are put on every successful parse, including success, where "message" is
	 * whatever errmsg holds. optString gives "" when errmsg is absent.
	 */
	public static Map<String, String> commonResponseParse(String response) {
		Map<String, String> resultMap = new HashMap<String, String>();
		// The map above is discarded on empty input, so callers must test the returned value for
		// null before reading "status".
		if (TextUtils.isEmpty(response)) {
			return null;
		}

		try {
			// The JSONObject constructor throws JSONException for text that is not a JSON object,
			// for example an HTML error page. That lands in the catch and makes the method return
			// null.
			JSONObject jo = new JSONObject(response);
			String status = jo.optString("resultcode");
			JSONObject resultinfo = jo.optJSONObject("resultinfo");
			resultMap.put("status", status);
			resultMap.put("message", resultinfo.optString("errmsg"));
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			// Null rather than a partial map marks a malformed reply; the status already put into
			// the map is dropped with it.
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Maps each list entry's "Rid" and "Name" into a CodeVO as code and name. Because resultinfo
	 * is fetched with getJSONObject, a reply without it throws and the method returns null instead
	 * of a map with an error.
	 */
	public static Map<String, Object> getBuildings(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {

			JSONObject jo = new JSONObject(response);
			// optString yields "" when resultcode is missing, which fails the "0" test below and
			// sends the reply down the error branch.
			String resultcode = jo.optString("resultcode");
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			resultMap.put("status", resultcode);
			if ("0".equals(resultcode)) {
				List<CodeVO> resList = new ArrayList<CodeVO>();
				JSONArray list = resultinfo.optJSONArray("list");
				// The null test is part of the loop condition, so a successful reply without a
				// "list" array still returns an empty result list rather than failing.
				for (int i = 0; list != null && i < list.length(); i++) {
					CodeVO vo = new CodeVO();
					// Each array element is cast straight to JSONObject, so the code relies on
					// every element of "list" being an object.
					JSONObject obj = (JSONObject) list.get(i);
					vo.setCode(obj.optString("Rid"));
					vo.setName(obj.optString("Name"));
					resList.add(vo);
				}
				resultMap.put("result", resList);
			} else {
				// resultinfo is looked up again here; it is the same object as the local variable,
				// so the error text is the same either way.
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Same shape as getBuildings, but reads the lower-case keys "id" and "name". org.json keys are
	 * case-sensitive, so the two parsers cannot be swapped for each other's replies.
	 */
	public static Map<String, Object> getCommonTypes(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {

			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			resultMap.put("status", resultcode);
			if ("0".equals(resultcode)) {
				List<CodeVO> resList = new ArrayList<CodeVO>();
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					CodeVO vo = new CodeVO();
					JSONObject obj = (JSONObject) list.get(i);
					vo.setCode(obj.optString("id"));
					vo.setName(obj.optString("name"));
					resList.add(vo);
				}
				resultMap.put("result", resList);
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Collects only each entry's "Reserve_phone" as a plain string. An entry without that key
	 * contributes "", so the result list always has as many items as the array.
	 */
	public static Map<String, Object> getMobileByHouse(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {

			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			resultMap.put("status", resultcode);
			if ("0".equals(resultcode)) {
				List<String> resList = new ArrayList<String>();
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject obj = (JSONObject) list.get(i);
					String mobile = obj.optString("Reserve_phone");
					resList.add(mobile);
				}
				resultMap.put("result", resList);
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Parses a login reply, returns status and message, and replaces Constants.USERVO with a fresh
	 * UserVO holding the user id, token and expiry. Any earlier user object is discarded,
	 * including profile fields set by getUserProfile.
	 */
	public static Map<String, String> getLoginInfo(String response) {
		Map<String, String> resultMap = new HashMap<String, String>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}

		try {
			JSONObject jo = new JSONObject(response);
			String status = jo.optString("resultcode");
			JSONObject resultinfo = jo.optJSONObject("resultinfo");
			resultMap.put("status", status);
			resultMap.put("message", resultinfo.optString("errmsg"));
			JSONObject resultObject = resultinfo.optJSONObject("obj");
			// When the reply has no "obj", for example on a failed login, Constants.USERVO is left
			// as it was, so an earlier session's object survives.
			if (resultObject != null) {
				Constants.USERVO = new UserVO();
				Constants.USERVO.setUser(resultObject.optString("userid"));
				Constants.USERVO.setToken(resultObject.optString("token"));
				// "expire" is read as seconds and turned into an absolute time in milliseconds.
				// For example, an expire of 7200 parsed at time T gives T + 7,200,000. The 1000L
				// literal makes the multiply run in long arithmetic, and a missing expire reads as
				// 0, which makes the session expire at parse time.
				Constants.USERVO.setExpireTime(System.currentTimeMillis() + resultObject.optInt("expire") * 1000L);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Copies the first profile record in "list" into the existing Constants.USERVO. It requires
	 * getLoginInfo to have created that object first, since every setter call dereferences it.
	 */
	public static Map<String, String> getUserProfile(String response) {
		Map<String, String> resultMap = new HashMap<String, String>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}

		try {
			JSONObject jo = new JSONObject(response);
			String status = jo.optString("resultcode");
			JSONObject resultinfo = jo.optJSONObject("resultinfo");
			resultMap.put("status", status);
			resultMap.put("message", resultinfo.optString("errmsg"));
			JSONArray resultArray = resultinfo.optJSONArray("list");
			if (resultArray != null) {
				// getJSONObject(0) throws JSONException on an empty array, so an empty list makes
				// the method return null. Only index 0 is read, and any further records are
				// ignored.
				JSONObject resultObject = resultArray.getJSONObject(0);
				if (resultObject != null) {
					Constants.USERVO.setUser(resultObject.optString("Rid"));
					Constants.USERVO.setName(resultObject.optString("Name"));
					Constants.USERVO.setRole_id(resultObject.optString("Role_id"));
					Constants.USERVO.setHouse_id(resultObject.optString("House_id"));
					Constants.USERVO.setNickname(resultObject.optString("Nickname"));
					Constants.USERVO.setPhone(resultObject.optString("Phone"));
					Constants.USERVO.setEmail(resultObject.optString("Email"));
					Constants.USERVO.setPassword(resultObject.optString("Password"));
					Constants.USERVO.setLogo(resultObject.optString("Logon"));
					Constants.USERVO.setJifen(resultObject.optString("jifen"));
					Constants.USERVO.setJifen2(resultObject.optString("jifen2"));
				}
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Returns both a point summary and the point history. The summary goes under "resultObj" only
	 * when "obj" is present, and the history goes under "result".
	 */
	public static Map<String, Object> getUserPointDetail(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<PointVO> voList = new ArrayList<PointVO>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {

			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			// Status is put before resultinfo is fetched, but a missing resultinfo still ends in
			// the catch, which discards the whole map.
			resultMap.put("status", resultcode);
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			if ("0".equals(resultcode)) {

				JSONObject resultObject = resultinfo.optJSONObject("obj");
				if (resultObject != null) {
					Map<String, String> pointMap = new HashMap<String, String>();
					// checkNull turns a JSON null Total_point into "" rather than the text "null",
					// so the summary map never holds the literal word.
					pointMap.put("totalScore", checkNull(resultObject, "Total_point"));
					resultMap.put("resultObj", pointMap);
				}
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					PointVO vo = new PointVO();
					JSONObject obj = (JSONObject) list.get(i);
					vo.setId(obj.optString("Rid"));
					vo.setType(obj.optString("Type"));

					vo.setUserId(obj.optString("User_id"));
					vo.setTotal(obj.optString("Score"));
					vo.setDetail(obj.optString("Detail"));
					vo.setLastTime(obj.optString("Create_time"));
					vo.setRank(obj.optString("Rank"));
					vo.setState(obj.optString("State"));
					vo.setBid(obj.optString("bId"));
					voList.add(vo);
				}
				resultMap.put("result", voList);

			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Updates the point totals on Constants.USERVO from the first list record instead of returning
	 * them. As with getUserProfile, the object must already exist, and an empty list throws at
	 * index 0 and yields null.
	 */
	public static Map<String, String> getUserPoints(String response) {
		Map<String, String> resultMap = new HashMap<String, String>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}

		try {
			JSONObject jo = new JSONObject(response);
			String status = jo.optString("resultcode");
			JSONObject resultinfo = jo.optJSONObject("resultinfo");
			resultMap.put("status", status);
			resultMap.put("message", resultinfo.optString("errmsg"));
			JSONArray resultArray = resultinfo.optJSONArray("list");
			if (resultArray != null) {
				JSONObject resultObject = resultArray.getJSONObject(0);
				if (resultObject != null) {
					Constants.USERVO.setUser(resultObject.optString("User_id"));
					String type = resultObject.optString("Type");
					// The record's Type chooses which total is written. A Type equal to
					// Constants.POINT_TYPE_JIFENG, ignoring case, sets jifen; any other value,
					// including "" for a missing Type, sets jifen2.
					if (Constants.POINT_TYPE_JIFENG.equalsIgnoreCase(type)) {
						Constants.USERVO.setJifen(checkNull(resultObject, "Total"));
					} else {
						Constants.USERVO.setJifen2(checkNull(resultObject, "Total"));
					}
				}
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Builds one NoticeVO per list entry, copying fields by name. Missing fields become "" through
	 * optString.
	 */
	public static Map<String, Object> getNoticeList(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<NoticeVO> noticeList = new ArrayList<NoticeVO>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			resultMap.put("status", resultcode);
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			if ("0".equals(resultcode)) {
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					NoticeVO noticeVO = new NoticeVO();
					JSONObject obj = (JSONObject) list.get(i);
					noticeVO.setId(obj.optString("Rid"));
					noticeVO.setType(obj.optString("Type"));
					noticeVO.setGroupId(obj.optString("Group_id"));
					noticeVO.setCreator(obj.optString("Creator"));
					noticeVO.setCreateTime(obj.optString("Create_time"));
					noticeVO.setTitle(obj.optString("Title"));
					noticeVO.setContent(obj.optString("Content"));
					noticeVO.setCommentFlag(obj.optString("Comment_flag"));
					noticeVO.setState(obj.optString("State"));
					noticeVO.setBid(obj.optString("bId"));
					// An explicit JSON null for Images is stored as "" so that the image field
					// never carries the text "null".
					noticeVO.setImages(obj.isNull("Images") ? "" : obj.optString("Images"));
					noticeList.add(noticeVO);
				}
				resultMap.put("result", noticeList);

			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * List parser for activities. It delegates each entry to makeFunVO, so the list and detail
	 * views share the same field mapping.
	 */
	public static Map<String, Object> getActivityParse(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<FunVO> funList = new ArrayList<FunVO>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			resultMap.put("status", resultcode);
			if ("0".equals(resultcode)) {
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject obj = (JSONObject) list.get(i);
					FunVO funVO = makeFunVO(obj);

					funList.add(funVO);
				}
				resultMap.put("result", funList);
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Parses the same reply shape as getActivityParse but keeps only the first activity. When the
	 * list is empty or missing, "status" is "0" and no "result" key is put, so callers must handle
	 * a successful map without a result.
	 */
	public static Map<String, Object> getActivityDetailParse(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<FunVO> funList = new ArrayList<FunVO>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			resultMap.put("status", resultcode);
			if ("0".equals(resultcode)) {
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject obj = (JSONObject) list.get(i);
					FunVO funVO = makeFunVO(obj);
					funList.add(funVO);
				}
				if (!funList.isEmpty()) {
					resultMap.put("result", funList.get(0));
				}
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Copies every activity field from one list entry by its exact key. Missing string fields
	 * become "", while Enroll_person gets its own default.
	 */
	private static FunVO makeFunVO(JSONObject obj) {
		FunVO funVO = new FunVO();
		funVO.setId(obj.optString("Rid"));
		funVO.setType(obj.optString("Type"));
		funVO.setGroupId(obj.optString("Group_id"));
		funVO.setUserId(obj.optString("User_id"));
		funVO.setCreateTime(obj.optString("Create_time"));
		funVO.setTitle(obj.optString("Title"));
		funVO.setContent(obj.optString("Content"));
		funVO.setPlace(obj.optString("Place"));
		funVO.setPhoneNumber(obj.optString("Telephone"));
		funVO.setStartTime(obj.optString("Start_time"));
		funVO.setEndTime(obj.optString("End_time"));
		funVO.setEndEnroll(obj.optString("End_enroll"));
		funVO.setLimitedPerson(obj.optString("Limit_person"));
		funVO.setImageUrl(obj.optString("Images"));
		funVO.setCommentFlag(obj.optString("Comment_flag"));
		funVO.setState(obj.optString("State"));
		// A missing or null Enroll_person becomes "0", so the enrollment count is always a numeric
		// string.
		funVO.setEnrollPerson(obj.isNull("Enroll_person") ? "0" : obj.optString("Enroll_person"));
		funVO.setEnrollState(obj.optString("Enroll_state"));
		funVO.setIsEnroll(obj.optString("Is_enroll"));
		funVO.setUserIcon(obj.optString("User_icon"));
		funVO.setUserNickname(obj.optString("User_nickname"));
		funVO.setBid(obj.optString("bId"));
		return funVO;
	}

	/**
	 * Builds one EnrollVO per sign-up record. Note that the head-count key is the lower-case
	 * "person", unlike the capitalised keys around it.
	 */
	public static Map<String, Object> getActivityEnrollParse(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<EnrollVO> enrollList = new ArrayList<EnrollVO>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			resultMap.put("status", resultcode);
			if ("0".equals(resultcode)) {
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					EnrollVO enrollVO = new EnrollVO();
					JSONObject obj = (JSONObject) list.get(i);
					enrollVO.setId(obj.optString("Rid"));
					enrollVO.setActivityId(obj.optString("Activity_id"));
					enrollVO.setUserId(obj.optString("User_id"));
					enrollVO.setUserName(obj.optString("User_name"));
					enrollVO.setCreateTime(obj.optString("Create_time"));
					enrollVO.setPhone(obj.optString("Phone"));
					enrollVO.setPerson(obj.optString("person"));
					enrollVO.setImageUrl(obj.optString("Share_img"));
					enrollVO.setState(obj.optString("State"));
					enrollVO.setBid(obj.optString("bId"));
					enrollList.add(enrollVO);
				}
				resultMap.put("result", enrollList);
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Parses a page of shop items and the paging block. The items go under "result" and the page
	 * data under "pageinfo".
	 */
	public static Map<String, Object> getBestGoodList(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<ShoppingVO> shoplist = new ArrayList<ShoppingVO>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			resultMap.put("status", resultcode);
			if ("0".equals(resultcode)) {
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					ShoppingVO vo = new ShoppingVO();
					JSONObject obj = (JSONObject) list.get(i);
					vo.setId(obj.optString("Rid"));
					vo.setGroupId(obj.optString("Group_id"));
					vo.setName(obj.optString("Name"));
					vo.setDescription(obj.optString("Description"));
					vo.setAddress(obj.optString("Address"));
					vo.setPrice(obj.optString("Price"));
					vo.setPoints(obj.optString("Points"));
					vo.setDiscount(obj.optString("Discount"));
					vo.setCreateTime(obj.optString("Create_time"));
					vo.setStartTime(obj.optString("Start_time"));
					vo.setEndTime(obj.optString("End_time"));
					vo.setImages(obj.optString("Images"));
					vo.setState(obj.optString("State"));
					// Buy_people defaults to "0" when it is missing or null, so a count is always
					// present.
					vo.setBuyPeople(obj.isNull("Buy_people") ? "0" : obj.optString("Buy_people"));
					vo.setBid(obj.optString("bId"));
					vo.setMainImage(obj.optString("Main_img"));
					shoplist.add(vo);
				}
				resultMap.put("result", shoplist);
				// getJSONObject throws when "obj" is absent, so a reply without paging data
				// returns null even though the items were parsed; buildPageInfo's null branch is
				// never reached from here.
				resultMap.put("pageinfo", buildPageInfo(resultinfo.getJSONObject("obj")));
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Parses a page of seller entries into SellerVOs with "pageinfo". It depends on "obj" being
	 * present in the same way getBestGoodList does.
	 */
	public static Map<String, Object> getSellerList(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<SellerVO> sellerlist = new ArrayList<SellerVO>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			resultMap.put("status", resultcode);
			if ("0".equals(resultcode)) {
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					SellerVO vo = new SellerVO();
					JSONObject obj = (JSONObject) list.get(i);
					vo.setId(obj.optString("Rid"));
					vo.setGroupId(obj.optString("Group_id"));
					vo.setName(obj.optString("Name"));
					vo.setDescription(obj.optString("Description"));
					vo.setLogo(obj.optString("Logo"));
					vo.setCreateTime(obj.optString("Create_time"));
					vo.setImages(obj.optString("Images"));
					vo.setState(obj.optString("State"));
					vo.setBid(obj.optString("bId"));
					sellerlist.add(vo);
				}
				resultMap.put("result", sellerlist);
				resultMap.put("pageinfo", buildPageInfo(resultinfo.getJSONObject("obj")));
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Parses a page of discussion posts. Follow and Comment_num default to "0", while Follow_str
	 * and Follow_flag are kept as sent, so a missing one becomes "".
	 */
	public static Map<String, Object> getDiscussionParse(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<MeetingVO> meetingList = new ArrayList<MeetingVO>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {

			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			resultMap.put("status", resultcode);
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			if ("0".equals(resultcode)) {
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					MeetingVO meetingVO = new MeetingVO();
					JSONObject obj = (JSONObject) list.get(i);
					meetingVO.setId(obj.optString("Rid"));
					meetingVO.setType(obj.optString("Type"));
					meetingVO.setGroupId(obj.optString("Group_id"));
					meetingVO.setUserId(obj.optString("User_id"));
					meetingVO.setCreateTime(obj.optString("Create_time"));
					meetingVO.setContent(obj.optString("Content"));
					meetingVO.setFollow(obj.isNull("Follow") ? "0" : obj.optString("Follow"));
					meetingVO.setFollowStr(obj.optString("Follow_str"));
					meetingVO.setCommentNum(obj.isNull("Comment_num") ? "0" : obj.optString("Comment_num"));
					meetingVO.setState(obj.optString("State"));
					meetingVO.setFollowFlag(obj.optString("Follow_flag"));
					meetingVO.setBid(obj.optString("bId"));
					meetingVO.setUserIcon(obj.optString("User_icon"));
					meetingVO.setUserNickname(obj.optString("User_nickname"));
					meetingList.add(meetingVO);
				}
				resultMap.put("result", meetingList);
				// As in the other paged parsers, a reply without "obj" throws here and the method
				// returns null.
				resultMap.put("pageinfo", buildPageInfo(resultinfo.getJSONObject("obj")));
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Paged list parser for notes. Each entry goes through makeNoteVO, the same builder
	 * getNoteDetail uses.
	 */
	public static Map<String, Object> getNoteList(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<NoteVO> noteList = new ArrayList<NoteVO>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			resultMap.put("status", resultcode);
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			if ("0".equals(resultcode)) {
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject obj = (JSONObject) list.get(i);
					NoteVO noteVO = makeNoteVO(obj);

					noteList.add(noteVO);
				}
				resultMap.put("result", noteList);
				resultMap.put("pageinfo", buildPageInfo(resultinfo.getJSONObject("obj")));
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Keeps only the first note of the list. An empty list gives a success status with no "result"
	 * key, the same as getActivityDetailParse.
	 */
	public static Map<String, Object> getNoteDetail(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<NoteVO> noteList = new ArrayList<NoteVO>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			resultMap.put("status", resultcode);
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			if ("0".equals(resultcode)) {
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject obj = (JSONObject) list.get(i);
					NoteVO noteVO = makeNoteVO(obj);
					noteList.add(noteVO);
				}
				if (!noteList.isEmpty()) {
					resultMap.put("result", noteList.get(0));
				}
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Copies one note entry field by field. The three counters Comment_num, Praise_num and
	 * Enroll_person default to "0", and all other fields default to "" when missing.
	 */
	private static NoteVO makeNoteVO(JSONObject obj) {
		NoteVO noteVO = new NoteVO();
		noteVO.setId(obj.optString("Rid"));
		noteVO.setType(obj.optString("Type"));
		noteVO.setParentId(obj.optString("Parent_id"));
		noteVO.setGroupId(obj.optString("Group_id"));
		noteVO.setUserId(obj.optString("User_id"));
		noteVO.setContent(obj.optString("Content"));
		noteVO.setImageUrl(obj.optString("Images"));
		noteVO.setCreateTime(obj.optString("Create_time"));
		noteVO.setLastestTime(obj.optString("Lastest_time"));
		noteVO.setCommentNum(obj.isNull("Comment_num") ? "0" : obj.optString("Comment_num"));
		noteVO.setPraiseNum(obj.isNull("Praise_num") ? "0" : obj.optString("Praise_num"));
		noteVO.setState(obj.optString("State"));
		noteVO.setBid(obj.optString("bId"));
		noteVO.setLimitedPerson(obj.optString("Limit_person"));
		noteVO.setEnrollPerson(obj.isNull("Enroll_person") ? "0" : obj.optString("Enroll_person"));
		noteVO.setUserIcon(obj.optString("User_icon"));
		noteVO.setUserNickname(obj.optString("User_nickname"));
		noteVO.setIsPraise(obj.optString("Is_praise"));
		noteVO.setActPlace(obj.optString("Act_Place"));
		noteVO.setActTime(obj.optString("Act_time"));
		noteVO.setAct_Title(obj.optString("Act_Title"));
		return noteVO;
	}

	/**
	 * Parses a page of comments with their author and reply data. Praise_num defaults to "0", and
	 * a null Reply_user_nickname becomes "", so a comment that is not a reply carries an empty
	 * nickname.
	 */
	public static Map<String, Object> getCommentListParse(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<CommentVO> commentList = new ArrayList<CommentVO>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			resultMap.put("status", resultcode);
			if ("0".equals(resultcode)) {
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					CommentVO commentVO = new CommentVO();
					JSONObject obj = (JSONObject) list.get(i);
					commentVO.setId(obj.optString("Rid"));
					commentVO.setParentType(obj.optString("Parent_Type"));
					commentVO.setParentId(obj.optString("Parent_id"));
					commentVO.setReviewUserId(obj.optString("Reviewer_user_id"));
					commentVO.setReplyUserId(obj.optString("Reply_user_id"));
					commentVO.setContent(obj.optString("Content"));
					commentVO.setImageUrl(obj.optString("Images"));
					commentVO.setCreateTime(obj.optString("Create_time"));
					commentVO.setState(obj.optString("State"));
					commentVO.setUserIcon(obj.optString("User_icon"));
					commentVO.setUserNickname(obj.optString("User_nickname"));
					commentVO.setPraiseNum(obj.isNull("Praise_num") ? "0" : obj.optString("Praise_num"));
					commentVO.setBid(obj.optString("bId"));
					commentVO.setIsPraise(obj.optString("Is_praise"));
					commentVO.setReplyUserNickname(obj.isNull("Reply_user_nickname") ? "" : obj.optString("Reply_user_nickname"));
					commentList.add(commentVO);
				}
				resultMap.put("result", commentList);
				// The comment list requires "obj" as well; without it the whole parse returns
				// null.
				resultMap.put("pageinfo", buildPageInfo(resultinfo.getJSONObject("obj")));
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Converts a paging object into a PageInfoVO and keeps every value as a string, so a cur_page
	 * of 2 is stored as "2". A null argument returns null, and missing keys become "".
	 */
	public static PageInfoVO buildPageInfo(JSONObject obj) {
		PageInfoVO vo = null;
		if (obj != null) {
			vo = new PageInfoVO();
			vo.setPageNum(obj.optString("page_num"));
			vo.setCurrentPage(obj.optString("cur_page"));
			vo.setTotalCount(obj.optString("total_count"));
			vo.setTotalPage(obj.optString("total_page"));
			vo.setSumRealFlag(obj.optString("sum_real_flag"));
		}
		return vo;
	}

	/**
	 * Parses directory entries into InformationVOs holding id, group, type, name and value. There
	 * is no paging data.
	 */
	public static Map<String, Object> getYellowPageList(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {

			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			resultMap.put("status", resultcode);
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			if ("0".equals(resultcode)) {
				JSONArray list = resultinfo.optJSONArray("list");
				List<InformationVO> resList = new ArrayList<InformationVO>();
				for (int i = 0; list != null && i < list.length(); i++) {
					InformationVO vo = new InformationVO();
					JSONObject obj = (JSONObject) list.get(i);
					vo.setId(obj.optString("Rid"));
					vo.setGroup(obj.optString("Group_id"));
					vo.setType(obj.optString("Type"));
					vo.setName(obj.optString("Name"));
					vo.setValue(obj.optString("Value"));
					resList.add(vo);
				}
				resultMap.put("result", resList);
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Reduces the reply to one boolean under "result". A missing list gives false.
	 */
	public static Map<String, Object> getDeliveryStatus(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {

			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			resultMap.put("status", resultcode);
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			if ("0".equals(resultcode)) {
				JSONArray list = resultinfo.optJSONArray("list");
				if (list == null) {
					resultMap.put("result", false);
				} else {
					boolean flag = false;
					// flag is overwritten on each pass, so only the last entry decides the result.
					// For example, [{"flag":"1"},{"flag":"0"}] gives false and
					// [{"flag":"0"},{"flag":"1"}] gives true. An empty array leaves the initial
					// false.
					for (int i = 0; list != null && i < list.length(); i++) {
						JSONObject obj = (JSONObject) list.get(i);
						flag = "1".equalsIgnoreCase(obj.optString("flag"));
					}
					resultMap.put("result", flag);
				}
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Parses referral records into RecommendFriendVOs, copying customer, phone, status and house
	 * fields as strings.
	 */
	public static Map<String, Object> getRecommendFriendList(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			resultMap.put("status", resultcode);
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			if ("0".equals(resultcode)) {
				JSONArray list = resultinfo.optJSONArray("list");

				List<RecommendFriendVO> resList = new ArrayList<RecommendFriendVO>();
				for (int i = 0; list != null && i < list.length(); i++) {
					RecommendFriendVO vo = new RecommendFriendVO();
					JSONObject obj = (JSONObject) list.get(i);
					vo.setUser_id(obj.optString("User_id"));
					vo.setCreate_time(obj.optString("Create_time"));
					vo.setCustomer(obj.optString("Customer"));
					vo.setTelephone(obj.optString("Telephone"));
					vo.setStatus(obj.optString("Status"));
					vo.setHouse_type(obj.optString("House_type"));
					vo.setStatus_des(obj.optString("Status_des"));
					vo.setHouse_buy_flag(obj.optString("House_buy_flag"));
					resList.add(vo);
				}

				resultMap.put("result", resList);
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Returns house details under "resultObj" when "obj" is present, and monthly bills under
	 * "result". Every value passes through checkNull, so explicit JSON nulls become "".
	 */
	public static Map<String, Object> getBillList(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			resultMap.put("status", resultcode);
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			if ("0".equals(resultcode)) {
				JSONObject resultObject = resultinfo.optJSONObject("obj");
				if (resultObject != null) {
					Map<String, String> houseMap = new HashMap<String, String>();
					// The summary keys reuse the reply's own key names, so callers look them up as
					// "House_type", "Area" and "Average".
					houseMap.put("House_type", checkNull(resultObject, "House_type"));
					houseMap.put("Area", checkNull(resultObject, "Area"));
					houseMap.put("Average", checkNull(resultObject, "Average"));
					resultMap.put("resultObj", houseMap);
				}
				JSONArray list = resultinfo.optJSONArray("list");

				List<BillVO> resList = new ArrayList<BillVO>();
				for (int i = 0; list != null && i < list.length(); i++) {
					BillVO vo = new BillVO();
					JSONObject obj = (JSONObject) list.get(i);

					vo.setMonth(checkNull(obj, "Month"));
					vo.setTotalSum(checkNull(obj, "Total_sum"));
					vo.setStatus(checkNull(obj, "Status"));
					resList.add(vo);
				}

				resultMap.put("result", resList);
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Returns a list of small maps, each holding "Version_code" and "Url" as strings. Callers
	 * compare versions themselves.
	 */
	public static Map<String, Object> getVersion(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			resultMap.put("status", resultcode);
			if ("0".equals(resultcode)) {
				List<Map<String, String>> resList = new ArrayList<Map<String, String>>();
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject obj = (JSONObject) list.get(i);
					Map<String, String> versionMap = new HashMap<String, String>();
					versionMap.put("Version_code", obj.optString("Version_code"));
					versionMap.put("Url", obj.optString("Url"));
					resList.add(versionMap);
				}
				resultMap.put("result", resList);
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Parses messages into MessageVOs. It uses checkNull for every field, so an explicit JSON null
	 * becomes "" rather than the text "null".
	 */
	public static Map<String, Object> getMsgList(String response) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String resultcode = jo.optString("resultcode");
			JSONObject resultinfo = jo.getJSONObject("resultinfo");
			resultMap.put("status", resultcode);
			if ("0".equals(resultcode)) {
				List<MessageVO> resList = new ArrayList<MessageVO>();
				JSONArray list = resultinfo.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject obj = (JSONObject) list.get(i);
					MessageVO msg = new MessageVO();
					msg.setId(checkNull(obj, "Rid"));
					msg.setType(checkNull(obj, "Type"));
					msg.setGroupId(checkNull(obj, "Group_id"));
					msg.setUserId(checkNull(obj, "User_id"));
					msg.setCreateTime(checkNull(obj, "Create_time"));
					msg.setMessage(checkNull(obj, "Message"));
					msg.setParentId(checkNull(obj, "Parent_id"));
					msg.setParentType(checkNull(obj, "Parent_Type"));
					msg.setReadFlag(checkNull(obj, "Read_flag"));
					msg.setState(checkNull(obj, "State"));
					msg.setBid(checkNull(obj, "bId"));
					resList.add(msg);
				}

				resultMap.put("result", resList);
			} else {
				String errmsg = jo.getJSONObject("resultinfo").optString("errmsg");
				resultMap.put("error", errmsg);
			}

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * Reads the unread count from "obj" into "result", defaulting to "0" when TotalCount is
	 * missing or null. When "obj" itself is absent, the map holds only status and message.
	 */
	public static Map<String, String> getUnreadMsgCount(String response) {
		Map<String, String> resultMap = new HashMap<String, String>();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(response);
			String status = jo.optString("resultcode");
			JSONObject resultinfo = jo.optJSONObject("resultinfo");
			resultMap.put("status", status);
			resultMap.put("message", resultinfo.optString("errmsg"));
			JSONObject resultJsonObject = resultinfo.optJSONObject("obj");
			if (resultJsonObject != null) {
				resultMap.put("result", resultJsonObject.isNull("TotalCount") ? "0" : resultJsonObject.optString("TotalCount"));
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			resultMap = null;
		}
		return resultMap;
	}

	/**
	 * isNull is true both for an absent key and for an explicit JSON null, and either case returns
	 * "". Any other value goes through optString, which turns numbers into text, so 12 becomes
	 * "12".
	 */
	public static String checkNull(JSONObject item, String key) {
		return item.isNull(key) ? "" : item.optString(key);
	}
}
