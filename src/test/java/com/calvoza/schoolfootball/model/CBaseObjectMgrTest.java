/*
 * Checks the object managers against a fresh database named mgr.db. Objects added, updated or
 * deleted through a manager stay pending until Save writes them, and a second manager that loads
 * from the database sees only what was saved. Before each test, the global context is pointed at
 * the Robolectric application, the database name is set, and the context is rebuilt.
 */
package com.calvoza.schoolfootball.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.calvoza.schoolfootball.common.CGlobal;

import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CBaseObjectMgrTest {
	@Before
	public void freshContext() {
		CGlobal.mContext = RuntimeEnvironment.getApplication();
		CContext.DATABASE_NAME = "mgr.db";
		CGlobal.setCContext();
	}

	private COrg org(String name) {
		COrg org = new COrg();
		org.Name = name;
		org.Parent_id = new UUID(0, 0);
		return org;
	}

	/**
	 * Builds a separate manager on the same context and loads it from the database, so its list
	 * shows only rows written by Save and none of the pending changes held by the shared manager.
	 */
	private COrgMgr reload() {
		COrgMgr mgr = new COrgMgr();
		mgr.Ctx = CGlobal.GetCtx();
		mgr.Load("", false);
		return mgr;
	}

	@Test
	public void pendingChangesAreWrittenBySaveAndFoundAfterAReload() {
		COrgMgr mgr = CGlobal.GetCtx().GetOrgMgr();
		COrg kept = org("计算机学院"), changed = org("机械学院"), dropped = org("外语学院");
		mgr.AddNew(kept);
		mgr.AddNew(changed);
		mgr.AddNew(dropped);
		// Three objects were added but nothing was saved yet, so a fresh load finds no rows.
		assertEquals(0, reload().GetList().size());
		mgr.Save();
		changed.Name = "机械工程学院";
		mgr.Update(changed);
		mgr.Delete(dropped.Id);
		// Find on the working manager already misses the deleted object before Save is called.
		assertNull(mgr.Find(dropped.Id));
		// adding an object already held updates it, it is not inserted twice
		mgr.AddNew(kept);
		mgr.Save();

		COrgMgr again = reload();
		// Three were added and one deleted, and adding kept again did not insert a second copy, so
		// two rows remain.
		assertEquals(2, again.GetList().size());
		assertEquals("计算机学院", ((COrg) again.Find(kept.Id)).Name);
		assertEquals("机械工程学院", ((COrg) again.Find(changed.Id)).Name);
		assertNull(again.Find(dropped.Id));
		// deleting an object that was never saved writes nothing
		COrg never = org("临时");
		again.AddNew(never);
		again.Delete(never);
		again.Save();
		assertEquals(2, reload().GetList().size());
	}

	@Test
	public void getListGivesANewListEveryCall() {
		COrgMgr mgr = CGlobal.GetCtx().GetOrgMgr();
		mgr.AddNew(org("计算机学院"));
		List<?> first = mgr.GetList();
		first.clear();
		// GetList returns a new list on each call, so clearing the one the caller holds leaves the
		// manager's contents intact (still one org).
		assertNotSame(first, mgr.GetList());
		assertEquals(1, mgr.GetList().size());
	}

	@Test
	public void messageFieldsAreSavedThroughTheirMessage() {
		CMessageMgr mgr = CGlobal.GetCtx().GetMessageMgr();
		CGlobal.m_User = new CUser();
		CMessage msg = new CMessage();
		msg.B_User_id = CGlobal.m_User.Id;
		msg.Code = "Chat";
		msg.Content = "你好";
		CMessageField field = new CMessageField();
		field.Name = "FriendId";
		field.Val = "x";
		msg.GetMessageFieldMgr().AddNew(field);
		mgr.AddNew(msg);
		mgr.Save();

		// The new manager has no Ctx set here; the saved field is reached through the loaded
		// message's own field manager, which shows that Save wrote the child field along with its
		// parent message.
		CMessageMgr again = new CMessageMgr();
		again.Load("", false);
		CMessage loaded = (CMessage) again.Find(msg.Id);
		assertEquals("x", loaded.GetMessageFieldMgr().FindByName("FriendId").Val);
	}
}
