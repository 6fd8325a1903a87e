/*
 * Covers start-up and account flows: the one-time guide, registration checks, login and the
 * credentials it stores in SharedPreferences, automatic and offline login on a later start, and
 * the main tabs with their badges. Small helpers are also checked: ObjectTask's result hand-off,
 * the year picker's snapping and the timer thread's stop and restart. Tests drive activities
 * through Robolectric and wait for the next activity started.
 */
package com.calvoza.schoolfootball.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvoza.schoolfootball.MainActivity;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.StandInTest;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.ctrl.ScrollViewSelectYear;
import com.calvoza.schoolfootball.model.CContext;
import com.calvoza.schoolfootball.model.CMessage;
import com.calvoza.schoolfootball.model.CMessageMgr;
import com.calvoza.schoolfootball.model.CUserMgr;
import com.calvoza.schoolfootball.network.ObjectTask;
import com.calvoza.schoolfootball.util.Share;
import com.calvoza.schoolfootball.util.TimeTaskBase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends StandInTest {
	/**
	 * Account ids as strings, compared with the stored "mUserId" and placed into message JSON.
	 */
	static final String ZHANGSAN = "11111111-0000-0000-0000-000000000001";
	static final String LISI = "11111111-0000-0000-0000-000000000002";
	static final String WANGWU = "11111111-0000-0000-0000-000000000003";

	private Context app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstStartShowsTheGuideThenLogin() {
		// On first run, the welcome screen opens the guide.
		Robolectric.buildActivity(WelecomActivity.class).setup();
		waitForStart(GuidActivity.class);
		GuidActivity guid = Robolectric.buildActivity(GuidActivity.class).setup().get();
		List<View> found = new ArrayList<View>();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)
				((android.view.ViewGroup) guid.findViewById(android.R.id.content)).getChildAt(0);
		// Three guide pages. After jumping to the last one, exactly one laid-out page has a
		// clickable guide_imageview_ll, and clicking it opens login.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		// Idles so the pager lays out the pages around item 2 before its children are inspected.
		waitUntil(() -> true);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View ll = pager.getChildAt(i).findViewById(R.id.guide_imageview_ll);
			if (ll != null && ll.hasOnClickListeners()) {
				found.add(ll);
			}
		}
		assertEquals(1, found.size());
		found.get(0).performClick();
		waitForStart(LoginActivity.class);
		// the guide is shown once only
		Robolectric.buildActivity(WelecomActivity.class).setup();
		waitForStart(LoginActivity.class);
	}

	private RegActivity fillReg(String name, String pwd, String pwd2, String tname) {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.txtUserName)).setText(name);
		((EditText) reg.findViewById(R.id.txtPwd)).setText(pwd);
		((EditText) reg.findViewById(R.id.txtPwd2)).setText(pwd2);
		((EditText) reg.findViewById(R.id.txtTName)).setText(tname);
		// Calls the click handler directly, with no view, after filling the four fields.
		reg.btnReg_onClick(null);
		return reg;
	}

	@Test
	public void registerRefusesBadInputAndCreatesTheUser() throws Exception {
		// Each empty or mismatched field is refused with its own dialog before any server call. A
		// taken account name is refused only after the server answers, hence the wait.
		fillReg("", "1", "1", "钱九");
		assertTrue(dialogTexts().contains("请输入账号！"));
		fillReg("qianjiu", "", "", "钱九");
		assertTrue(dialogTexts().contains("请输入密码！"));
		fillReg("qianjiu", "1", "2", "钱九");
		assertTrue(dialogTexts().contains("密码不一致！"));
		fillReg("qianjiu", "1", "1", "");
		assertTrue(dialogTexts().contains("请输入姓名！"));
		fillReg("zhangsan", "1", "1", "钱九");
		waitUntil(() -> dialogTexts().contains("该账号已存在！"));

		fillReg("qianjiu", "pw9", "pw9", "钱九");
		waitUntil(() -> dialogTexts().contains("注册成功！"));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitForStart(LoginActivity.class);
		assertEquals(1, CUserMgr.Login("qianjiu", "pw9", 0, "").getLong("Status"));
	}

	private LoginActivity login(String name, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUserName)).setText(name);
		((EditText) login.findViewById(R.id.txtPwd)).setText(pwd);
		// Invokes the login handler directly with no view.
		login.btnLogin_onClick(null);
		return login;
	}

	@Test
	public void loginChecksTheNameAndPasswordThenOpensMain() {
		login("", "x");
		assertTrue(dialogTexts().contains("请输入用户名!"));

		login("zhangsan", "wrong");
		// A wrong password shows a toast, dismisses the progress dialog and leaves "mUserId"
		// empty.
		waitUntil(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", Share.getString("mUserId", app()));

		login("zhangsan", "123456");
		waitForStart(MainActivity.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A successful login stores the name, password and id, and switches the database to the
		// one named after the id.
		assertEquals("zhangsan", Share.getString("mUserName", app()));
		assertEquals("123456", Share.getString("mUserPwd", app()));
		assertEquals(ZHANGSAN, Share.getString("mUserId", app()));
		assertEquals(ZHANGSAN + ".db", CContext.DATABASE_NAME);
		// the org lists were downloaded and stored
		assertEquals(10, CGlobal.GetCtx().GetOrgMgr().GetList().size());
	}

	private void keepCredentials() {
		// Writes straight into the "Where_One" preferences: IsFirstRun false skips the guide, and
		// commit() saves synchronously so the values exist before the welcome screen reads them.
		app().getSharedPreferences("Where_One", Context.MODE_PRIVATE).edit().putBoolean("IsFirstRun", false)
				.putString("mUserName", "zhangsan").putString("mUserPwd", "123456").putString("mUserId", ZHANGSAN)
				.commit();
	}

	@Test
	public void nextStartLogsInByItself() {
		keepCredentials();
		Robolectric.buildActivity(WelecomActivity.class).setup();
		waitForStart(MainActivity.class);
		// The display name comes from a fresh server login, not from the stored preferences.
		assertEquals("张三", CGlobal.m_User.TName);
	}

	@Test
	public void nextStartWithoutNetworkOpensTheLocalDatabase() {
		keepCredentials();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the next start still reaches the main screen, on the local
		// database and with the stored user name.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(WelecomActivity.class).setup();
		waitForStart(MainActivity.class);
		assertEquals(ZHANGSAN + ".db", CContext.DATABASE_NAME);
		assertEquals("zhangsan", CGlobal.m_User.Name);
	}

	@Test
	public void mainTabsSwitchTitleAndPageAndShowTheBadges() throws Exception {
		LognBean.LognToMainActivity(Robolectric.buildActivity(LoginActivity.class).setup().get(),
				CUserMgr.Login("zhangsan", "123456", 0, ""), "123456");
		waitForStart(MainActivity.class);
		CMessageMgr mgr = CGlobal.GetCtx().GetMessageMgr();
		// One unread chat and one ApplyFriend request make both tab badges show "1".
		mgr.newInsertChatMsg(0, UUID.randomUUID(), UUID.fromString(WANGWU), "你好", CMessage.UnRead, false);
		mgr.Download("{\"id\":\"" + UUID.randomUUID() + "\",\"code\":\"ApplyFriend\",\"msg\":\"李四请求加您为好友\","
				+ "\"created\":\"2026-12-16 10:00:00\",\"children\":[{\"FriendId\":\"" + LISI + "\"}]}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView chats = (TextView) main.findViewById(R.id.main_tab_new_message);
		TextView requests = (TextView) main.findViewById(R.id.main_tab_new_message_addressbook);
		waitUntil(() -> chats.isShown() && chats.getText().toString().equals("1"));
		assertTrue(requests.isShown());
		assertEquals("1", requests.getText().toString());
		int[] tabs = { R.id.rb_main_shouye, R.id.rb_main_xiaoxi, R.id.rb_main_huodong, R.id.rb_main_tongxunlou,
				R.id.rb_main_fuwu };
		int[] pages = { R.id.main_news, R.id.main_msg, R.id.main_bullet, R.id.main_addressbook, R.id.main_service };
		String[] titles = { "视频", "消息", "公告", "通讯录", "服务" };
		// Visits the tabs from last to first. After each switch, the title bar must contain that
		// tab's title and only that tab's fragment may be visible.
		for (int t = tabs.length - 1; t >= 0; t--) {
			((RadioButton) main.findViewById(tabs[t])).setChecked(true);
			waitUntil(() -> true);
			assertTrue(texts(main.findViewById(R.id.titlebar)).contains(titles[t]));
			for (int p = 0; p < pages.length; p++) {
				assertEquals(p == t, !main.getSupportFragmentManager().findFragmentById(pages[p]).isHidden());
			}
		}
	}

	@Test
	public void objectTaskHandsOnWhatItsBackgroundStepReturns() {
		Object[] got = { "none" };
		// The value doInBackground returns must reach Result; got starts as "none" so the wait can
		// tell when it has arrived.
		ObjectTask.getInstance(new ObjectTask.ObjectTaskNotify() {
			public Object doInBackground() {
				return "zhangsan";
			}

			public void Result(Object object) {
				got[0] = object;
			}
		}).execute();
		waitUntil(() -> !"none".equals(got[0]));
		assertEquals("zhangsan", got[0]);
	}

	private static void idle() {
		// Advances the main looper 300 ms so posted scroll-settling work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void yearPickerSnapsOnlyWhileOnItsWindow() {
		ViewGroup content = (ViewGroup) Robolectric.buildActivity(GuidActivity.class).setup().get()
				.findViewById(android.R.id.content);
		ScrollViewSelectYear years = new ScrollViewSelectYear(content.getContext());
		List<Integer> picked = new ArrayList<Integer>();
		years.SetSelectYearListener(picked::add);
		content.addView(years);
		idle();
		// Scrolling to 180 × 10 = 1800 px must settle on 1960.
		years.horizontalScrollView1.scrollTo(180 * 10, 0);
		idle();
		assertEquals(1960, (int) picked.get(picked.size() - 1));
		content.removeView(years);
		// While detached, a scroll to 180 × 20 = 3600 px reports nothing; once reattached, the
		// picker reports 1970.
		years.horizontalScrollView1.scrollTo(180 * 20, 0);
		idle();
		assertEquals(1960, (int) picked.get(picked.size() - 1));
		content.addView(years);
		idle();
		assertEquals(1970, (int) picked.get(picked.size() - 1));
	}

	@Test
	public void timerThreadEndsWhenStoppedAndStartsAgain() throws Exception {
		TextView shown = new TextView(app());
		TimeTaskBase timer = new TimeTaskBase(app(), shown);
		timer.StartTimes();
		waitUntil(() -> "00分01".equals(shown.getText().toString()));
		// The timer thread is read by reflection so the test can wait for it to end after
		// StopTimes.
		Field f = TimeTaskBase.class.getDeclaredField("thread");
		f.setAccessible(true);
		Thread thread = (Thread) f.get(timer);
		timer.StopTimes();
		waitUntil(() -> !thread.isAlive());
		// Starting again must run a new thread that keeps updating the text, here to "00分02".
		timer.StartTimes();
		waitUntil(() -> "00分02".equals(shown.getText().toString()));
	}
}
