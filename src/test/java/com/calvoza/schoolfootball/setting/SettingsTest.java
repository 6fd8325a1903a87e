/*
 * Covers the settings screen and the screens its rows open: profile view and edit, password
 * change, alert mode, the app update check and download, about and feedback, and sign-out. Most
 * tests sign zhangsan in through the login screen, then open SettingActivity and tap a row by
 * position: 0 profile, 1 password, 2 alert mode, 3 update, 4 sign-out choices, 5 about. Each
 * screen a tap starts is built from the intent that started it. The update tests bind a test-built
 * AppUpdateService to the application and deliver its start intent by calling onStartCommand
 * directly.
 */
package com.calvoza.schoolfootball.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.calvoza.schoolfootball.AboutActivity;
import com.calvoza.schoolfootball.MainActivity;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.StandInTest;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.im.PushService;
import com.calvoza.schoolfootball.login.LognBean;
import com.calvoza.schoolfootball.login.LoginActivity;
import com.calvoza.schoolfootball.login.WelecomActivity;
import com.calvoza.schoolfootball.model.CGroup;
import com.calvoza.schoolfootball.model.CUserMgr;
import com.calvoza.schoolfootball.util.Share;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends StandInTest {

	private Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private void login() throws Exception {
		LognBean.LognToMainActivity(Robolectric.buildActivity(LoginActivity.class).setup().get(),
				CUserMgr.Login("zhangsan", "123456", 0, ""), "123456");
		waitForStart(MainActivity.class);
	}

	/** Opens the settings screen and taps one of its rows. */
	private SettingActivity row(int position) {
		// The row is tapped with a null view, so only its position is given.
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((ListView) set.findViewById(R.id.lv_set_list)).performItemClick(null, position, 0);
		return set;
	}

	/**
	 * Builds the activity from the intent that started it, so its extras are kept.
	 */
	private static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls, waitForStart(cls)).setup().get();
	}

	/** Taps a row of the list dialog shown last. */
	private static void pick(int position) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list))
				.performItemClick(null, position, 0);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Returns the resource id the avatar drawable was created from, so the tests can tell the boy
	 * and girl defaults apart.
	 */
	private static int avatar(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.iv_personremarks_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void profileOpensFromTheServiceTabAndSettings() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.rb_main_fuwu)).setChecked(true);
		View bar = main.findViewById(R.id.titlebar);
		// On the service tab, the title bar's right button reads 资料 and opens the signed-in user's
		// profile; settings row 0 opens the same screen.
		assertTrue(texts(bar).contains("资料"));
		bar.findViewById(R.id.bt_titlebar_right).performClick();
		waitForStart(LognUserInformationActivity.class);

		row(0);
		LognUserInformationActivity p = open(LognUserInformationActivity.class);
		assertTrue(texts(p).containsAll(Arrays.asList("张三", "zhangsan", "男", "10001", "zhangsan@example.com", "13800000001")));
		assertEquals(R.drawable.defle_boy, avatar(p));
	}

	@Test
	public void editProfileChecksTheFieldsAndKeepsTheSignedInUser() throws Exception {
		login();
		LognUserInformationActivity p = Robolectric.buildActivity(LognUserInformationActivity.class).setup().get();
		p.findViewById(R.id.bt_titlebar_right).performClick();
		Intent edit = waitForStart(LognUserInformationUpdateActivity.class);
		LognUserInformationUpdateActivity e = Robolectric.buildActivity(LognUserInformationUpdateActivity.class, edit).setup().get();
		EditText qq = (EditText) e.findViewById(R.id.et_personremarks_qq);
		qq.setText("123");
		// A three-digit qq value is refused with a toast before anything is sent.
		e.findViewById(R.id.bt_titlebar_right).performClick();
		assertEquals("QQ号输入错误,请检查!", toast());

		// Tapping the sex field opens a list dialog; row 1 sets 女, as the server's later login
		// reply shows.
		e.findViewById(R.id.tv_personremarks_sex).performClick();
		pick(1);
		qq.setText("654321");
		((EditText) e.findViewById(R.id.et_personremarks_email)).setText("zs@new.cn");
		((EditText) e.findViewById(R.id.et_personremarks_phone)).setText("13900000009");
		e.findViewById(R.id.bt_titlebar_right).performClick();
		waitUntil(() -> "修改成功".equals(toast()));
		assertEquals("女", CUserMgr.Login("zhangsan", "123456", 0, "").getJSONObject("Ret").getString("Sex"));
		// the signed-in user keeps what later requests need
		assertEquals("123456", CGlobal.m_User.Pwd);
		assertEquals("zhangsan01", CGlobal.m_User.mqttid);

		// Returning from the editor with RESULT_CANCELED still makes the profile show the new
		// values and the girl avatar.
		shadowOf(p).receiveResult(edit, Activity.RESULT_CANCELED, null);
		assertTrue(texts(p).containsAll(Arrays.asList("女", "654321", "zs@new.cn", "13900000009")));
		assertEquals(R.drawable.defle_grile, avatar(p));
	}

	@Test
	public void changePasswordRefusesBadInputAndTakesTheNewOne() throws Exception {
		login();
		row(1);
		UpdatePwdActivity u = open(UpdatePwdActivity.class);
		EditText old = (EditText) u.findViewById(R.id.lv_revisepassward_oldpassward);
		EditText pwd = (EditText) u.findViewById(R.id.lv_revisepassward_newpassward);
		EditText again = (EditText) u.findViewById(R.id.lv_revisepassward_newpasswardtryagin);
		View ok = u.findViewById(R.id.bt_revisepassward_define);
		// The first click, with all fields empty, fails on the old password. The confirm button
		// stays disabled until both new fields are filled. Later clicks fail first on the wrong
		// old password and then on the mismatched repeat.
		ok.performClick();
		assertEquals("请输入旧密码!", toast());
		old.setText("bad");
		assertFalse(ok.isEnabled());
		pwd.setText("654321");
		again.setText("654320");
		assertTrue(ok.isEnabled());
		ok.performClick();
		assertEquals("旧密码输入错误！", toast());
		old.setText("123456");
		ok.performClick();
		assertEquals("两次输入密码不一到致！", toast());

		again.setText("654321");
		ok.performClick();
		waitUntil(() -> dialogTexts().contains("修改成功,请牢记您的密码！"));
		// After the change, the old password fails (Status 0) and the new one signs in (Status 1).
		assertEquals(0, CUserMgr.Login("zhangsan", "123456", 0, "").getLong("Status"));
		assertEquals(1, CUserMgr.Login("zhangsan", "654321", 0, "").getLong("Status"));
	}

	@Test
	public void alertModeIsStoredShownAndSampled() {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each MediaPlayer that is created is recorded so that its shadow can be inspected.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// once MediaPlayer.create has its source, a call in a wrong state throws, as on a device
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			shadowOf(players.get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			return new ShadowMediaPlayer.MediaInfo();
		});
		NotifactionSelectActivity.mGroup = new CGroup(); // left by a group's settings
		// Opening the alert row clears the static group field.
		row(2);
		assertNull(NotifactionSelectActivity.mGroup);
		NotifactionSelectActivity n = open(NotifactionSelectActivity.class);

		// Each tap stores a mode under NotifactionModel: 0 plays a sample (the player reaches
		// STARTED), 1 vibrates, and 2 is stored. A newly built screen checks only the third box,
		// which matches mode 2.
		n.findViewById(R.id.ll_notifation_open_notifation).performClick();
		assertEquals(0, Share.getInt("NotifactionModel", app()));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		n.findViewById(R.id.ll_notifation_closenotifaction).performClick();
		assertEquals(1, Share.getInt("NotifactionModel", app()));
		assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		n.findViewById(R.id.ll_notifation_novoice).performClick();
		assertEquals(2, Share.getInt("NotifactionModel", app()));

		n = Robolectric.buildActivity(NotifactionSelectActivity.class).setup().get();
		int[] boxes = { R.id.ck_notifaction_1, R.id.ck_notifaction_2, R.id.ck_notifaction_3 };
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 2, ((CheckBox) n.findViewById(boxes[i])).isChecked());
		}
	}

	@Test
	public void updateDownloadsThePackageAndOpensTheInstaller() throws Exception {
		// The server offers version 1.1 with flag "0", so an optional dialog with 更新 and 取消
		// appears.
		server.offerVersion("1.1", "0");
		login();
		ServiceController<AppUpdateService> service = Robolectric.buildService(AppUpdateService.class).create();
		// Binding to AppUpdateService returns the test-built service's binder, so the update code
		// talks to that instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), AppUpdateService.class), service.get().onBind(null));
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> dialogTexts().containsAll(Arrays.asList("检测到有新版本。是否更新?", "更新", "取消")));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		Intent start;
		do { // MainActivity started the push service before
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!start.getComponent().getClassName().equals(AppUpdateService.class.getName()));
		service.get().onStartCommand(start, 0, 0);
		try {
			// While the download runs, tapping the update row only toasts that an update is in
			// progress.
			row(3);
			assertEquals("正在更新中,请查看！", toast());
			Intent[] install = new Intent[1];
			// Started intents are read until a VIEW intent appears. It must carry the APK MIME
			// type and point at a file whose text starts with the offered version. The progress
			// dialog must then be closed and the notification must say the download finished.
			waitUntil(() -> {
				Intent i = nextStarted();
				if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
					install[0] = i;
				}
				return install[0] != null;
			});
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			String apk = new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8");
			assertTrue(apk.startsWith("SchoolFootball 1.1"));
			assertFalse(UpdateManger.mAppUpdateDialog.isShowing());
			Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
			assertEquals("校园足球下载完成!", n.extras.getString(Notification.EXTRA_TEXT));
		} finally {
			// Destroying the service in finally ends it even when an assertion fails.
			service.destroy();
		}
	}

	@Test
	public void updateDownloadFailureClosesTheProgressAndSaysSo() throws Exception {
		server.offerVersion("1.1", "0");
		ServiceController<AppUpdateService> service = Robolectric.buildService(AppUpdateService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), AppUpdateService.class), service.get().onBind(null));
		row(3);
		waitUntil(() -> dialogTexts().contains("检测到有新版本。是否更新?"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertTrue(UpdateManger.mAppUpdateDialog.isShowing());
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The download URL extra is pointed at /none.apk on the test server. The failure closes
		// the progress dialog, clears IsRuning and posts a failure notification.
		start.putExtra(AppUpdateService.ApkDowdnUrl, server.baseUrl() + "/none.apk");
		service.get().onStartCommand(start, 0, 0);
		try {
			waitUntil(() -> !UpdateManger.mAppUpdateDialog.isShowing());
			assertFalse(AppUpdateService.IsRuning);
			Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
			assertEquals("校园足球更新包下载失败!", n.extras.getString(Notification.EXTRA_TEXT));
		} finally {
			service.destroy();
		}
	}

	/**
	 * Counts the dialogs still showing whose views contain the text, so the same message raised
	 * twice counts as 2.
	 */
	private static int shown(String text) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void updateCheckAnswersOptionalForcedAndSameVersion() throws Exception {
		server.offerVersion("1.1", "0");
		row(3);
		waitUntil(() -> dialogTexts().containsAll(Arrays.asList("检测到有新版本。是否更新?", "更新", "取消")));
		// Button 2 (取消) dismisses the dialog and starts no update service.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button2).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// With flag "1" the version is forced: the message changes and no 取消 choice is offered.
		server.offerVersion("1.1", "1");
		row(3);
		waitUntil(() -> dialogTexts().contains("检测到有新版本。此版本已不可用！是否开始下载？"));
		assertFalse(dialogTexts().contains("取消"));

		server.offerVersion("1.0", "0");
		// With 1.0 offered, the check reports the newest version; this checker has its dialog
		// turned off.
		UpdateManger silent = new UpdateManger(Robolectric.buildActivity(SettingActivity.class).setup().get());
		silent.setIsShowDialog(false);
		silent.chekUpdate();
		row(3);
		waitUntil(() -> dialogTexts().contains("您已是最新版本,无需更新！"));
		// the silent check answered first (the checks run in order) and showed nothing
		assertEquals(1, shown("您已是最新版本,无需更新！"));
	}

	@Test
	public void aboutAndFeedbackOpen() {
		row(5);
		AboutActivity about = open(AboutActivity.class);
		assertTrue(texts(about).contains("校友通讯录：新闻、公告、通讯录、即时消息与校友服务。"));
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.et_feedback_edittext)).setText("很好用");
		// onClick(null) sends the typed feedback, and the test passes if it returns without an
		// error.
		feedback.onClick(null);
	}

	private void assertPushStopped() {
		// Each sign-out path has to stop PushService, which is checked as the next stopped
		// service.
		assertEquals(PushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void logOutForgetsTheAccountAndDisconnectKeepsIt() throws Exception {
		login();
		// Choice 0 signs out and clears the saved user id. The profile's bottom button signs out
		// and clears the saved password. Choice 1 only finishes the main screen and keeps the
		// account, so the welcome screen goes straight back to the main screen with zhangsan
		// signed in.
		row(4);
		pick(0);
		waitForStart(LoginActivity.class);
		assertEquals("", Share.getString("mUserId", app()));
		assertPushStopped();

		login();
		LognUserInformationActivity p = Robolectric.buildActivity(LognUserInformationActivity.class).setup().get();
		p.findViewById(R.id.activity_personremarks_bottom).performClick();
		waitForStart(LoginActivity.class);
		assertEquals("", Share.getString("mUserPwd", app()));
		assertPushStopped();

		login();
		Share.putBoolean("IsFirstRun", false, app());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		row(4);
		pick(1);
		assertTrue(main.isFinishing());
		assertPushStopped();
		Robolectric.buildActivity(WelecomActivity.class).setup();
		waitForStart(MainActivity.class);
		assertEquals("张三", CGlobal.m_User.TName);
	}
}
