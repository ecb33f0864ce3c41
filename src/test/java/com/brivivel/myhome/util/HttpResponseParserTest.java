/*
 * Feeds hand-built JSON replies to HttpResponseParser's static methods and checks the maps they
 * return. The map holds the status under status, the error text under error (under message for
 * commonResponseParse), VOs under result and a PageInfoVO under pageinfo. Absent or null fields
 * come back as "0" for counts and "" for text. getLoginInfo, getUserProfile and getUserPoints also
 * write into the global Constants.USERVO, so the last test runs them in order: login creates the
 * session, and the other two add to it.
 */
package com.brivivel.myhome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivivel.myhome.vo.FunVO;
import com.brivivel.myhome.vo.NoteVO;
import com.brivivel.myhome.vo.NoticeVO;
import com.brivivel.myhome.vo.PageInfoVO;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parsers' rules: resultcode "0" maps resultinfo's list/obj into VOs, any other code gives its
 * errmsg, empty or non-JSON input gives null, and paged lists carry their page info from obj.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpResponseParserTest {

	/**
	 * code is inserted unquoted, so callers pass a quoted string for a string code or a bare
	 * number for a numeric one; info must already be JSON.
	 */
	private static String reply(Object code, String info) {
		return "{\"resultcode\":" + code + ",\"resultinfo\":" + info + "}";
	}

	@Test
	public void pagedNoteListMapsRowsAndPageInfo() {
		String json = reply("\"0\"", "{\"errmsg\":\"\",\"list\":["
				+ "{\"Rid\":\"7\",\"Type\":\"2\",\"Content\":\"你好\",\"Images\":\"http://a/1.jpg;http://a/2.jpg\","
				+ "\"Comment_num\":null,\"Praise_num\":\"3\",\"User_nickname\":\"小王\",\"Is_praise\":\"1\","
				+ "\"Create_time\":\"2024-01-02 03:04:05\"},"
				+ "{\"Rid\":\"8\",\"Type\":\"11\",\"Parent_id\":\"5\",\"Act_Title\":\"聚会\"}],"
				+ "\"obj\":{\"page_num\":\"10\",\"cur_page\":\"0\",\"total_count\":\"12\",\"total_page\":\"2\"}}");
		Map<String, Object> map = HttpResponseParser.getNoteList(json);

		assertEquals("0", map.get("status"));
		assertFalse(map.containsKey("error"));
		@SuppressWarnings("unchecked")
		List<NoteVO> notes = (List<NoteVO>) map.get("result");
		assertEquals(2, notes.size());
		NoteVO first = notes.get(0);
		assertEquals("7", first.getId());
		assertEquals("2", first.getType());
		assertEquals("你好", first.getContent());
		assertEquals("http://a/1.jpg;http://a/2.jpg", first.getImageUrl());
		// Comment_num is JSON null in the reply and comes back as "0".
		assertEquals("0", first.getCommentNum());
		assertEquals("3", first.getPraiseNum());
		assertEquals("小王", first.getUserNickname());
		assertEquals("1", first.getIsPraise());
		assertEquals("2024-01-02 03:04:05", first.getCreateTime());
		// The second row sets only a few fields; its absent Enroll_person still reads "0".
		assertEquals("5", notes.get(1).getParentId());
		assertEquals("聚会", notes.get(1).getAct_Title());
		assertEquals("0", notes.get(1).getEnrollPerson());

		PageInfoVO page = (PageInfoVO) map.get("pageinfo");
		assertEquals("10", page.getPageNum());
		assertEquals("0", page.getCurrentPage());
		assertEquals("12", page.getTotalCount());
		assertEquals("2", page.getTotalPage());
		// The obj in the reply has no field for this value, so getSumRealFlag reads "".
		assertEquals("", page.getSumRealFlag());
	}

	@Test
	public void pagedListWithoutPageInfoIsNullButPlainListIsNot() {
		String noObj = reply(0, "{\"list\":[{\"Rid\":\"1\"}]}");
		// The paged parsers require obj: with a list but no page info, they return null for the
		// whole reply.
		assertNull(HttpResponseParser.getNoteList(noObj));
		assertNull(HttpResponseParser.getBestGoodList(noObj));

		// A numeric 0 counts as success too; a JSON null Images becomes "".
		Map<String, Object> notices = HttpResponseParser.getNoticeList(
				reply(0, "{\"list\":[{\"Rid\":\"1\",\"Title\":\"停水通知\",\"Images\":null}]}"));
		@SuppressWarnings("unchecked")
		List<NoticeVO> list = (List<NoticeVO>) notices.get("result");
		assertEquals("停水通知", list.get(0).getTitle());
		assertEquals("", list.get(0).getImages());
	}

	@Test
	public void detailTakesFirstElementOnlyAndOmitsResultWhenEmpty() {
		// Two rows come back, and only the first becomes the FunVO.
		Map<String, Object> map = HttpResponseParser.getActivityDetailParse(reply("\"0\"",
				"{\"list\":[{\"Rid\":\"4\",\"Title\":\"登山\",\"Telephone\":\"13800000000\",\"Enroll_person\":null},"
						+ "{\"Rid\":\"5\"}]}"));
		FunVO fun = (FunVO) map.get("result");
		assertEquals("4", fun.getId());
		assertEquals("13800000000", fun.getPhoneNumber());
		assertEquals("0", fun.getEnrollPerson());

		// An empty list still gives status "0", but the map has no result key at all, so callers
		// must check for it.
		Map<String, Object> empty = HttpResponseParser.getActivityDetailParse(reply("\"0\"", "{\"list\":[]}"));
		assertEquals("0", empty.get("status"));
		assertFalse(empty.containsKey("result"));
	}

	@Test
	public void errorCodeGivesErrmsgAndNoResult() {
		String expired = reply("\"-8\"", "{\"errmsg\":\"登录已过期\"}");
		Map<String, Object> map = HttpResponseParser.getNoticeList(expired);
		assertEquals("-8", map.get("status"));
		assertEquals("登录已过期", map.get("error"));
		assertFalse(map.containsKey("result"));

		// commonResponseParse returns a map of strings and puts the text under message, not error.
		Map<String, String> common = HttpResponseParser.commonResponseParse(
				reply("\"-6\"", "{\"errmsg\":\"该手机号未注册\"}"));
		assertEquals("-6", common.get("status"));
		assertEquals("该手机号未注册", common.get("message"));

		// Without errmsg the error is "", never absent.
		assertEquals("", HttpResponseParser.getBuildings(reply("\"-1\"", "{}")).get("error"));
	}

	@Test
	public void emptyOrInvalidInputGivesNull() {
		// Null, empty input, non-JSON input and a reply without resultinfo all give null rather
		// than a map carrying an error.
		for (String bad : new String[] { null, "", "<html>502</html>", "{\"resultcode\":\"0\"}" }) {
			assertNull(bad, HttpResponseParser.getNoteList(bad));
			assertNull(bad, HttpResponseParser.getBuildings(bad));
		}
		assertNull(HttpResponseParser.commonResponseParse(""));
		assertNull(HttpResponseParser.commonResponseParse("not json"));
	}

	@Test
	public void loginStoresSessionAndProfileFillsIt() {
		// expire is in seconds and is added to the clock as milliseconds: 7200 × 1000 = 7,200,000,
		// so the expiry must lie between before plus that amount and now plus that amount.
		long before = System.currentTimeMillis();
		Map<String, String> login = HttpResponseParser.getLoginInfo(reply("\"0\"",
				"{\"errmsg\":\"\",\"obj\":{\"userid\":\"42\",\"token\":\"tk\",\"expire\":7200}}"));
		assertEquals("0", login.get("status"));
		assertEquals("42", Constants.USERVO.getUser());
		assertEquals("tk", Constants.USERVO.getToken());
		long expire = Constants.USERVO.getExpireTime();
		assertTrue(expire >= before + 7200000L && expire <= System.currentTimeMillis() + 7200000L);

		// The profile fills the nickname, the logo from Logon and the points from jifen into the
		// existing USERVO, keeping the token from login.
		HttpResponseParser.getUserProfile(reply("\"0\"",
				"{\"list\":[{\"Rid\":\"42\",\"Nickname\":\"老张\",\"Logon\":\"http://a/u.png\",\"jifen\":\"15\"}]}"));
		assertEquals("老张", Constants.USERVO.getNickname());
		assertEquals("http://a/u.png", Constants.USERVO.getLogo());
		assertEquals("15", Constants.USERVO.getJifen());
		assertEquals("tk", Constants.USERVO.getToken());

		// A points record has an id of its own; the session's user stays.
		HttpResponseParser.getUserPoints(reply("\"0\"",
				"{\"list\":[{\"Rid\":\"9\",\"User_id\":\"42\",\"Type\":\"1\",\"Total\":\"30\"}]}"));
		assertEquals("42", Constants.USERVO.getUser());
		assertEquals("30", Constants.USERVO.getJifen());
	}
}
