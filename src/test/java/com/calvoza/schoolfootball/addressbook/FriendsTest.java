package com.calvoza.schoolfootball.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvoza.schoolfootball.MainActivity;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.StandInTest;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.ctrl.AlphabetListView;
import com.calvoza.schoolfootball.find.FindFriendActivity;
import com.calvoza.schoolfootball.find.FindFriendLstActivity;
import com.calvoza.schoolfootball.im.ChatActivity;
import com.calvoza.schoolfootball.im.MsgHandleActivity;
import com.calvoza.schoolfootball.im.PushService;
import com.calvoza.schoolfootball.im.ValidateMsgActivity;
import com.calvoza.schoolfootball.model.CContext;
import com.calvoza.schoolfootball.model.CFriend;
import com.calvoza.schoolfootball.model.CMessage;
import com.calvoza.schoolfootball.model.CMessageMgr;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.model.CUserInfo;
import com.calvoza.schoolfootball.model.CUserMgr;
import com.calvoza.schoolfootball.network.Network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Push, the address book, finding users, friend requests and deletion, the full profile. */
public class FriendsTest extends StandInTest {
	static final String U = "11111111-0000-0000-0000-00000000000", ZHANGSAN = U + 1, LISI = U + 2, WANGWU = U + 3, ZHAOLIU = U + 4;
	private final List<MqttClient> clients = new ArrayList<MqttClient>();
	private ServiceController<PushService> push;

	@After
	public void closePush() throws Exception {
		if (push != null) push.destroy();
		for (MqttClient c : clients) c.disconnectForcibly(1000, 1000);
	}

	/** Signs zhangsan in as LognBean does. */
	private CContext login() throws Exception {
		JSONObject r = CUserMgr.Login("zhangsan", "123456", 0, "");
		CContext.DATABASE_NAME = ZHANGSAN + ".db";
		CGlobal.setCContext();
		CGlobal.m_User = new CUser(r.getJSONObject("Ret"));
		CGlobal.m_User.Pwd = "123456";
		return CGlobal.GetCtx();
	}

	/** A call of another stand-in user, as his app makes it. */
	private static String post(String call, String uid, String... kv) throws Exception {
		Map<String, String> form = new HashMap<String, String>(Map.of("Uid", uid, "Pwd", "123456"));
		for (int i = 0; i < kv.length; i += 2) form.put(kv[i], kv[i + 1]);
		return Network.getInstance(CGlobal.SERVICE_ADDR).post("/GPS/Service/" + call, form);
	}

	private MqttClient client() throws Exception {
		MqttClient c = new MqttClient(server.mqttUrl(), "test" + clients.size(), new MemoryPersistence());
		c.connect();
		clients.add(c);
		return c;
	}

	/** The messages pushed to a user from now on. */
	private List<String> listen(String mqttid) throws Exception {
		List<String> got = Collections.synchronizedList(new ArrayList<String>());
		client().subscribe("GPS/" + mqttid, 1, (t, m) -> got.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
		return got;
	}

	private static boolean has(List<String> got, String code, String text) {
		synchronized (got) {
			return got.stream().anyMatch(s -> s.contains("\"" + code + "\"") && s.contains(text));
		}
	}

	private static ListView friendList(MainActivity main) {
		((RadioButton) main.findViewById(R.id.rb_main_tongxunlou)).setChecked(true);
		waitUntil(() -> true);
		return ((AlphabetListView) main.findViewById(R.id.linearlayout_four_linearout)).getListView();
	}

	@Test
	public void pushedMessagesAreStoredOnceFromOwnAndGroupTopics() throws Exception {
		CMessageMgr mgr = login().GetMessageMgr();
		CGlobal.GetCtx().GetGroupMgr().Download();
		push = startPush(null);
		String id = UUID.randomUUID().toString(), msg = "{\"id\":\"" + id + "\",\"code\":\"ApplyFriend\",\"msg\":\"李四请求添加您为好友\","
				+ "\"created\":\"2026-01-01 10:00:00\",\"children\":[{\"FriendId\":\"" + LISI + "\"}]}";
		String[] ids = { id, id, UUID.randomUUID().toString(), UUID.randomUUID().toString() },
				to = { "zhangsan01", "zhangsan01", "zhangsan01", "g10001" };
		MqttClient c = client();
		for (int i = 0; i < 4; i++) c.publish("GPS/" + to[i], msg.replace(id, ids[i]).getBytes(StandardCharsets.UTF_8), 1, false);
		// the own topic keeps its order: once its third message is in, the repeat was handled
		waitUntil(() -> mgr.Find(UUID.fromString(ids[2])) != null && mgr.Find(UUID.fromString(ids[3])) != null);
		assertEquals(3, mgr.GetNotChatMsgList().size());
		assertEquals("李四请求添加您为好友", ((CMessage) mgr.Find(UUID.fromString(id))).Content);
	}

	/** zhangsan's address book: his friends on the stand-in, one more for each surname, and as many unread requests. */
	private MainActivity addressBook(String surnames, int requests) throws Exception {
		CContext ctx = login();
		ctx.GetFriendMgr().Download();
		for (int i = 0; i < requests; i++) { // stored as PushService stores a pushed one
			ctx.GetMessageMgr().Download("{\"id\":\"" + UUID.randomUUID() + "\",\"code\":\"ApplyFriend\",\"msg\":\"m\","
					+ "\"created\":\"2026-01-01 10:00:00\",\"children\":[{\"FriendId\":\"" + LISI + "\"}]}");
		}
		for (char c : surnames.toCharArray()) {
			CUser u = new CUser();
			u.TName = c + "一";
			ctx.GetUserMgr().AddNew(u);
			CFriend f = new CFriend();
			f.B_User_id = CGlobal.m_User.Id;
			f.Friend_id = u.Id;
			f.State = "批准";
			ctx.GetFriendMgr().AddNew(f);
		}
		ctx.GetUserMgr().Save();
		ctx.GetFriendMgr().Save();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) names.add(((CUser) lv.getItemAtPosition(i)).TName);
		return names;
	}

	/** Touches the letter bar at a letter. */
	private static void jump(MainActivity main, char letter) {
		View bar = ((ViewGroup) main.findViewById(R.id.linearlayout_four_linearout)).getChildAt(1);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5,
				bar.getHeight() * (letter - 'A' + 0.5f) / 26, 0));
	}

	@Test
	public void addressBookSortsJumpsSearchesAndOpensTheTappedFriend() throws Exception {
		MainActivity main = addressBook("安白陈丁方高何金孔林马牛欧潘钱任宋唐谢杨", 0);
		ListView lv = friendList(main);
		List<String> names = names(lv);
		assertEquals("[新的朋友, 我的校友, 我的班友, 我的群组, 安一, 白一, 陈一, 丁一, 方一, 高一, 何一, 金一, 孔一, 林一, 马一, 牛一, 欧一, "
				+ "潘一, 钱一, 任一, 宋一, 唐一, 王五, 谢一, 杨一, 赵六]", names.toString());
		assertTrue(texts(lv).containsAll(List.of("校友", "我的好友")));

		jump(main, 'M');
		waitUntil(() -> lv.getFirstVisiblePosition() == names.indexOf("马一"));
		assertTrue(texts(lv.getChildAt(0)).containsAll(List.of("M", "马一")));

		EditText search = (EditText) main.findViewById(R.id.txtKeyword);
		search.setText("王");
		assertEquals(1, lv.getCount());
		lv.performItemClick(null, 0, 0);
		waitForStart(ChatActivity.class);
		assertEquals("王五", ChatActivity.mCUser.TName);
		search.setText("");
		assertEquals(26, lv.getCount());
	}

	@Test
	public void aNameStartingWithASymbolIsListedUnderIt() throws Exception {
		ListView lv = friendList(addressBook("★", 0));
		assertEquals("★ ★一", row(lv.getAdapter().getView(names(lv).indexOf("★一"), null, lv)));
	}

	@Test
	public void theLetterBarSkipsTheFixedRows() throws Exception {
		MainActivity main = addressBook("谢杨叶于袁张周朱邹", 0);
		ListView lv = friendList(main);
		for (String name : new String[] { "王五", "谢一" }) { // W and X are also 我的… and 新的朋友
			jump(main, FriendsAdapter.converterToFirstSpell(name).charAt(0));
			waitUntil(() -> lv.getFirstVisiblePosition() == names(lv).indexOf(name));
		}
	}

	/** A row of the address book as drawn: header, name and badge. */
	private static String row(View v) {
		TextView header = (TextView) v.findViewById(R.id.cata_gruop), badge = (TextView) v.findViewById(R.id.main_bookfragment_information);
		return (header.getVisibility() == View.VISIBLE ? header.getText() + " " : "") + ((TextView) v.findViewById(R.id.name)).getText()
				+ (badge.getVisibility() == View.VISIBLE ? " (" + badge.getText() + ")" : "");
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.iv_listview_item_imageview)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aFriendRowDrawnOnAFixedRowsViewLosesItsBadgeAndIcon() throws Exception {
		ListView lv = friendList(addressBook("", 1));
		ListAdapter a = lv.getAdapter();
		assertEquals("新的朋友 (1)", row(a.getView(0, null, lv)));
		int icon = icon(a.getView(4, null, lv));
		for (int fixed = 0; fixed < 4; fixed++) {
			View friend = a.getView(4, a.getView(fixed, null, lv), lv);
			assertEquals("我的好友 王五", row(friend));
			assertEquals(icon, icon(friend));
		}
	}

	@Test
	public void searchResultsAreAllFriendRows() throws Exception {
		MainActivity main = addressBook("安白陈丁方", 1);
		ListView lv = friendList(main);
		((EditText) main.findViewById(R.id.txtKeyword)).setText("一");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) rows.add(row(lv.getAdapter().getView(i, null, lv)));
		assertEquals("[A 安一, B 白一, C 陈一, D 丁一, F 方一]", rows.toString());
	}

	@Test
	public void findUserChecksTheBoxAndOpensOneProfileOrTheList() throws Exception {
		login();
		FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
		EditText box = (EditText) find.findViewById(R.id.et_find_edittext);
		View go = find.findViewById(R.id.bt_find_serch);
		go.performClick();
		assertEquals("请输入内容", box.getError().toString());

		box.setText("李");
		go.performClick();
		assertEquals(FriendInfoActivity.mAddFriend, waitForStart(FriendInfoActivity.class).getIntExtra("KEY", 0));
		assertEquals("李四", FriendInfoActivity.mCuser.TName);

		box.setText("zh");
		go.performClick();
		waitForStart(FindFriendLstActivity.class);
		ListView lv = (ListView) Robolectric.buildActivity(FindFriendLstActivity.class).setup().get()
				.findViewById(R.id.lv_findtofriend_list);
		assertTrue(texts(lv).containsAll(List.of("张三", "赵六", "周八")));
		lv.performItemClick(null, 1, 1);
		waitForStart(FriendInfoActivity.class);
		assertSame(FindFriendLstActivity.mlstFriend.get(1), FriendInfoActivity.mCuser);

		box.setText("nobody");
		go.performClick();
		waitUntil(() -> "没有查找到该好友".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void profileSendsAFriendRequestThatIsPushedAndRecorded() throws Exception {
		CContext ctx = login();
		List<String> lisi = listen("lisi01");
		FriendInfoActivity.mCuser = (CUser) ctx.GetUserMgr().SearchUser("lisi").get(0);
		FriendInfoActivity a = Robolectric.buildActivity(FriendInfoActivity.class,
				new Intent().putExtra("KEY", FriendInfoActivity.mAddFriend)).setup().get();
		TextView add = (TextView) a.findViewById(R.id.bt_personinfo_addfriends);
		assertEquals("加为好友", add.getText().toString());
		add.performClick();
		waitUntil(() -> dialogTexts().contains("申请成功!") && has(lisi, "ApplyFriend", ZHANGSAN));
		assertTrue(post("GetApplyFriendList.ashx", LISI).contains(ZHANGSAN));
	}

	@Test
	public void pushedRequestIsBadgedListedAndAgreedSoBothAreFriends() throws Exception {
		CContext ctx = login();
		List<String> lisi = listen("lisi01");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		push = startPush(started);
		ListView lv = friendList(main);
		post("ApplyFriend.ashx", LISI, "FriendId", ZHANGSAN);
		TextView badge = (TextView) main.findViewById(R.id.main_tab_new_message_addressbook);
		waitUntil(() -> badge.isShown() && badge.getText().toString().equals("1") && lv.getChildCount() > 0
				&& texts(lv.getChildAt(0)).contains("1"));

		lv.performItemClick(null, 0, 0);
		waitForStart(ValidateMsgActivity.class);
		Activity validate = Robolectric.buildActivity(ValidateMsgActivity.class).setup().get();
		assertTrue(texts(validate).contains("李四请求添加您为好友"));
		((ListView) validate.findViewById(R.id.lv_applyfriend_list)).performItemClick(null, 0, 0);
		waitForStart(MsgHandleActivity.class);
		Activity handle = Robolectric.buildActivity(MsgHandleActivity.class).setup().get();
		handle.findViewById(R.id.btn_msghandle_tongyi).performClick();
		waitUntil(handle::isFinishing);
		assertEquals(2, MsgHandleActivity.Message.IsRead);
		assertTrue(ctx.GetUserMgr().getFriendSortLst().stream().anyMatch(u -> u.TName.equals("李四")));
		waitUntil(() -> has(lisi, "AuditFriend", "批准"));
		assertTrue(post("GetFriendList.ashx", LISI).contains(ZHANGSAN));
	}

	private void deleteThrough(Class<? extends Activity> cls, CContext ctx, String id) {
		CUser u = (CUser) ctx.GetUserMgr().Find(UUID.fromString(id));
		FriendInfoActivity.mCuser = u;
		FriendInfoMoreActivity.mCuser = u;
		Activity a = Robolectric.buildActivity(cls, new Intent().putExtra("KEY", 2)).setup().get();
		TextView del = (TextView) a.findViewById(R.id.bt_personinfo_addfriends);
		assertEquals("删除好友", del.getText().toString());
		del.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_popuwindows_deleteperson).performClick();
		waitUntil(() -> ctx.GetFriendMgr().FindByFriendId(UUID.fromString(id)) == null);
	}

	@Test
	public void deletingAFriendFromEitherProfileRemovesAndPushesIt() throws Exception {
		CContext ctx = login();
		ctx.GetFriendMgr().Download();
		List<String> wangwu = listen("wangwu01"), zhaoliu = listen("zhaoliu01");
		deleteThrough(FriendInfoMoreActivity.class, ctx, WANGWU);
		deleteThrough(FriendInfoActivity.class, ctx, ZHAOLIU);
		assertTrue(ctx.GetUserMgr().getFriendSortLst().isEmpty());
		waitUntil(() -> has(wangwu, "DelFriend", ZHANGSAN) && has(zhaoliu, "DelFriend", ZHANGSAN));
	}

	@Test
	public void pushedDelFriendRemovesTheFriendAndTheChat() throws Exception {
		CContext ctx = login();
		ctx.GetFriendMgr().Download();
		ctx.GetMessageMgr().newInsertChatMsg(0, UUID.randomUUID(), UUID.fromString(WANGWU), "你好", CMessage.UnRead, false);
		push = startPush(null);
		post("DelFriend.ashx", WANGWU, "FriendId", ZHANGSAN);
		waitUntil(() -> ctx.GetFriendMgr().FindByFriendId(UUID.fromString(WANGWU)) == null);
		CGlobal.setCContext(); // the chat stays gone at the next start
		assertTrue(CGlobal.GetCtx().GetMessageMgr().GetChatListByFriend(UUID.fromString(WANGWU)).isEmpty());
		assertNotNull(CGlobal.GetCtx().GetFriendMgr().FindByFriendId(UUID.fromString(ZHAOLIU)));
	}

	@Test
	public void fullProfileRequestsOthersAndEditsOnesOwn() throws Exception {
		CContext ctx = login();
		CUser me = (CUser) ctx.GetUserMgr().SearchUser("zhangsan").get(0);
		me.GetUserInfoMgr().Download();
		ctx.GetUserMgr().SearchUser("lisi");
		UserInfoActivity other = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("userid", LISI)).setup().get();
		assertFalse(other.findViewById(R.id.bt_titlebar_right).isShown());
		other.btnAddFriend_onClick(null);
		waitUntil(() -> dialogTexts().contains("请求发送成功！"));

		UserInfoActivity mine = Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("userid", ZHANGSAN)).setup().get();
		assertTrue(texts(mine).containsAll(List.of("张三(男)", "华新软件", "北京", "编辑")));
		mine.findViewById(R.id.bt_titlebar_right).performClick();
		Intent i = waitForStart(UserInfoEditActivity.class);
		assertEquals(ZHANGSAN, i.getStringExtra("userid"));
		UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, i).setup().get();
		((EditText) edit.findViewById(R.id.txtTName)).setText("张三丰");
		((EditText) edit.findViewById(R.id.txtCompany)).setText("新华软件");
		EditText city = (EditText) edit.findViewById(R.id.txtCity);
		assertEquals("北京", city.getText().toString());
		city.setText("上海");
		edit.findViewById(R.id.bt_titlebar_right).performClick();
		waitUntil(() -> dialogTexts().contains("修改成功！"));
		assertEquals("上海", ((CUserInfo) me.GetUserInfoMgr().GetFirstObj()).City);
		assertEquals("张三丰", CUserMgr.Login("zhangsan", "123456", 0, "").getJSONObject("Ret").getString("TName"));
		CUserInfo saved = (CUserInfo) me.GetUserInfoMgr().Download().get(0);
		assertEquals("新华软件", saved.Company);
		assertEquals("上海", saved.City);
	}
}
