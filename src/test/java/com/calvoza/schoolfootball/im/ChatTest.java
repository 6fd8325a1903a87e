/*
 * Drives the instant-messaging screens end to end with two sides of one conversation. The
 * logged-in account runs inside the app, with its PushService connected to the MQTT broker. The
 * friend is a separate Paho client that records what the app publishes and publishes replies back.
 * login must finish before any test: it opens the per-user database, loads friends and groups,
 * subscribes the friend and only then starts the service, and logout tears both sides down.
 * Helpers build payloads as another user, republish until the app has stored a message, and read
 * rows, pictures and notifications back for the assertions.
 */
package com.calvoza.schoolfootball.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvoza.schoolfootball.MainActivity;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.StandInTest;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.model.CContext;
import com.calvoza.schoolfootball.model.CGroup;
import com.calvoza.schoolfootball.model.CMessage;
import com.calvoza.schoolfootball.model.CMessageMgr;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.model.CUserMgr;
import com.calvoza.schoolfootball.util.ByteUtil;
import com.calvoza.schoolfootball.util.Share;
import com.calvoza.schoolfootball.util.Util;
import com.calvoza.schoolfootball.util.mFileUtil;
import com.example.sampledemo.view.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** zhangsan chats in the app (PushService on the stand-in's broker); wangwu is a Paho client. */
public class ChatTest extends StandInTest {
	/**
	 * Ids of the logged-in account, the friend and the group. NONE is the empty UUID, which
	 * one-to-one payloads carry as their GroupId.
	 */
	static final UUID ZS = UUID.fromString("11111111-0000-0000-0000-000000000001"),
			WW = UUID.fromString("11111111-0000-0000-0000-000000000003"),
			GROUP = UUID.fromString("33333333-0000-0000-0000-000000000001"), NONE = Util.getEmptyUUID();
	/**
	 * ME is the topic the app's account receives on and GRP is the group topic. FILES is the
	 * server path prefix that served() extends with "Img/…" or "Audio/…" and that upload() extends
	 * with the kind plus ".ashx".
	 */
	static final String ME = "GPS/zhangsan01", GRP = "GPS/g10001", FILES = "/GPS/Service/Upload";
	/**
	 * Created by login and destroyed by logout, so each test gets a fresh service.
	 */
	ServiceController<PushService> push;
	/**
	 * The friend's own broker connection, independent of the app under test.
	 */
	MqttClient ww;
	/** What wangwu's device received from zhangsan. */
	final List<ByteUtil.Payload> got = new CopyOnWriteArrayList<ByteUtil.Payload>();

	/**
	 * DATABASE_NAME must be set before setCContext so the context opens the database named after
	 * the account id. The friend and group downloads let later Find(WW) and Find(GROUP) calls
	 * succeed.
	 */
	@Before
	public void login() throws Exception {
		JSONObject r = CUserMgr.Login("zhangsan", "123456", 0, "");
		CContext.DATABASE_NAME = ZS + ".db";
		CGlobal.setCContext();
		CGlobal.m_User = new CUser(r.getJSONObject("Ret"));
		CGlobal.m_User.Pwd = "123456";
		ctx().GetFriendMgr().Download();
		ctx().GetGroupMgr().Download();
		// MemoryPersistence keeps no client state on disk between tests.
		ww = new MqttClient(CGlobal.MQTT_ADDR, "wangwu-phone", new MemoryPersistence());
		ww.connect();
		for (String topic : new String[] { "GPS/wangwu01", GRP }) {
			// Runs on the Paho thread, which is why got is a CopyOnWriteArrayList. Payloads that
			// fail to decode (such as plain JSON notices) are null and skipped, and the SenderId
			// filter keeps only what the app sent.
			ww.subscribe(topic, (t, m) -> {
				ByteUtil.Payload p = ByteUtil.decode(m.getPayload());
				if (p != null && p.SenderId.equals(ZS))
					got.add(p);
			});
		}
		// Started after both subscriptions exist, so nothing the service publishes can be missed.
		push = startPush(null);
	}

	@After
	public void logout() throws Exception {
		// The service is destroyed before the friend's client disconnects.
		push.destroy();
		ww.disconnect();
		ww.close();
	}

	static CContext ctx() {
		return CGlobal.GetCtx();
	}

	static CMessageMgr mgr() {
		return ctx().GetMessageMgr();
	}

	/**
	 * Returns null until the service has stored the message; deliver polls on this.
	 */
	static CMessage msg(UUID id) {
		return (CMessage) mgr().Find(id);
	}

	/**
	 * Reads a named field such as "TimeLenth" or "FriendName" from a stored message's field list.
	 */
	static String field(UUID id, String name) {
		return msg(id).GetMessageFieldMgr().FindByName(name).Val;
	}

	/** A payload built as the app of user `id` builds it. */
	static byte[] as(UUID id, Supplier<byte[]> f) {
		// Swaps the global user so ByteUtil stamps the payload with this sender id and the name
		// "wangwu". The finally block restores the logged-in user even if building throws. Passing
		// ZS builds an echo of the app's own message.
		CUser me = CGlobal.m_User, u = new CUser();
		u.Id = id;
		u.Name = "wangwu";
		CGlobal.m_User = u;
		try {
			return f.get();
		} finally {
			CGlobal.m_User = me;
		}
	}

	/**
	 * Wraps the checked MQTT exception so this can be called from lambdas. Messages go out at QoS
	 * 1 and are not retained.
	 */
	void publish(String topic, byte[] b) {
		try {
			ww.publish(topic, b, 1, false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** wangwu publishes until zhangsan's PushService has stored the message (it ignores repeats). */
	void deliver(String topic, UUID id, Supplier<byte[]> f) {
		// Built once, so every republish carries the same MessageId and the service stores it only
		// once.
		byte[] b = as(WW, f);
		int[] n = { 0 };
		waitUntil(() -> {
			// n counts polling rounds, so the payload is sent on rounds 0, 50, 100 and so on. A
			// first copy lost before the service subscribed is therefore resent, without flooding
			// the broker.
			if (n[0]++ % 50 == 0)
				publish(topic, b);
			return msg(id) != null;
		});
		// One more idle round lets UI updates queued after the store run before the caller
		// asserts.
		waitUntil(() -> true);
	}

	ByteUtil.Payload sent() {
		// Blocks until the friend's listener has captured a payload, then takes the oldest, first
		// in first out.
		waitUntil(() -> !got.isEmpty());
		return got.remove(0);
	}

	static Bitmap bitmap() {
		// The 40-pixel width is the value picture() later reports for a full-size image.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		return b;
	}

	static File png() throws Exception {
		// Every call overwrites the same cache file.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			bitmap().compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	static byte[] served(String path) throws Exception {
		// Fetches through the app's own FileOperate, so a mismatch shows up as the bytes the app
		// would see.
		return FileOperate.getImage(CGlobal.SERVICE_ADDR + FILES + path);
	}

	static ChatActivity chat() {
		// ChatActivity takes its peer from this static field, so it is set before setup() runs
		// onCreate.
		ChatActivity.mCUser = (CUser) ctx().GetUserMgr().Find(WW);
		return Robolectric.buildActivity(ChatActivity.class).setup().get();
	}

	static ListView list(Activity a) {
		// The pull-to-refresh wrapper holds the real ListView that carries rows and item clicks.
		return ((PullToRefreshListView) a.findViewById(R.id.lv_chat_layoup_lst)).getRefreshableView();
	}

	/** The last row shown. */
	static View last(Activity a) {
		// Idles first so rows added by pending work are laid out. On an empty list the index is -1
		// and getChildAt returns null.
		waitUntil(() -> true);
		ListView l = list(a);
		return l.getChildAt(l.getChildCount() - 1);
	}

	static void tapLast(Activity a) {
		// Assumes the last adapter position is the last child drawn, which holds while the list is
		// scrolled to the bottom.
		list(a).performItemClick(last(a), list(a).getCount() - 1, 0);
	}

	/** The width of the bitmap a row (or ImageActivity's view) shows; 0 for none. */
	static int picture(View v) {
		// Rows keep their picture in tv_classmate_msgcontent, while an ImageView passed directly
		// is used as is. Any drawable that is not a BitmapDrawable reports 0.
		ImageView iv = (ImageView) (v instanceof ImageView ? v : v.findViewById(R.id.tv_classmate_msgcontent));
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() : 0;
	}

	static void touch(Activity a, int action, View at) {
		int[] l = new int[2];
		at.getLocationInWindow(l);
		long now = SystemClock.uptimeMillis();
		// Aims at the centre of the view in window coordinates and dispatches through the
		// activity, so whichever view lies there gets it. Releasing over chat_progressbar
		// therefore counts as lifting off the voice button.
		a.dispatchTouchEvent(MotionEvent.obtain(now, now, action, l[0] + at.getWidth() / 2, l[1] + at.getHeight() / 2, 0));
		waitUntil(() -> true);
	}

	/** "+" → 图片, then the gallery answers with a media Uri whose DATA column is the file. */
	static void pick(Activity a, File f) {
		// Opens the "+" panel and picks grid item 0, which must start a chooser for a result.
		a.findViewById(R.id.bt_chat_more).performClick();
		((GridView) a.findViewById(R.id.gv_groidsd)).performItemClick(null, 0, 0);
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Media.picked = f;
		// Registers the provider under the authority "media", so the content Uri below resolves to
		// Media.query.
		Robolectric.setupContentProvider(Media.class, "media");
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/**
	 * A minimal media provider. query puts the picked file's path in the first requested column,
	 * whatever its name, or returns no rows when picked is null.
	 */
	public static class Media extends ContentProvider {
		static File picked;

		public Cursor query(Uri u, String[] columns, String s, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			if (picked != null)
				c.addRow(new Object[] { picked.getAbsolutePath() });
			return c;
		}

		/**
		 * Every other operation is a no-op; only query is read by the pick flow.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri u) { return "image/png"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] args) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] args) { return 0; }
	}

	static void upload(String kind, String name, File f) throws Exception {
		// Posts the file as a multipart field named after the file itself, the way the friend's
		// upload puts a file on the server before its message arrives.
		UpLoadFile.post(CGlobal.SERVICE_ADDR + FILES + kind + ".ashx", Map.of("name", name), Map.of(name, f));
	}

	/** The text of the notification shown, or null. */
	static String notified() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Only the first notification is read. Its EXTRA_TEXT is the message text the assertions
		// compare.
		return all.isEmpty() ? null : all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void conversationsListFriendsAndGroupsWithUnreadCounts() throws Exception {
		// One text from the friend and one group picture make two unread conversations, so the tab
		// badge must read "2". The group row previews the picture as "[图片]".
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.rb_main_xiaoxi)).setChecked(true);
		ListView rows = (ListView) main.findViewById(R.id.lv_fragment_two_listview);
		TextView badge = (TextView) main.findViewById(R.id.main_tab_new_message);
		UUID t = UUID.randomUUID(), p = UUID.randomUUID();
		deliver(ME, t, () -> ByteUtil.getFriendMsgByte(t, "在吗"));
		deliver(GRP, p, () -> ByteUtil.getPicMsgByte(p, GROUP, ".png", bitmap()));
		waitUntil(() -> texts(rows).containsAll(List.of("王五", "在吗", "2010级校友群", "[图片]"))
				&& badge.isShown() && badge.getText().toString().equals("2"));
		// Opening the first conversation and returning with ChatActivity.RestuCode marks it read,
		// so the badge drops to "1".
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent open = waitForStart(ChatActivity.class);
		Robolectric.buildActivity(ChatActivity.class, open).setup();
		shadowOf(main).receiveResult(open, ChatActivity.RestuCode, null);
		waitUntil(() -> badge.getText().toString().equals("1"));
		// the next start reads the messages back from the database
		CGlobal.setCContext();
		messageTabShows("在吗", "[图片]");
	}

	/** Starts the main screen on its messages tab and waits until its list shows the texts. */
	private void messageTabShows(String... shown) {
		// Builds a fresh main screen each call and switches to the messages tab before polling its
		// list.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.rb_main_xiaoxi)).setChecked(true);
		waitUntil(() -> texts(main.findViewById(R.id.lv_fragment_two_listview)).containsAll(List.of(shown)));
	}

	@Test
	public void textIsSentAndTheFriendsRepliesShowOrNotify() throws Exception {
		// The friend's reply shows in the open chat without raising the unread count or a
		// notification. Once the chat is destroyed, the next reply counts as unread and is
		// notified.
		ChatActivity.mCUser = (CUser) ctx().GetUserMgr().Find(WW);
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class).setup();
		EditText box = (EditText) c.get().findViewById(R.id.et_chat_edittext_text);
		Button send = (Button) c.get().findViewById(R.id.bt_chat_send);
		box.setText("你好");
		assertEquals("发送", send.getText().toString());
		send.performClick();
		ByteUtil.Payload p = sent();
		assertEquals("你好", p.Text);
		assertEquals(NONE, p.GroupId);
		// The sent payload carries the empty GroupId, is stored under its own MessageId, and the
		// input box is cleared.
		assertEquals("你好", msg(p.MessageId).Content);
		assertEquals("", box.getText().toString());
		UUID r = UUID.randomUUID(), s = UUID.randomUUID();
		deliver(ME, r, () -> ByteUtil.getFriendMsgByte(r, "收到"));
		assertTrue(texts(list(c.get())).containsAll(List.of("张三", "你好", "王五", "收到")));
		assertEquals(0, mgr().GetNewChatCount(WW));
		assertNull(notified());
		c.pause().stop().destroy();
		deliver(ME, s, () -> ByteUtil.getFriendMsgByte(s, "再见"));
		assertEquals(1, mgr().GetNewChatCount(WW));
		assertEquals("再见", notified());
	}

	@Test
	public void pullingDownLoadsTheTwentyBeforeTheOldest() throws Exception {
		// Timestamps start 100 seconds in the past and step 1 ms per index, so the oldest message
		// of each kind is "f0" or "g0".
		long t = System.currentTimeMillis() - 100000;
		for (int i = 0; i < 25; i++) {
			CMessage f = mgr().newInsertChatMsg(0, UUID.randomUUID(), WW, "f" + i, 1, false);
			CMessage g = mgr().NewInsertGroupChatMsg(0, UUID.randomUUID(), GROUP, "g" + i, "1", WW, "wangwu", 1);
			f.Created = g.Created = new Date(t + i);
			mgr().mUpdate(f);
			mgr().mUpdate(g);
		}
		ChatGroupActivity.mGroup = (CGroup) ctx().GetGroupMgr().Find(GROUP);
		for (Activity a : new Activity[] { chat(), Robolectric.buildActivity(ChatGroupActivity.class).setup().get() }) {
			ListView l = list(a);
			// 21 rows means one row ahead of the messages plus the newest 20 of 25.
			assertEquals(21, l.getCount());
			l.setSelection(0);
			// The pull only triggers once the list is scrolled to its top.
			waitUntil(() -> l.getFirstVisiblePosition() == 1);
			long now = SystemClock.uptimeMillis();
			// Down at y=5, move to y=300 and release: a 295-pixel downward drag on the
			// pull-to-refresh view.
			for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 5 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } })
				a.findViewById(R.id.lv_chat_layoup_lst).dispatchTouchEvent(MotionEvent.obtain(now, now, e[0], 50, e[1], 0));
			// The remaining 5 messages load, giving 21 + 5 = 26 rows, and position 1 now holds the
			// oldest.
			waitUntil(() -> l.getCount() == 26);
			assertTrue(((CMessage) l.getItemAtPosition(1)).Content.endsWith("0"));
		}
	}

	@Test
	public void picturesAreUploadedSentShownAndOpenedFull() throws Exception {
		ChatActivity chat = chat();
		// With no gallery row nothing is sent, so only the leading non-message row remains.
		pick(chat, null); // a pick the gallery has no row for sends nothing
		assertEquals(1, list(chat).getCount());
		File f = png();
		byte[] bytes = Files.readAllBytes(f.toPath());
		pick(chat, f);
		ByteUtil.Payload p = sent();
		assertEquals(ByteUtil.TYPE_PIC, p.Type);
		assertEquals(".png", p.Suffix);
		// The server copy must match the picked PNG byte for byte under the message id.
		assertArrayEquals(bytes, served("Img/" + p.MessageId + ".png"));
		// The sender's own row and ImageActivity both show the 40-pixel original.
		assertEquals(40, picture(last(chat)));
		tapLast(chat);
		waitForStart(ImageActivity.class);
		assertEquals(40, picture(Robolectric.buildActivity(ImageActivity.class).setup().get().findViewById(R.id.imageview_id)));
		// wangwu's picture: its thumbnail in the chat under his name, the full one from the stand-in
		UUID id = UUID.randomUUID();
		// Uploaded before delivery so the full-size image exists when ImageActivity fetches it.
		upload("Img", id + ".png", png());
		deliver(ME, id, () -> ByteUtil.getPicMsgByte(id, NONE, ".png", bitmap()));
		// The friend's row shows a 250-pixel-wide thumbnail decoded from the payload. The full
		// 40-pixel image appears only after the download ends and the progress bar hides.
		assertEquals(250, picture(last(chat)));
		assertTrue(texts(last(chat)).contains("王五"));
		tapLast(chat);
		waitForStart(ImageActivity.class);
		ImageActivity full = Robolectric.buildActivity(ImageActivity.class).setup().get();
		waitUntil(() -> !full.findViewById(R.id.imageview_progressbar).isShown());
		assertEquals(40, picture(full.findViewById(R.id.imageview_id)));
	}

	@Test
	public void voiceIsHeldToRecordAndATapDownloadsIt() throws Exception {
		ChatActivity chat = chat();
		// Pressing send with an empty box switches to voice mode: the hold-to-talk button shows
		// and the text box hides.
		chat.findViewById(R.id.bt_chat_send).performClick();
		View say = chat.findViewById(R.id.anzhushuohua), dialog = chat.findViewById(R.id.center_dialog);
		waitUntil(() -> say.isShown() && say.getHeight() > 0);
		assertFalse(chat.findViewById(R.id.et_chat_edittext_text).isShown());
		File dir = mFileUtil.getCacheFile(chat);
		// Pressing starts a recording file in the cache dir and shows the recording dialog. An
		// immediate release is rejected with the "时间太短" toast.
		touch(chat, MotionEvent.ACTION_DOWN, say);
		assertTrue(dialog.isShown());
		assertEquals(1, dir.list().length);
		touch(chat, MotionEvent.ACTION_UP, say);
		assertEquals("时间太短", ShadowToast.getTextOfLatestToast());
		touch(chat, MotionEvent.ACTION_DOWN, say);
		// Releasing over another view ends the recording with no second file and hides the dialog.
		touch(chat, MotionEvent.ACTION_UP, chat.findViewById(R.id.chat_progressbar));
		assertEquals(1, dir.list().length);
		assertFalse(dialog.isShown());
		touch(chat, MotionEvent.ACTION_DOWN, say);
		// Holding just over a second makes the sent TimeLenth 1, both in the payload and in the
		// stored field.
		Thread.sleep(1100);
		touch(chat, MotionEvent.ACTION_UP, say);
		ByteUtil.Payload p = sent();
		assertEquals(ByteUtil.TYPE_VOICE, p.Type);
		assertEquals(1, p.TimeLenth);
		assertEquals("1", field(p.MessageId, "TimeLenth"));
		// The test expects the uploaded audio file on the server to be empty.
		assertEquals(0, served("Audio/" + p.MessageId + ".amr").length);
		// wangwu's voice: shown with its length under his name; a tap fetches it
		UUID id = UUID.randomUUID();
		File amr = new File(chat.getCacheDir(), "x.amr");
		// A 6-byte file, so a finished download is recognised by its length.
		Files.write(amr.toPath(), "#!AMR\n".getBytes());
		upload("Audio", id + ".amr", amr);
		deliver(ME, id, () -> ByteUtil.getVoiceMsgByte(id, NONE, 3));
		assertTrue(texts(last(chat)).containsAll(List.of("王五", "3")));
		// The friend's voice message stores a local path in Content, but the file only appears
		// after the row is tapped.
		File local = new File(msg(id).Content);
		assertFalse(local.exists());
		tapLast(chat);
		waitUntil(() -> local.length() == 6);
	}

	@Test
	public void groupChatSendsAndShowsOtherMembersLive() throws Exception {
		ChatGroupActivity.mGroup = (CGroup) ctx().GetGroupMgr().Find(GROUP);
		// Own text and picture are published on the group topic. The picture's Content is its
		// local path from getSuffixFiles, and the server holds a copy.
		ChatGroupActivity g = Robolectric.buildActivity(ChatGroupActivity.class).setup().get();
		((EditText) g.findViewById(R.id.et_chat_edittext_text)).setText("大家好");
		g.findViewById(R.id.bt_chat_send).performClick();
		assertEquals("大家好", sent().Text);
		pick(g, png());
		UUID pic = sent().MessageId;
		assertEquals(mFileUtil.getSuffixFiles(pic + ".png").getPath(), msg(pic).Content);
		assertNotNull(served("Img/" + pic + ".png"));
		// other members' messages show at once; an own one coming back is skipped
		UUID echo = UUID.randomUUID(), t = UUID.randomUUID(), i = UUID.randomUUID(), v = UUID.randomUUID();
		// An echo built as the app's own account is published once and must never be stored.
		publish(GRP, as(ZS, () -> ByteUtil.getGroupMsgByte(echo, GROUP, "回声")));
		deliver(GRP, t, () -> ByteUtil.getGroupMsgByte(t, GROUP, "欢迎"));
		assertTrue(texts(last(g)).containsAll(List.of("王五", "欢迎")));
		deliver(GRP, i, () -> ByteUtil.getPicMsgByte(i, GROUP, ".png", bitmap()));
		assertEquals(250, picture(last(g)));
		assertTrue(texts(last(g)).contains("王五"));
		deliver(GRP, v, () -> ByteUtil.getVoiceMsgByte(v, GROUP, 2));
		assertTrue(texts(last(g)).containsAll(List.of("王五", "2")));
		assertEquals("wangwu", field(v, "FriendName"));
		assertNull(msg(echo));
		// Six rows: the leading row, two sent messages and three from the friend. The echo is not
		// among them.
		assertEquals(6, list(g).getCount());
	}

	@Test
	public void closedChatsNotifyWithTheirAlertModeUntilTheMainScreenIsInFront() throws Exception {
		// Alert mode 1 makes a notification vibrate once with the pattern 100, 400, 100, 400; a
		// repeat of -1 means no repeat.
		Share.putInt("NotifactionModel", 1, RuntimeEnvironment.getApplication());
		UUID a = UUID.randomUUID(), b = UUID.randomUUID();
		deliver(ME, a, () -> ByteUtil.getFriendMsgByte(a, "嗨"));
		assertEquals("嗨", notified());
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 100, 400, 100, 400 }, shadowOf(vibrator).getPattern());
		assertEquals(-1, shadowOf(vibrator).getRepeat());
		deliver(GRP, b, () -> ByteUtil.getGroupMsgByte(b, GROUP, "群里有新消息"));
		assertEquals("群里有新消息", notified());
		// the main screen clears it and, while in front, notifies nothing but still applies deletions
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(notified());
		publish(ME, ("{\"id\":\"" + UUID.randomUUID() + "\",\"code\":\"DelGroup\",\"msg\":\"群已被解散\","
				+ "\"created\":\"2026-12-16 10:00:00\",\"children\":[{\"GroupId\":\"" + GROUP + "\"}]}").getBytes("UTF-8"));
		waitUntil(() -> ctx().GetGroupMgr().Find(GROUP) == null);
		assertNull(notified());
	}

	static int drawn(View v) {
		// The drawable resource a view's background was inflated from, used to tell animation
		// frames apart.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void rowsShowATimeOnlyAfterAGapFromTheMessageBefore() throws Exception {
		// Messages an hour ago, ten minutes later, then one second after that. Adapter position 1
		// is 600 s after position 0 and shows its time; position 2 is 1 s after position 1 and
		// hides it.
		long t = System.currentTimeMillis() - 3600000;
		for (long at : new long[] { t, t + 600000, t + 601000 }) {
			CMessage m = mgr().newInsertChatMsg(0, UUID.randomUUID(), WW, "m", 1, false);
			m.Created = new Date(at);
			mgr().mUpdate(m);
		}
		ChatActivity chat = chat();
		ListView l = list(chat);
		// rows drawn out of order, as when scrolling back and forth
		assertEquals(View.VISIBLE, chat.mChatAdatper.getView(1, null, l).findViewById(R.id.tv_message_time).getVisibility());
		// Drawing position 0 between the others checks that the time decision uses the message
		// before, not the row drawn last.
		chat.mChatAdatper.getView(0, null, l);
		assertEquals(View.GONE, chat.mChatAdatper.getView(2, null, l).findViewById(R.id.tv_message_time).getVisibility());
		// a row for a message of no chat kind has no views to fill
		CMessage note = new CMessage();
		note.Id = UUID.randomUUID();
		note.Code = "ApplyFriend";
		// An ApplyFriend message is no chat kind, so filling it leaves the item without a root
		// view.
		com.calvoza.schoolfootball.ctrl.MessageItem item = com.calvoza.schoolfootball.ctrl.MessageItem.getInstance(note, chat, null);
		item.fillContent(CMessage.UnRead);
		assertNull(item.getRootView());
	}

	@Test
	public void aConversationOfSentMessagesOnlyListsTheFriend() throws Exception {
		ChatActivity chat = chat();
		((EditText) chat.findViewById(R.id.et_chat_edittext_text)).setText("在吗");
		chat.findViewById(R.id.bt_chat_send).performClick();
		// A conversation holding only sent messages still resolves to the friend and is listed
		// under the friend's name.
		assertEquals(WW, mgr().getUserByMessage(msg(sent().MessageId)).Id);
		messageTabShows("王五", "在吗");
	}

	@Test
	public void messagesSentWithoutNetworkOrWithAFailedUploadShowAsFailed() throws Exception {
		ChatGroupActivity.mGroup = (CGroup) ctx().GetGroupMgr().Find(GROUP);
		// The same checks run against the one-to-one chat and the group chat.
		for (Activity a : new Activity[] { chat(), Robolectric.buildActivity(ChatGroupActivity.class).setup().get() }) {
			ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = cm.getActiveNetworkInfo();
			// With no active network, a sent text shows "发送失败" at once. A picked picture is still
			// uploaded, but its row ends as failed.
			shadowOf(cm).setActiveNetworkInfo(null);
			((EditText) a.findViewById(R.id.et_chat_edittext_text)).setText("你好");
			a.findViewById(R.id.bt_chat_send).performClick();
			assertTrue(texts(last(a)).contains("发送失败"));
			pick(a, png()); // uploaded, but not sent
			int rows = list(a).getCount();
			waitUntil(() -> texts(last(a)).contains("发送失败"));
			shadowOf(cm).setActiveNetworkInfo(net);
			// With the network back, pointing SERVICE_ADDR at a missing path makes the upload
			// fail. The picture still adds exactly one row, marked failed.
			CGlobal.SERVICE_ADDR = server.baseUrl() + "/none"; // the upload fails
			pick(a, png());
			waitUntil(() -> list(a).getCount() == rows + 1 && texts(last(a)).contains("发送失败"));
			// Restored so later iterations and tests reach the server again.
			CGlobal.SERVICE_ADDR = server.baseUrl();
		}
	}

	@Test
	public void aVoiceWhoseDownloadFailsStopsItsAnimationAndLeavesNoFile() throws Exception {
		ChatActivity chat = chat();
		UUID id = UUID.randomUUID();
		// No audio was uploaded for this id, so the download that the tap starts fails.
		deliver(ME, id, () -> ByteUtil.getVoiceMsgByte(id, NONE, 3));
		View voice = last(chat).findViewById(R.id.tv_classmate_msgcontent);
		tapLast(chat);
		// Once the first playing frame is gone, three seconds of idling must leave the static
		// cover icon rather than a running animation.
		waitUntil(() -> drawn(voice) != R.drawable.ic_chat_audio_playing0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(R.drawable.ic_chat_cover_audio, drawn(voice));
		// a download cut off midway leaves no file that would pass for the voice
		File dir = chat.getCacheDir();
		// Yields 10 'a' bytes and then throws, imitating a transfer cut off midway.
		InputStream cut = new InputStream() {
			int n;

			public int read() throws IOException {
				if (n++ < 10)
					return 'a';
				throw new IOException("cut");
			}
		};
		// writeToSDFromInput reports the failure as null and removes the partial file.
		assertNull(new FileCreate().writeToSDFromInput(dir.getPath(), "cut.amr", cut));
		assertFalse(new File(dir, "cut.amr").exists());
	}
}
