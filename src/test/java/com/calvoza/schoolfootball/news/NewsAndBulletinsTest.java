/*
 * Drives the news and bulletins tabs of the main screen after zhangsan signs in through the login
 * screen. The tests wait for the list adapters to fill from the server and simulate pull gestures
 * on the pull-to-refresh lists. They then check the rows, the detail screens the rows open, and
 * the toasts shown when the server or the network is unavailable. main() signs in first and only
 * then builds the main screen, and page() looks up a tab inside that screen.
 */
package com.calvoza.schoolfootball.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvoza.schoolfootball.MainActivity;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.StandInTest;
import com.calvoza.schoolfootball.bullet.BulletDetailActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.login.LognBean;
import com.calvoza.schoolfootball.login.LoginActivity;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CBullet;
import com.calvoza.schoolfootball.model.CNews;
import com.calvoza.schoolfootball.model.CNewsMgr;
import com.calvoza.schoolfootball.model.CUserMgr;
import com.example.sampledemo.view.PullToRefreshListView;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NewsAndBulletinsTest extends StandInTest {

	private void login() throws Exception {
		LognBean.LognToMainActivity(Robolectric.buildActivity(LoginActivity.class).setup().get(),
				CUserMgr.Login("zhangsan", "123456", 0, ""), "123456");
		waitForStart(MainActivity.class);
	}

	private MainActivity main() throws Exception {
		login();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Looks up a tab's fragment by its container id and returns its root view; both tabs contain a
	 * list with the id lv_fragment_one_lstview, so the page has to be picked first.
	 */
	private static View page(MainActivity main, int id) {
		return main.getSupportFragmentManager().findFragmentById(id).getView();
	}

	/**
	 * Sends a down, a move halfway and an up at the same x, starting at y 200; a positive dy drags
	 * downward (refresh) and a negative one upward (more). With dy 300 the move lands at 350 and
	 * the up at 500.
	 */
	private static void pull(PullToRefreshListView v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
	}

	@Test
	public void newsTabLoadsShowsLogosAndOpensTheDetail() throws Exception {
		MainActivity main = main();
		View page = page(main, R.id.main_news);
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_fragment_one_lstview)).getRefreshableView();
		// The adapter ends up with 11 entries while the manager below holds 12 items; position 1
		// shows the newest stored item.
		waitUntil(() -> list.getAdapter().getCount() == 11);
		assertEquals("新闻正在加载中...", ((TextView) page.findViewById(R.id.no_date_text)).getText().toString());
		assertFalse(page.findViewById(R.id.nodata).isShown());
		List<CBaseObject> stored = CGlobal.GetCtx().GetNewsMgr().GetList();
		assertEquals(12, stored.size());
		CNews newest = (CNews) stored.get(0);
		// getChildAt takes an index among the visible rows, so adapter position 1 is offset by the
		// first visible position.
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertTrue(texts(row).contains(newest.Title));
		ImageView logo = (ImageView) row.findViewById(R.id.iv_news_imageview);
		// The logo starts as the default news background; the wait ends once some other drawable
		// has replaced it.
		waitUntil(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.deflue_news_background);

		// Clicking position 1 opens the detail screen, which keeps the chosen item in its static
		// cNews field.
		list.performItemClick(row, 1, 0);
		waitForStart(NewsDetailActivity.class);
		assertEquals(newest.Id, NewsDetailActivity.cNews.Id);
	}

	@Test
	public void pullingDownFetchesNewerNewsAndPullingUpShowsMore() throws Exception {
		login();
		CNewsMgr mgr = CGlobal.GetCtx().GetNewsMgr();
		// The two newest items are deleted and saved, and the last-update time is reset to the
		// epoch. The list therefore first shows the third item at the top, and a pull down has to
		// bring the two deleted items back.
		mgr.Download();
		List<CBaseObject> stored = mgr.GetList();
		mgr.Delete(stored.get(0));
		mgr.Delete(stored.get(1));
		mgr.Save();
		mgr.m_dtimeLastUpdated = new Date(0);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) page(main, R.id.main_news)
				.findViewById(R.id.lv_fragment_one_lstview);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> true);
		assertEquals(11, list.getAdapter().getCount());
		assertEquals(((CNews) stored.get(2)).Title, ((CNews) list.getAdapter().getItem(1)).Title);

		pull(pull, 300);
		// The downward pull records refresh type 1, and the upward pull later records type 2.
		assertEquals(1, pull.getRefreshType());
		waitUntil(() -> ((CNews) list.getAdapter().getItem(1)).Title.equals(((CNews) stored.get(0)).Title));
		assertEquals(((CNews) stored.get(1)).Title, ((CNews) list.getAdapter().getItem(2)).Title);
		// After the refresh, the two restored items sit at positions 1 and 2 and the count stays
		// at 11.
		assertEquals(11, list.getAdapter().getCount());

		// The list is scrolled so its last row is visible before each upward pull. The first pull
		// adds two rows (11 to 13), and the second adds none and shows the no-more-news toast.
		list.setSelection(10);
		waitUntil(() -> list.getLastVisiblePosition() == 10);
		pull(pull, -300);
		assertEquals(2, pull.getRefreshType());
		waitUntil(() -> list.getAdapter().getCount() == 13);
		list.setSelection(12);
		waitUntil(() -> list.getLastVisiblePosition() == 12);
		pull(pull, -300);
		waitUntil(() -> "抱歉，没有更多新闻！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, list.getAdapter().getCount());
	}

	@Test
	public void newsTabWithTheServerDownSaysSo() throws Exception {
		login();
		// The server is stopped after sign-in, so opening the main screen ends in the
		// network-error toast.
		server.stop();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(() -> ShadowToast.showedToast("网络出现异常，请检查！"));
	}

	@Test
	public void pullingWhileOfflineEndsTheRefreshAndSaysSo() throws Exception {
		MainActivity main = main();
		PullToRefreshListView news = (PullToRefreshListView) page(main, R.id.main_news)
				.findViewById(R.id.lv_fragment_one_lstview);
		PullToRefreshListView bullets = (PullToRefreshListView) page(main, R.id.main_bullet)
				.findViewById(R.id.lv_fragment_one_lstview);
		waitUntil(() -> news.getRefreshableView().getAdapter().getCount() == 11
				&& bullets.getRefreshableView().getAdapter().getCount() == 5);
		// With no active network, a pull ends at once: the refreshing label is not left showing
		// and the no-connection toast appears. The toast record is reset before each pull, so each
		// check sees only that pull's toast.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowToast.reset();
		pull(news, 300);
		assertFalse(texts(news).contains("正在刷新..."));
		assertTrue(ShadowToast.showedToast("没有网络连接，请检查！"));

		((RadioButton) main.findViewById(R.id.rb_main_huodong)).setChecked(true);
		// The bulletin list is pulled only once the tab switch has made it visible.
		waitUntil(() -> bullets.isShown());
		ShadowToast.reset();
		pull(bullets, 300);
		assertFalse(texts(bullets).contains("正在刷新..."));
		assertTrue(ShadowToast.showedToast("没有网络连接，请检查！"));
	}

	@Test
	public void bulletinsTabRefreshesWithoutDoublingAndOpensTheDetail() throws Exception {
		MainActivity main = main();
		((RadioButton) main.findViewById(R.id.rb_main_huodong)).setChecked(true);
		PullToRefreshListView pull = (PullToRefreshListView) page(main, R.id.main_bullet)
				.findViewById(R.id.lv_fragment_one_lstview);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() == 5);
		// After this pull finishes, the count is still five, so the refresh replaced the rows
		// instead of appending duplicates.
		pull(pull, 300);
		waitUntil(() -> !texts(pull).contains("正在刷新..."));
		assertEquals(5, list.getAdapter().getCount());

		// performItemClick with a null view still opens the detail for position 1, and the detail
		// screen keeps the chosen bulletin in its static cBullet field.
		list.performItemClick(null, 1, 0);
		waitForStart(BulletDetailActivity.class);
		assertEquals(((CBullet) list.getAdapter().getItem(1)).Title, BulletDetailActivity.cBullet.Title);
	}
}
