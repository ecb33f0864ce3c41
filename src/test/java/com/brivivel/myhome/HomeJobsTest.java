/*
 * Drives the home tab end to end under Robolectric. Each test logs in against the shared test
 * server and seeds notes, comments or pictures through the app's own request helpers. It then
 * builds the main screen with home(), taps views as a user would, and checks both what the screen
 * shows and the rows the server stored. The mainScreen field holds the controller from the last
 * home() call, and the static Gallery.paths list links gallery() to the Gallery provider. So
 * gallery() must run before any screen queries pictures, and home() must run before list(), feed()
 * or row() are used on it.
 */
package com.brivivel.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brivivel.myhome.adapter.NoteAdapter;
import com.brivivel.myhome.adapter.RollAnnouncementViewPagerAdapter;
import com.brivivel.myhome.fragment.FragHome;
import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.view.PhotoDialog;
import com.brivivel.myhome.vo.NoteVO;
import com.brivivel.myhome.vo.NoticeVO;
import com.brivivel.myhome.vo.PostVO;
import com.brivivel.uploadImage.Bimp;
import com.brivivel.uploadImage.PhotoActivity;
import com.brivivel.uploadImage.PicDirectoryActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home tab's jobs, each from the screen a user starts it on: the note feed, announcements, an opened
 * push notification, posting a note with photos, praising, commenting, a note's detail and reporting it.
 * A tall screen keeps several feed rows in view, as a finger would find them.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class HomeJobsTest extends AppTestCase {

	/**
	 * Controller of the main screen built by the last home() call; tests pause/stop it while
	 * another screen is in front and restart, resume or recreate it afterwards, so it is
	 * meaningful only after home().
	 */
	private ActivityController<MainActivity> mainScreen;

	@Test
	public void feedPagesToTheEndRefreshesAndFiltersByTypeTag() throws Exception {
		login(PHONE, PASSWORD);
		String tag = stamp("feed");
		// Eleven notes of type "1" plus the market note make twelve, more than the ten rows a
		// first page holds, so paging to the end needs at least one more load.
		for (int i = 0; i < 11; i++) {
			postNote("1", tag + i, "");
		}
		postNote("3", tag + "market", Constants.URL_QINIU_STORE + "goods1.png;" + Constants.URL_QINIU_STORE + "goods2.png");
		FragHome home = home();
		NoteAdapter feed = feed(home);
		// The first page holds ten notes, whatever the server already had from other tests.
		assertEquals(10, feed.getCount());
		View market = row(list(home), R.id.content, tag + "market");
		assertEquals("跳蚤市场", ((TextView) market.findViewById(R.id.friend_tag)).getText().toString());
		assertEquals(2, ((GridView) market.findViewById(R.id.images)).getAdapter().getCount());

		// The total counts every note on the shared server, not only this test's, because the
		// unfiltered feed pages through all of them.
		final int total = server.table("notes").size();
		// Each pass pulls from the bottom and waits until either the row count grew or the end
		// toast appeared, so a last load that adds nothing still ends the loop.
		while (!ShadowToast.showedToast("没有更多记录了")) {
			int before = feed.getCount();
			pull(ptr(home), false);
			waitFor(() -> feed.getCount() > before || ShadowToast.showedToast("没有更多记录了"));
		}
		assertEquals(total, feed.getCount());

		// A pull from the top reloads from the first page, so the newest note leads and the count
		// falls back to ten.
		postNote("2", tag + "new", "");
		pull(ptr(home), true);
		waitFor(() -> (tag + "new").equals(feed.getItems().get(0).getContent()));
		assertEquals(10, feed.getCount());

		// Tapping a row's type tag filters the feed to that type; every item afterwards must carry
		// type "3", the market note's type.
		row(list(home), R.id.content, tag + "market").findViewById(R.id.friend_tag).performClick();
		waitFor(() -> feed.getCount() > 0 && "3".equals(feed.getItems().get(0).getType()));
		for (NoteVO note : feed.getItems()) {
			assertEquals("3", note.getType());
		}
	}

	@Test
	public void unreadBadgeShowsWhenSomeoneCommentsOnMyNote() throws Exception {
		// The neighbour logs in first, so the note belongs to the second resident and the comment
		// below comes from someone else.
		neighbour();
		String note = postNote("4", stamp("badge"), "");
		login(PHONE, PASSWORD);
		comment(note, "我也想去");
		neighbour();
		FragHome home = home();
		// The badge is polled because the unread state arrives after the feed loads.
		waitFor(() -> home.getView().findViewById(R.id.person_info_msg_sign).getVisibility() == View.VISIBLE);
	}

	@Test
	public void bannerAndMoreOpenAnnouncements() throws Exception {
		login(PHONE, PASSWORD);
		postNote("1", stamp("banner"), "");
		FragHome home = home();
		final ViewPager banner = (ViewPager) home.getView().getRootView().findViewById(R.id.view_pager);
		waitFor(() -> banner.getAdapter() != null && banner.getChildCount() > 0);
		// The banner's page count comes from the server's notice data, which holds two pages here.
		assertEquals(2, banner.getAdapter().getCount());
		View page = banner.getChildAt(0);
		assertEquals("端午节社区包粽子活动", ((TextView) page.findViewById(R.id.title)).getText().toString());
		page.performClick();
		assertAnnouncement(next(AnnoDetailActivity.class), "端午节社区包粽子活动", "包粽子");

		home.getView().getRootView().findViewById(R.id.more_announce).performClick();
		final AnnouncementListActivity list = next(AnnouncementListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		// The announcement list shows three rows; the click below uses position 2 both as position
		// and as id, opening the third.
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 3);
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		assertAnnouncement(next(AnnoDetailActivity.class), "五一假期物业值班安排", "正常值班");
	}

	@Test
	public void pushOpenedWhileTheAppRunsShowsTheAnnouncement() throws Exception {
		login(PHONE, PASSWORD);
		postNote("1", stamp("push"), "");
		// The main screen must exist before the broadcast, so this covers the case of a push
		// opened while the app is running.
		home();
		openPush("2");
		assertAnnouncement(next(AnnoDetailActivity.class), "二次供水水箱清洗通知", "清洗二次供水水箱");
	}

	@Test
	public void pushOpenedOnAColdStartShowsTheAnnouncementAfterLogin() throws Exception {
		// With no main screen recorded, opening the push takes the cold-start path through
		// MainLoading.
		MainActivity.main = null;
		// Clearing the preferences removes any saved login. Keeping isFirstTimeLaunch false keeps
		// the launch off its first-run path.
		app().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, 0).edit().clear()
				.putBoolean("isFirstTimeLaunch", false).commit();
		openPush("1");
		// The broadcast started MainLoading; it is built from that exact intent so the push extras
		// travel along.
		start(MainLoading.class, shadowOf(app()).getNextStartedActivity());
		next(Loading.class);
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		next(LoginActivity.class);
		// After the login screen appears, the announcement detail is the next screen started. It
		// asks for a login itself, and the intent it sends is kept so the login result can be
		// handed back.
		ActivityController<AnnoDetailActivity> detail = open(AnnoDetailActivity.class);
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent loginIntent = shadowOf(app()).peekNextStartedActivity();
		LoginActivity again = next(LoginActivity.class);
		type(again, R.id.v_user, PHONE);
		type(again, R.id.v_password, PASSWORD);
		click(again, R.id.login_button);
		waitFor(() -> again.isFinishing());
		// Hands the finished login screen's result to the detail screen as the answer to its
		// request. Only then may the detail load and show announcement "1".
		deliverResult(detail.get(), again, loginIntent);
		assertAnnouncement(detail.get(), "五一假期物业值班安排", "正常值班");
	}

	@Test
	public void publishWithACameraPhotoShowsTheNoteWithItsPictureInTheFeed() throws Exception {
		login(PHONE, PASSWORD);
		postNote("1", stamp("before"), "");
		// Registers the picture provider with no pictures, so only the camera photo takes part.
		gallery(0);
		FragHome home = home();
		click(home.getActivity(), R.id.publish_new);
		((PhotoDialog) ShadowDialog.getLatestDialog()).photo_btn.performClick();
		Intent camera = shadowOf(app()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app reads the captured picture from MainActivity.path. Writing a JPEG there is what
		// the camera would leave; the result below carries no data intent.
		writeJpeg(new File(MainActivity.path));
		shadowOf(home.getActivity()).receiveResult(camera, Activity.RESULT_OK, null);
		// The main screen goes to the background while the compose screen is in front, and comes
		// back at restart below.
		mainScreen.pause().stop();

		ActivityController<NoteActivity> compose = open(NoteActivity.class);
		NoteActivity note = compose.get();
		// The chosen-pictures grid shows each picture plus one extra cell, so one photo gives two
		// cells.
		assertEquals(2, ((GridView) note.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		click(note, R.id.good_iv);
		String content = stamp("camera");
		enter(note.findViewById(R.id.current_mind_txt), content);
		click(note, R.id.emoji_btn);
		String emoji = pickEmoji(note.findViewById(R.id.emojicons));
		// enter() put the cursor at the end, so the emoji is appended after the typed text.
		assertEquals(content + emoji, text(note, R.id.current_mind_txt));
		click(note, R.id.b_fun3);
		waitFor(() -> note.isFinishing());
		assertTrue(ShadowToast.showedToast("提交成功"));

		// Returning to the main screen reloads the feed, and the new note must lead it.
		mainScreen.restart().resume();
		NoteAdapter feed = feed(home);
		waitFor(() -> (content + emoji).equals(feed.getItems().get(0).getContent()));
		GridView pictures = (GridView) row(list(home), R.id.content, content + emoji).findViewById(R.id.images);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		String url = ((PostVO) pictures.getAdapter().getItem(0)).getImageUrl();
		// The stored file's key is the picture URL without the store prefix.
		assertNotNull("picture stored", server.file(url.substring(Constants.URL_QINIU_STORE.length())));
	}

	@Test
	public void publishWithAlbumPicturesAfterRemovingOne() throws Exception {
		login(PHONE, PASSWORD);
		postNote("1", stamp("before"), "");
		// Three pictures in one album named "Camera", so the directory list has a single entry at
		// position 0.
		gallery(3);
		FragHome home = home();
		click(home.getActivity(), R.id.publish_new);
		((PhotoDialog) ShadowDialog.getLatestDialog()).imagepick_btn.performClick();
		PicDirectoryActivity album = next(PicDirectoryActivity.class);
		itemClick((ListView) album.findViewById(R.id.pic_dir_list), 0);
		GridView grid = (GridView) album.findViewById(R.id.pic_grid);
		for (int i = 0; i < 3; i++) {
			itemClick(grid, i);
		}
		click(album, R.id.b_func);

		ActivityController<NoteActivity> compose = open(NoteActivity.class);
		NoteActivity note = compose.get();
		GridView chosen = (GridView) note.findViewById(R.id.noScrollgridview);
		// Three chosen pictures plus the extra cell make four.
		assertEquals(4, chosen.getAdapter().getCount());
		itemClick(chosen, 0);
		// The compose screen is paused while the picture screen is in front, as it would be on a
		// device.
		compose.pause().stop();
		PhotoActivity photo = next(PhotoActivity.class);
		// The picture screen's function button removes the shown picture and closes; back on
		// compose, three cells mean two pictures remain.
		click(photo, R.id.b_func);
		assertTrue(photo.isFinishing());
		compose.restart().resume();
		assertEquals(3, chosen.getAdapter().getCount());

		click(note, R.id.market_iv);
		String content = stamp("album");
		type(note, R.id.current_mind_txt, content);
		click(note, R.id.b_fun3);
		waitFor(() -> note.isFinishing());
		// Images is stored as URLs joined by ";", so splitting gives one URL per picture.
		String[] images = storedNote(content).get("Images").getAsString().split(";");
		assertEquals(2, images.length);
		for (String url : images) {
			assertNotNull(server.file(url.substring(Constants.URL_QINIU_STORE.length())));
		}
	}

	@Test
	public void praiseFromTheFeedPopupAndFromTheDetail() throws Exception {
		login(PHONE, PASSWORD);
		String second = stamp("praised");
		// The second note is posted first so that the note named first is the newest, at the top
		// of the feed.
		String secondId = postNote("2", second, "");
		String first = stamp("praised");
		String firstId = postNote("1", first, "");
		FragHome home = home();
		// The row's more button opens a popup holding the praise and comment entries.
		row(list(home), R.id.content, first).findViewById(R.id.more_info).performClick();
		popup().findViewById(R.id.praise_ll).performClick();
		waitForToast("点赞成功");
		// The row's praise count is polled because it changes after the server answers.
		waitFor(() -> "1".equals(text(row(list(home), R.id.content, first), R.id.prise_num)));
		assertEquals(1, count("praises", "Target", firstId));

		// Tapping the title area opens that note's detail.
		row(list(home), R.id.content, second).findViewById(R.id.title_ll).performClick();
		View note = header(next(NoteDetailActivity.class), second);
		// A fresh note starts with zero praises in the detail header.
		assertEquals("0", text(note, R.id.praise_num));
		note.findViewById(R.id.praise_btn).performClick();
		waitFor(() -> "1".equals(text(note, R.id.praise_num)));
		assertEquals(1, count("praises", "Target", secondId));
	}

	@Test
	public void commentFromTheFeedBoxWithAnEmoji() throws Exception {
		login(PHONE, PASSWORD);
		String content = stamp("commented");
		String id = postNote("4", content, "");
		FragHome home = home();
		row(list(home), R.id.content, content).findViewById(R.id.more_info).performClick();
		popup().findViewById(R.id.comment_ll).performClick();
		// The comment box lives in the home fragment and must show after the popup's comment
		// entry.
		View box = home.getView().findViewById(R.id.comment_rl);
		assertEquals(View.VISIBLE, box.getVisibility());
		enter(home.getView().findViewById(R.id.reply_content), "同去");
		home.getView().findViewById(R.id.emoji_btn).performClick();
		String emoji = pickEmoji(home.getView().findViewById(R.id.emojicons));
		home.getView().findViewById(R.id.send_btn).performClick();
		waitForToast("评论成功");
		// Sending hides the box again once the comment is stored.
		assertEquals(View.GONE, box.getVisibility());
		// The stored content is the typed text plus the emoji.
		assertEquals(1, count("comments", "Parent_id", id, "Content", "同去" + emoji));
	}

	@Test
	public void commentAndReplyInTheNoteDetail() throws Exception {
		login(PHONE, PASSWORD);
		String content = stamp("helpme");
		String id = postNote("2", content, "");
		FragHome home = home();
		row(list(home), R.id.content, content).performClick();
		NoteDetailActivity detail = next(NoteDetailActivity.class);
		header(detail, content).findViewById(R.id.comment_btn).performClick();
		enter(detail.findViewById(R.id.reply_content), "谁能帮忙搬个柜子");
		click(detail, R.id.send_btn);
		ListView comments = comments(detail).getRefreshableView();
		// Each comment row has a reply button, which makes the input a reply to that comment's
		// author.
		row(comments, R.id.comment, "谁能帮忙搬个柜子").findViewById(R.id.reply_btn).performClick();
		EmojiconEditText input = (EmojiconEditText) detail.findViewById(R.id.reply_content);
		// The hint names the reply target, with two spaces after the reply word.
		assertEquals("回复  老张 : ", input.getHint().toString());
		enter(input, "我来");
		click(detail, R.id.send_btn);
		// The reply shows as its own row with the reply prefix and the target's name before the
		// text.
		row(comments, R.id.comment, "回复 老张:我来");
		// The note's comment count includes the reply, so one comment and one reply make "2".
		assertEquals("2", text(header(detail, content), R.id.comment_num));
		// The reply is stored as a comment on the same note with Reply_user_id set.
		assertEquals(1, count("comments", "Parent_id", id, "Content", "我来", "Reply_user_id", "1"));
	}

	/** On a phone-size screen the header scrolls off and the list recycles it. */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void detailCommentsPageToTheEnd() throws Exception {
		// On this shorter screen the detail header scrolls off while paging, which header() copes
		// with.
		login(PHONE, PASSWORD);
		String content = stamp("popular");
		String id = postNote("4", content, "");
		for (int i = 0; i < 12; i++) {
			comment(id, "第" + i + "楼");
		}
		FragHome home = home();
		row(list(home), R.id.content, content).performClick();
		NoteDetailActivity detail = next(NoteDetailActivity.class);
		PullToRefreshListView comments = comments(detail);
		// The wrapped adapter's first position is the note header, so its count is one plus the
		// comments loaded.
		ListAdapter rows = ((HeaderViewListAdapter) comments.getRefreshableView().getAdapter()).getWrappedAdapter();
		// Twelve comments fill one page of ten: 1 + 10.
		waitFor(() -> rows.getCount() == 1 + 10);
		// The list must be at its last row before a pull from the bottom can start.
		scrollToEnd(comments.getRefreshableView());
		pull(comments, false);
		// The second page holds the remaining two: 1 + 12.
		waitFor(() -> rows.getCount() == 1 + 12);
		scrollToEnd(comments.getRefreshableView());
		// The oldest comment is on the last page, so it shows only after this second load.
		row(comments.getRefreshableView(), R.id.comment, "第0楼");
		pull(comments, false);
		// A third pull finds nothing more and shows the end toast.
		waitForToast("没有更多记录了");
		// The header's count reflects all twelve, not only those loaded.
		assertEquals("12", text(header(detail, content), R.id.comment_num));
	}

	@Test
	public void noteDetailShowsTheNoteItsCommentsAndAPictureBig() throws Exception {
		login(PHONE, PASSWORD);
		String content = stamp("bike");
		String id = postNote("3", content, Constants.URL_QINIU_STORE + "goods1.png;" + Constants.URL_QINIU_STORE + "goods2.png");
		comment(id, "还在吗");
		FragHome home = home();
		row(list(home), R.id.content, content).performClick();
		NoteDetailActivity detail = next(NoteDetailActivity.class);
		View note = header(detail, content);
		assertEquals("老张", text(note, R.id.nick_name));
		assertEquals("跳蚤市场", text(note, R.id.friendTag));
		assertEquals("1", text(note, R.id.comment_num));
		row(comments(detail).getRefreshableView(), R.id.comment, "还在吗");
		ViewGroup thumbnails = (ViewGroup) note.findViewById(R.id.small_image_ll);
		// One thumbnail is drawn per stored picture.
		assertEquals(2, thumbnails.getChildCount());
		// Tapping the second thumbnail selects it. The detail image then opens the big view at
		// that picture, so the index reads "2/2".
		thumbnails.getChildAt(1).findViewById(R.id.small_image).performClick();
		note.findViewById(R.id.image_detail).performClick();
		BrowserBigPicActivity big = next(BrowserBigPicActivity.class);
		assertEquals(2, ((ViewPager) big.findViewById(R.id.big_pic_pager)).getAdapter().getCount());
		assertEquals("2/2", text(big, R.id.big_pic_index));
	}

	@Test
	public void reportANoteFromItsDetail() throws Exception {
		login(PHONE, PASSWORD);
		String content = stamp("spam");
		String id = postNote("3", content, "");
		FragHome home = home();
		row(list(home), R.id.content, content).performClick();
		NoteDetailActivity detail = next(NoteDetailActivity.class);
		header(detail, content);
		// The detail's second function button opens a popup whose content is a single text view.
		click(detail, R.id.b_func2);
		TextView entry = (TextView) popup();
		assertEquals("举报", entry.getText().toString());
		entry.performClick();
		ReportActivity report = next(ReportActivity.class);
		type(report, R.id.current_mind_txt, "广告信息");
		click(report, R.id.b_fun3);
		waitFor(() -> report.isFinishing());
		// The report is stored against the note's id, with the note report type and the typed
		// content.
		assertEquals(1, count("reports", "Parent_id", id, "Parent_type", Constants.REPORT_TYPE_NOTE, "Content", "广告信息"));
	}

	@Test
	public void aGuestTappingPublishIsSentToLogin() throws Exception {
		login(PHONE, PASSWORD);
		// A note is posted first because home() waits for at least one feed row.
		postNote("1", stamp("guest"), "");
		// Dropping the user record after login makes the app treat the screen as a guest's, while
		// the server data stays.
		Constants.USERVO = null;
		FragHome home = home();
		click(home.getActivity(), R.id.publish_new);
		// A guest gets the login prompt toast and is sent to the login screen instead of
		// composing.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(LoginActivity.class);
	}

	@Test
	public void emptyCommentsUntypedNotesAndEmptyReportsAreRefused() throws Exception {
		login(PHONE, PASSWORD);
		String content = stamp("checks");
		postNote("1", content, "");
		FragHome home = home();
		row(list(home), R.id.content, content).findViewById(R.id.more_info).performClick();
		popup().findViewById(R.id.comment_ll).performClick();
		// Content of spaces alone is refused like empty content.
		enter(home.getView().findViewById(R.id.reply_content), "  ");
		refused("评论内容不能为空", home.getView().findViewById(R.id.send_btn));

		row(list(home), R.id.content, content).performClick();
		NoteDetailActivity detail = next(NoteDetailActivity.class);
		header(detail, content).findViewById(R.id.comment_btn).performClick();
		enter(detail.findViewById(R.id.reply_content), "");
		refused("评论内容不能为空", detail.findViewById(R.id.send_btn));

		// The compose screen is started directly, so no note type has been picked.
		NoteActivity note = start(NoteActivity.class, null);
		type(note, R.id.current_mind_txt, "没选类型");
		refused("请选择帖子类型", note.findViewById(R.id.b_fun3));

		// The detail screen from above is still alive, so its report entry can be used here.
		click(detail, R.id.b_func2);
		popup().performClick();
		ReportActivity report = next(ReportActivity.class);
		refused("举报内容不能为空", report.findViewById(R.id.b_fun3));
	}

	@Test
	public void aPushThatOpenedTheMainScreenIsNotShownAgainWhenTheScreenIsRecreated() throws Exception {
		login(PHONE, PASSWORD);
		postNote("1", stamp("rotate"), "");
		Intent push = new Intent(app(), MainActivity.class);
		// The push arrives as extras on the main screen's own intent, not as a broadcast.
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"Rid\":\"2\",\"Type\":1}");
		home(push);
		// The first creation shows the announcement once.
		assertEquals(AnnoDetailActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		mainScreen.recreate();
		// A recreated screen must not start the announcement again, so nothing more was started.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void meetingScreenOpensWithItsEmptyList() throws Exception {
		// No login or seeded data is needed; the screen is only opened.
		MeetingActivity meeting = start(MeetingActivity.class, null);
		ListView list = ((PullToRefreshListView) meeting.findViewById(R.id.fun_list)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		// The adapter counts headers and footers, so equal counts mean no data rows.
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
	}

	/** The session ends after the photo is up: the note is refused, and after a new login it goes with its one picture. */
	@Test
	public void aRefusedNoteWithAPhotoIsSentAgainWithItsOnePicture() throws Exception {
		loginFor(0, PHONE, PASSWORD);
		gallery(1);
		// The picture is added straight to the chosen list, skipping the album screens.
		Bimp.drr.add(Gallery.paths.get(0));
		NoteActivity note = start(NoteActivity.class, null);
		click(note, R.id.bang_iv);
		String content = stamp("retry");
		type(note, R.id.current_mind_txt, content);
		click(note, R.id.b_fun3);
		// The first send is refused with the expired-login toast. The compose screen stays open.
		waitForToast("登录已过期，请重新登录");
		login(PHONE, PASSWORD);
		// The same screen sends again after a fresh login.
		click(note, R.id.b_fun3);
		waitFor(() -> note.isFinishing());
		// Images holds a single URL here, with no ";" list, so the one picture was not added
		// twice.
		String url = storedNote(content).get("Images").getAsString();
		assertNotNull(url, server.file(url.substring(Constants.URL_QINIU_STORE.length())));
	}

	/** A pull with the network down stops its spinner, and the page it missed is the next one loaded. */
	@Test
	public void pullsWithTheNetworkDownStopTheSpinnerAndSkipNoPage() throws Exception {
		login(PHONE, PASSWORD);
		String tag = stamp("offline");
		for (int i = 0; i < 11; i++) {
			postNote("1", tag + i, "");
		}
		FragHome home = home();
		NoteAdapter feed = feed(home);
		// A pull from the bottom with the network down must still end the refreshing state.
		offline(() -> pull(ptr(home), false));
		assertFalse(ptr(home).isRefreshing());
		pull(ptr(home), false);
		waitFor(() -> feed.getCount() > 10);
		// The missed page is loaded by the next pull. Index 10, the first row of page two, is this
		// test's oldest note, the eleventh newest.
		assertEquals(tag + "0", feed.getItems().get(10).getContent());

		// The detail is opened straight by the note's Rid, without the feed.
		Intent intent = new Intent(app(), NoteDetailActivity.class).putExtra("id", storedNote(tag + "0").get("Rid").getAsString());
		NoteDetailActivity detail = start(NoteDetailActivity.class, intent);
		header(detail, tag + "0");
		// A pull from the top with the network down must also end the refreshing state.
		offline(() -> pull(comments(detail), true));
		assertFalse(comments(detail).isRefreshing());
	}

	/** The box hides on send, so no view holds the focus when the answer comes. */
	@Test
	public void commentFromTheFeedBoxWhileNoViewHoldsTheFocus() throws Exception {
		login(PHONE, PASSWORD);
		String content = stamp("unfocused");
		String id = postNote("4", content, "");
		FragHome home = home();
		row(list(home), R.id.content, content).findViewById(R.id.more_info).performClick();
		popup().findViewById(R.id.comment_ll).performClick();
		// type() is used, not enter(), so no focus record is set. The emoji button and send then
		// run with nothing focused.
		type(home.getActivity(), R.id.reply_content, "几点");
		home.getView().findViewById(R.id.emoji_btn).performClick();
		home.getView().findViewById(R.id.send_btn).performClick();
		waitForToast("评论成功");
		assertEquals(1, count("comments", "Parent_id", id, "Content", "几点"));
	}

	@Test
	public void aBannerPageReusedForANoticeWithoutAPictureDropsTheOldPicture() throws Exception {
		login(PHONE, PASSWORD);
		@SuppressWarnings("unchecked")
		List<NoticeVO> notices = (List<NoticeVO>) HttpResponseParser.getNoticeList(HttpRequestHelper.getNoticeList(app(), "list")).get("result");
		assertEquals("", notices.get(2).getImages());
		Activity host = start(AnnouncementListActivity.class, null);
		RollAnnouncementViewPagerAdapter banner = new RollAnnouncementViewPagerAdapter(host, notices);
		// Page 0 has a picture, so its image leaves the default drawable once the picture loads.
		View page = banner.getView(0, null, new FrameLayout(host));
		ImageView image = (ImageView) page.findViewById(R.id.anno_image);
		waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.header_default_bg);
		// Reusing the same page view for the third notice must put the default drawable back, not
		// keep page 0's picture.
		banner.getView(2, page, new FrameLayout(host));
		waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.header_default_bg);
	}

	// ---------------------------------------------------------------- helpers

	private static String stamp(String what) {
		// The nanoTime suffix makes content unique on the shared server. row() matches by
		// contains, though, so a tag like "x1" would also match "x10".
		return what + System.nanoTime();
	}

	/** Posts a note as the logged-in user through the app's own request; returns its id. */
	private static String postNote(String type, String content, String images) throws Exception {
		Map<String, String> note = new HashMap<String, String>();
		note.put("Type", type);
		note.put("Content", content);
		note.put("Images", images);
		// resultcode "0" is the success answer asserted for the request.
		assertEquals("0", new JSONObject(HttpRequestHelper.addNote(app(), note)).optString("resultcode"));
		// The id is read back from the server's stored row, found by its unique content.
		return storedNote(content).get("Rid").getAsString();
	}

	private static JsonObject storedNote(String content) {
		// A linear search of the notes table; the first row whose Content equals the text wins,
		// and no match fails the test.
		for (JsonObject row : server.table("notes")) {
			if (content.equals(row.get("Content").getAsString())) {
				return row;
			}
		}
		throw new AssertionError("no note " + content);
	}

	/** A second resident (family of house 1101, whom only this class messages) registers once and logs in. */
	private static void neighbour() throws Exception {
		String phone = "13600001101";
		// The account is registered only once, since the server keeps users across tests. Later
		// calls only log in.
		if (count("users", "Phone", phone) == 0) {
			HttpRequestHelper.sendValidateCode(app(), phone);
			// Registration uses the code the server last issued for this phone.
			HttpRequestHelper.register(app(), "李娜", "2", "1101", "小李", phone, "", PASSWORD, server.lastCode(phone));
		}
		login(phone, PASSWORD);
	}

	/** Adds a comment on the note as the logged-in user through the app's own request. */
	private static void comment(String noteId, String text) throws Exception {
		Map<String, String> comment = new HashMap<String, String>();
		// Marks the comment as belonging to a note.
		comment.put("Parent_Type", Constants.PARENT_TYPE_FRIEND);
		comment.put("Parent_id", noteId);
		comment.put("Content", text);
		assertEquals("0", new JSONObject(HttpRequestHelper.addComment(app(), comment)).optString("resultcode"));
	}

	/** How many rows of the server's table have the given field values. */
	private static int count(String table, String... keyValues) {
		// keyValues are name/value pairs, so their count must be even. A row counts only when
		// every named field exists, is not JSON null, and equals its value as a string. For
		// example, ("comments", "Parent_id", id, "Content", "x") counts comments on that note with
		// content "x".
		int n = 0;
		outer: for (JsonObject row : server.table(table)) {
			for (int i = 0; i < keyValues.length; i += 2) {
				if (row.get(keyValues[i]) == null || row.get(keyValues[i]).isJsonNull()
						|| !keyValues[i + 1].equals(row.get(keyValues[i]).getAsString())) {
					continue outer;
				}
			}
			n++;
		}
		return n;
	}

	/** Tapping button shows the message at once (the code's own check; nothing is sent). */
	private static void refused(String message, View button) {
		// Exactly one new toast must follow the click. performClick returns true only if the view
		// has a click listener.
		int before = ShadowToast.shownToastCount();
		assertTrue(button.performClick());
		assertEquals(before + 1, ShadowToast.shownToastCount());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/** The content of the popup shown last. */
	private static View popup() {
		// Fails unless a popup exists and is still showing.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup != null && popup.isShowing());
		return popup.getContentView();
	}

	/** The user taps into the field and types text. */
	private static void enter(View field, String text) {
		EditText input = (EditText) field;
		input.requestFocus();
		// the host's focus record (Robolectric's getCurrentFocus reads only what is set here)
		shadowOf((Activity) input.getContext()).setCurrentFocus(input);
		input.setText(text);
		// The cursor goes to the end, so an emoji picked later is appended.
		input.setSelection(text.length());
	}

	private static PullToRefreshListView comments(NoteDetailActivity detail) {
		return (PullToRefreshListView) detail.findViewById(R.id.replay_list);
	}

	/** The note part on top of the detail's comment list, once the note with that content has loaded. */
	private static View header(NoteDetailActivity detail, final String content) throws Exception {
		ListView list = comments(detail).getRefreshableView();
		// A fresh view is built for position 0 instead of taking a visible child. This works even
		// after the header scrolled off and was recycled, and it is then polled until the note's
		// content is bound.
		final View header = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		waitFor(() -> content.equals(text(header, R.id.content)));
		return header;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The main screen as Loading leaves it (MainLoading measured the screen), with the feed's first page in. */
	private FragHome home() throws Exception {
		// Opens the main screen with a plain intent and no push extras.
		return home(new Intent(app(), MainActivity.class));
	}

	private FragHome home(Intent intent) throws Exception {
		// MainLoading runs first, and the activities it starts are cleared, so later next() or
		// open() calls don't pick them up.
		start(MainLoading.class, null);
		shadowOf(app()).clearNextStartedActivities();
		// Tells the main screen it was reached through loading.
		Constants.FROM_LOADING = true;
		// setup() takes the screen through create, start and resume.
		mainScreen = Robolectric.buildActivity(MainActivity.class, intent).setup();
		final MainActivity main = mainScreen.get();
		waitFor(() -> {
			// Pending fragment transactions are run on each poll, so the home fragment is found
			// once added. The wait ends only when the feed has a row, so callers must seed a note
			// first.
			main.getFragmentManager().executePendingTransactions();
			FragHome home = (FragHome) main.getFragmentManager().findFragmentById(R.id.body_frag);
			return home != null && feed(home).getCount() > 0;
		});
		return (FragHome) main.getFragmentManager().findFragmentById(R.id.body_frag);
	}

	private static PullToRefreshListView ptr(FragHome home) {
		return (PullToRefreshListView) home.getView().findViewById(R.id.home_list);
	}

	private static ListView list(FragHome home) {
		return ptr(home).getRefreshableView();
	}

	private static NoteAdapter feed(FragHome home) {
		// The list's adapter wraps NoteAdapter with header support, so the wrapped adapter is the
		// feed's own.
		return (NoteAdapter) ((HeaderViewListAdapter) list(home).getAdapter()).getWrappedAdapter();
	}

	/** The row on screen whose text view textId shows text. */
	private static View row(final ListView list, final int textId, final String text) throws Exception {
		// A one-element array holds the match, since the lambda can't assign a local variable.
		final View[] found = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView content = (TextView) list.getChildAt(i).findViewById(textId);
				// Only rows currently on screen are searched, and a row matches when its text view
				// contains the text.
				if (content != null && content.getText().toString().contains(text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** A finger scrolls the list to its last row in short steps, as the list recycles the rows that leave. */
	private static void scrollToEnd(ListView list) {
		// Scrolls 40 pixels at a time and idles the main looper after each step, so layout and
		// recycling happen. It stops when the last visible position is the last index.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(40);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void itemClick(AdapterView<?> view, int position) throws Exception {
		// Waits until the child exists, then clicks with the position also used as the id; the
		// click must be handled.
		waitFor(() -> view.getChildCount() > position);
		assertTrue(view.performItemClick(view.getChildAt(position), position, position));
	}

	/** Taps the first emoji of the panel the screen put into its R.id.emojicons; returns it. */
	private static String pickEmoji(View emojicons) throws Exception {
		assertEquals(View.VISIBLE, emojicons.getVisibility());
		// The panel's first child holds a group whose first child is the emoji grid.
		GridView grid = (GridView) ((ViewGroup) ((ViewGroup) emojicons).getChildAt(0)).getChildAt(0);
		itemClick(grid, 0);
		return ((TextView) grid.getChildAt(0)).getText().toString();
	}

	/** Builds the screen the app started last and keeps its controller, to take it through pause and return. */
	private static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		// Takes the next started intent and checks it targets cls before building that screen from
		// it.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The user opens a push notification that carries announcement rid. */
	private static void openPush(String rid) {
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// The extra is JSON carrying the announcement rid and Type 1; the main looper is idled so
		// the receiver runs.
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"Rid\":\"" + rid + "\",\"Type\":1}");
		app().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertAnnouncement(final Activity detail, final String title, String content) throws Exception {
		// Polls until the title shows, then checks the body given to the WebView through
		// loadDataWithBaseURL and the screen heading.
		waitFor(() -> title.equals(text(detail, R.id.title)));
		WebView body = (WebView) detail.findViewById(R.id.content);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains(content));
		assertEquals("公告详情", text(detail, R.id.t_service));
	}

	private static void writeJpeg(File file) throws Exception {
		// Creates parent folders, then writes a 64 by 48 bitmap of one colour as a JPEG at quality
		// 90.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF2E8B57);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The device's picture gallery holds n pictures just taken. */
	private static void gallery(int n) throws Exception {
		// The static list is cleared first, so pictures from an earlier call never leak in.
		Gallery.paths.clear();
		for (int i = 0; i < n; i++) {
			File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/album" + i + ".jpg");
			writeJpeg(file);
			Gallery.paths.add(file.getPath());
		}
		// The provider is registered under MediaStore's authority, so the app's picture queries
		// reach it even when n is 0.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/**
	 * The device's picture gallery (MediaStore): the pictures in paths, all in one album. Its media scanner
	 * (which the system asks about a camera's file:// output) leaves files as they are.
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Shared between gallery(), which fills it, and every Gallery instance that reads it.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Builds one row per stored path, with only the requested columns; selection and sort
			// order are ignored, and a projection is required.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < paths.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					String column = projection[c];
					// DATA gives the path, the bucket name is "Camera", and the bucket id is "1",
					// so all pictures sit in one album. Any other column, such as an id, gets i +
					// 1; three paths give ids "1", "2", "3".
					row[c] = MediaStore.Images.Media.DATA.equals(column) ? paths.get(i)
							: MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(column) ? "Camera"
							: MediaStore.Images.Media.BUCKET_ID.equals(column) ? "1" : String.valueOf(i + 1);
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers every provider call with an empty bundle.
			return new Bundle();
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports the JPEG type.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Inserts are not stored, and the result is null.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes change nothing and report zero rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates change nothing and report zero rows.
			return 0;
		}
	}
}
