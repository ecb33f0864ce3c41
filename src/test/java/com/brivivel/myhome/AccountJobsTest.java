/*
 * Drives the app's account screens under Robolectric, one JUnit test per job: it types and clicks
 * through real activities, waits for the toast or screen a server reply brings, and then checks
 * Constants.USERVO, the shared preferences or the row that `server` holds. A screen that hands a
 * result back is linked to its parent by keeping the Intent the parent started and passing it to
 * deliverResult. Jobs that change an account first create a fresh tenant through newTenant, so the
 * seeded PHONE and PASSWORD row stays as it was, which passwordResetChecksAccountPasswordsAndCode
 * checks at its end.
 */
package com.brivivel.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.myhome.util.Constants;
import com.brivivel.myhome.util.HttpRequestHelper;
import com.brivivel.myhome.util.HttpResponseParser;
import com.brivivel.myhome.view.PhotoDialog;
import com.brivivel.uploadImage.Bimp;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs run through the app's own screens against the server stand-in: log in, register, visit as a
 * guest, reset a forgotten password, the profile and its changes, the avatar, messages, log out.
 * The seeded resident is only read; jobs that change an account use a tenant registered for the test.
 */
public class AccountJobsTest extends AppTestCase {

	/**
	 * Used only by registerAnOwnerThenLogIn, whose final check finds the new row by this phone.
	 */
	private static final String OWNER_TO_REGISTER = "13900001101";
	/**
	 * Six characters, the shortest password the login screen accepts.
	 */
	private static final String TENANT_PASSWORD = "pw1234";

	@Before
	public void cameThroughLoading() {
		// The app reaches every screen through Loading, which sets this; MainActivity restarts the app without it.
		Constants.FROM_LOADING = true;
	}

	// ---------------------------------------------------------------- 1. log in

	@Test
	public void logInSavesTheSessionThatLoadingRestores() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		// The seeded account is typed with a leading space and grouping spaces, yet logIn waits
		// for 登录成功, so the screen drops spaces before it sends the account.
		logIn(login, " 138 0000 1101", PASSWORD);
		String token = Constants.USERVO.getToken();
		SharedPreferences prefs = prefs();
		// The user id, with the token beside it: what Loading reads back after the restart below.
		assertEquals("1", prefs.getString("user", null));
		assertEquals(token, prefs.getString("token", null));
		assertTrue(login.isFinishing());
		next(MainActivity.class);

		// Clearing the in-memory user and marking the launch as not the first makes restart go the
		// returning-user way, so USERVO being rebuilt with the same token can only come from the
		// saved preferences.
		Constants.USERVO = null;
		prefs.edit().putBoolean("isFirstTimeLaunch", false).commit();
		assertEquals(MainActivity.class, restart());
		assertEquals(token, Constants.USERVO.getToken());
	}

	@Test
	public void wrongPasswordShowsTheMessageAndStaysOnLogin() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.v_user, PHONE);
		type(login, R.id.v_password, "654321");
		click(login, R.id.login_button);
		waitForToast("账号或密码错误，请重试");
		assertNull(Constants.USERVO);
		// No next screen was started, so a refused login leaves the user on the login screen.
		assertNull(shadowOf(app()).peekNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void backOnTheLoginScreenQuitsThroughMainLoading() {
		LoginActivity login = start(LoginActivity.class, null);
		// the title bar's 返回 does what the back key does
		click(login, R.id.b_back);
		Intent quit = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainLoading.class.getName(), quit.getComponent().getClassName());
		assertEquals("Y", quit.getStringExtra("QUIT"));
		// MainLoading is reached with QUIT "Y" and CLEAR_TOP, which clears the screens above it on
		// the way out.
		assertTrue((quit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginChecksItsFieldsBeforeAsking() {
		LoginActivity login = start(LoginActivity.class, null);
		// The checks run in a fixed order, account, then password, then length, and each click
		// shows only the first failure.
		click(login, R.id.login_button);
		assertEquals("请输入账号", toast());
		type(login, R.id.v_user, PHONE);
		click(login, R.id.login_button);
		assertEquals("请输入密码", toast());
		// Six characters with a space still fail the six-character minimum, so spaces are removed
		// before counting.
		type(login, R.id.v_password, "123 45");
		click(login, R.id.login_button);
		assertEquals("密码不能少于6位", toast());
		assertNull(Constants.USERVO);
	}

	// ---------------------------------------------------------------- 2. register

	@Test
	public void registerAnOwnerThenLogIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.register);
		// Only peeked, so next can still consume it; it is kept to hand the result back at the
		// end.
		Intent toRegister = shadowOf(app()).peekNextStartedActivity();
		final RegisterActivity register = next(RegisterActivity.class);
		pickHouse(register, 0, 0, 0);
		assertEquals("1号楼 1单元 101室", text(register, R.id.buildingTxt) + " " + text(register, R.id.unitTxt) + " "
				+ text(register, R.id.houseTxt));
		// The house choice starts a lookup of the owner's phone, whose rear digits appear when it
		// answers.
		waitFor(() -> text(register, R.id.tv_rear_num).length() > 0);
		assertEquals("138-00", text(register, R.id.tv_front_num));
		click(register, R.id.change_phone_num);
		assertEquals("139-00 01", text(register, R.id.tv_front_num) + " " + text(register, R.id.tv_rear_num));
		// The four digits go between the shown parts: 139-00, 0011 and 01 spell OWNER_TO_REGISTER.
		type(register, R.id.et_phone_6, "0011");
		register.findViewById(R.id.rb_owner).performClick();
		click(register, R.id.tv_clause);
		ShowAgreementActivity agreement = next(ShowAgreementActivity.class);
		assertEquals("用户协议", text(agreement, R.id.t_service));
		click(agreement, R.id.b_back);

		click(register, R.id.next_btn);
		Intent toAccount = shadowOf(app()).peekNextStartedActivity();
		RegisterAccountActivity account = next(RegisterAccountActivity.class);
		type(account, R.id.et_mobile, OWNER_TO_REGISTER);
		click(account, R.id.btn_get_code);
		waitForToast("验证码已发送到您的手机");
		// After one second on the main looper the countdown reads 59, and the button stays
		// disabled while it runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后重新获取", text(account, R.id.btn_get_code));
		assertFalse(account.findViewById(R.id.btn_get_code).isEnabled());
		// server.lastCode gives the code just sent to that phone, so the right code is typed
		// without reading any message.
		fillAccount(account, "李娜", "娜娜", "pw5678", "pw5678", server.lastCode(OWNER_TO_REGISTER));
		click(account, R.id.register);
		waitForToast("注册成功");
		// Results go back down the stack one screen at a time: account to register, which then
		// finishes, and register to login.
		deliverResult(register, account, toAccount);
		assertTrue(register.isFinishing());
		deliverResult(login, register, toRegister);

		logIn(login, OWNER_TO_REGISTER, "pw5678");
		// Role "1" and house "1101" come from the owner button and the 1号楼 1单元 101室 choice; the
		// nickname comes from the account form.
		JsonObject user = findUser(OWNER_TO_REGISTER);
		assertEquals("1 1101 娜娜", user.get("Role_id").getAsString() + " " + user.get("House_id").getAsString() + " "
				+ user.get("Nickname").getAsString());
	}

	@Test
	public void registerChecksHouseOwnerPhoneAndAccountFields() throws Exception {
		final RegisterActivity register = start(RegisterActivity.class, null);
		// Opening the unit picker before any building is chosen is refused locally, and no picker
		// starts.
		click(register, R.id.unitLayout);
		assertEquals("请选择楼栋", toast());
		click(register, R.id.next_btn);
		assertEquals("请选择房号", toast());
		pickHouse(register, 0, 0, 1);
		waitFor(() -> text(register, R.id.tv_rear_num).length() > 0);
		// Four digits that don't complete the owner's number are rejected before the account
		// screen opens.
		type(register, R.id.et_phone_6, "1102");
		click(register, R.id.next_btn);
		assertEquals("请正确填写业主手机号码", toast());
		type(register, R.id.et_phone_6, "0011");
		click(register, R.id.next_btn);

		RegisterAccountActivity account = next(RegisterAccountActivity.class);
		fillAccount(account, "李娜", "", "pw5678", "pw5678", "");
		click(account, R.id.register);
		assertEquals("请输入昵称", toast());
		fillAccount(account, "李娜", "娜娜", "pw5678", "pw8765", "");
		click(account, R.id.register);
		assertEquals("两次输入的密码不一致", toast());
		fillAccount(account, "李娜", "娜娜", "pw5678", "pw5678", "12345x");
		// Ten digits starting with 2 fail the local format check.
		type(account, R.id.et_mobile, "2380000110");
		click(account, R.id.register);
		assertEquals("手机号码格式不正确", toast());
		type(account, R.id.et_mobile, "13800001102");
		click(account, R.id.register);
		// Registering before asking for a code is refused without asking the server.
		assertEquals("请先获取验证码", toast());
		click(account, R.id.btn_get_code);
		waitForToast("验证码已发送到您的手机");
		// Here the code was sent but "12345x" isn't it, so the refusal comes from the server.
		click(account, R.id.register);
		waitForToast("验证码错误");
		assertFalse(account.isFinishing());
		// None of the refusals above created an account.
		assertNull(findUser("13800001102"));
	}

	@Test
	public void registerAfterTheHouseLookupsFail() throws Exception {
		final RegisterActivity register = start(RegisterActivity.class, null);
		click(register, R.id.buildingLayout);
		pick(register, "选择楼栋", 0);
		pick(register, "选择单元", 0);
		// Offline, the lookups that the house choice starts fail, which leaves the screen without
		// a role list.
		pick(register, "选择房号", 0, true);
		// no role list: next asks for the network
		click(register, R.id.next_btn);
		assertEquals("网络不可用，请检查网络设置", toast());
		// Choosing the same house again while online redoes the lookups.
		click(register, R.id.houseLayout);
		pick(register, "选择房号", 0);
		waitFor(() -> text(register, R.id.tv_rear_num).length() > 0);
		// another house whose phones can't be had: the first house's number is neither shown, asked for nor sent
		click(register, R.id.houseLayout);
		pick(register, "选择房号", 1, true);
		assertEquals(" ", text(register, R.id.tv_front_num) + " " + text(register, R.id.tv_rear_num));
		click(register, R.id.next_btn);
		// The phone from the first house is not carried over to the second, whose lookups failed.
		assertNull(shadowOf(app()).getNextStartedActivity().getStringExtra("mobile"));
	}

	@Test
	public void identityChecksTheOwnersDigitsAndHandsOnHouseRelationAndPhone() throws Exception {
		final RegisterIdentityActivity identity = start(RegisterIdentityActivity.class,
				new Intent(app(), RegisterIdentityActivity.class).putExtra("house", "1101"));
		waitFor(() -> text(identity, R.id.tv_rear_num).length() > 0);
		click(identity, R.id.tv_house_type_tag_select_rl);
		// The role choices sit in the popup's menu_ll; its third child is the one whose relation
		// "2" is handed on below.
		View roles = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_ll);
		assertTrue(((ViewGroup) roles).getChildAt(2).performClick());
		identity.findViewById(R.id.rb_member).performClick();
		// Wrong digits are caught here, before any screen is started.
		digits(identity, "1234");
		click(identity, R.id.next_btn);
		assertEquals("请正确填写业主手机号码", toast());
		digits(identity, "0011");
		click(identity, R.id.next_btn);
		Intent toAccount = shadowOf(app()).getNextStartedActivity();
		assertEquals("1101 2 13800001101", toAccount.getStringExtra("house") + " " + toAccount.getStringExtra("relation")
				+ " " + toAccount.getStringExtra("mobile"));

		// a house with no owner's phone on record
		RegisterIdentityActivity none = start(RegisterIdentityActivity.class,
				new Intent(app(), RegisterIdentityActivity.class).putExtra("house", "2202"));
		// The hidden dialog marks the finished lookup, which found no phone for house 2202.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(none, R.id.change_phone_num);
		// Switching numbers with none on record leaves the front part empty rather than failing.
		assertEquals("", text(none, R.id.tv_front_num));
	}

	// ---------------------------------------------------------------- 3. visit as a guest

	@Test
	public void visitAsAGuestPicksADistrictThenOpensTheMainScreen() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.visit);
		// the login screen stays under the visitor's, for back to return to
		assertFalse(login.isFinishing());
		VisitorActivity visitor = next(VisitorActivity.class);
		// Asking for a house before a unit is chosen gets a toast.
		click(visitor, R.id.houseLayout);
		assertEquals("请选择单元", toast());
		click(visitor, R.id.next_btn);
		assertEquals("请选择房号", toast());
		pickHouse(visitor, 1, 1, 0);
		assertEquals("2号楼 2单元 201室", text(visitor, R.id.buildingTxt) + " " + text(visitor, R.id.unitTxt) + " "
				+ text(visitor, R.id.houseTxt));
		click(visitor, R.id.next_btn);
		MainActivity main = next(MainActivity.class);
		assertFalse(main.isFinishing());
		assertTrue(visitor.isFinishing());
		// Visiting creates no user.
		assertNull(Constants.USERVO);
	}

	@Test
	public void anotherUnitOrBuildingDropsTheHouseChosenBefore() throws Exception {
		// The same steps run against both screens that use the building, unit and house pickers.
		for (Activity parent : new Activity[] { start(VisitorActivity.class, null), start(RegisterActivity.class, null) }) {
			pickHouse(parent, 0, 0, 0);
			// another unit, then back from the house picker
			click(parent, R.id.unitLayout);
			pick(parent, "选择单元", 1);
			// Drops the house picker that the unit choice opened, as if the user backed out of it
			// without choosing.
			shadowOf(app()).getNextStartedActivity();
			click(parent, R.id.next_btn);
			assertEquals("请选择房号", toast());
			// another building, then back from the unit picker
			click(parent, R.id.buildingLayout);
			pick(parent, "选择楼栋", 1);
			shadowOf(app()).getNextStartedActivity();
			// Building text plus two empty fields joined by spaces: choosing another building
			// cleared both unit and house.
			assertEquals("2号楼  ", text(parent, R.id.buildingTxt) + " " + text(parent, R.id.unitTxt) + " "
					+ text(parent, R.id.houseTxt));
			click(parent, R.id.houseLayout);
			assertEquals("请选择单元", toast());
		}
	}

	// ---------------------------------------------------------------- 4. forgotten password

	@Test
	public void resetAForgottenPasswordByPhoneCode() throws Exception {
		String phone = newTenant(mail());
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.forget_password);
		ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
		type(forget, R.id.v_user, phone);
		click(forget, R.id.getValidateCode);
		waitForToast("验证码已发送到您的手机");
		resetOnTheSecondScreen(forget, phone, "newpw321");
		logIn(login, phone, "newpw321");
	}

	@Test
	public void resetAForgottenPasswordByMailCode() throws Exception {
		String mail = mail();
		String phone = newTenant(mail);
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.forget_password);
		ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
		// Switches the account field to a mail address; the code then goes by mail.
		click(forget, R.id.email_check);
		type(forget, R.id.v_user, mail);
		click(forget, R.id.getValidateCode);
		waitForToast("验证码已发送到您的邮箱");
		resetOnTheSecondScreen(forget, mail, "newpw654");
		// The code came by mail, but the account still logs in with its phone.
		logIn(login, phone, "newpw654");
	}

	@Test
	public void passwordResetChecksAccountPasswordsAndCode() throws Exception {
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, null);
		// Ten digits fail the local format check before any request.
		type(forget, R.id.v_user, "1380000110");
		click(forget, R.id.getValidateCode);
		assertEquals("请输入正确的手机号码", toast());
		// A well-formed number that no account has is refused by the server.
		type(forget, R.id.v_user, "19900000000");
		click(forget, R.id.getValidateCode);
		waitForToast("手机号码不存在");
		click(forget, R.id.email_check);
		// Switching to mail clears what was typed.
		assertEquals("", text(forget, R.id.v_user));
		// A domain with no dot fails the mail format check.
		type(forget, R.id.v_user, "zhangwei@example");
		click(forget, R.id.getValidateCode);
		assertEquals("请输入正确的邮箱地址", toast());
		type(forget, R.id.v_user, "zhangwei@example.com");
		click(forget, R.id.getValidateCode);
		waitForToast("验证码已发送到您的邮箱");

		ForgetPassword2Activity second = next(ForgetPassword2Activity.class);
		type(second, R.id.pwdEdit, "pw5678");
		type(second, R.id.confirmPwd, "pw8765");
		click(second, R.id.btn_ok);
		assertEquals("两次输入的密码不一致", toast());
		type(second, R.id.confirmPwd, "pw5678");
		click(second, R.id.btn_ok);
		assertEquals("请输入验证码", toast());
		type(second, R.id.et_code, "12345x");
		click(second, R.id.btn_ok);
		waitForToast("验证码错误或过期");
		// None of these refusals changed the seeded password.
		assertEquals(PASSWORD, findUser(PHONE).get("Password").getAsString());
	}

	// ---------------------------------------------------------------- 5. profile

	@Test
	public void profileFromHomeShowsTheUserAndTheUnreadBadge() throws Exception {
		String mail = mail();
		String phone = newTenant(mail);
		// Two comments mean two unread messages, which is what the badge counts.
		commentsFromTheResident(phone);
		UserProfileActivity profile = profileFromHome(phone, TENANT_PASSWORD).get();
		// The nickname appears twice; the name and the mail are the ones newTenant registered.
		assertEquals("芳芳 芳芳 王芳 " + mail, text(profile, R.id.tv_up_nick_name) + " " + text(profile, R.id.tv_nick_name)
				+ " " + text(profile, R.id.tv_name) + " " + text(profile, R.id.tv_mail));
		TextView badge = (TextView) profile.findViewById(R.id.unread_cnt);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", text(profile, R.id.unread_cnt));
		// Logged in, so logout shows; without a login it is GONE, as the about test checks.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.logout_button).getVisibility());
	}

	@Test
	public void changeNicknameMailAndPasswordFromTheProfile() throws Exception {
		final String phone = newTenant(mail());
		// A second nanoTime-based address, different from the one the tenant was made with.
		final String mail = mail();
		final ActivityController<UserProfileActivity> profile = profileFromHome(phone, TENANT_PASSWORD);
		change(profile, R.id.ll_nick_name, "修改昵称", "小芳");
		change(profile, R.id.ll_mail, "验证邮箱", mail);
		// Old password, new password, and the new password again, filled in that order.
		change(profile, R.id.ll_password, "修改密码", TENANT_PASSWORD, "pw9999", "pw9999");
		// The profile reloads when resumed and the reply comes later, so the test waits for the
		// new mail to show.
		waitFor(() -> text(profile.get(), R.id.tv_mail).equals(mail));
		assertEquals("小芳 小芳", text(profile.get(), R.id.tv_up_nick_name) + " " + text(profile.get(), R.id.tv_nick_name));
		JsonObject user = findUser(phone);
		assertEquals("小芳 " + mail + " pw9999", user.get("Nickname").getAsString() + " " + user.get("Email").getAsString()
				+ " " + user.get("Password").getAsString());
	}

	@Test
	public void bindANewPhoneWithACode() throws Exception {
		String phone = newTenant(mail());
		final ActivityController<UserProfileActivity> profile = profileFromHome(phone, TENANT_PASSWORD);
		click(profile.get(), R.id.ll_phone);
		final ChangeUserInfoActivity check = next(ChangeUserInfoActivity.class);
		// The check screen shows the current phone and asks only for the password, typed into
		// user_edit2.
		assertEquals("绑定手机 " + phone, text(check, R.id.t_service) + " " + text(check, R.id.user_text_1));
		type(check, R.id.user_edit2, TENANT_PASSWORD);
		click(check, R.id.btn_confirm);
		// A correct password closes the check screen and opens the bind screen.
		waitFor(check::isFinishing);

		final ChangeUserInfoActivity bind = next(ChangeUserInfoActivity.class);
		final String newPhone = freePhone();
		type(bind, R.id.user_edit1, newPhone);
		click(bind, R.id.getValidateCode);
		waitForToast("验证码已发送到您的手机");
		type(bind, R.id.user_edit2, server.lastCode(newPhone));
		click(bind, R.id.btn_confirm);
		waitFor(bind::isFinishing);
		assertEquals("操作成功", toast());
		// Pausing and resuming makes the profile load the user again.
		profile.pause().resume();
		waitFor(() -> text(profile.get(), R.id.tv_phone_num).equals(newPhone));
		// The account moved to the new phone: no row has the old one, and the new row keeps the
		// nickname.
		assertNull(findUser(phone));
		assertEquals("芳芳", findUser(newPhone).get("Nickname").getAsString());
	}

	@Test
	public void nicknameMailAndPasswordChangesCheckTheirFields() throws Exception {
		String phone = newTenant(mail());
		// Logs in through requests only, with no screen, so the change screens can be started
		// directly.
		login(phone, TENANT_PASSWORD);
		ChangeUserInfoActivity nickname = changeScreen("BUNDLE_EXTRA_TYPE_NICKNAME");
		click(nickname, R.id.btn_confirm);
		assertEquals("请输入昵称", toast());
		ChangeUserInfoActivity mail = changeScreen("BUNDLE_EXTRA_TYPE_EMAIL");
		click(mail, R.id.btn_confirm);
		assertEquals("请输入邮箱地址", toast());
		type(mail, R.id.user_edit1, "fang@example");
		click(mail, R.id.btn_confirm);
		assertEquals("邮箱格式不正确", toast());

		ChangeUserInfoActivity password = changeScreen("BUNDLE_EXTRA_TYPE_PASSWORD");
		click(password, R.id.btn_confirm);
		assertEquals("请输入密码", toast());
		fill(password, TENANT_PASSWORD, "pw5678", "pw8765");
		click(password, R.id.btn_confirm);
		assertEquals("两次输入的密码不一致", toast());
		// Three characters are below the six-to-twenty length rule.
		fill(password, TENANT_PASSWORD, "pw5", "pw5");
		click(password, R.id.btn_confirm);
		assertEquals("密码长度应为6到20位", toast());
		// Passwords that differ only in case count as different.
		fill(password, TENANT_PASSWORD, "pw5678", "PW5678");
		click(password, R.id.btn_confirm);
		assertEquals("两次输入的密码不一致", toast());
		// Only a wrong old password gets as far as the server, which refuses it and leaves the
		// screen open.
		fill(password, "wrong1", "pw5678", "pw5678");
		click(password, R.id.btn_confirm);
		waitForToast("旧密码错误");
		assertFalse(password.isFinishing());
		JsonObject user = findUser(phone);
		assertEquals("芳芳 " + TENANT_PASSWORD, user.get("Nickname").getAsString() + " " + user.get("Password").getAsString());
	}

	@Test
	public void bindingAPhoneChecksPasswordNumberAndCode() throws Exception {
		String phone = newTenant(mail());
		login(phone, TENANT_PASSWORD);
		ChangeUserInfoActivity check = changeScreen("BUNDLE_EXTRA_TYPE_PHONE");
		click(check, R.id.btn_confirm);
		assertEquals("请输入密码", toast());
		type(check, R.id.user_edit2, "wrong1");
		click(check, R.id.btn_confirm);
		waitForToast("用户名或者密码错误");
		// A wrong password opens no bind screen.
		assertNull(shadowOf(app()).peekNextStartedActivity());

		ChangeUserInfoActivity bind = changeScreen("BUNDLE_EXTRA_TYPE_BUNDLE_PHONE");
		type(bind, R.id.user_edit1, "2380000110");
		click(bind, R.id.btn_confirm);
		assertEquals("手机号码格式不正确", toast());
		// Cleared so the next toast check can only pass on a toast from getValidateCode itself.
		ShadowToast.reset();
		click(bind, R.id.getValidateCode);
		assertEquals("手机号码格式不正确", toast());
		// no request went out: the button is not held for one
		assertTrue(bind.findViewById(R.id.getValidateCode).isEnabled());
		String newPhone = freePhone();
		// A well-formed number and code, but no code was asked for on this screen, so it is
		// refused locally.
		fill(bind, newPhone, "123456");
		click(bind, R.id.btn_confirm);
		assertEquals("请先获取验证码", toast());
		click(bind, R.id.getValidateCode);
		waitForToast("验证码已发送到您的手机");
		fill(bind, newPhone, "12345x");
		click(bind, R.id.btn_confirm);
		waitForToast("验证码错误，请重试");
		assertNull(findUser(newPhone));
	}

	@Test
	public void aboutShowsTheVersionChecksForUpdatesAndOpensTheAgreement() throws Exception {
		// The start records the app's version, as on every start.
		start(MainLoading.class, null);
		// Drops the screen that MainLoading started; only the version it recorded matters here.
		shadowOf(app()).getNextStartedActivity();
		UserProfileActivity profile = start(UserProfileActivity.class, null);
		// No user is logged in, so logout is hidden.
		assertEquals(View.GONE, profile.findViewById(R.id.logout_button).getVisibility());
		click(profile, R.id.ll_about);
		AboutActivity about = next(AboutActivity.class);
		assertEquals("V 1.0", text(about, R.id.versionName));
		click(about, R.id.check_update);
		// Checking for updates finds nothing newer.
		waitForToast("已经是最新版！");
		click(about, R.id.b_func);
		ShowAgreementActivity agreement = next(ShowAgreementActivity.class);
		// Opened from About, the agreement uses the second title bar and loads the agreement page.
		assertEquals(View.VISIBLE, agreement.findViewById(R.id.rl_title2).getVisibility());
		assertEquals(View.GONE, agreement.findViewById(R.id.rl_title).getVisibility());
		assertEquals("http://www.app.example/htdocs/agreement.html",
				shadowOf((WebView) agreement.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}

	// ---------------------------------------------------------------- 6. avatar

	@Test
	public void changeTheAvatarWithAPictureFromTheAlbum() throws Exception {
		final String phone = newTenant(mail());
		final ActivityController<UserProfileActivity> profile = profileFromHome(phone, TENANT_PASSWORD);
		click(profile.get(), R.id.iv_user_head);
		PhotoDialog dialog = (PhotoDialog) ShadowDialog.getLatestDialog();
		// The dialog's album button starts a chooser rather than a fixed gallery app.
		assertTrue(dialog.imagepick_btn.performClick());
		Intent album = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, album.getAction());
		// A real 640x480 JPEG is written, because the clip screen has to decode it.
		File photo = writePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg"));
		// The picked file comes back as the album's answer, which opens the clip screen.
		shadowOf(profile.get()).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		ClipImageViewActivity clip = next(ClipImageViewActivity.class);
		assertEquals("我的头像", text(clip, R.id.t_service));
		// a photo picked for a note is still in the shared list
		Bimp.drr.add(writePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/note.jpg")).getPath());
		click(clip, R.id.b_fun3);
		// confirm is held while the change is made, so a second tap sends nothing
		assertFalse(clip.findViewById(R.id.b_fun3).isEnabled());
		waitForToast("修改成功");
		// The upload succeeded even though Bimp.drr holds an unrelated note photo.
		assertFalse(ShadowToast.showedToast("上传图片失败"));
		assertTrue(clip.isFinishing());
		final String logo = findUser(phone).get("Logon").getAsString();
		// The stored avatar address is the store prefix followed by the file's key on the server.
		assertTrue(logo, logo.startsWith(Constants.URL_QINIU_STORE));
		byte[] stored = server.file(logo.substring(Constants.URL_QINIU_STORE.length()));
		Bitmap clipped = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		// The 640x480 photo was clipped to a square before upload.
		assertEquals("a square clip", clipped.getWidth(), clipped.getHeight());

		profile.pause().resume();
		final ImageView head = (ImageView) profile.get().findViewById(R.id.iv_user_head);
		// The picture shown is the one loaded from the new address.
		waitFor(() -> MemoryCacheUtils.findCachedBitmapsForImageUri(logo, ImageLoader.getInstance().getMemoryCache())
				.contains(((BitmapDrawable) head.getDrawable()).getBitmap()));
	}

	// ---------------------------------------------------------------- 7. messages

	@Test
	public void messagesShowUnreadMarksOpenTheirPagesAndMarkThemRead() throws Exception {
		String phone = newTenant(mail());
		String noteId = commentsFromTheResident(phone);
		login(phone, TENANT_PASSWORD);
		UserProfileActivity profile = start(UserProfileActivity.class, null);
		click(profile, R.id.ll_msg);
		ActivityController<UserMsgListActivity> list = nextController(UserMsgListActivity.class);
		final ListView rows = (ListView) list.get().findViewById(R.id.listview);
		waitFor(() -> rows.getAdapter() != null);
		// Each row's unread mark is shown before any is opened.
		assertEquals("VISIBLE VISIBLE", marks(rows));

		// Rows come newest first: row 1 is the older note comment, which opens the note by its id,
		// and row 0 is the topic comment.
		rows.performItemClick(null, 1, 1);
		Intent toNote = shadowOf(app()).peekNextStartedActivity();
		assertEquals(noteId, toNote.getStringExtra("id"));
		final NoteDetailActivity note = next(NoteDetailActivity.class);
		waitFor(() -> text(note, R.id.content).equals("谁家有梯子？借用一下"));
		rows.performItemClick(null, 0, 0);
		final UserMsgDetailActivity detail = next(UserMsgDetailActivity.class);
		waitFor(() -> text(detail, R.id.content).length() > 0);
		assertEquals("老张 评论了你：赞成", text(detail, R.id.content));

		// Reloading after both were read hides both marks.
		list.pause().resume();
		waitFor(() -> "GONE GONE".equals(marks(rows)));
	}

	@Test
	public void anExpiredTokenOnMessagesLeadsToLoginAndBack() throws Exception {
		String phone = newTenant(mail());
		commentsFromTheResident(phone);
		loginFor(1, phone, TENANT_PASSWORD);
		// Sleeps past the short session that loginFor gave, so the list's request meets an expired
		// token.
		Thread.sleep(1100);
		ActivityController<UserMsgListActivity> list = Robolectric.buildActivity(UserMsgListActivity.class).setup();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals("登录已过期，请重新登录", toast());
		Intent toLogin = shadowOf(app()).peekNextStartedActivity();
		LoginActivity login = next(LoginActivity.class);
		logIn(login, phone, TENANT_PASSWORD);
		assertTrue(login.isFinishing());
		// The login screen only closes and starts nothing new; the list gets the result instead.
		assertNull(shadowOf(app()).peekNextStartedActivity());
		// Handing back the login result makes the list load again, now with a valid token.
		deliverResult(list.get(), login, toLogin);
		final ListView rows = (ListView) list.get().findViewById(R.id.listview);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals("VISIBLE VISIBLE", marks(rows));
	}

	// ---------------------------------------------------------------- 8. log out

	@Test
	public void logOutClearsTheSessionAndARestartLandsOnLogin() throws Exception {
		UserProfileActivity profile = profileFromHome(PHONE, PASSWORD).get();
		click(profile, R.id.logout_button);
		assertEquals("已退出登录", toast());
		assertNull(Constants.USERVO);
		SharedPreferences prefs = prefs();
		assertNull(prefs.getString("user", null));
		assertNull(prefs.getString("token", null));
		// Logging out also clears the saved expiry.
		assertNull(prefs.getString("expiredate", null));
		Intent main = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(profile.isFinishing());

		prefs.edit().putBoolean("isFirstTimeLaunch", false).commit();
		// With no saved session, the restart opens the login screen.
		assertEquals(LoginActivity.class, restart());
	}

	// ---------------------------------------------------------------- helpers

	private static SharedPreferences prefs() {
		return app().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/** Types the account on the login screen, logs in and waits for the answer. */
	private static void logIn(LoginActivity login, String phone, String password) throws Exception {
		// Cleared so an earlier 登录成功 can't satisfy the wait.
		ShadowToast.reset();
		type(login, R.id.v_user, phone);
		type(login, R.id.v_password, password);
		click(login, R.id.login_button);
		waitForToast("登录成功");
	}

	/** Starts the app as the host does and returns the screen the splash opens. */
	private static Class<?> restart() throws Exception {
		// MainLoading opens Loading, and Loading picks the next screen once its checks are done;
		// that screen's class is returned.
		start(MainLoading.class, null);
		next(Loading.class);
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return Class.forName(intent.getComponent().getClassName());
	}

	/** Builds the picker the parent started, checks its title, picks the row and hands the choice back. */
	private static void pick(Activity parent, String title, int row) throws Exception {
		pick(parent, title, row, false);
	}

	/** As above; offline, the lookups that the choice starts fail as with the network down (a closed port). */
	private static void pick(Activity parent, String title, int row, boolean offline) throws Exception {
		// Peeked before next consumes it, so the picker's result can be handed back to the parent.
		Intent intent = shadowOf(app()).peekNextStartedActivity();
		SelectHouseActivity select = next(SelectHouseActivity.class);
		assertEquals(title, text(select, R.id.t_service));
		final ListView list = (ListView) select.findViewById(R.id.i_house_list);
		// The picker's list fills only when its lookup answers.
		waitFor(() -> list.getAdapter() != null);
		assertTrue(list.performItemClick(null, row, 0));
		if (!offline) {
			deliverResult(parent, select, intent);
			return;
		}
		// The network is down only while the result is delivered, so only the lookups the choice
		// starts fail; the finally block turns it back on even if the wait fails.
		network(false);
		try {
			deliverResult(parent, select, intent);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			network(true);
		}
	}

	/** Types the owner's four middle digits into RegisterIdentityActivity's boxes, one a box. */
	private static void digits(Activity identity, String four) {
		int[] boxes = { R.id.et_phone_6, R.id.et_phone_7, R.id.et_phone_8, R.id.et_phone_9 };
		for (int i = 0; i < boxes.length; i++) {
			// the box typed into has the focus (Robolectric keeps the activity's focus apart)
			shadowOf(identity).setCurrentFocus(identity.findViewById(boxes[i]));
			type(identity, boxes[i], four.substring(i, i + 1));
		}
	}

	/** Building, unit and house through the pickers, each opened by the choice before it. */
	private static void pickHouse(Activity parent, int building, int unit, int house) throws Exception {
		click(parent, R.id.buildingLayout);
		pick(parent, "选择楼栋", building);
		pick(parent, "选择单元", unit);
		pick(parent, "选择房号", house);
	}

	private static String toast() {
		// Only the latest toast is read, which is why some checks reset toasts first.
		return ShadowToast.getTextOfLatestToast();
	}

	/** A mail address no account has yet. */
	private static String mail() {
		// nanoTime makes each call's address differ.
		return "fang" + System.nanoTime() + "@example.com";
	}

	/** Sets the new password and the code sent on the second screen, and comes back to the first, which closes. */
	private static void resetOnTheSecondScreen(ForgetPasswordActivity forget, String account, String password)
			throws Exception {
		// Peeked, then consumed by next, and kept so the reset's result can go back to the first
		// screen.
		Intent intent = shadowOf(app()).peekNextStartedActivity();
		ForgetPassword2Activity second = next(ForgetPassword2Activity.class);
		type(second, R.id.pwdEdit, password);
		type(second, R.id.confirmPwd, password);
		type(second, R.id.et_code, server.lastCode(account));
		click(second, R.id.btn_ok);
		waitForToast("重置成功");
		deliverResult(forget, second, intent);
		assertTrue(forget.isFinishing());
	}

	private static void fillAccount(Activity account, String name, String nickname, String password, String again,
			String code) {
		type(account, R.id.name, name);
		type(account, R.id.nickName, nickname);
		type(account, R.id.pwdEdit, password);
		type(account, R.id.confirmPwd, again);
		type(account, R.id.et_code, code);
	}

	/** The server's row of the user with this phone, or null. */
	private static JsonObject findUser(String phone) {
		// Scans the users table by Phone; tests use the null answer to show that no account was
		// created or that one moved.
		for (JsonObject user : server.table("users")) {
			if (phone.equals(user.get("Phone").getAsString())) {
				return user;
			}
		}
		return null;
	}

	/** Logs in on the login screen and opens the profile from the home tab's person icon. */
	private static ActivityController<UserProfileActivity> profileFromHome(final String phone, String password)
			throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		logIn(login, phone, password);
		MainActivity main = next(MainActivity.class);
		// Commits pending fragment transactions so the person_info view exists before it is
		// clicked.
		main.getFragmentManager().executePendingTransactions();
		click(main, R.id.person_info);
		final ActivityController<UserProfileActivity> profile = nextController(UserProfileActivity.class);
		// Showing the phone means the profile has loaded this user.
		waitFor(() -> text(profile.get(), R.id.tv_phone_num).equals(phone));
		return profile;
	}

	/** Builds the screen the app started last and keeps its controller, for screens that are come back to. */
	private static <T extends Activity> ActivityController<T> nextController(Class<T> cls) {
		// Consumes the started intent and builds that screen from it, so the screen gets the same
		// extras.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Returned as a controller so tests can pause and resume the screen, which makes it
		// reload.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Opens a mode of ChangeUserInfoActivity from the profile, fills it, confirms, and comes back to the profile. */
	private static void change(ActivityController<UserProfileActivity> profile, int entry, String title,
			String... inputs) throws Exception {
		click(profile.get(), entry);
		// Paused while the change screen is open and resumed afterwards, as when the user returns
		// to the profile.
		profile.pause();
		ChangeUserInfoActivity change = next(ChangeUserInfoActivity.class);
		assertEquals(title, text(change, R.id.t_service));
		fill(change, inputs);
		click(change, R.id.btn_confirm);
		waitFor(change::isFinishing);
		assertEquals("操作成功", toast());
		profile.resume();
	}

	/** ChangeUserInfoActivity in a mode, started as the profile starts it. */
	private static ChangeUserInfoActivity changeScreen(String mode) {
		return start(ChangeUserInfoActivity.class,
				new Intent(app(), ChangeUserInfoActivity.class).putExtra("BUNDLE_EXTRA_TYPE", mode));
	}

	private static void fill(ChangeUserInfoActivity change, String... inputs) {
		int[] edits = { R.id.user_edit1, R.id.user_edit2, R.id.user_edit3 };
		// Inputs fill user_edit1, then user_edit2, then user_edit3, in order.
		for (int i = 0; i < inputs.length; i++) {
			type(change, edits[i], inputs[i]);
		}
	}

	/** Visibility of each row's unread mark, as the list shows them. */
	private static String marks(ListView rows) {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter; two rows give, for example, "VISIBLE
			// GONE".
			int visibility = rows.getAdapter().getView(i, null, rows).findViewById(R.id.unread).getVisibility();
			marks.append(i == 0 ? "" : " ").append(visibility == View.VISIBLE ? "VISIBLE" : "GONE");
		}
		return marks.toString();
	}

	/** A photo in the album: a real JPEG file. */
	private static File writePhoto(File file) throws IOException {
		// 640x480 in one solid colour, so the square clip can be checked by its size.
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 40, 40));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * The seeded resident comments on a note and then on a topic of the account: two unread messages for it.
	 * Returns the note's id.
	 */
	private static String commentsFromTheResident(String phone) {
		// The tenant posts a note and a topic, and the seeded resident then comments on each,
		// addressed to the tenant's user id.
		login(phone, TENANT_PASSWORD);
		String owner = Constants.USERVO.getUser();
		Map<String, String> note = new HashMap<String, String>();
		note.put("Type", "2");
		note.put("Content", "谁家有梯子？借用一下");
		note.put("Images", "");
		assertEquals("0", status(HttpRequestHelper.addNote(app(), note)));
		String noteId = lastRid("notes");
		assertEquals("0", status(HttpRequestHelper.addDiscussion(app(), "小区里加装充电桩")));
		String topicId = lastRid("discussions");
		// Switches to the seeded resident, so the comments come from another account.
		login(PHONE, PASSWORD);
		comment("1", noteId, owner, "我家有，来拿吧");
		comment("4", topicId, owner, "赞成");
		// Leaves no one logged in, so the test starts from a logged-out app.
		Constants.USERVO = null;
		return noteId;
	}

	private static void comment(String parentType, String parentId, String replyTo, String content) {
		Map<String, String> comment = new HashMap<String, String>();
		comment.put("Parent_Type", parentType);
		comment.put("Parent_id", parentId);
		comment.put("Reply_user_id", replyTo);
		comment.put("Content", content);
		comment.put("Images", "");
		assertEquals("0", status(HttpRequestHelper.addComment(app(), comment)));
	}

	private static String lastRid(String table) {
		List<JsonObject> rows = server.table(table);
		// The last row is the one just added.
		return rows.get(rows.size() - 1).get("Rid").getAsString();
	}

	/** A phone number no account has. */
	private static String freePhone() {
		String phone;
		do {
			// "137" then eight zero-padded digits, so nextInt 42 gives 13700000042; drawing
			// repeats while the number already has an account.
			phone = String.format(Locale.ROOT, "137%08d", new Random().nextInt(100000000));
		} while (findUser(phone) != null);
		return phone;
	}

	/** A tenant of house 1101 registered through the app's requests; returns the phone. */
	private static String newTenant(String mail) {
		String phone = freePhone();
		// The code is sent first so that lastCode has one to pass to register.
		assertEquals("0", status(HttpRequestHelper.sendValidateCode(app(), phone)));
		assertEquals("0", status(HttpRequestHelper.register(app(), "王芳", "3", "1101", "芳芳", phone, mail,
				TENANT_PASSWORD, server.lastCode(phone))));
		return phone;
	}

	private static String status(String reply) {
		// Every caller expects "0" for an accepted request.
		return HttpResponseParser.commonResponseParse(reply).get("status");
	}
}
