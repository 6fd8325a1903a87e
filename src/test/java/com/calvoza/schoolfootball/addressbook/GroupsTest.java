/*
 * Drives the group screens end to end under Robolectric, against the HTTP service at
 * CGlobal.SERVICE_ADDR and the MQTT broker at CGlobal.MQTT_ADDR. Tests sign in through LognBean,
 * start activities with an Intent whose BaseActivity.KEY extra selects the screen's mode, tap rows
 * and buttons, and check the visible texts, toasts and dialogs. Other users act in one of two
 * ways: through form posts made with their ids, or by swapping CGlobal.m_User with as(), which
 * each caller must restore. Paho test clients subscribe to GPS/<mqttid> topics to see which push
 * codes are published, and every client opened is force-disconnected after each test.
 */
package com.calvoza.schoolfootball.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoza.schoolfootball.MainActivity;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.StandInTest;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.ctrl.AlphabetListView;
import com.calvoza.schoolfootball.find.FindFriendActivity;
import com.calvoza.schoolfootball.find.FindGroupActivity;
import com.calvoza.schoolfootball.find.FindGroupLstActivity;
import com.calvoza.schoolfootball.im.ChatGroupActivity;
import com.calvoza.schoolfootball.im.MsgHandleActivity;
import com.calvoza.schoolfootball.im.PushService;
import com.calvoza.schoolfootball.im.ValidateMsgActivity;
import com.calvoza.schoolfootball.login.LognBean;
import com.calvoza.schoolfootball.login.LoginActivity;
import com.calvoza.schoolfootball.model.CContext;
import com.calvoza.schoolfootball.model.CGroup;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.model.CUserMgr;
import com.calvoza.schoolfootball.network.Network;
import com.calvoza.schoolfootball.setting.NotifactionSelectActivity;
import com.calvoza.schoolfootball.util.ByteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class GroupsTest extends StandInTest {
	/**
	 * User and group ids already known to the service when a test starts. The tests treat GROUP as
	 * ZHANGSAN's group, with WANGWU a member and LISI outside it.
	 */
	static final String ZHANGSAN = "11111111-0000-0000-0000-000000000001", LISI = "11111111-0000-0000-0000-000000000002",
			WANGWU = "11111111-0000-0000-0000-000000000003", GROUP = "33333333-0000-0000-0000-000000000001";
	/**
	 * Every MqttClient made by client() is kept here so that closeClients can reach it after the
	 * test, whichever assertion failed.
	 */
	private final List<MqttClient> clients = new ArrayList<MqttClient>();

	@After
	public void closeClients() throws Exception {
		// Uses 500 ms quiesce and disconnect timeouts, so a stuck connection cannot hold up
		// teardown or keep delivering messages into the next test.
		for (MqttClient c : clients) if (c.isConnected()) c.disconnectForcibly(500, 500);
	}

	private static CContext ctx() {
		return CGlobal.GetCtx();
	}

	private static void login(String name) throws Exception {
		// Feeds the result of CUserMgr.Login into a real LoginActivity so the sign-in takes the
		// app's own path, then waits until MainActivity has been started.
		LognBean.LognToMainActivity(start(LoginActivity.class, 0), CUserMgr.Login(name, "123456", 0, ""), "123456");
		waitForStart(MainActivity.class);
	}

	/** Signs in, downloads the groups as MainActivity does and returns zhangsan's group. */
	private static CGroup loginWithGroup(String name) throws Exception {
		login(name);
		// Find only succeeds after Download has filled the group manager. It returns null when the
		// user is not in GROUP, which is how applyToJoin checks membership.
		ctx().GetGroupMgr().Download();
		return (CGroup) ctx().GetGroupMgr().Find(UUID.fromString(GROUP));
	}

	/** Acts as user id from now on; returns the user acting before. */
	private static CUser as(String id) throws Exception {
		// The previous user is returned so that callers can put it back in CGlobal.m_User; nothing
		// restores it automatically.
		CUser me = CGlobal.m_User;
		CGlobal.m_User = new CUser(new JSONObject().put("id", id).put("Name", id));
		return me;
	}

	/** A form post to the stand-in as another user. */
	private static JSONObject post(String uid, String path, String... kv) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		m.put("Uid", uid);
		m.put("Pwd", "123456");
		// Reads kv as name/value pairs, so an odd count throws. For example, post(LISI, path,
		// "GroupId", GROUP) sends Uid, Pwd and GroupId, and a pair named Uid or Pwd would override
		// the defaults.
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return new JSONObject(Network.getInstance(CGlobal.SERVICE_ADDR).post(path, m));
	}

	private MqttClient client(String id) throws Exception {
		// MemoryPersistence keeps in-flight QoS state in memory only, so the test clients write no
		// files.
		MqttClient c = new MqttClient(CGlobal.MQTT_ADDR, id, new MemoryPersistence());
		clients.add(c);
		c.connect();
		return c;
	}

	/** The pushes published to GPS/mqttid from now on. */
	private List<String> listen(String mqttid) throws Exception {
		// Paho calls the listener on its own thread while the test thread reads the list, so a
		// copy-on-write list is used.
		List<String> got = new CopyOnWriteArrayList<String>();
		client("t" + mqttid).subscribe("GPS/" + mqttid, (t, m) -> got.add(new String(m.getPayload(), "UTF-8")));
		return got;
	}

	private static boolean heard(List<String> pushes, String code) {
		// Plain substring match on the raw payload. heard(p, "ExitGroup") matches only the exact
		// text "code":"ExitGroup", with no space after the colon.
		return pushes.stream().anyMatch(m -> m.contains("\"code\":\"" + code + "\""));
	}

	/** zhangsan says hello in the group, retained so that a later subscriber gets it too. */
	/** A member (a test client) writes to the group's topic. */
	private void says(String id, CGroup g, String text) throws Exception {
		// Builds the message bytes while acting as id, then restores the real user before
		// publishing, so the signed-in session is left unchanged.
		CUser me = as(id);
		byte[] msg = ByteUtil.getGroupMsgByte(UUID.randomUUID(), g.Id, text);
		CGlobal.m_User = me;
		// Uses QoS 1 with the retained flag, so the broker keeps the last message on the topic and
		// also delivers it to a push service that subscribes later.
		client("sender").publish("GPS/" + g.mqttid, msg, 1, true);
	}

	private static void assertGone(UUID id) {
		// Starts a new context first, so the group and its chat messages are looked up again
		// rather than served from the objects the test already holds.
		CGlobal.setCContext();
		assertNull(ctx().GetGroupMgr().Find(id));
		assertEquals(0, ctx().GetMessageMgr().GetGroupChatListByGroup(id).size());
	}

	private static <T extends Activity> T start(Class<T> cls, Intent i) {
		// setup() runs create, start, resume and visible, so the returned activity is fully laid
		// out.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static <T extends Activity> T start(Class<T> cls, int mode) {
		return start(cls, new Intent().putExtra(BaseActivity.KEY, mode));
	}

	private static ListView lv(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static void tap(ListView v, int position) {
		// Builds the row view from the adapter and passes the position as both position and id.
		v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
		waitUntil(() -> true);
	}

	private static void click(View v) {
		v.performClick();
	}

	/** The visible texts of a list's rows. */
	private static List<String> rows(ListView lv) {
		List<String> lst = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) collect(lv.getAdapter().getView(i, null, lv), lst);
		return lst;
	}

	private static void collect(View v, List<String> lst) {
		// An invisible view is skipped together with all its children, so hidden rows and hidden
		// buttons add no text.
		if (v.getVisibility() != View.VISIBLE) return;
		// Buttons are TextViews too, so a member row gives both its name and its button caption.
		// That is why each member in the members test yields two strings.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) lst.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), lst);
	}

	@Test
	public void myGroupsListCreatedThenJoinedAndOpenTheChat() throws Exception {
		login("lisi");
		// lisi starts with no groups, so the list shows only its empty notice.
		assertTrue(texts(start(GroupListActivity.class, 0)).contains("抱歉，您暂时未加入群组"));

		post(WANGWU, "/GPS/Service/CreateGroup.ashx", "Json", "{\"Name\":\"王五的群\",\"Remark\":\"r\"}");
		login("wangwu");
		MainActivity main = start(MainActivity.class, 0);
		// Two groups are expected: the one wangwu has just created and GROUP, which he had already
		// joined.
		waitUntil(() -> ctx().GetGroupMgr().GetList().size() == 2);
		tap(((AlphabetListView) main.findViewById(R.id.linearlayout_four_linearout)).getListView(), 3);
		ListView lv = lv(start(GroupListActivity.class, waitForStart(GroupListActivity.class)), R.id.lv_grouplist_list);
		// Section headers come out of rows() interleaved with the group names, with created groups
		// listed before joined ones.
		assertEquals(Arrays.asList("我创建的群", "王五的群", "我加入的群组", "2010级校友群"), rows(lv));
		tap(lv, 1);
		waitForStart(ChatGroupActivity.class);
		assertEquals(GROUP, ChatGroupActivity.mGroup.Id.toString());
	}

	@Test
	public void createGroupRefusesEmptyFieldsThenStoresAndSubscribesIt() throws Exception {
		login("lisi");
		GroupListActivity list = start(GroupListActivity.class, 0);
		click(list.findViewById(R.id.bt_titlebar_right));
		// The title-bar button starts CreateGroupActivity for a result, so the intent is taken
		// from the shadow and the activity is built from it.
		CreateGroupActivity c = start(CreateGroupActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
		click(c.findViewById(R.id.create_group_btn));
		// Name is checked before remark. With both empty, only the name toast appears, and the
		// remark toast shows only once a name is filled in.
		assertEquals("群组名称不能为空。", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.et_creategroup_name)).setText("同学会");
		click(c.findViewById(R.id.create_group_btn));
		assertEquals("群组简介不能为空。", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.et_creategroup_remark)).setText("聚会");
		click(c.findViewById(R.id.create_group_btn));
		waitUntil(() -> dialogTexts().contains("创建成功！"));

		// stored locally under the server's id
		CGlobal.setCContext();
		CGroup g = (CGroup) ctx().GetGroupMgr().GetFirstObj();
		assertEquals("同学会", g.Name);
		// The new group's local id must appear in the service's own list, which shows the local
		// copy was stored under the id the service assigned.
		assertTrue(post(LISI, "/GPS/Service/GetGroupList.ashx").toString().contains(g.Id.toString()));
		// the restarted push service hears the group's topic
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("PushService.RESTART", restart.getAction());
		ServiceController<PushService> push = startPush(restart);
		says(ZHANGSAN, g, "hello");
		// The retained hello reaches the restarted service only if it subscribed to the new
		// group's topic. Exactly one stored message proves the subscription.
		waitUntil(() -> ctx().GetMessageMgr().GetGroupChatListByGroup(g.Id).size() == 1);
		push.destroy();
	}

	private static void search(FindGroupActivity f, String key) {
		((EditText) f.findViewById(R.id.et_find_edittext)).setText(key);
		click(f.findViewById(R.id.bt_find_serch));
	}

	@Test
	public void findGroupOpensTheOneHitOrTheListOrSaysNone() throws Exception {
		login("lisi");
		click(start(FindFriendActivity.class, 0).findViewById(R.id.ll_find_ll));
		FindGroupActivity f = start(FindGroupActivity.class, waitForStart(FindGroupActivity.class));
		search(f, "足球");
		// Three outcomes by hit count: no hit gives this toast, a single hit opens
		// GroupInfoActivity directly, and several hits open FindGroupLstActivity.
		waitUntil(() -> "没有查找到群".equals(ShadowToast.getTextOfLatestToast()));
		search(f, "2010");
		Intent one = waitForStart(GroupInfoActivity.class);
		assertEquals("2010级校友群", GroupInfoActivity.mGroup.Name);
		// the owner test is on B_User_id: others see the join button, the owner does not
		assertTrue(texts(start(GroupInfoActivity.class, one)).contains("加入该群"));
		CUser me = as(ZHANGSAN);
		// With ZHANGSAN acting, the same intent builds a screen whose join button is hidden.
		assertFalse(start(GroupInfoActivity.class, one).findViewById(R.id.tv_groupinfo_btn).isShown());
		CGlobal.m_User = me;

		post(WANGWU, "/GPS/Service/CreateGroup.ashx", "Json", "{\"Name\":\"校友足球群\",\"Remark\":\"r\"}");
		search(f, "群");
		ListView lv = lv(start(FindGroupLstActivity.class, waitForStart(FindGroupLstActivity.class)), R.id.lv_findtogroup_list);
		assertEquals(Arrays.asList("2010级校友群", "校友足球群"), rows(lv));
		tap(lv, 1);
		// Opening a group from the search list passes mode 3 in the KEY extra.
		assertEquals(3, waitForStart(GroupInfoActivity.class).getIntExtra(BaseActivity.KEY, 0));
		assertEquals("校友足球群", GroupInfoActivity.mGroup.Name);
	}

	@Test
	public void theJoinScreenOffersNoAlertSetting() throws Exception {
		login("lisi");
		search(start(FindGroupActivity.class, 0), "2010");
		GroupInfoActivity info = start(GroupInfoActivity.class, waitForStart(GroupInfoActivity.class));
		assertTrue(texts(info).contains("加入该群"));
		assertFalse(info.findViewById(R.id.bt_titlebar_right).isShown());
	}

	@Test
	public void applyToJoinTheOwnerAgreesAndTheApplicantGetsTheGroup() throws Exception {
		// Subscribes before anything happens, so that no push published during the test is missed.
		List<String> toOwner = listen("zhangsan01"), toLisi = listen("lisi01");
		// lisi has a newer group of her own: the joined one must still come down after it
		post(LISI, "/GPS/Service/CreateGroup.ashx", "Json", "{\"Name\":\"李四的群\",\"Remark\":\"r\"}");
		loginWithGroup("lisi");
		GroupInfoActivity.mGroup = (CGroup) ctx().GetGroupMgr().SearchGroup("2010").get(0);
		// Mode 3 is the join screen that the search opens; its button sends the application.
		click(start(GroupInfoActivity.class, 3).findViewById(R.id.tv_groupinfo_btn));
		waitUntil(() -> dialogTexts().contains("申请成功!") && toOwner.size() == 1);

		loginWithGroup("zhangsan");
		ctx().GetMessageMgr().Download(toOwner.get(0)); // as PushService stores it
		ListView lv = lv(start(ValidateMsgActivity.class, 0), R.id.lv_applyfriend_list);
		assertTrue(rows(lv).contains("李四申请加入群2010级校友群"));
		tap(lv, 0);
		MsgHandleActivity h = start(MsgHandleActivity.class, waitForStart(MsgHandleActivity.class));
		assertFalse(h.findViewById(R.id.btn_msghandle_lahei).isShown());
		click(h.findViewById(R.id.btn_msghandle_tongyi));
		// Both conditions are needed: approval finishes MsgHandleActivity locally, and the
		// AuditGroup push to lisi shows the service acted on it.
		waitUntil(() -> h.isFinishing() && heard(toLisi, "AuditGroup"));
		// A fresh login and group download now finds GROUP for lisi, which shows she was added to
		// it.
		assertNotNull(loginWithGroup("lisi"));
	}

	/** zhangsan's group, lisi a member too, its member list opened by zhangsan. */
	private UserInGrouplstActivity members() throws Exception {
		post(LISI, "/GPS/Service/ApplyGroup.ashx", "GroupId", GROUP);
		// Adds lisi through the service directly, so the member list holds three users before the
		// screen opens.
		post(ZHANGSAN, "/GPS/Service/AuditGroup.ashx", "GroupId", GROUP, "UserId", LISI, "State", "批准");
		GroupInfoActivity.mGroup = loginWithGroup("zhangsan");
		click(start(GroupInfoActivity.class, 2).findViewById(R.id.ll_groupinfo_grouchenyuan));
		UserInGrouplstActivity m = start(UserInGrouplstActivity.class, waitForStart(UserInGrouplstActivity.class));
		// The members arrive by download, so the test waits until all three rows are in the
		// adapter.
		waitUntil(() -> lv(m, R.id.lv_myfirend_list).getAdapter().getCount() == 3);
		return m;
	}

	/** Whether both profile screens in kick mode show the kick button on user's profile. */
	private static boolean kickShown(CGroup g, String user) throws Exception {
		// Both profile screens read these static fields rather than intent extras, so they must be
		// set before each start.
		FriendInfoActivity.mGroup = FriendInfoMoreActivity.mGroup = g;
		FriendInfoActivity.mCuser = FriendInfoMoreActivity.mCuser = (CUser) ctx().GetUserMgr().Find(UUID.fromString(user));
		boolean shown = texts(start(FriendInfoActivity.class, 3)).contains("踢出群组");
		// The two screens must agree, so a single boolean describes both.
		assertEquals(shown, texts(start(FriendInfoMoreActivity.class, 3)).contains("踢出群组"));
		return shown;
	}

	@Test
	public void membersAreCachedGetAFriendRequestAndOpenInKickMode() throws Exception {
		List<String> toLisi = listen("lisi01");
		UserInGrouplstActivity m = members();
		ListView lv = lv(m, R.id.lv_myfirend_list);
		// The adapter has three rows, zhangsan, wangwu and lisi at positions 0 to 2, and each
		// gives its name plus its button caption.
		assertEquals(Arrays.asList("zhangsan", "加为好友", "wangwu", "加为好友", "lisi", "加为好友"), rows(lv));
		// Presses the add-friend button in row 2, which is lisi's row, so lisi is the one who
		// should hear ApplyFriend.
		click(lv.getAdapter().getView(2, null, lv).findViewById(R.id.dsdsdsadssafewafewfdsfwearf));
		waitUntil(() -> dialogTexts().contains("申请成功!") && heard(toLisi, "ApplyFriend"));
		tap(lv, 2);
		// Opening a member passes mode 3, the kick mode that kickShown uses.
		assertEquals(3, shadowOf(m).getNextStartedActivityForResult().intent.getIntExtra(BaseActivity.KEY, 0));
		assertEquals("lisi", FriendInfoActivity.mCuser.Name);

		// only the owner sees the kick button, and not on his own profile
		CGroup g = UserInGrouplstActivity.group;
		assertTrue(kickShown(g, LISI));
		assertFalse(kickShown(g, ZHANGSAN));
		CUser me = as(WANGWU);
		assertFalse(kickShown(g, LISI));
		CGlobal.m_User = me;

		// offline the members come from the local store
		CGlobal.setCContext();
		UserInGrouplstActivity.group = (CGroup) ctx().GetGroupMgr().Find(g.Id);
		// Clearing the active network makes the new screen take the offline path, which must give
		// the same rows from the local store.
		shadowOf((android.net.ConnectivityManager) m.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(rows(lv), rows(lv(start(UserInGrouplstActivity.class, 0), R.id.lv_myfirend_list)));
	}

	@Test
	public void kickingAMemberTakesHimOffTheList() throws Exception {
		List<String> toWangwu = listen("wangwu01");
		UserInGrouplstActivity m = members();
		ListView lv = lv(m, R.id.lv_myfirend_list);
		tap(lv, 1);
		// The profile was started for a result; this request is kept so the result can be fed back
		// to the member list afterwards.
		ShadowActivity.IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		click(start(FriendInfoActivity.class, req.intent).findViewById(R.id.bt_personinfo_addfriends));
		// Kicking asks for confirmation, and button1 of the latest dialog confirms it.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1));
		waitUntil(() -> dialogTexts().contains("您已将王五踢出本群!") && heard(toWangwu, "KickOutGroup"));
		// Only when this result is delivered does the member list reload, and wangwu is then gone
		// from it.
		shadowOf(m).receiveResult(req.intent, 0, null);
		assertEquals(Arrays.asList("zhangsan", "加为好友", "lisi", "加为好友"), rows(lv));
	}

	/** user dissolves or leaves the group on its info screen; the other user hears code. */
	private void dissolveOrLeave(String user, String button, String hint, String other, String code) throws Exception {
		List<String> heard = listen(other);
		CGroup g = loginWithGroup(user);
		// Stores a chat message locally first, so that assertGone also checks that the group's
		// messages are deleted.
		ctx().GetMessageMgr().NewInsertGroupChatMsg(0, UUID.randomUUID(), g.Id, "hi", "1", UUID.fromString(ZHANGSAN), "", 0);
		GroupInfoActivity.mGroup = g;
		GroupInfoActivity info = start(GroupInfoActivity.class, 2);
		assertTrue(texts(info).contains(button));
		click(info.findViewById(R.id.tv_groupinfo_btn));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1));
		waitUntil(() -> dialogTexts().contains(hint) && heard(heard, code));
		assertGone(g.Id);
	}

	@Test
	public void theOwnerDissolvesTheGroup() throws Exception {
		dissolveOrLeave("zhangsan", "解散该群", "您已将2010级校友群解散！", "wangwu01", "DelGroup");
	}

	@Test
	public void aMemberLeavesTheGroup() throws Exception {
		dissolveOrLeave("wangwu", "退出该群", "您已退出2010级校友群", "wangwu01", "ExitGroup");
	}

	@Test
	public void theOwnerKeepsTheGroupAndItsMessagesWhenAMemberLeaves() throws Exception {
		List<String> toWangwu = listen("wangwu01");
		CGroup g = loginWithGroup("zhangsan");
		ServiceController<PushService> push = startPush(null);
		post(WANGWU, "/GPS/Service/ExitGroup.ashx", "GroupId", GROUP);
		waitUntil(() -> heard(toWangwu, "ExitGroup"));
		// The ExitGroup push to wangwu has already been heard, so a push to the owner about the
		// leave would have arrived before this message.
		says(LISI, g, "bye"); // published after the leave: a push of it to the owner would have come first
		waitUntil(() -> ctx().GetMessageMgr().GetGroupChatListByGroup(g.Id).size() == 1);
		push.destroy();
		CGlobal.setCContext();
		assertNotNull(ctx().GetGroupMgr().Find(g.Id));
		assertEquals(1, ctx().GetMessageMgr().GetGroupChatListByGroup(g.Id).size());
	}

	@Test
	public void theGroupsAlertModeIsKeptLocally() throws Exception {
		// Any data source gets media info, so MediaPlayer prepares and the alert sound can play
		// under the shadow.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo()); // the alert sound plays
		GroupInfoActivity.mGroup = loginWithGroup("zhangsan");
		click(start(GroupInfoActivity.class, 2).findViewById(R.id.bt_titlebar_right));
		NotifactionSelectActivity n = start(NotifactionSelectActivity.class, waitForStart(NotifactionSelectActivity.class));
		// the address book's screen of the same name, given the group the same way
		com.calvoza.schoolfootball.addressbook.NotifactionSelectActivity.mGroup = GroupInfoActivity.mGroup;
		Activity b = start(com.calvoza.schoolfootball.addressbook.NotifactionSelectActivity.class, 0);
		int[] rows = { R.id.ll_notifation_open_notifation, R.id.ll_notifation_closenotifaction, R.id.ll_notifation_novoice };
		for (Activity a : new Activity[] { n, b }) {
			// For each row, its index in rows is the MsgTipType it stores. For example, clicking
			// rows[1] (close) must leave MsgTipType 1. The order 1, 0, 2 makes every click change
			// the stored value from the one before.
			for (int t : new int[] { 1, 0, 2 }) {
				click(a.findViewById(rows[t]));
				// Each check reads a new context, so it sees what was saved rather than the
				// in-memory object.
				CGlobal.setCContext();
				assertEquals(t, ((CGroup) ctx().GetGroupMgr().Find(UUID.fromString(GROUP))).MsgTipType);
			}
		}
	}

	@Test
	public void aDelGroupPushRemovesTheGroupAndItsMessages() throws Exception {
		CGroup g = loginWithGroup("wangwu");
		// Published before the push service starts; the retained flag lets the service still
		// receive it once it subscribes.
		says(ZHANGSAN, g, "hello");
		ServiceController<PushService> push = startPush(null);
		waitUntil(() -> ctx().GetMessageMgr().GetGroupChatListByGroup(g.Id).size() == 1);
		post(ZHANGSAN, "/GPS/Service/DelGroup.ashx", "GroupId", GROUP);
		// No UI is involved: the DelGroup push alone must remove the local group.
		waitUntil(() -> ctx().GetGroupMgr().Find(g.Id) == null);
		push.destroy();
		assertGone(g.Id);
	}
}
