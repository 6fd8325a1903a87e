/*
 * Exercises the address book's school and class screens and the COrgMgr class store under
 * Robolectric. Each UI test signs in, switches MainActivity to the address-book tab and taps a
 * row. As the tests use it, row 1 leads to MySchoolActivity, with a year strip and college and
 * specialty filters, and row 2 to a class chooser dialog that opens MyClassActivity. Screens
 * started by others are built from the intents caught by waitForStart or by the shadow's
 * for-result record, and results are fed back by hand. Calling CGlobal.setCContext between steps
 * makes later reads go through a new context, which shows what was stored.
 */
package com.calvoza.schoolfootball.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvoza.schoolfootball.MainActivity;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.StandInTest;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.ctrl.AlphabetListView;
import com.calvoza.schoolfootball.ctrl.ScrollViewSelectYear;
import com.calvoza.schoolfootball.login.LognBean;
import com.calvoza.schoolfootball.login.LoginActivity;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.COrg;
import com.calvoza.schoolfootball.model.COrgMgr;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.model.CUserMgr;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SchoolAndClassTest extends StandInTest {
	/**
	 * The class named 软件工程1班 in 2010, which has three members.
	 */
	static final String CLASS_SE1_2010 = "22222222-0000-0000-0000-000000000021";
	/**
	 * The class named 软件工程2班 in 2010, which has no members.
	 */
	static final String CLASS_SE2_2010 = "22222222-0000-0000-0000-000000000022";

	/** Signs in through LognBean and shows the address book tab. */
	private MainActivity addressBook(String name) throws Exception {
		LognBean.LognToMainActivity(Robolectric.buildActivity(LoginActivity.class).setup().get(),
				CUserMgr.Login(name, "123456", 0, ""), "123456");
		// waitForStart only confirms that MainActivity was requested; the activity used below is
		// built separately.
		waitForStart(MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.rb_main_tongxunlou)).setChecked(true);
		waitUntil(() -> true);
		return main;
	}

	private static void tap(AdapterView<?> v, int position) {
		v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
		// Passes the position as the id as well, then returns through an always-true waitUntil.
		waitUntil(() -> true);
	}

	private static void tapRow(MainActivity main, int row) {
		tap(((AlphabetListView) main.findViewById(R.id.linearlayout_four_linearout)).getListView(), row);
	}

	private static void tapDialog(int position) {
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list), position);
	}

	/** The class rows as "name count". */
	private static List<String> classes(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.listViewClass);
		List<String> lst = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Joins the two cells with a space, for example "软件工程1班 3人".
			lst.add(((TextView) row.findViewById(R.id.txtName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.txtCount)).getText());
		}
		return lst;
	}

	private static String tvText(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void pickCollege(MySchoolActivity s, int position) {
		s.findViewById(R.id.layoutMajor).performClick();
		// The major row starts CollegeSelectAcitvity for a result; the request is caught here so
		// its intent can build that screen.
		ShadowActivity.IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
		CollegeSelectAcitvity college = Robolectric.buildActivity(CollegeSelectAcitvity.class, req.intent).setup().get();
		waitUntil(() -> true);
		tap((ListView) college.findViewById(R.id.listView), position);
		// Picking a college must close the selector immediately.
		assertTrue(college.isFinishing());
		// Feeds the selector's result code and intent back to MySchoolActivity, which is what
		// updates its filters.
		shadowOf(s).receiveResult(req.intent, shadowOf(college).getResultCode(), shadowOf(college).getResultIntent());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void onAPhoneTheYearsClassesShowBelowTheYearStrip() throws Exception {
		tapRow(addressBook("zhangsan"), 1);
		MySchoolActivity s = Robolectric.buildActivity(MySchoolActivity.class, waitForStart(MySchoolActivity.class)).setup().get();
		((ScrollViewSelectYear) s.findViewById(R.id.scrollViewSelectYear)).horizontalScrollView1
				.scrollTo((2010 - 1950) * 180 + 90, 0);
		// Advances the main looper by 300 ms so the strip's snap after scrolling, and the class
		// reload that follows, can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ListView lv = (ListView) s.findViewById(R.id.listViewClass);
		waitUntil(() -> lv.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			// Each of the three rows must be laid out and end inside the list's height, meaning
			// all of them fit below the strip on this screen size.
			assertTrue(lv.getChildAt(i).getHeight() > 0 && lv.getChildAt(i).getBottom() <= lv.getHeight());
		}
	}

	@Test
	public void mySchoolPicksAYearFiltersAndKeepsTheFilters() throws Exception {
		tapRow(addressBook("zhangsan"), 1);
		Intent start = waitForStart(MySchoolActivity.class);
		MySchoolActivity s = Robolectric.buildActivity(MySchoolActivity.class, start).setup().get();
		assertTrue(texts(s).contains("暂时没有班级!"));
		// the user scrolls the year strip to 2010; it snaps to the year once the scrolling stops
		((ScrollViewSelectYear) s.findViewById(R.id.scrollViewSelectYear)).horizontalScrollView1
				.scrollTo((2010 - 1950) * 180 + 90, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Selecting 2010 shows that year's three classes in name order, with their member counts.
		assertEquals(Arrays.asList("软件工程1班 3人", "软件工程2班 0人", "网络工程1班 1人"), classes(s));
		assertTrue(!texts(s).contains("暂时没有班级!"));

		// a recycled row offered for another position is not shown, nor opened, in its place
		ListView lv = (ListView) s.findViewById(R.id.listViewClass);
		ListAdapter a = lv.getAdapter();
		// Passes row 0's view as the recycled view for position 1; the adapter must rebind it to
		// position 1's class.
		View row = a.getView(1, a.getView(0, null, lv), lv);
		assertEquals("软件工程2班", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		// Clicking that rebound row must open position 1's class, CLASS_SE2_2010, not the class
		// the view was first built for.
		lv.performItemClick(row, 1, 1);
		Intent cls = waitForStart(MyClassActivity.class);
		assertEquals(CLASS_SE2_2010, cls.getStringExtra(BaseActivity.KEY));
		MyClassActivity empty = Robolectric.buildActivity(MyClassActivity.class, cls).setup().get();
		waitUntil(() -> texts(empty).contains("您暂时没有同班好友！"));

		s.findViewById(R.id.bt_titlebar_right).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.layoutFilter).getVisibility());
		s.findViewById(R.id.layoutSpeciality).performClick();
		// The specialty filter depends on the college, so it only gives this toast until a college
		// is chosen.
		assertEquals("请先选择院系！", ShadowToast.getTextOfLatestToast());
		pickCollege(s, 1);
		assertEquals("机械工程学院", tvText(s, R.id.tvMajor));
		// The second college has no 2010 classes.
		assertTrue(texts(s).contains("暂时没有班级!"));
		pickCollege(s, 0);
		assertEquals(3, classes(s).size());
		s.findViewById(R.id.layoutSpeciality).performClick();
		waitUntil(() -> dialogTexts().equals(Arrays.asList("软件工程", "网络工程")));
		tapDialog(1);
		// Choosing the second specialty leaves one of the three classes.
		assertEquals(Arrays.asList("网络工程1班 1人"), classes(s));

		// the next visit comes back with the same year, college and specialty
		MySchoolActivity again = Robolectric.buildActivity(MySchoolActivity.class, start).setup().get();
		assertEquals("计算机学院", tvText(again, R.id.tvMajor));
		assertEquals("网络工程", tvText(again, R.id.tvSpeciality));
		assertEquals(Arrays.asList("网络工程1班 1人"), classes(again));
		// another year keeps the college and specialty
		((ScrollViewSelectYear) again.findViewById(R.id.scrollViewSelectYear)).horizontalScrollView1
				.scrollTo((2011 - 1950) * 180 + 90, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Changing the year keeps both filters, and 2011 has no class in that specialty.
		assertEquals(Arrays.asList(), classes(again));
		assertTrue(texts(again).contains("暂时没有班级!"));
	}

	@Test
	public void myClassChoosesAClassShowsTheDownloadedThenCachedMembersAndOpensOne() throws Exception {
		tapRow(addressBook("zhangsan"), 2);
		// The dialog lists only the signed-in user's classes.
		assertEquals(Arrays.asList("软件工程1班", "网络工程1班"), dialogTexts());
		tapDialog(0);
		Intent start = waitForStart(MyClassActivity.class);
		assertEquals(CLASS_SE1_2010, start.getStringExtra(BaseActivity.KEY));
		// the download is done, but the grid's list changes only on the UI thread, with the notice
		ActivityController<MyClassActivity> created = Robolectric.buildActivity(MyClassActivity.class, start).create();
		// Reflection reaches the private download task so the test can block until its background
		// work is done.
		Field task = MyClassActivity.class.getDeclaredField("mUserInOrgDownloadTask");
		task.setAccessible(true);
		((AsyncTask<?, ?, ?>) task.get(created.get())).get();
		// Even after get() returns, the grid stays empty, because the list only changes on the UI
		// thread once the activity runs.
		assertEquals(0, ((AdapterView<?>) created.get().findViewById(R.id.gv_myclass_gridview)).getAdapter().getCount());
		MyClassActivity c = created.start().resume().visible().get();
		waitUntil(() -> texts(c).containsAll(Arrays.asList("张三", "李四", "王五")));

		// members, links and users were stored: a fresh context shows them at once, without doubles
		CGlobal.setCContext();
		MyClassActivity again = Robolectric.buildActivity(MyClassActivity.class, start).setup().get();
		AdapterView<?> grid2 = (AdapterView<?>) again.findViewById(R.id.gv_myclass_gridview);
		// Three members right after a new context shows that members, links and users were saved
		// locally.
		assertEquals(3, grid2.getAdapter().getCount());
		tap(grid2, 1);
		waitForStart(FriendInfoActivity.class);
		// The profile receives the very object held by the grid, not a copy.
		assertSame(grid2.getAdapter().getItem(1), FriendInfoActivity.mCuser);
		View progress = ((ViewGroup) again.findViewById(R.id.ll_titlebar_progressbar)).getChildAt(0);
		// Hiding the progress bar marks the end of the background refresh. The count is checked
		// again afterwards, so the download must not add the same members twice.
		waitUntil(() -> progress.getVisibility() == View.GONE);
		assertEquals(3, grid2.getAdapter().getCount());
	}

	@Test
	public void myClassWithoutAnyClassSaysSo() throws Exception {
		tapRow(addressBook("sunqi"), 2);
		// A user with no class gets only this toast and no chooser dialog.
		assertEquals("您还没有班级，请与管理员联系！", ShadowToast.getTextOfLatestToast());
	}

	private static List<String> names(List<CBaseObject> lst) {
		List<String> names = new ArrayList<String>();
		for (CBaseObject o : lst) {
			// Formats each class as "name year", for example "软件工程1班 2010".
			names.add(((COrg) o).Name + " " + ((COrg) o).MYear);
		}
		return names;
	}

	@Test
	public void orgDownloadsApplyChangedRowsAndFetchWhatAYearLeftOut() throws Exception {
		CGlobal.m_User = new CUser(CUserMgr.Login("zhangsan", "123456", 0, "").getJSONObject("Ret"));
		CGlobal.m_User.Pwd = "123456";
		// 软件工程1班 as an older download stored it, before the server changed it
		COrgMgr mgr = CGlobal.GetCtx().GetOrgMgr();
		// Seeds a row with an old Updated stamp and a different name, as an earlier download would
		// have left it.
		mgr.AddNew(new COrg(new JSONObject().put("id", CLASS_SE1_2010).put("Name", "1班").put("Updated", "2014-08-01 08:00:00")));
		mgr.Save();
		// A new context makes the manager load the seeded row from storage.
		CGlobal.setCContext();
		mgr = CGlobal.GetCtx().GetOrgMgr();
		mgr.Download(2011);
		// Downloads 2011 first and then everything, so the general download must still fetch
		// classes that the year download left out, and apply server changes to rows already
		// stored.
		mgr.Download();
		// Year 0 applies no year filter, so all five classes are returned.
		assertEquals(5, mgr.GetClassListByYear("", "", 0).size());
		// The stored row now has the server's name, so the changed row was applied.
		assertEquals("软件工程1班", ((COrg) mgr.Find(UUID.fromString(CLASS_SE1_2010))).Name);
	}

	@Test
	public void classListByYearFiltersByYearMajorAndSpecialty() throws Exception {
		CGlobal.m_User = new CUser(CUserMgr.Login("zhangsan", "123456", 0, "").getJSONObject("Ret"));
		CGlobal.m_User.Pwd = "123456";
		// Downloads once, then switches to a new context so that every query below reads the
		// stored classes.
		CGlobal.GetCtx().GetOrgMgr().Download();
		CGlobal.setCContext();
		COrgMgr mgr = CGlobal.GetCtx().GetOrgMgr();
		assertEquals(Arrays.asList("软件工程1班 2010", "软件工程2班 2010", "网络工程1班 2010"),
				names(mgr.GetClassListByYear("", "", 2010)));
		assertEquals(5, mgr.GetClassListByYear("", "", 0).size());
		assertEquals(Arrays.asList("软件工程1班 2010", "软件工程2班 2010", "软件工程1班 2011"),
				names(mgr.GetClassListByYear("计算机学院", "软件工程", 0)));
		assertEquals(Arrays.asList("网络工程1班 2010"), names(mgr.GetClassListByYear("计算机学院", "网络工程", 2010)));
		// A college with no classes gives an empty list.
		assertEquals(Arrays.asList(), names(mgr.GetClassListByYear("机械工程学院", "", 2010)));
		// a specialty without a major does not filter
		assertEquals(Arrays.asList("软件工程1班 2011"), names(mgr.GetClassListByYear("", "网络工程", 2011)));
	}
}
