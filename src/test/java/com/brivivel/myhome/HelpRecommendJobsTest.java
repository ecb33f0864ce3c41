/*
 * Robolectric tests that drive the help and recommend screens end to end and check both what the
 * screens show and what the shared server ends up storing. Each test logs in or stays a guest,
 * then reaches a screen through a main-screen tab via fromTab or openGoods. It waits on views that
 * fill in asynchronously, then asserts whole rows at once through rowText, which joins several
 * TextViews with spaces. The inherited server object holds named tables of JsonObject rows that
 * tests read directly and sometimes edit while holding its lock. balance sums the points table for
 * whichever resident Constants.USERVO holds after login.
 */
package com.brivivel.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.view.ActionDialog;
import com.brivivel.myhome.vo.ShoppingVO;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the help tab (bill, life phones) and of the recommend tab (treasure, goods, recommending friends). */
public class HelpRecommendJobsTest extends AppTestCase {

	/**
	 * Child index inside fragmentSelector that fromTab clicks; 2 is the third child and 3 the
	 * fourth.
	 */
	private static final int TAB_HELP = 2;
	private static final int TAB_RECOMMEND = 3;

	@Test
	public void billShowsHouseAndMonthsAndFeeHelp() throws Exception {
		// The bill is only for a logged-in resident, so login comes before the screen opens; the
		// guest case follows in the next test.
		login(PHONE, PASSWORD);
		HelpBillActivity bill = fromTab(TAB_HELP, R.id.entry_help_bill, HelpBillActivity.class);
		ListView list = (ListView) bill.findViewById(R.id.list);
		// The list turns visible only after the bill data arrives, so texts read before this could
		// be unfilled.
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("三室两厅", text(bill, R.id.title));
		assertEquals("126.5", text(bill, R.id.content));
		assertEquals("2.50", text(bill, R.id.time));
		assertEquals(3, list.getAdapter().getCount());
		// rowText asks the adapter for a new row view with nothing to recycle, so this checks what
		// the adapter binds for position 0, whatever is on screen.
		assertEquals("2024-05 316.25元 未缴费", rowText(list.getAdapter(), 0, list, R.id.month, R.id.total_sum, R.id.status));
		assertEquals("2024-04 316.25元 已缴费", rowText(list.getAdapter(), 1, list, R.id.month, R.id.total_sum, R.id.status));

		click(bill, R.id.b_fun3);
		ShowTreasureHelpActivity help = next(ShowTreasureHelpActivity.class);
		// helpPage fetches the URL the web view loaded, so this checks the page the server serves
		// rather than anything the WebView rendered.
		assertTrue(helpPage(help).contains("物业费说明"));
	}

	@Test
	public void billSendsGuestAndExpiredTokenToLoginAndBack() throws Exception {
		// No login, so the bill screen opens as a guest and must send the user to login.
		HelpBillActivity bill = fromTab(TAB_HELP, R.id.entry_help_bill, HelpBillActivity.class);
		waitForToast(app().getString(R.string.just_for_registered_user));
		// The intent is peeked, not taken, before next consumes it, because deliverResult needs
		// the request that started login to route its result back to the bill.
		Intent toLogin = shadowOf(app()).peekNextStartedActivity();
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.v_user, PHONE);
		type(login, R.id.v_password, PASSWORD);
		click(login, R.id.login_button);
		waitFor(() -> login.isFinishing());
		// With login's result delivered, the bill must load the data itself; without this the list
		// would never turn visible.
		deliverResult(bill, login, toLogin);
		waitFor(() -> bill.findViewById(R.id.list).getVisibility() == View.VISIBLE);
		assertEquals("三室两厅", text(bill, R.id.title));

		// A fresh bill screen after loginFor with 0 must toast token_expired and go to login, the
		// path taken when the server refuses the session.
		loginFor(0, PHONE, PASSWORD);
		start(HelpBillActivity.class, null);
		waitForToast(app().getString(R.string.token_expired));
		assertNotNull(next(LoginActivity.class));
	}

	@Test
	public void phonesShowTypesAndEachTypesNumbers() throws Exception {
		login(PHONE, PASSWORD);
		PhoneListActivity phones = fromTab(TAB_HELP, R.id.entry_help_phone, PhoneListActivity.class);
		LinearLayout types = (LinearLayout) phones.findViewById(R.id.content);
		// Waits for three type rows and for the first type's list to get an adapter; the third
		// list is awaited again after its tap, so its numbers can arrive later.
		waitFor(() -> types.getChildCount() == 3 && phoneList(types, 0).getAdapter() != null);
		assertEquals("物业服务 便民服务 紧急电话", rowText(types, R.id.type));
		ListView first = phoneList(types, 0);
		assertEquals(3, first.getAdapter().getCount());
		assertEquals("物业服务中心 0000-1000001", rowText(first.getAdapter(), 0, first, R.id.name, R.id.phone));

		// Tapping a type row must hide the first type's list (GONE) and show the tapped one's.
		types.getChildAt(2).performClick();
		ListView urgent = phoneList(types, 2);
		waitFor(() -> urgent.getAdapter() != null);
		assertEquals(View.GONE, first.getVisibility());
		assertEquals(View.VISIBLE, urgent.getVisibility());
		assertEquals("急救 120", rowText(urgent.getAdapter(), 2, urgent, R.id.name, R.id.phone));
		// Tapping a number row starts an ACTION_CALL intent whose data is a tel: URI of the shown
		// number; getNextStartedActivity removes it from the queue.
		urgent.getAdapter().getView(2, null, urgent).performClick();
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:120", call.getDataString());
	}

	@Test
	public void treasureSignsInOnceADayAndRaisesPoints() throws Exception {
		login(PHONE, PASSWORD);
		// the day starts unsigned, whatever ran before in this JVM
		synchronized (server) {
			// The lock on server keeps this edit from racing requests the app may serve from the
			// same table; rows match on User_id equal to the user that login stored in
			// Constants.USERVO.
			server.table("signs").removeIf(row -> row.get("User_id").getAsString().equals(Constants.USERVO.getUser()));
		}
		// Type "1" points are read from the server before the screen opens, so both the shown
		// total and the +5 can be checked against the stored rows.
		int points = balance("1");
		MytreasureActivity treasure = fromTab(TAB_RECOMMEND, R.id.entry_my_treasure, MytreasureActivity.class);
		TextView sign = (TextView) treasure.findViewById(R.id.signin_btn);
		// The button is enabled once the sign state loads; with the user's sign rows removed it
		// must read 签到.
		waitFor(() -> sign.isEnabled());
		assertEquals("签到", sign.getText().toString());
		assertEquals(String.valueOf(points), text(treasure, R.id.my_jifen));
		assertEquals(String.valueOf(balance("2")), text(treasure, R.id.my_haichang));

		click(treasure, R.id.signin_btn);
		waitForToast("签到 成功");
		// One sign-in adds 5 points; for example, 200 before must show as 205.
		waitFor(() -> text(treasure, R.id.my_jifen).equals(String.valueOf(points + 5)));
		assertFalse(sign.isEnabled());
		assertEquals("已签到", sign.getText().toString());
		// Exactly one sign row for the user after the tap, and the button is disabled, so the same
		// day can't be signed twice from this screen.
		assertEquals(1, server.table("signs").stream().filter(row -> row.get("User_id").getAsString().equals(Constants.USERVO.getUser())).count());
		assertEquals(points + 5, balance("1"));
	}

	@Test
	public void treasureTotalsOpenTheirDetailsAndHelp() throws Exception {
		login(PHONE, PASSWORD);
		MytreasureActivity treasure = fromTab(TAB_RECOMMEND, R.id.entry_my_treasure, MytreasureActivity.class);
		// my_haichang_ll opens the details for type "2" first; my_jifen_btn then switches the same
		// screen to type "1".
		click(treasure, R.id.my_haichang_ll);
		PointsDetailActivity detail = next(PointsDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.points_list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("海昌币明细", text(detail, R.id.t_service));
		assertEquals("推荐好友购房奖励 50", rowText(list.getAdapter(), 0, list, R.id.detail, R.id.scroe));
		// Label, total and unit are concatenated so one assertion checks the sentence, with the
		// total equal to the server's sum of type "2" rows.
		assertEquals("合计海昌币：" + balance("2") + "枚",
				text(detail, R.id.jifen_text) + text(detail, R.id.total_score) + text(detail, R.id.jifen_text_unit));

		click(detail, R.id.my_jifen_btn);
		// The switch reloads asynchronously, so the test waits for the label to change before
		// reading the list.
		waitFor(() -> text(detail, R.id.jifen_text).equals("合计积分："));
		assertEquals("积分明细", text(detail, R.id.t_service));
		assertEquals(String.valueOf(balance("1")), text(detail, R.id.total_score));
		// The registration reward is expected at count - 2 of the list's adapter, not at its last
		// position.
		assertEquals("新用户注册奖励 200", rowText(list.getAdapter(), list.getAdapter().getCount() - 2, list, R.id.detail, R.id.scroe));

		click(detail, R.id.b_fun3);
		assertTrue(helpPage(next(ShowTreasureHelpActivity.class)).contains("积分说明"));
		// The treasure screen stays open under the detail screen, so its own help button can still
		// be tapped and must open a page with its own content.
		click(treasure, R.id.b_fun3);
		assertTrue(helpPage(next(ShowTreasureHelpActivity.class)).contains("每日签到"));
	}

	@Test
	public void goodsListPagesToTheLastPage() throws Exception {
		// No login: the goods list is open to guests.
		ShoppingActivity shop = fromTab(TAB_RECOMMEND, R.id.entry_shopping, ShoppingActivity.class);
		PullToRefreshListView goods = (PullToRefreshListView) shop.findViewById(R.id.goods_list);
		// The first page holds 10 goods.
		waitFor(() -> goodsCount(goods) == 10);
		assertEquals("晾衣架 45元 80积分", goodsRow(goods, 0));

		// pullUp drags from the last row to load the next page; 12 in all means the second page
		// holds 2.
		pullUp(goods);
		waitFor(() -> goodsCount(goods) == 12);
		assertEquals("环保购物袋 15元 20积分", goodsRow(goods, 11));
		pullUp(goods);
		// A third pull finds nothing more, toasts, and must leave the count at 12.
		waitForToast("没有更多记录了");
		assertEquals(12, goodsCount(goods));
	}

	@Test
	public void goodsDetailTakesACommentWithEmoji() throws Exception {
		login(PHONE, PASSWORD);
		ShoppingDetailActivity detail = openGoods("有机大米 5kg");
		View header = header(detail);
		assertEquals("有机大米 5kg", ((TextView) header.findViewById(R.id.title)).getText().toString());
		// The header row shows current price, original price and points needed for the rice.
		assertEquals("71.20 89 150", rowText(header, R.id.now_price, R.id.original_price, R.id.need_points));
		assertEquals(2, ((AdapterView<?>) header.findViewById(R.id.images)).getAdapter().getCount());

		// comment_btn must reveal the comment input area (comment_rl).
		header.findViewById(R.id.comment_btn).performClick();
		assertTrue(detail.findViewById(R.id.comment_rl).isShown());
		click(detail, R.id.emoji_btn);
		ViewGroup panel = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.emojicons)).getChildAt(0);
		assertTrue(panel.isShown());
		AdapterView<?> emojis = (AdapterView<?>) panel.getChildAt(0);
		// Taps the first emoji in the panel; the expected text begins with a surrogate pair, one
		// emoji taking two chars, inserted before the appended words.
		emojis.performItemClick(null, 0, 0);
		((TextView) detail.findViewById(R.id.reply_content)).append("米很香");
		assertEquals("\uD83D\uDE00米很香", text(detail, R.id.reply_content));
		click(detail, R.id.send_btn);
		waitForToast("评论成功");
		// The comments ListView wraps its adapter in a HeaderViewListAdapter; in the wrapped
		// adapter row 0 is the goods, so comments start at row 1.
		ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.replay_list)).getRefreshableView();
		Adapter replies = ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter();
		// Row 1 showing the sent text means the newest comment is listed first, right under the
		// goods.
		waitFor(() -> replies.getCount() > 1 && rowText(replies, 1, comments, R.id.comment).equals("\uD83D\uDE00米很香"));
		assertEquals("老张", rowText(replies, 1, comments, R.id.replay_user));
	}

	@Test
	public void goodsCommentsPageWithTheNetworkDownAndShowEachOnesAvatar() throws Exception {
		// A second resident with an avatar URL is added to users under the lock and logged in, so
		// some comments have a picture and others don't.
		String logo = Constants.URL_QINIU_STORE + "seller2.png";
		JsonObject neighbour = new JsonObject();
		for (String[] field : new String[][] { { "Rid", "9101" }, { "Nickname", "小王" }, { "Phone", "13700000101" },
				{ "Password", PASSWORD }, { "Logon", logo } }) {
			neighbour.addProperty(field[0], field[1]);
		}
		synchronized (server) {
			server.table("users").add(neighbour);
		}
		login("13700000101", PASSWORD);
		ShoppingDetailActivity detail = openGoods("晾衣架");
		Map<String, String> comment = new HashMap<String, String>();
		comment.put("Parent_Type", Constants.PARENT_TYPE_GOODS);
		comment.put("Parent_id", ((ShoppingVO) detail.getIntent().getSerializableExtra("vo")).getId());
		comment.put("Content", "第一条评论");
		// One comment is posted as the neighbour, then ten as the PHONE resident: 11 comments plus
		// the goods row make 12 adapter rows, with the neighbour's comment last at row 11.
		HttpRequestHelper.addComment(app(), comment);
		login(PHONE, PASSWORD);
		for (int i = 0; i < 10; i++) {
			HttpRequestHelper.addComment(app(), comment);
		}
		PullToRefreshListView ptr = (PullToRefreshListView) detail.findViewById(R.id.replay_list);
		ListView list = ptr.getRefreshableView();
		Adapter replies = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The pulls page through the comments, one with the network off; a final count of 12 shows
		// the failed pull lost no page and added no duplicates.
		pullAndWait(ptr, false);
		offline(() -> pullAndWait(ptr, true));
		pullAndWait(ptr, true);
		assertEquals(12, replies.getCount());
		assertEquals("小王", rowText(replies, 11, list, R.id.replay_user));
		// the goods, scrolled off and back, are in the window again (their buttons take taps)
		scrollDownAndBack(list);
		assertTrue(header(detail).isAttachedToWindow());

		// the neighbour's row, recycled for a comment of the resident, who has no avatar
		View row = replies.getView(11, null, list);
		ImageView icon = (ImageView) row.findViewById(R.id.reply_user_icon);
		// Waits until the icon holds the bitmap the image cache keeps for the neighbour's logo
		// URL.
		waitFor(() -> shown(logo, icon));
		// Passing the row as the view to reuse must hand back that same row object.
		assertTrue(replies.getView(1, row, list) == row);
		// After reuse for an avatar-less resident, the icon must no longer show the neighbour's
		// picture.
		assertFalse(shown(logo, icon));
	}

	@Test
	public void buyingShowsCountAndPriceAndStoresTheOrder() throws Exception {
		login(PHONE, PASSWORD);
		ShoppingDetailActivity detail = openGoods("有机大米 5kg");
		header(detail).findViewById(R.id.buy_btn).performClick();
		// Peeked for the later deliverResult, as in the login flow above.
		Intent toBuy = shadowOf(app()).peekNextStartedActivity();
		ShoppingExchangeActivity buy = next(ShoppingExchangeActivity.class);
		assertEquals("购买 71.2元", text(buy, R.id.t_service) + " " + text(buy, R.id.price) + text(buy, R.id.unit));
		// Count starts at 1: plus, plus, minus gives 2, so the total is 2 × 71.20 = 142.40.
		click(buy, R.id.plus_btn);
		click(buy, R.id.plus_btn);
		click(buy, R.id.minus_btn);
		assertEquals("2 142.40元", text(buy, R.id.count) + " " + text(buy, R.id.total_pay) + text(buy, R.id.unit2));
		// Orders are counted before submitting, so the new order is read at that index afterwards.
		int orders = server.table("orders").size();

		click(buy, R.id.submit_btn);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog);
		Dialog ok = ShadowDialog.getLatestDialog();
		// The confirmation dialog must name the pickup place.
		assertTrue(((TextView) ok.findViewById(R.id.dialog_text)).getText().toString().contains("物业服务中心前台（1号楼1层）"));
		JsonObject order = server.table("orders").get(orders);
		assertEquals("3 2 142.40", order.get("Goods_id").getAsString() + " " + order.get("Count").getAsString() + " "
				+ order.get("Money").getAsString());
		ok.findViewById(R.id.dialog_yes).performClick();
		assertTrue(buy.isFinishing());
		// Confirming finishes the buy screen, and its result must finish the goods detail too.
		deliverResult(detail, buy, toBuy);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void exchangeSpendsPointsOrSaysTooFew() throws Exception {
		login(PHONE, PASSWORD);
		int points = balance("1");
		assertTrue("the resident has points for the rice", points >= 150);
		ShoppingDetailActivity detail = openGoods("有机大米 5kg");
		header(detail).findViewById(R.id.exchange_btn).performClick();
		Intent toExchange = shadowOf(app()).peekNextStartedActivity();
		ShoppingExchangeActivity exchange = next(ShoppingExchangeActivity.class);
		assertEquals("兑换 150分 兑换", text(exchange, R.id.t_service) + " " + text(exchange, R.id.price)
				+ text(exchange, R.id.unit) + " " + text(exchange, R.id.submit_btn));
		// Pressing plus points/150 times makes the count 1 + points/150, whose cost exceeds the
		// points: with 420 points, 2 taps give count 3, 450 > 420, so the toast comes and no
		// points are spent.
		for (int i = 0; i < points / 150; i++) {
			click(exchange, R.id.plus_btn);
		}
		click(exchange, R.id.submit_btn);
		waitForToast("您的积分不够");
		assertEquals(points, balance("1"));

		// The same number of minus taps returns the count to 1, costing 150.00.
		for (int i = 0; i < points / 150; i++) {
			click(exchange, R.id.minus_btn);
		}
		assertEquals("1 150.00", text(exchange, R.id.count) + " " + text(exchange, R.id.total_pay));
		click(exchange, R.id.submit_btn);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActionDialog);
		// A single exchange must debit exactly 150 on the server.
		assertEquals(points - 150, balance("1"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		deliverResult(detail, exchange, toExchange);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void recommendedFriendIsListed() throws Exception {
		login(PHONE, PASSWORD);
		RecommendActivity recommend = fromTab(TAB_RECOMMEND, R.id.entry_recommend_me, RecommendActivity.class);
		type(recommend, R.id.user_name, "李雷");
		type(recommend, R.id.user_phone, "13700000001");
		type(recommend, R.id.love_house, "三室两厅");
		type(recommend, R.id.remark, "周末看房");
		click(recommend, R.id.submit_btn);
		// A successful submit toasts and closes the form.
		waitForToast("提交成功");
		assertTrue(recommend.isFinishing());

		RecommendListActivity mine = fromTab(TAB_RECOMMEND, R.id.entry_recommend_list, RecommendListActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.recommend_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The new recommendation is listed first with both status fields in their initial state.
		assertEquals("李雷 三室两厅 未到访 未购房", rowText(list.getAdapter(), 0, list, R.id.recommend_name,
				R.id.recommend_house, R.id.track, R.id.buy_house));
	}

	@Test
	public void recommendRefusesEmptyFields() throws Exception {
		login(PHONE, PASSWORD);
		// Started directly, not through a tab; only the validation is under test.
		RecommendActivity recommend = start(RecommendActivity.class, null);
		click(recommend, R.id.submit_btn);
		// Fields are checked in order and each toast names the first empty one, so one field is
		// filled per step.
		assertEquals("推荐姓名 不能为空", ShadowToast.getTextOfLatestToast());
		type(recommend, R.id.user_name, "韩梅梅");
		click(recommend, R.id.submit_btn);
		assertEquals("推荐联系方式 不能为空", ShadowToast.getTextOfLatestToast());
		type(recommend, R.id.user_phone, "13700000002");
		click(recommend, R.id.submit_btn);
		assertEquals("意向户型 不能为空", ShadowToast.getTextOfLatestToast());
		// A refused submit never closes the form.
		assertFalse(recommend.isFinishing());
	}

	@Test
	public void goodsRefuseEmptyCommentAndCountBelowOne() throws Exception {
		login(PHONE, PASSWORD);
		ShoppingDetailActivity detail = openGoods("保温杯");
		int stored = server.table("comments").size();
		header(detail).findViewById(R.id.comment_btn).performClick();
		// A comment of only spaces counts as empty: it toasts, keeps the input open and stores no
		// comment row.
		type(detail, R.id.reply_content, "   ");
		click(detail, R.id.send_btn);
		assertEquals(app().getString(R.string.empty_commment), ShadowToast.getTextOfLatestToast());
		assertTrue(detail.findViewById(R.id.comment_rl).isShown());
		assertEquals(stored, server.table("comments").size());

		header(detail).findViewById(R.id.buy_btn).performClick();
		ShoppingExchangeActivity buy = next(ShoppingExchangeActivity.class);
		// Plus, minus, minus gives 1→2→1→1: the count never drops below 1, and the total is one
		// unit's price.
		click(buy, R.id.plus_btn);
		click(buy, R.id.minus_btn);
		click(buy, R.id.minus_btn);
		assertEquals("1 53.10", text(buy, R.id.count) + " " + text(buy, R.id.total_pay));
	}

	// ---------------------------------------------------------------- helpers

	/** Opens a tab of the main screen and taps one of its entries; returns the screen the entry starts. */
	private static <T extends Activity> T fromTab(int tab, int entry, Class<T> cls) throws Exception {
		// FROM_LOADING is a static flag, so it stays set for every later test in the same JVM.
		Constants.FROM_LOADING = true;
		MainActivity main = start(MainActivity.class, null);
		// performClick returns true only when a click listener handled the tap, so this also
		// checks the tab child is clickable.
		assertTrue(((ViewGroup) main.findViewById(R.id.fragmentSelector)).getChildAt(tab).performClick());
		// Runs the fragment swap now, so findFragmentById returns the new tab's page rather than
		// the old one.
		main.getFragmentManager().executePendingTransactions();
		Fragment page = main.getFragmentManager().findFragmentById(R.id.body_frag);
		// Clears earlier started intents so next(cls) picks up the one the entry starts.
		shadowOf(app()).clearNextStartedActivities();
		assertTrue(page.getView().findViewById(entry).performClick());
		return next(cls);
	}

	/** Goes from the recommend tab to the selected goods and taps the named goods on the first page. */
	private static ShoppingDetailActivity openGoods(String name) throws Exception {
		ShoppingActivity shop = fromTab(TAB_RECOMMEND, R.id.entry_shopping, ShoppingActivity.class);
		PullToRefreshListView goods = (PullToRefreshListView) shop.findViewById(R.id.goods_list);
		waitFor(() -> goodsCount(goods) > 0);
		Adapter adapter = ((HeaderViewListAdapter) goods.getRefreshableView().getAdapter()).getWrappedAdapter();
		// Scans the first page only, building each row without reuse; a name not found there fails
		// the test with that name.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, goods.getRefreshableView());
			if (((TextView) row.findViewById(R.id.goods_name)).getText().toString().equals(name)) {
				// item_ll is the view holding the row's click listener.
				assertTrue(row.findViewById(R.id.item_ll).performClick());
				return next(ShoppingDetailActivity.class);
			}
		}
		throw new AssertionError("no goods " + name);
	}

	/** The goods shown above the comments (the comment adapter's first row). */
	private static View header(ShoppingDetailActivity detail) {
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.replay_list)).getRefreshableView();
		// Each call asks the wrapped adapter for position 0 with no view to reuse.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
	}

	private static int goodsCount(PullToRefreshListView goods) {
		// The wrapped adapter's count leaves out the list's header and footer views, so it counts
		// goods only.
		return ((HeaderViewListAdapter) goods.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	private static String goodsRow(PullToRefreshListView goods, int position) {
		Adapter adapter = ((HeaderViewListAdapter) goods.getRefreshableView().getAdapter()).getWrappedAdapter();
		return rowText(adapter, position, goods.getRefreshableView(), R.id.goods_name, R.id.price, R.id.points);
	}

	/** A finger dragging the list up from its last row, as a pull-up to load more does. */
	private static void pullUp(PullToRefreshListView view) throws Exception {
		ListView list = view.getRefreshableView();
		waitFor(() -> {
			// Scrolls one list height per poll until the last row, headers and footers included,
			// is visible, so the drag starts at the end of the list.
			list.scrollListBy(list.getHeight());
			return list.getLastVisiblePosition() == list.getAdapter().getCount() - 1;
		});
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() - 10;
		// 32 events 10 ms apart: DOWN, 30 MOVEs and UP, with y rising 10 px per step up to 300 px
		// above the start. The UP reuses the last MOVE's y, and each event is recycled after
		// dispatch.
		for (int i = 0; i <= 31; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 31 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, x, y - Math.min(i, 30) * 10, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private static ListView phoneList(LinearLayout types, int index) {
		return (ListView) types.getChildAt(index).findViewById(R.id.listview);
	}

	/** Whether the view shows the picture loaded from this address. */
	private static boolean shown(String uri, ImageView view) {
		// Matches the exact bitmap object against the memory-cache entries for the URI, so a
		// placeholder, another picture or a non-bitmap drawable all give false.
		return view.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
				ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	/** The texts of the given views in a list row, joined by spaces. */
	private static String rowText(Adapter adapter, int position, ViewGroup parent, int... ids) {
		// Builds a new row view each call, without reusing one.
		return rowText(adapter.getView(position, null, parent), ids);
	}

	private static String rowText(View row, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// The separator depends on the builder being empty, so an empty first text adds no
			// space before the next: texts "" and "a" join to "a".
			sb.append(sb.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** The text of view id in each child of a container, joined by spaces. */
	private static String rowText(LinearLayout container, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < container.getChildCount(); i++) {
			// Unlike the row version, this one separates by index, so an empty first text still
			// gets a space after it.
			sb.append(i == 0 ? "" : " ").append(((TextView) container.getChildAt(i).findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** The page the help screen's web view loaded, as the server hands it out. */
	private static String helpPage(ShowTreasureHelpActivity help) throws Exception {
		// Reads the URL from the WebView shadow, then fetches it over a real HTTP connection,
		// which must answer 200; the body is decoded as UTF-8, and try-with-resources closes the
		// stream.
		String url = shadowOf((WebView) help.findViewById(R.id.wv_content)).getLastLoadedUrl();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The logged-in resident's points of one type (1 积分, 2 海昌币), as the server holds them. */
	private static int balance(String type) {
		int sum = 0;
		// Reads the table without the lock; Score is stored as a string and parsed, other users'
		// and types' rows are skipped, and no rows give 0.
		for (JsonObject row : server.table("points")) {
			if (row.get("User_id").getAsString().equals(Constants.USERVO.getUser()) && row.get("Type").getAsString().equals(type)) {
				sum += Integer.parseInt(row.get("Score").getAsString());
			}
		}
		return sum;
	}
}
