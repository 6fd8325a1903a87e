package com.calvoza.schoolfootball.model;

import com.calvoza.schoolfootball.common.CGlobal;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the objects of one table in memory. AddNew, Update and Delete change memory at once and
 * are written to the database by Save, through the entities' *PO methods.
 */
public abstract class CBaseObjectMgr {
	public CContext Ctx;
	public CBaseObject m_Parent;
	public List<CBaseObject> m_lstObj = new ArrayList<CBaseObject>();
	public Map<UUID, CBaseObject> m_sortObj = new LinkedHashMap<UUID, CBaseObject>();
	/** Newest Updated seen; starts at the epoch so the first download asks for everything. */
	public Date m_dtimeLastUpdated = new Date(0);

	private final Map<UUID, CBaseObject> m_sortNew = new LinkedHashMap<UUID, CBaseObject>();
	private final Map<UUID, CBaseObject> m_sortUpdate = new LinkedHashMap<UUID, CBaseObject>();
	private final Map<UUID, CBaseObject> m_sortDelete = new LinkedHashMap<UUID, CBaseObject>();

	/**
	 * Reads the table's rows into memory, replacing what was held. sWhere goes into the SQL as it
	 * is. Local rows only: nothing is downloaded.
	 */
	public synchronized Boolean Load(String sWhere, boolean bDownload) {
		if (Ctx == null) {
			Ctx = CGlobal.GetCtx();
		}
		m_lstObj.clear();
		m_sortObj.clear();
		Boolean bRet = GetListPO(sWhere, null, null);
		return bRet != null && bRet;
	}

	public abstract Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby);

	public abstract List<CBaseObject> Download();

	/** Called by AddNew so that a child manager can fill its parent key from m_Parent. */
	protected void SetParentKey(CBaseObject obj) {
	}

	public synchronized void AddNew(CBaseObject obj) {
		if (obj == null) {
			return;
		}
		Date now = new Date();
		UUID uid = CGlobal.m_User != null ? CGlobal.m_User.Id : new UUID(0, 0);
		if (obj.Id == null) obj.Id = UUID.randomUUID();
		if (obj.Created == null) obj.Created = now;
		if (obj.Updated == null) obj.Updated = now;
		if (obj.Creator == null) obj.Creator = uid;
		if (obj.Updator == null) obj.Updator = uid;
		if (obj.Ctx == null) obj.Ctx = Ctx != null ? Ctx : CGlobal.GetCtx();
		obj.m_ObjectMgr = this;
		SetParentKey(obj);
		CBaseObject old = m_sortObj.get(obj.Id);
		if (old != null) {
			m_lstObj.set(m_lstObj.indexOf(old), obj);
			m_sortObj.put(obj.Id, obj);
			if (m_sortNew.containsKey(obj.Id)) {
				m_sortNew.put(obj.Id, obj);
			} else {
				m_sortUpdate.put(obj.Id, obj);
			}
			return;
		}
		m_lstObj.add(obj);
		m_sortObj.put(obj.Id, obj);
		if (m_sortDelete.remove(obj.Id) != null) {
			m_sortUpdate.put(obj.Id, obj);
		} else {
			m_sortNew.put(obj.Id, obj);
		}
	}

	public synchronized void Update(CBaseObject obj) {
		if (obj == null) {
			return;
		}
		if (!m_sortObj.containsKey(obj.Id)) {
			AddNew(obj);
			return;
		}
		if (obj.Updated == null) obj.Updated = new Date();
		if (obj.Ctx == null) obj.Ctx = Ctx;
		int idx = m_lstObj.indexOf(m_sortObj.get(obj.Id));
		m_lstObj.set(idx, obj);
		m_sortObj.put(obj.Id, obj);
		if (m_sortNew.containsKey(obj.Id)) {
			m_sortNew.put(obj.Id, obj);
		} else {
			m_sortUpdate.put(obj.Id, obj);
		}
	}

	public synchronized void Delete(UUID id) {
		if (id == null) {
			return;
		}
		CBaseObject obj = m_sortObj.remove(id);
		if (obj == null) {
			return;
		}
		m_lstObj.remove(obj);
		m_sortUpdate.remove(id);
		if (m_sortNew.remove(id) == null) {
			m_sortDelete.put(id, obj);
		}
	}

	public void Delete(CBaseObject obj) {
		if (obj != null) {
			Delete(obj.Id);
		}
	}

	/** Writes what is pending, then the sub-managers of every held object. */
	public synchronized Boolean Save() {
		boolean bRet = true;
		for (CBaseObject obj : m_sortDelete.values()) {
			bRet &= Write(obj, 2);
		}
		for (CBaseObject obj : m_sortNew.values()) {
			bRet &= Write(obj, 0);
		}
		for (CBaseObject obj : m_sortUpdate.values()) {
			bRet &= Write(obj, 1);
		}
		m_sortDelete.clear();
		m_sortNew.clear();
		m_sortUpdate.clear();
		for (CBaseObject obj : m_lstObj) {
			for (CBaseObjectMgr sub : obj.m_sortSubObjectMgr.values()) {
				bRet &= sub.Save();
			}
		}
		return bRet;
	}

	private Boolean Write(CBaseObject obj, int iAction) {
		if (obj.Ctx == null) obj.Ctx = Ctx != null ? Ctx : CGlobal.GetCtx();
		Boolean bRet = iAction == 0 ? obj.AddNewPO() : iAction == 1 ? obj.UpdatePO() : obj.DeletePO();
		return bRet != null && bRet;
	}

	public synchronized CBaseObject Find(UUID id) {
		return id == null ? null : m_sortObj.get(id);
	}

	/** A new list on every call, so callers may change what they get. */
	public synchronized List<CBaseObject> GetList() {
		return new ArrayList<CBaseObject>(m_lstObj);
	}

	public synchronized CBaseObject GetFirstObj() {
		return m_lstObj.isEmpty() ? null : m_lstObj.get(0);
	}
}
