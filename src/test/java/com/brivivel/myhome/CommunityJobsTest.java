/*
 * Runs the community tab's topic, activity and seller screens end to end: each test opens them
 * from MainActivity, taps and types as a user, and checks both the views and the server's tables.
 * Test data is set up through HttpRequestHelper as the logged-in user, or by adding rows to the
 * server's tables directly. where() reads those tables back, and the helpers rows(), header() and
 * texts() read the list adapters. Because the server's tables last across tests, every title or
 * content a test looks for carries System.nanoTime() so it matches only rows of that test. Server
 * tables are changed and read only while holding the server's monitor.
 */
package com.brivivel.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.view.ActionDialog;
import com.brivivel.myhome.vo.FunVO;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconsView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The community tab's jobs (topics, activities, sellers), each run from FragComminity's entries in
 * MainActivity through the app's own screens against the server stand-in.
 */
public class CommunityJobsTest extends AppTestCase {

	/** A second resident (not in the seed), the organiser of activities the seed resident joins. */
	private static final String NEIGHBOUR = "13700000001";
	/**
	 * Built as one supplementary code point (a surrogate pair in Java); the tests expect picking
	 * the first emoji of the panel to append exactly this text to a field.
	 */
	private static final String SMILE = new String(Character.toChars(0x1F600));

	// ------------------------------------------------------------------ topics

	@Test
	public void topicTabsPageToTheLastPage() throws Exception {
		login(PHONE, PASSWORD);
		// Eleven topics with no follows keep the preliminary tab longer than its first page of 10,
		// so the pull-up has a page to load.
		for (int i = 0; i < 11; i++) {
			HttpRequestHelper.addDiscussion(app(), "预备话题 " + i);
		}
		String formal = formalTopic("正式话题 分页 " + System.nanoTime());
		DiscussionActivity topics = (DiscussionActivity) openFromCommunityTab(R.id.entry_discussion, DiscussionActivity.class).get();
		final ListView list = ((PullToRefreshListView) topics.findViewById(R.id.discussion_list)).getRefreshableView();
		// The formal tab is expected to show every formal topic on the server at once, however
		// many earlier tests left behind.
		waitForRows(list, topicCount(true));
		assertTrue(texts(list, R.id.content).contains(formal));
		for (View row : rows(list)) {
			// A row's follow text is a prefix plus the number; after the prefix is removed, every
			// formal topic must show more than 10 follows, matching topicCount(true).
			assertTrue(Integer.parseInt(text(row, R.id.follow_num).replace("关注 ", "")) > 10);
		}

		click(header(list, R.id.preliminary_issue_btn).findViewById(R.id.preliminary_issue_btn));
		// The first page of the preliminary tab holds at most 10 topics; with 11 added here it
		// holds exactly 10.
		waitForRows(list, Math.min(10, topicCount(false)));
		pullUpToTheEnd(topics, R.id.discussion_list);
		assertEquals(topicCount(false), rows(list).size());
		assertTrue(texts(list, R.id.content).contains("预备话题 0"));
		assertFalse(texts(list, R.id.content).contains(formal));
	}

	@Test
	public void createTopic() throws Exception {
		login(PHONE, PASSWORD);
		ActivityController<DiscussionActivity> topics = openFromCommunityTab(R.id.entry_discussion, DiscussionActivity.class);
		click(topics.get(), R.id.create_btn);
		DiscussionCreateActivity create = next(DiscussionCreateActivity.class);

		// Back pressed on a form shows the discard dialog; the "no" button must keep the screen
		// open.
		create.onBackPressed();
		ActionDialog discard = (ActionDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定放弃编辑的内容吗？", discard.text.getText().toString());
		discard.noBtn.performClick();
		assertFalse(create.isFinishing());

		String content = "小区东门能否加装路灯？" + System.nanoTime();
		write(create, R.id.current_mind_txt, content);
		pickEmoji(create);
		// The second tap reaches the screen while the first submission is still outstanding; the
		// check below expects exactly one stored topic, so the screen must not submit twice.
		synchronized (server) {
			// Tapped twice before the server answers the first tap.
			finger(create.findViewById(R.id.b_fun3), 0);
			finger(create.findViewById(R.id.b_fun3), 0);
		}
		waitForToast("提交成功");
		assertTrue(create.isFinishing());
		// Gives a second request, if one was sent, time to be stored before the count below.
		pause(300);
		assertEquals(1, where("discussions", "Content", content + SMILE, "User_id", "1").size());

		// Restarting the topics screen reloads its list; a new topic has no follows, so it is
		// looked for on the preliminary tab.
		topics.pause().stop().restart().resume();
		ListView list = ((PullToRefreshListView) topics.get().findViewById(R.id.discussion_list)).getRefreshableView();
		click(header(list, R.id.preliminary_issue_btn).findViewById(R.id.preliminary_issue_btn));
		assertEquals("老张", text(waitForRow(list, R.id.content, content + SMILE), R.id.nick_name));
	}

	@Test
	public void followPreliminaryTopic() throws Exception {
		login(PHONE, PASSWORD);
		String content = "预备话题 求关注 " + System.nanoTime();
		HttpRequestHelper.addDiscussion(app(), content);
		DiscussionActivity topics = (DiscussionActivity) openFromCommunityTab(R.id.entry_discussion, DiscussionActivity.class).get();
		ListView list = ((PullToRefreshListView) topics.findViewById(R.id.discussion_list)).getRefreshableView();
		click(header(list, R.id.preliminary_issue_btn).findViewById(R.id.preliminary_issue_btn));
		View row = waitForRow(list, R.id.content, content);
		click(row.findViewById(R.id.item_ll));
		DiscussionDetailPrelActivity detail = next(DiscussionDetailPrelActivity.class);
		assertEquals(content, text(detail, R.id.content));
		// A new topic has 0 follows and needs 10 more; after one follow the counts become 1 and 9.
		assertEquals("0", text(detail, R.id.follow_num));
		assertEquals("10", text(detail, R.id.left_follow_num));

		click(detail, R.id.follow_btn);
		waitForToast("关注成功");
		assertEquals("1", text(detail, R.id.follow_num));
		assertEquals("9", text(detail, R.id.left_follow_num));
		assertEquals("已关注", text(detail, R.id.follow_label));
		assertFalse(detail.findViewById(R.id.follow_btn).isEnabled());
		// The seed resident's user id is "1", as the other table checks here also assume.
		assertEquals(1, where("follows", "Discussion_id", topicId(content), "User_id", "1").size());

		report(detail, "预备话题重复");
		// Reports of topics are stored with parent type "4"; reports and comments on activities
		// use "3".
		assertEquals(1, where("reports", "Parent_id", topicId(content), "Parent_type", "4", "Content", "预备话题重复").size());
	}

	@Test
	public void formalTopicRepliesLikesAndReport() throws Exception {
		login(PHONE, PASSWORD);
		String content = formalTopic("正式话题 停车位规划 " + System.nanoTime());
		DiscussionActivity topics = (DiscussionActivity) openFromCommunityTab(R.id.entry_discussion, DiscussionActivity.class).get();
		ListView list = ((PullToRefreshListView) topics.findViewById(R.id.discussion_list)).getRefreshableView();
		click(waitForRow(list, R.id.content, content).findViewById(R.id.item_ll));
		DiscussionDetailActivity detail = next(DiscussionDetailActivity.class);
		ListView replies = ((PullToRefreshListView) detail.findViewById(R.id.replay_list)).getRefreshableView();
		View post = header(replies, R.id.send_viewpoint);
		assertEquals(content, text(post, R.id.content));

		click(post.findViewById(R.id.send_viewpoint));
		assertTrue(detail.findViewById(R.id.comment_rl).isShown());
		write(detail, R.id.reply_content, "赞成");
		pickEmoji(detail);
		click(detail, R.id.send_btn);
		waitForToast("评论成功");
		View reply = waitForRow(replies, R.id.comment, "赞成" + SMILE);
		assertEquals("老张", text(reply, R.id.replay_user));
		assertEquals("0", text(reply, R.id.praise_num));

		click(reply.findViewById(R.id.agree_btn));
		waitForToast("点赞成功");
		// The praise count is read from a newly bound row, so the wait ends only once the list's
		// data has been reloaded with the new count.
		waitFor(() -> "1".equals(text(rows(replies).get(0), R.id.praise_num)));
		// A comment's praise is stored under kind "comment" with the comment's Rid as its target.
		assertEquals(1, where("praises", "Kind", "comment", "User_id", "1",
				"Target", where("comments", "Content", "赞成" + SMILE).get(0).get("Rid").getAsString()).size());

		report(detail, "话题内容与小区无关");
		assertEquals(1, where("reports", "Parent_id", topicId(content), "Parent_type", "4", "Content", "话题内容与小区无关").size());
	}

	/** With the network down, a pull on the topics or the replies ends its spinner; the reply page that failed loads next. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void topicsPulledWithTheNetworkDown() throws Exception {
		login(PHONE, PASSWORD);
		String content = formalTopic("正式话题 断网 " + System.nanoTime());
		java.util.Map<String, String> reply = new java.util.HashMap<String, String>();
		reply.put("Parent_Type", Constants.PARENT_TYPE_DISCUSSION);
		reply.put("Parent_id", topicId(content));
		// Eleven replies make two pages of 10 and 1, so a later pull-up has exactly one row to
		// add.
		for (int i = 0; i < 11; i++) {
			reply.put("Content", "回复 " + i);
			HttpRequestHelper.addComment(app(), reply);
		}
		DiscussionActivity topics = (DiscussionActivity) openFromCommunityTab(R.id.entry_discussion, DiscussionActivity.class).get();
		PullToRefreshListView list = (PullToRefreshListView) topics.findViewById(R.id.discussion_list);
		click(waitForRow(list.getRefreshableView(), R.id.content, content).findViewById(R.id.item_ll));
		DiscussionDetailActivity detail = next(DiscussionDetailActivity.class);
		PullToRefreshListView replies = (PullToRefreshListView) detail.findViewById(R.id.replay_list);
		waitForRows(replies.getRefreshableView(), 10);

		for (PullToRefreshListView ptr : new PullToRefreshListView[] { list, replies }) {
			// The topics list is pulled down (refresh) and the replies are pulled up (next page),
			// each while the network is down.
			offline(() -> pull(ptr, ptr == list));
			assertFalse(ptr.isRefreshing());
		}
		// After the failed page, a pull-up with the network back must load that same page: 10 rows
		// become 11.
		pull(replies, false);
		waitForRows(replies.getRefreshableView(), 11);
	}

	// ------------------------------------------------------------------ activities

	@Test
	public void activityTabs() throws Exception {
		// neighbourActivity() leaves the neighbour logged in, so the seed resident logs in
		// afterwards.
		String theirs = neighbourActivity("邻居的读书会 " + System.nanoTime(), null);
		login(PHONE, PASSWORD);
		String mine = "我的羽毛球赛 " + System.nanoTime();
		HttpRequestHelper.addActivity(app(), activity(mine, null));
		enroll(theirs);
		FunActivity fun = (FunActivity) openFromCommunityTab(R.id.entry_fun, FunActivity.class).get();
		ListView list = ((PullToRefreshListView) fun.findViewById(R.id.fun_list)).getRefreshableView();
		waitForRow(list, R.id.title, mine);
		assertTrue(texts(list, R.id.title).contains(theirs));

		click(header(list, R.id.attend_btn).findViewById(R.id.attend_btn));
		// The "joined" tab keeps only activities the resident enrolled in, so the resident's own
		// activity leaves the list.
		waitFor(() -> !texts(list, R.id.title).contains(mine));
		assertTrue(texts(list, R.id.title).contains(theirs));
		// 1 comes from the single person enroll() signs up; 20 is the limit activity() gives every
		// activity.
		assertEquals("已报名 1 / 限 20 人", text(waitForRow(list, R.id.title, theirs), R.id.enroll_number));

		click(header(list, R.id.me_btn).findViewById(R.id.me_btn));
		waitFor(() -> !texts(list, R.id.title).contains(theirs));
		assertTrue(texts(list, R.id.title).contains(mine));
	}

	@Test
	public void createActivityWithPicture() throws Exception {
		login(PHONE, PASSWORD);
		ActivityController<? extends Activity> funController = openFromCommunityTab(R.id.entry_fun, FunActivity.class);
		click(funController.get(), R.id.create_btn);
		ActivityController<FunCreateActivity> controller = nextController(FunCreateActivity.class);
		FunCreateActivity create = controller.get();
		String title = "周末亲子烘焙 " + System.nanoTime();
		type(create, R.id.mytopic_txt, title);
		type(create, R.id.place_txt, "社区会所");
		type(create, R.id.phone_txt, "13800001101");
		type(create, R.id.limited_txt, "12");
		// Wheel items are indexes: day 2 is two days from today, and hour 9 with minute 30 gives
		// 9:30; the hour has no leading zero, as the assertion below shows.
		String start = pickTime(create, R.id.startTime_txt, 2, 9, 30);
		String end = pickTime(create, R.id.endTime_txt, 2, 11, 0);
		String close = pickTime(create, R.id.closeTime_txt, 1, 20, 5);
		Calendar inTwoDays = Calendar.getInstance();
		inTwoDays.add(Calendar.DAY_OF_YEAR, 2);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(inTwoDays.getTime()) + " 9:30", start);
		assertTrue(close, close.endsWith(" 20:05"));
		write(create, R.id.current_mind_txt, "一起做蛋糕");
		pickEmoji(create);
		takePicture(controller);
		// One taken photo plus the trailing "add" cell.
		assertEquals(2, ((GridView) create.findViewById(R.id.noScrollgridview)).getAdapter().getCount());

		click(create, R.id.b_fun3);
		waitForToast("提交成功");
		JsonObject stored = where("activities", "Title", title).get(0);
		assertEquals(start, stored.get("Start_time").getAsString());
		assertEquals(end, stored.get("End_time").getAsString());
		assertEquals(close, stored.get("End_enroll").getAsString());
		assertEquals("一起做蛋糕" + SMILE, stored.get("Content").getAsString());
		String image = stored.get("Images").getAsString();
		// The stored URL carries the storage prefix; the rest is the key under which the server
		// kept the uploaded file.
		assertNotNull(server.file(image.substring(Constants.URL_QINIU_STORE.length())));

		funController.pause().stop().restart().resume();
		ListView list = ((PullToRefreshListView) funController.get().findViewById(R.id.fun_list)).getRefreshableView();
		assertEquals("社区会所", text(waitForRow(list, R.id.title, title), R.id.place));
		Constants.FROM_LOADING = true;
		MainActivity main = start(MainActivity.class, null);
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.home_list)).getRefreshableView();
		assertEquals(start, text(waitForRow(feed, R.id.title, title), R.id.start_end_time));
		// Creating an activity is expected to add a note of type "11" that points to the activity.
		assertEquals("11", where("notes", "Parent_id", stored.get("Rid").getAsString()).get(0).get("Type").getAsString());
	}

	@Test
	public void activityDetailCommentsCallAndReport() throws Exception {
		String title = neighbourActivity("邻居的花市 " + System.nanoTime(),
				Constants.URL_QINIU_STORE + "seller1.png;" + Constants.URL_QINIU_STORE + "seller2.png");
		login(PHONE, PASSWORD);
		FunDetailActivity detail = openActivityDetail(title);
		View header = header(((PullToRefreshListView) detail.findViewById(R.id.replay_list)).getRefreshableView(), R.id.activity_title);
		assertEquals("小李", text(header, R.id.creator));
		assertEquals("花园广场", text(header, R.id.place_txt));
		assertEquals("报名中", text(header, R.id.enroll_tag));
		assertEquals(2, ((GridView) header.findViewById(R.id.images)).getAdapter().getCount());

		click(header.findViewById(R.id.comment_btn));
		write(detail, R.id.reply_content, "几点开始？");
		pickEmoji(detail);
		click(detail, R.id.send_btn);
		waitForToast("评论成功");
		waitFor(() -> "1".equals(text(header, R.id.comment_num)));
		assertEquals(1, where("comments", "Parent_Type", "3", "Content", "几点开始？" + SMILE).size());

		click(header.findViewById(R.id.phone_btn));
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// activity() gives the neighbour's phone to activities created while the neighbour is
		// logged in, so the call goes to the neighbour.
		assertEquals("tel:" + NEIGHBOUR, call.getDataString());

		report(detail, "虚假活动");
		assertEquals(1, where("reports", "Parent_type", "3", "Content", "虚假活动").size());
	}

	@Test
	public void applyThenOrganiserSeesTheApplicant() throws Exception {
		String title = neighbourActivity("邻居的徒步 " + System.nanoTime(), null);
		login(PHONE, PASSWORD);
		FunDetailActivity detail = openActivityDetail(title);
		View header = header(((PullToRefreshListView) detail.findViewById(R.id.replay_list)).getRefreshableView(), R.id.activity_title);
		assertEquals("0", text(header, R.id.has_enroll));
		assertEquals("我要报名", text(header, R.id.view_enroll_btn));
		click(header.findViewById(R.id.view_enroll_btn));
		// Peeked, not taken: next() still needs the Intent, and deliverResult() needs it again as
		// the request.
		Intent applyIntent = shadowOf(app()).peekNextStartedActivity();
		FunApplyActivity apply = next(FunApplyActivity.class);
		assertEquals(title, text(apply, R.id.activity_title));
		type(apply, R.id.user_name, "张伟");
		type(apply, R.id.user_phone, PHONE);
		type(apply, R.id.attend_num, "2");
		click(apply, R.id.submit_btn);
		waitForToast("提交成功");
		deliverResult(detail, apply, applyIntent);
		// The header count shows enrolled residents, not the 2 persons in the form; enrolling once
		// changes 0 to 1.
		assertEquals("1", text(header, R.id.has_enroll));
		assertEquals("已报名", text(header, R.id.view_enroll_btn));

		login(NEIGHBOUR, PASSWORD);
		FunDetailActivity mine = openActivityDetail(title);
		View mineHeader = header(((PullToRefreshListView) mine.findViewById(R.id.replay_list)).getRefreshableView(), R.id.activity_title);
		assertEquals("查看报名", text(mineHeader, R.id.view_enroll_btn));
		click(mineHeader.findViewById(R.id.view_enroll_btn));
		FunViewApplyActivity applicants = next(FunViewApplyActivity.class);
		ListView people = (ListView) applicants.findViewById(R.id.apply_user_list);
		View row = waitForRow(people, R.id.user_name, "张伟");
		// The applicants list shows the number of persons given in the application.
		assertEquals("2人", text(row, R.id.person));
		click(row.findViewById(R.id.item_ll));
		assertEquals("tel:" + PHONE, shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void activitiesPageAndPullsStopWithTheNetworkDown() throws Exception {
		login(PHONE, PASSWORD);
		String older = "第二页的活动 " + System.nanoTime();
		// Added first, so it is expected as the 11th row, which only the second page brings.
		HttpRequestHelper.addActivity(app(), activity(older, null));
		for (int i = 0; i < 10; i++) {
			HttpRequestHelper.addActivity(app(), activity("第一页的活动 " + i, null));
		}
		FunActivity fun = (FunActivity) openFromCommunityTab(R.id.entry_fun, FunActivity.class).get();
		PullToRefreshListView ptr = (PullToRefreshListView) fun.findViewById(R.id.fun_list);
		waitForRows(ptr.getRefreshableView(), 10);
		// The failed page must not count as loaded: the next pull-up with the network back brings
		// the same page.
		offline(() -> pullAndWait(ptr, true));
		pullAndWait(ptr, true);
		View row = rows(ptr.getRefreshableView()).get(10);
		assertEquals(older, text(row, R.id.title));

		java.util.Map<String, String> comment = new java.util.HashMap<String, String>();
		comment.put("Parent_Type", Constants.PARENT_TYPE_ACTIVITY);
		comment.put("Parent_id", activityId(older));
		for (int i = 0; i < 10; i++) {
			comment.put("Content", "第" + i + "条评论");
			HttpRequestHelper.addComment(app(), comment);
		}
		click(row.findViewById(R.id.item_ll));
		FunDetailActivity detail = next(FunDetailActivity.class);
		PullToRefreshListView replies = (PullToRefreshListView) detail.findViewById(R.id.replay_list);
		offline(() -> pullAndWait(replies, false));
		// the header, scrolled off and back, is in the window again (its buttons take taps)
		scrollDownAndBack(replies.getRefreshableView());
		assertTrue(header(replies.getRefreshableView(), R.id.activity_title).isAttachedToWindow());
	}

	@Test
	public void createActivityAgainAfterTheNetworkAndTheSessionFail() throws Exception {
		// A zero-second session expires before the first request this test sends.
		loginFor(0, PHONE, PASSWORD);
		ActivityController<FunCreateActivity> controller = Robolectric.buildActivity(FunCreateActivity.class).setup();
		FunCreateActivity create = controller.get();
		String title = "雨天改期的活动 " + System.nanoTime();
		type(create, R.id.mytopic_txt, title);
		type(create, R.id.place_txt, "社区会所");
		type(create, R.id.phone_txt, PHONE);
		type(create, R.id.limited_txt, "12");
		for (int field : new int[] { R.id.startTime_txt, R.id.endTime_txt, R.id.closeTime_txt }) {
			pickTime(create, field, 2, 9, 30);
		}
		takePicture(controller);
		offline(() -> {
			click(create, R.id.b_fun3);
			waitForToast(app().getString(R.string.network_error));
		});
		// The progress dialog of the failed submission must be dismissed, or the form would stay
		// blocked.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		click(create, R.id.b_fun3);
		waitForToast("登录已过期，请重新登录");
		login(PHONE, PASSWORD);
		click(create, R.id.b_fun3);
		waitForToast("提交成功");
		String images = where("activities", "Title", title).get(0).get("Images").getAsString();
		// Three submissions were made with one photo; a single URL with no ';' shows the photo was
		// stored once, not once per attempt.
		assertFalse(images, images.contains(";"));
	}

	// ------------------------------------------------------------------ sellers

	@Test
	public void sellersPagedInRowsOfThreeThenDetail() throws Exception {
		SellerActivity sellers = (SellerActivity) openFromCommunityTab(R.id.entry_seller, SellerActivity.class).get();
		ListView list = ((PullToRefreshListView) sellers.findViewById(R.id.seller_list)).getRefreshableView();
		// Sellers are laid out three to a row, so four rows hold up to 12 sellers.
		waitForRows(list, 4);
		View first = rows(list).get(0);
		assertEquals("便民理发店", text(first, R.id.seller_name1));
		assertTrue(first.findViewById(R.id.seller_ll3).getVisibility() == View.VISIBLE);
		offline(() -> pullAndWait((PullToRefreshListView) sellers.findViewById(R.id.seller_list), false));
		pullUpToTheEnd(sellers, R.id.seller_list);
		List<String> names = new ArrayList<String>();
		for (View row : rows(list)) {
			for (int id : new int[] { R.id.seller_name1, R.id.seller_name2, R.id.seller_name3 }) {
				// A cell is counted only when its container is visible, since a last row with
				// fewer than three sellers hides its spare cells.
				if (((View) row.findViewById(id).getParent()).getVisibility() == View.VISIBLE) {
					names.add(text(row, id));
				}
			}
		}
		assertEquals(12, names.size());
		assertEquals("康乐药房", names.get(11));

		// The second cell of the first row is the second seller.
		click(rows(list).get(0).findViewById(R.id.seller_logo2));
		SellerDetailActivity detail = next(SellerDetailActivity.class);
		assertEquals("鲜花坊", text(detail, R.id.title));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.content_image_ll)).getChildCount());
	}

	// ------------------------------------------------------------------ checks on input

	@Test
	public void emptyTopicAndActivityFormsAreRefused() throws Exception {
		login(PHONE, PASSWORD);
		int topics = server.table("discussions").size();
		int activities = server.table("activities").size();
		DiscussionCreateActivity create = start(DiscussionCreateActivity.class, null);
		click(create, R.id.b_fun3);
		assertEquals("这一时刻想法 不能为空", ShadowToast.getTextOfLatestToast());

		FunCreateActivity fun = start(FunCreateActivity.class, null);
		String[] refusals = { "活动主题 不能为空", "活动地点 不能为空", "联系电话 不能为空", "开始时间 不能为空", "结束时间 不能为空",
				"报名截止时间 不能为空", "人数限制 不能为空" };
		int[] fields = { R.id.mytopic_txt, R.id.place_txt, R.id.phone_txt, R.id.startTime_txt, R.id.endTime_txt,
				R.id.closeTime_txt, R.id.limited_txt };
		// Each submission is refused for the first empty field in form order; filling that field
		// with "x" moves the refusal on to the next field.
		for (int i = 0; i < fields.length; i++) {
			click(fun, R.id.b_fun3);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			type(fun, fields[i], "x");
		}
		// Lets any submission that was sent reach the server before the table sizes are compared.
		pause(300);
		assertEquals(topics, server.table("discussions").size());
		assertEquals(activities, server.table("activities").size());
	}

	@Test
	public void blankCommentAndEmptyApplicationAreRefused() throws Exception {
		String title = neighbourActivity("邻居的棋赛 " + System.nanoTime(), null);
		login(PHONE, PASSWORD);
		FunDetailActivity detail = openActivityDetail(title);
		View header = header(((PullToRefreshListView) detail.findViewById(R.id.replay_list)).getRefreshableView(), R.id.activity_title);
		click(header.findViewById(R.id.comment_btn));
		// Whitespace only must count as empty.
		type(detail, R.id.reply_content, "   ");
		click(detail, R.id.send_btn);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		click(header.findViewById(R.id.view_enroll_btn));
		FunApplyActivity apply = next(FunApplyActivity.class);
		String[] refusals = { "姓名 不能为空", "号码 不能为空", "参加人数  不能为空" };
		int[] fields = { R.id.user_name, R.id.user_phone, R.id.attend_num };
		for (int i = 0; i < fields.length; i++) {
			click(apply, R.id.submit_btn);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			type(apply, fields[i], "1");
		}
		pause(300);
		assertEquals(0, where("comments", "Parent_Type", "3", "Parent_id", activityId(title)).size());
		assertEquals(0, where("enrolls", "Activity_id", activityId(title)).size());
	}

	// ------------------------------------------------------------------ helpers

	/** Opens the community tab of the main screen and taps one of its entries; returns the screen it starts. */
	private static <T extends Activity> ActivityController<T> openFromCommunityTab(int entry, Class<T> screen) throws Exception {
		Constants.FROM_LOADING = true;
		MainActivity main = start(MainActivity.class, null);
		// Child 1 of the selector is the second tab, the community tab; the pending fragment
		// transaction runs at once so its entries exist before the tap.
		assertTrue(((ViewGroup) main.findViewById(R.id.fragmentSelector)).getChildAt(1).performClick());
		main.getFragmentManager().executePendingTransactions();
		click(main, entry);
		return nextController(screen);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> nextController(Class<T> expected) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup();
	}

	/** Opens the activities screen from the community tab and the detail of the activity with this title. */
	private FunDetailActivity openActivityDetail(String title) throws Exception {
		FunActivity fun = (FunActivity) openFromCommunityTab(R.id.entry_fun, FunActivity.class).get();
		ListView list = ((PullToRefreshListView) fun.findViewById(R.id.fun_list)).getRefreshableView();
		click(waitForRow(list, R.id.title, title).findViewById(R.id.item_ll));
		final FunDetailActivity detail = next(FunDetailActivity.class);
		final View header = header(((PullToRefreshListView) detail.findViewById(R.id.replay_list)).getRefreshableView(), R.id.activity_title);
		// The detail loads asynchronously; it is ready once its header shows the activity's title.
		waitFor(() -> title.equals(text(header, R.id.activity_title)));
		return detail;
	}

	/** Taps the title bar's "more" button, then the report entry, and sends the report. */
	private static void report(Activity screen, String content) throws Exception {
		click(screen, R.id.b_func2);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("举报", ((TextView) popup.getContentView()).getText().toString());
		click(popup.getContentView());
		ReportActivity report = next(ReportActivity.class);
		type(report, R.id.current_mind_txt, content);
		// Clears earlier toasts so the same success text from an earlier step cannot end the wait
		// below.
		ShadowToast.reset();
		click(report, R.id.b_fun3);
		waitForToast("提交成功");
	}

	/** Lets real time pass with the main looper running, so that a request, if one was sent, would be answered. */
	private static void pause(long millis) throws Exception {
		final long until = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	/** Types into a field as a user does: the cursor ends up after the text. */
	private static void write(Activity screen, int id, String text) {
		type(screen, id, text);
		((EditText) screen.findViewById(id)).setSelection(text.length());
	}

	/** Opens the emoji panel of the screen and picks the first emoji. */
	private static void pickEmoji(Activity screen) {
		click(screen, R.id.emoji_btn);
		ViewGroup emojicons = (ViewGroup) screen.findViewById(R.id.emojicons);
		assertEquals(View.VISIBLE, emojicons.getVisibility());
		GridView grid = (GridView) ((EmojiconsView) emojicons.getChildAt(0)).getChildAt(0);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
	}

	/** Taps a time field, turns the day / hour / minute wheels of the pop-up and confirms; returns the field's text. */
	private static String pickTime(Activity screen, int field, int day, int hour, int minute) {
		click(screen, field);
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		((WheelView) popup.findViewById(R.id.wv_days)).setCurrentItem(day);
		((WheelView) popup.findViewById(R.id.wv_hours)).setCurrentItem(hour);
		((WheelView) popup.findViewById(R.id.wv_mins)).setCurrentItem(minute);
		click(popup.findViewById(R.id.confirm_btn));
		return text(screen, field);
	}

	/** Taps the grid's "add" cell, then the camera; the camera writes a photo where it was asked to and returns. */
	private static void takePicture(ActivityController<FunCreateActivity> controller) throws Exception {
		FunCreateActivity create = controller.get();
		// The platform hands a camera's file:// output to the media provider first (MediaStore.scanFile), which
		// the host lacks: a provider answers for it with the file itself.
		ProviderInfo media = new ProviderInfo();
		// The provider is registered under the media store's authority, so scan calls made while
		// taking the picture reach MediaScanner.
		media.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(MediaScanner.class).create(media);
		GridView grid = (GridView) create.findViewById(R.id.noScrollgridview);
		// The "add" cell is always the grid's last cell.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera));
		ShadowActivity.IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera Intent names the file to write; a JPEG of 64 × 48 pixels is written there, as
		// a camera would.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFE08030);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The screen is stopped and restarted around the result, as when the camera covers it, so
		// its result handling runs in the order the platform uses.
		controller.pause().stop();
		shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, null);
		controller.restart().resume();
	}

	/** Stands in for the system's media provider: its scan of a file answers the file's own Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Pulls the list up until the screen says there is nothing more. */
	private static void pullUpToTheEnd(Activity screen, int listId) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(listId);
		// Fails early when the list's mode has no footer loading layout, because then it cannot
		// page up.
		assertTrue("the list can't be pulled up", ptr.getMode().showFooterLoadingLayout());
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(ptr);
		ShadowToast.reset();
		// At most 10 pulls; each waits until the last-page toast appears or more rows are bound
		// than before the pull.
		for (int pulls = 0; !ShadowToast.showedToast("没有更多记录了"); pulls++) {
			assertTrue(pulls < 10);
			final int before = rows(ptr.getRefreshableView()).size();
			listener.onPullUpToRefresh(ptr);
			final ListView list = ptr.getRefreshableView();
			waitFor(() -> ShadowToast.showedToast("没有更多记录了") || rows(list).size() > before);
		}
	}

	/** The list's header (or first row) that holds the view with this id. */
	private static View header(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		// For a header position the adapter returns the header view itself, so taps on the
		// returned view reach the live header; a normal row comes back as a newly bound view.
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, list);
			if (view.findViewById(id) != null) {
				return view;
			}
		}
		throw new AssertionError("no view " + id);
	}

	/** The rows the list's adapter binds, headers and footers left out. */
	private static List<View> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<View>();
		// Adapter positions run header, rows, footer: with 1 header, 10 rows and 1 footer the
		// count is 12 and rows are positions 1 to 10.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			texts.add(text(row, id));
		}
		return texts;
	}

	private static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(() -> rows(list).size() == count);
	}

	private static View waitForRow(final ListView list, final int id, final String text) throws Exception {
		waitFor(() -> texts(list, id).contains(text));
		// Returns the first row whose view has this text.
		return rows(list).get(texts(list, id).indexOf(text));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void click(View view) {
		assertNotNull(view);
		assertTrue(view.performClick());
	}

	/** Rows of a server table whose fields equal the given key / value pairs. */
	private static List<JsonObject> where(String table, String... keyValues) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		synchronized (server) {
			outer: for (JsonObject row : server.table(table)) {
				for (int i = 0; i < keyValues.length; i += 2) {
					// Arguments are key/value pairs compared as strings; a row missing a key does
					// not match, and with no pairs every row matches.
					if (!row.has(keyValues[i]) || !keyValues[i + 1].equals(row.get(keyValues[i]).getAsString())) {
						continue outer;
					}
				}
				found.add(row);
			}
		}
		return found;
	}

	private static String topicId(String content) {
		return where("discussions", "Content", content).get(0).get("Rid").getAsString();
	}

	private static String activityId(String title) {
		return where("activities", "Title", title).get(0).get("Rid").getAsString();
	}

	/** Topics the server holds on the formal (more than 10 follows, as DiscussionActivity opens them) or the preliminary list. */
	private static int topicCount(boolean formal) {
		int count = 0;
		for (JsonObject topic : server.table("discussions")) {
			// Formal means more than 10 follows: 11 follows count as formal, 10 as preliminary.
			if (formal == where("follows", "Discussion_id", topic.get("Rid").getAsString()).size() > 10) {
				count++;
			}
		}
		return count;
	}

	/** A topic of the seed resident that eleven neighbours follow, which makes it formal. */
	private static String formalTopic(String content) {
		HttpRequestHelper.addDiscussion(app(), content);
		String id = topicId(content);
		// Eleven follows is one more than the 10 that a topic can have and stay preliminary; the
		// follower ids are made up and need no user rows.
		for (int i = 0; i < 11; i++) {
			JsonObject follow = new JsonObject();
			follow.addProperty("Discussion_id", id);
			follow.addProperty("User_id", "follower" + i);
			synchronized (server) {
				server.table("follows").add(follow);
			}
		}
		return content;
	}

	private static FunVO activity(String title, String images) {
		FunVO vo = new FunVO();
		vo.setTitle(title);
		vo.setPlace("花园广场");
		// Needs a logged-in user: the phone is the seed resident's when user "1" is logged in,
		// otherwise the neighbour's.
		vo.setPhoneNumber(Constants.USERVO.getUser().equals("1") ? PHONE : NEIGHBOUR);
		// Dates far in the future keep enrolment open whenever the tests run.
		vo.setStartTime("2099-06-01 9:00");
		vo.setEndTime("2099-06-01 11:00");
		vo.setEndEnroll("2099-05-31 20:00");
		vo.setLimitedPerson("20");
		vo.setContent("欢迎参加");
		vo.setImageUrl(images);
		return vo;
	}

	/** An activity organised by the neighbour (registered in the server's users table on first use). */
	private static String neighbourActivity(String title, String images) {
		// Adds the neighbour only once, because the table outlives each test.
		if (where("users", "Phone", NEIGHBOUR).isEmpty()) {
			JsonObject user = new JsonObject();
			user.addProperty("Rid", "9001");
			user.addProperty("Name", "李娜");
			user.addProperty("Role_id", "3");
			user.addProperty("House_id", "1102");
			user.addProperty("Nickname", "小李");
			user.addProperty("Phone", NEIGHBOUR);
			user.addProperty("Password", PASSWORD);
			user.addProperty("Logon", "");
			synchronized (server) {
				server.table("users").add(user);
			}
		}
		// Leaves the neighbour logged in; callers that act as the seed resident log in again.
		login(NEIGHBOUR, PASSWORD);
		HttpRequestHelper.addActivity(app(), activity(title, images));
		return title;
	}

	private static void enroll(String title) {
		java.util.Map<String, String> form = new java.util.HashMap<String, String>();
		form.put("Activity_id", activityId(title));
		form.put("User_name", "张伟");
		form.put("Phone", PHONE);
		// One person, which the joined-tab row shows as one enrolled.
		form.put("person", "1");
		HttpRequestHelper.enrollActivity(app(), form);
	}
}
