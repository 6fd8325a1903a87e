/*
 * Walks through the service tab after zhangsan signs in. The hospital, pension and leader tiles
 * open list screens filled from the server, and the tests filter those lists by keyword, open the
 * staff or member lists, show a profile and send friend requests from the long-press menus. Rows
 * are compared as "name count" strings built from fresh adapter views. Profiles are read from the
 * FriendInfoActivity each tap starts. The last test calls the position, friend and message
 * managers directly as different users, switching the user through CGlobal.m_User, and checks the
 * status codes and lists the server returns.
 */
package com.calvoza.schoolfootball.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvoza.schoolfootball.MainActivity;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.StandInTest;
import com.calvoza.schoolfootball.addressbook.FriendInfoActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.hospital.HospitalActivity;
import com.calvoza.schoolfootball.hospital.UserInHospitalActivity;
import com.calvoza.schoolfootball.lead.LeadActivity;
import com.calvoza.schoolfootball.login.LognBean;
import com.calvoza.schoolfootball.login.LoginActivity;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CFriendMgr;
import com.calvoza.schoolfootball.model.CMessageMgr;
import com.calvoza.schoolfootball.model.CPosition;
import com.calvoza.schoolfootball.model.CPositionMgr;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.model.CUserMgr;
import com.calvoza.schoolfootball.network.Network;
import com.calvoza.schoolfootball.pension.PensionActivity;
import com.calvoza.schoolfootball.pension.UserInPensionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ServiceTest extends StandInTest {
	/**
	 * Ids of the zhangsan, lisi and wangwu accounts and of one group, as the server returns them;
	 * lisi's request to ZHANGSAN later shows up in zhangsan's pending list.
	 */
	static final UUID ZHANGSAN = UUID.fromString("11111111-0000-0000-0000-000000000001");
	static final UUID LISI = UUID.fromString("11111111-0000-0000-0000-000000000002");
	static final UUID WANGWU = UUID.fromString("11111111-0000-0000-0000-000000000003");
	static final UUID GROUP = UUID.fromString("33333333-0000-0000-0000-000000000001");

	/** Signs zhangsan in, shows the service tab and taps a tile; returns the screen it opens. */
	private <T extends Activity> T tile(int id, Class<T> cls) throws Exception {
		// Sign-in goes through the login screen's handler with the server's login reply, and the
		// main screen is built only after its start has been seen.
		LognBean.LognToMainActivity(Robolectric.buildActivity(LoginActivity.class).setup().get(),
				CUserMgr.Login("zhangsan", "123456", 0, ""), "123456");
		waitForStart(MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.rb_main_fuwu)).setChecked(true);
		waitUntil(() -> true);
		main.findViewById(id).performClick();
		// The intent returned by waitForStart is passed to buildActivity, so the opened screen
		// gets the extras the tap put on it.
		return Robolectric.buildActivity(cls, waitForStart(cls)).setup().get();
	}

	/** The rows of a list as "name count". */
	private static List<String> rows(AdapterView<?> lv) {
		List<String> lst = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row view is built afresh from the adapter with no recycled view, so it shows
			// the adapter's data. trim drops the trailing space when the count text is empty,
			// giving "市第一人民医院" rather than "市第一人民医院 ".
			View row = lv.getAdapter().getView(i, null, lv);
			lst.add((((TextView) row.findViewById(R.id.txtName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.txtCount)).getText()).trim());
		}
		return lst;
	}

	private static void tap(AdapterView<?> lv, int i) {
		// The row's view is passed with both the position and the id set to i.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		waitUntil(() -> true);
	}

	private static void search(Activity a, String key) {
		((EditText) a.findViewById(R.id.txtKeyword)).setText(key);
	}

	/** Waits for the staff or members row, taps it and shows the profile it opens. */
	private static List<String> tapRow(Activity a, String row) {
		ListView lv = (ListView) a.findViewById(R.id.listView);
		// The list has to be shown and hold the row before its index is looked up; the tap then
		// starts the profile screen, whose texts are returned.
		waitUntil(() -> lv.isShown() && rows(lv).contains(row));
		tap(lv, rows(lv).indexOf(row));
		return texts(profile());
	}

	private static FriendInfoActivity profile() {
		return Robolectric.buildActivity(FriendInfoActivity.class, waitForStart(FriendInfoActivity.class)).setup().get();
	}

	@Test
	public void hospitalsShowTheDownloadFilterAndOpenTheChosenOne() throws Exception {
		HospitalActivity h = tile(R.id.ll_service_hosptil, HospitalActivity.class);
		ListView lv = (ListView) h.findViewById(R.id.listViewHostpital);
		// Two hospitals arrive from the download. Typing 中心 filters the list at once to one row,
		// and tapping that row passes its id in the hospitalid extra.
		waitUntil(() -> rows(lv).equals(Arrays.asList("市第一人民医院", "中心医院")));
		search(h, "中心");
		assertEquals(Arrays.asList("中心医院"), rows(lv));
		tap(lv, 0);
		Intent staff = waitForStart(UserInHospitalActivity.class);
		assertEquals("44444444-0000-0000-0000-000000000002", staff.getStringExtra("hospitalid"));
		assertTrue(tapRow(Robolectric.buildActivity(UserInHospitalActivity.class, staff).setup().get(), "王五 教授")
				.contains("王五"));

		// the next visit: the stored list with the staff counts stays when the download brings nothing new
		HospitalActivity again = Robolectric.buildActivity(HospitalActivity.class).setup().get();
		ListView lv2 = (ListView) again.findViewById(R.id.listViewHostpital);
		// The staff count of 1 is already there when the screen opens, before the download ends.
		assertEquals(Arrays.asList("市第一人民医院", "中心医院 1人"), rows(lv2));
		// The check waits for the first child of the title-bar progress container to become GONE,
		// then confirms that the list is still shown with both rows.
		View progress = ((ViewGroup) again.findViewById(R.id.ll_titlebar_progressbar)).getChildAt(0);
		waitUntil(() -> progress.getVisibility() == View.GONE);
		assertTrue(lv2.isShown());
		assertEquals(2, lv2.getAdapter().getCount());
	}

	@Test
	public void hospitalStaffShowOnAFirstVisitAndOpenTheProfile() throws Exception {
		ListView hl = (ListView) tile(R.id.ll_service_hosptil, HospitalActivity.class).findViewById(R.id.listViewHostpital);
		waitUntil(() -> hl.getAdapter().getCount() == 2);
		tap(hl, 0);
		Intent staff = waitForStart(UserInHospitalActivity.class);
		UserInHospitalActivity s = Robolectric.buildActivity(UserInHospitalActivity.class, staff).setup().get();
		ListView lv = (ListView) s.findViewById(R.id.listView);
		waitUntil(() -> lv.isShown() && rows(lv).equals(Arrays.asList("张三 主任", "李四 专家")));
		// a recycled row offered for another position is not shown in its place
		View row = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
		assertEquals("李四", ((TextView) row.findViewById(R.id.txtName)).getText().toString());

		// Long-pressing row 1 and choosing 查看资料 opens lisi's profile, which offers 加为好友; a plain
		// tap on the same row opens the profile as well.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 1, 1);
		s.onContextItemSelected(new RoboMenuItem().setTitle("查看资料"));
		assertEquals(LISI, FriendInfoActivity.mCuser.Id);
		assertTrue(texts(profile()).contains("加为好友"));
		tap(lv, 1);
		assertTrue(texts(profile()).contains("李四"));
	}

	/** Long-presses a staff or members row and picks 加为好友. */
	private static void addFriend(Activity a, String row) {
		ListView lv = (ListView) a.findViewById(R.id.listView);
		waitUntil(() -> lv.isShown() && rows(lv).contains(row));
		int i = rows(lv).indexOf(row);
		// The long-press listener is called directly with a fresh row view, and the menu item is
		// then chosen by its title. The success dialog is dismissed so that the next dialog check
		// does not find it again.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(i, null, lv), i, i);
		a.onContextItemSelected(new RoboMenuItem().setTitle("加为好友"));
		waitUntil(() -> dialogTexts().contains("申请成功!"));
		ShadowDialog.getLatestDialog().dismiss();
	}

	@Test
	public void theStaffAndMembersMenusSendAFriendRequest() throws Exception {
		ListView hl = (ListView) tile(R.id.ll_service_hosptil, HospitalActivity.class).findViewById(R.id.listViewHostpital);
		waitUntil(() -> hl.getAdapter().getCount() == 2);
		tap(hl, 0);
		// The request goes to lisi from the hospital staff list and to zhouba from the members of
		// the second pension.
		addFriend(Robolectric.buildActivity(UserInHospitalActivity.class, waitForStart(UserInHospitalActivity.class)).setup().get(), "李四 专家");
		ListView pl = (ListView) Robolectric.buildActivity(PensionActivity.class).setup().get().findViewById(R.id.listView);
		waitUntil(() -> pl.getAdapter().getCount() == 2);
		tap(pl, 1);
		addFriend(Robolectric.buildActivity(UserInPensionActivity.class, waitForStart(UserInPensionActivity.class)).setup().get(), "周八 高级专家");
		// Each target fetches its pending requests from the server as itself, and the list must
		// contain zhangsan's id.
		for (String id : new String[] { LISI.toString(), "11111111-0000-0000-0000-000000000006" }) { // lisi, zhouba
			assertTrue(Network.getInstance(CGlobal.SERVICE_ADDR).post("/GPS/Service/GetApplyFriendList.ashx",
					Map.of("Uid", id, "Pwd", "123456")).contains(ZHANGSAN.toString()));
		}
	}

	@Test
	public void pensionsAndTheirMembers() throws Exception {
		PensionActivity p = tile(R.id.ll_service_yanlao, PensionActivity.class);
		ListView lv = (ListView) p.findViewById(R.id.listView);
		waitUntil(() -> rows(lv).equals(Arrays.asList("阳光养老院", "夕阳红养老院")));
		search(p, "夕阳");
		// After filtering by 夕阳, the one remaining row is 夕阳红养老院, and its id goes in the pensionid
		// extra.
		tap(lv, 0);
		Intent members = waitForStart(UserInPensionActivity.class);
		assertEquals("55555555-0000-0000-0000-000000000002", members.getStringExtra("pensionid"));
		assertTrue(tapRow(Robolectric.buildActivity(UserInPensionActivity.class, members).setup().get(), "周八 高级专家")
				.containsAll(Arrays.asList("周八", "加为好友")));

		PensionActivity again = Robolectric.buildActivity(PensionActivity.class).setup().get();
		// On reopening, the pension visited before shows a member count of 1.
		assertEquals(Arrays.asList("阳光养老院", "夕阳红养老院 1人"), rows((ListView) again.findViewById(R.id.listView)));
	}

	@Test
	public void staffAndMembersOfAnUnknownPlaceOpenWithoutACrash() throws Exception {
		// the downloads run as they start, so a fault in one ends the opening here
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A random id matches no hospital or pension the server knows, and the test passes if both
		// setups return.
		String unknown = UUID.randomUUID().toString();
		Robolectric.buildActivity(UserInHospitalActivity.class, new Intent().putExtra("hospitalid", unknown)).setup();
		Robolectric.buildActivity(UserInPensionActivity.class, new Intent().putExtra("pensionid", unknown)).setup();
	}

	@Test
	public void leadersOpenTheProfileAndTheOtherTilesSayWait() throws Exception {
		LeadActivity l = tile(R.id.ll_service_lead, LeadActivity.class);
		AdapterView<?> grid = (AdapterView<?>) l.findViewById(R.id.gv_lead_gridview);
		// The grid counts as filled when both names appear, and tapping position 1 opens the
		// profile of the user held by that adapter item.
		waitUntil(() -> texts(l).containsAll(Arrays.asList("孙七", "周八")));
		tap(grid, 1);
		assertEquals(((CUser) grid.getAdapter().getItem(1)).Id, FriendInfoActivity.mCuser.Id);
		assertTrue(texts(profile()).contains("加为好友"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The ll_service_law and ll_service_yuanchen tiles only toast that the feature waits for a
		// later version, and they start nothing. The toast record is reset each time so the latest
		// toast belongs to that tile.
		for (int id : new int[] { R.id.ll_service_law, R.id.ll_service_yuanchen }) {
			ShadowToast.reset();
			main.findViewById(id).performClick();
			assertEquals("此功能请待升级版本。", ShadowToast.getTextOfLatestToast());
			assertNull(nextStarted());
		}
	}

	private static CUser as(String name) throws Exception {
		// Builds the user from the Ret object of the login reply, sets Pwd to the password used,
		// and makes that user the signed-in one.
		CUser u = new CUser(CUserMgr.Login(name, "123456", 0, "").getJSONObject("Ret"));
		u.Pwd = "123456";
		return CGlobal.m_User = u;
	}

	/**
	 * Maps a list to user ids: a position yields the user it belongs to (B_User_id), and any other
	 * object yields its own Id.
	 */
	private static List<UUID> users(List<CBaseObject> lst) {
		List<UUID> ids = new ArrayList<UUID>();
		for (CBaseObject o : lst) {
			ids.add(o instanceof CPosition ? ((CPosition) o).B_User_id : o.Id);
		}
		return ids;
	}

	@Test
	public void modelCallsNoScreenReachesGetRealReplies() throws Exception {
		CPositionMgr pos = new CPositionMgr();
		as("wangwu");
		// As wangwu: posting the position (120, 30) and turning GPS off for the group both return
		// Status 1.
		assertEquals(1, pos.PostPosition(120, 30).getInt("Status"));
		assertEquals(1, pos.EnableGPS(GROUP, false).getInt("Status"));
		as("lisi");
		// As lisi: the friend request to zhangsan returns 1, but turning GPS on for the group
		// returns 0.
		assertEquals(1, new CFriendMgr().ApplyFriend(ZHANGSAN).getInt("Status"));
		assertEquals(0, pos.EnableGPS(GROUP, true).getInt("Status"));

		as("zhangsan");
		// zhangsan's friend positions list only wangwu, at x 120 and y 30 as he posted.
		List<CBaseObject> friends = pos.GetFriendPostionList();
		assertEquals(Arrays.asList(WANGWU), users(friends));
		assertEquals(120, ((CPosition) friends.get(0)).X);
		assertEquals(30, ((CPosition) friends.get(0)).Y);
		// wangwu hides his position from the group, then shows it again
		assertEquals(Arrays.asList(), users(pos.GetGroupUserPostionList(GROUP)));
		as("wangwu");
		pos.EnableGPS(GROUP, true);
		as("zhangsan");
		assertEquals(Arrays.asList(WANGWU), users(pos.GetGroupUserPostionList(GROUP)));
		// An unknown group gives null, not an empty list.
		assertNull(pos.GetGroupUserPostionList(UUID.randomUUID()));

		CFriendMgr fm = CGlobal.GetCtx().GetFriendMgr();
		// lisi's request shows as pending, and auditing it with 2 puts lisi on the black list.
		assertEquals(Arrays.asList(LISI), users(fm.GetApplyFriendList()));
		assertEquals(1, fm.AuditFriend(LISI, 2).getInt("Status"));
		assertEquals(Arrays.asList(LISI), users(fm.GetBlackFriendList()));

		CMessageMgr mm = CGlobal.GetCtx().GetMessageMgr();
		String id = UUID.randomUUID().toString();
		// The message id chosen by the caller comes back in Ret.id. Sending to a random user
		// returns Status 0, and deleting the same message twice returns 1 and then 0.
		assertEquals(id, mm.SendChatMsg(id, WANGWU, "你好").getJSONObject("Ret").getString("id"));
		assertEquals(0, mm.SendChatMsg(UUID.randomUUID().toString(), UUID.randomUUID(), "x").getInt("Status"));
		assertEquals(1, mm.SendGroupChatMsg(UUID.randomUUID().toString(), GROUP, 1, WANGWU, "大家好").getInt("Status"));
		assertEquals(1, mm.DelMsg(UUID.fromString(id)).getInt("Status"));
		assertEquals(0, mm.DelMsg(UUID.fromString(id)).getInt("Status"));
	}
}
