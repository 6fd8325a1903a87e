package com.calvoza.schoolfootball.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Base of every stored entity. Each entity overrides AddNewPO, UpdatePO and DeletePO with the SQL
 * of its own table; the manager that holds the object calls them from Save.
 */
public class CBaseObject {
	public UUID Id;
	public Date Created;
	public Date Updated;
	public UUID Creator;
	public UUID Updator;
	public CContext Ctx;
	public CBaseObjectMgr m_ObjectMgr;
	/** Child managers built by the entity, keyed by the child table; Save writes them too. */
	public Map<String, CBaseObjectMgr> m_sortSubObjectMgr = new HashMap<String, CBaseObjectMgr>();

	public CBaseObject() {
		this.Id = UUID.randomUUID();
	}

	public Boolean AddNewPO() {
		return false;
	}

	public Boolean UpdatePO() {
		return false;
	}

	public Boolean DeletePO() {
		return false;
	}
}
