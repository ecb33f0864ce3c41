/*
 * Runs the app's request and parse code against a CommunityServer started fresh for each test.
 * HttpRequestHelper sends each call with the Robolectric application context, and
 * HttpResponseParser, or a raw read of resultcode, turns the reply into a status. Login parses
 * write the user, token and expiry into the global Constants.USERVO, which later requests carry,
 * so setUp and tearDown clear it and tests switch users by logging in again. The server's
 * lastCode, table, file and setTokenSeconds let tests read the codes it sent, the rows and files
 * it holds, and shorten token life.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.vo.CodeVO;
import com.brivivel.myhome.vo.CommentVO;
import com.brivivel.myhome.vo.MessageVO;
import com.brivivel.myhome.vo.NoteVO;
import com.brivivel.myhome.vo.PageInfoVO;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server stand-in, reached through the app's own HttpRequestHelper and read by its HttpResponseParser. */
@RunWith(RobolectricTestRunner.class)
public class CommunityServerTest {
	/** The seeded resident (seed.json): owner of house 1101, nickname 老张. */
	static final String OWNER = "13800001101";
	static final String OWNER_PASSWORD = "123456";
	/** House 1101's second owner phone, free to register. */
	static final String NEIGHBOUR = "13900001101";

	/**
	 * A new server for each test keeps registrations, notes and messages from one test out of the
	 * next; tearDown stops it.
	 */
	private CommunityServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = CommunityServer.start();
		context = RuntimeEnvironment.getApplication();
		Constants.USERVO = null;
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		Constants.USERVO = null;
	}

	@Test
	public void registerChecksCodeAndOwnerPhoneThenLoginChecksPassword() {
		// The lookups chain: the first building's code asks for its units, and the first unit's
		// code asks for its houses.
		List<CodeVO> buildings = codes(HttpResponseParser.getBuildings(HttpRequestHelper.getBuildingNumber(context)));
		assertEquals("1号楼", buildings.get(0).getName());
		List<CodeVO> units = codes(HttpResponseParser.getBuildings(HttpRequestHelper.getUnitNumber(context, buildings.get(0).getCode())));
		List<CodeVO> houses = codes(HttpResponseParser.getBuildings(HttpRequestHelper.getHouseNumber(context, units.get(0).getCode())));
		assertEquals("1101", houses.get(0).getCode());
		Map<String, Object> phones = HttpResponseParser.getMobileByHouse(HttpRequestHelper.getMobileByHouseNumber(context, "1101"));
		// House 1101 lists two phones, the seeded owner's and the neighbour's, which is why the
		// neighbour can register on it.
		assertEquals(List.of(OWNER, NEIGHBOUR), phones.get("result"));

		assertEquals("0", status(HttpRequestHelper.sendValidateCode(context, NEIGHBOUR)));
		// A code the server never sent gives -100.
		assertEquals("-100", status(HttpRequestHelper.register(context, "李娜", "2", "1101", "娜娜", NEIGHBOUR, "", "pw1234", "000000x")));
		// A phone that house 1101 doesn't list gives -104, even with a code the server sent.
		assertEquals("-104", register("13700000000", "业主", "pw1234"));
		// Using the real last code with house 2202 and the short password pw gives -103.
		assertEquals("-103", status(HttpRequestHelper.register(context, "王", "2", "2202", "王", NEIGHBOUR, "", "pw", server.lastCode(NEIGHBOUR))));
		assertEquals("0", register(NEIGHBOUR, "家属", "pw1234"));
		// Registering the same phone a second time gives -101.
		assertEquals("-101", register(NEIGHBOUR, "家属", "pw1234"));

		// A failed login leaves USERVO unset.
		assertEquals("-100", login(NEIGHBOUR, "wrong"));
		assertNull(Constants.USERVO);
		assertEquals("0", login(NEIGHBOUR, "pw1234"));
		// The default token life is longer than one hour.
		assertTrue(Constants.USERVO.getExpireTime() > System.currentTimeMillis() + 3600 * 1000L);
		assertEquals("0", HttpResponseParser.getUserProfile(HttpRequestHelper.getUserProfile(context)).get("status"));
		assertEquals("娜娜", Constants.USERVO.getNickname());
		assertEquals("1101", Constants.USERVO.getHouse_id());
	}

	@Test
	public void tokenIsMissingExpiredOrForged() {
		// With no login, USERVO is null and the count call gives -6.
		assertEquals("-6", HttpResponseParser.getUnreadMsgCount(HttpRequestHelper.getUnreadMsgCount(context)).get("status"));

		// Zero-second tokens expire at once, so the next authorised call gives -8 even though the
		// login succeeded.
		server.setTokenSeconds(0);
		assertEquals("0", login(OWNER, OWNER_PASSWORD));
		assertEquals("-8", status(HttpRequestHelper.changeNickName(context, "张大哥")));

		server.setTokenSeconds(3600);
		assertEquals("0", login(OWNER, OWNER_PASSWORD));
		String token = Constants.USERVO.getToken();
		// Dropping the first character and appending 0 keeps the length but changes the token,
		// which the server also rejects with -8.
		Constants.USERVO.setToken(token.substring(1) + "0");
		assertEquals("-8", status(HttpRequestHelper.changeNickName(context, "张大哥")));
		Constants.USERVO.setToken(token);
		assertEquals("0", status(HttpRequestHelper.changeNickName(context, "张大哥")));
		// The owner is the first row of users, so the rename shows there.
		assertEquals("张大哥", server.table("users").get(0).get("Nickname").getAsString());
	}

	@Test
	public void notePostedListedPraisedCommentedAndOwnerMessaged() throws Exception {
		// The neighbour is registered first so that a second account can praise and comment.
		assertEquals("0", register(NEIGHBOUR, "家属", "pw1234"));
		assertEquals("0", login(OWNER, OWNER_PASSWORD));
		assertEquals("0", code(HttpRequestHelper.addNote(context, map("Type", Constants.NOTE_TYPE_BANG, "Content", "谁家有梯子？", "Images", ""))));
		// Page 1 lists the newest note first, so the note just added is element 0.
		NoteVO note = notes("1").get(0);
		assertEquals("谁家有梯子？", note.getContent());
		assertEquals("老张", note.getUserNickname());

		assertEquals("0", login(NEIGHBOUR, "pw1234"));
		assertEquals("0", code(HttpRequestHelper.praiseNote(context, note.getId())));
		// A second praise by the same user gives -1.
		assertEquals("-1", code(HttpRequestHelper.praiseNote(context, note.getId())));
		assertEquals("0", code(HttpRequestHelper.addComment(context,
				map("Parent_Type", Constants.PARENT_TYPE_FRIEND, "Parent_id", note.getId(), "Content", "我家有"))));
		// Read as the neighbour, the detail shows one praise, one comment and IsPraise 1 for the
		// reader.
		NoteVO detail = (NoteVO) HttpResponseParser.getNoteDetail(HttpRequestHelper.getNoteDetail(context, note.getId())).get("result");
		assertEquals("1", detail.getPraiseNum());
		assertEquals("1", detail.getIsPraise());
		assertEquals("1", detail.getCommentNum());
		@SuppressWarnings("unchecked")
		List<CommentVO> comments = (List<CommentVO>) HttpResponseParser.getCommentListParse(HttpRequestHelper.getCommentList(context,
				map("parent_type", Constants.PARENT_TYPE_FRIEND, "parent_id", note.getId(), "current_page", "1"))).get("result");
		assertEquals("我家有", comments.get(0).getContent());
		assertEquals("娜娜", comments.get(0).getUserNickname());

		assertEquals("0", login(OWNER, OWNER_PASSWORD));
		// The neighbour's comment leaves the owner one unread message that points at the note with
		// parent type 1 and read flag 0; marking it read drops the count to 0.
		assertEquals("1", HttpResponseParser.getUnreadMsgCount(HttpRequestHelper.getUnreadMsgCount(context)).get("result"));
		@SuppressWarnings("unchecked")
		MessageVO message = ((List<MessageVO>) HttpResponseParser.getMsgList(HttpRequestHelper.getPersonMsgList(context, 1)).get("result")).get(0);
		assertEquals(note.getId(), message.getParentId());
		assertEquals("1", message.getParentType());
		assertEquals("0", message.getReadFlag());
		assertEquals("0", status(HttpRequestHelper.setReadMsg(context, message.getId())));
		assertEquals("0", HttpResponseParser.getUnreadMsgCount(HttpRequestHelper.getUnreadMsgCount(context)).get("result"));
	}

	@Test
	public void pagedListEndsOnItsLastPage() throws Exception {
		assertEquals("0", login(OWNER, OWNER_PASSWORD));
		// Twelve notes at ten per page give two pages, of 10 notes and then 2.
		for (int i = 1; i <= 12; i++) {
			assertEquals("0", code(HttpRequestHelper.addNote(context, map("Type", "1", "Content", "帖子" + i, "Images", ""))));
		}
		Map<String, Object> first = HttpResponseParser.getNoteList(HttpRequestHelper.getNoteList(context, map("Type", "", "current_page", "1")));
		PageInfoVO info = (PageInfoVO) first.get("pageinfo");
		assertEquals("2", info.getTotalPage());
		assertEquals("12", info.getTotalCount());
		assertEquals(10, ((List<?>) first.get("result")).size());
		// Newest first: page 1 starts with the twelfth note, and page 2 ends with the first.
		assertEquals("帖子12", notes("1").get(0).getContent());
		List<NoteVO> last = notes("2");
		assertEquals(2, last.size());
		assertEquals("帖子1", last.get(1).getContent());
		// A page past the end still parses to an empty list, not null.
		assertTrue(notes("3").isEmpty());
	}

	@Test
	public void uploadedFileIsServedBackAtTheStoreByKey() throws Exception {
		// The store domain and the upload token come from the app's helper, so the upload and the
		// later download go where the app would send them.
		String store = HttpRequestHelper.getQiNiuDomain(context);
		String token = HttpRequestHelper.getQiNiuToken(context);
		byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
		File file = File.createTempFile("photo", ".JPEG");
		Files.write(file.toPath(), jpeg);

		JSONObject answer = upload(file, token);
		String key = answer.optString("key");
		// The key from the upload's answer names the same bytes both in the server's store and
		// over HTTP at the domain plus the key.
		assertArrayEquals(jpeg, server.file(key));
		try (InputStream in = new URL(store + key).openStream()) {
			assertArrayEquals(jpeg, in.readAllBytes());
		}
		// A token the server did not issue leaves the upload with no response object, so upload
		// returns null.
		assertNull(upload(file, "forged-token"));
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject upload(File file, String token) throws Exception {
		// Index 0 holds the response JSON and index 1 the info; an array is used because the
		// callback can only write into an effectively final holder.
		final Object[] result = new Object[2];
		new UploadManager().put(file, null, token, (key, info, response) -> {
			result[0] = response;
			result[1] = info;
		}, null);
		// Polls up to 250 times at 20 ms, about five seconds, idling the main looper each turn so
		// that a completion posted there runs; info being set marks completion even when the
		// response is null.
		for (int i = 0; i < 250 && result[1] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("upload did not complete", result[1]);
		return (JSONObject) result[0];
	}

	/** Registers phone on house 1101 with the relation named, as RegisterAccountActivity does. */
	private String register(String phone, String relation, String password) {
		// The role id is looked up by name in the server's role list; if several roles match, the
		// last wins, and if none match, roleId stays null.
		String roleId = null;
		for (CodeVO role : codes(HttpResponseParser.getCommonTypes(HttpRequestHelper.getRoleList(context)))) {
			if (role.getName().equals(relation)) {
				roleId = role.getCode();
			}
		}
		assertEquals("0", status(HttpRequestHelper.sendValidateCode(context, phone)));
		// The code passed is the one the server last sent to this phone, so the registration gets
		// past the code check.
		return status(HttpRequestHelper.register(context, "李娜", roleId, "1101", "娜娜", phone, "", password, server.lastCode(phone)));
	}

	private String login(String phone, String password) {
		// On success, getLoginInfo also stores the session in USERVO, so this call switches the
		// acting user.
		return HttpResponseParser.getLoginInfo(HttpRequestHelper.login(context, phone, password)).get("status");
	}

	@SuppressWarnings("unchecked")
	private List<NoteVO> notes(String page) {
		// Lists notes of every type on the given page, with Type sent empty.
		return (List<NoteVO>) HttpResponseParser.getNoteList(HttpRequestHelper.getNoteList(context, map("Type", "", "current_page", page))).get("result");
	}

	@SuppressWarnings("unchecked")
	private static List<CodeVO> codes(Map<String, Object> parsed) {
		return (List<CodeVO>) parsed.get("result");
	}

	private static String status(String response) {
		return HttpResponseParser.commonResponseParse(response).get("status");
	}

	/**
	 * Reads resultcode straight from the JSON, without going through a parser.
	 */
	private static String code(String response) throws Exception {
		return new JSONObject(response).optString("resultcode");
	}

	/**
	 * Takes alternating keys and values; a repeated key keeps its last value, and an odd count
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> map(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}
}
