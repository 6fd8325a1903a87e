package com.calvoza.schoolfootball.model;

import android.database.Cursor;

import java.util.List;

/**
 * The fields of one message (m_Parent), built by CMessage.GetMessageFieldMgr.
 */
public class CMessageFieldMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		Cursor c = CHelper.Query(this, "GPS_MessageField", sWhere, cmdParas, sOrderby, "Created");
		while (c.moveToNext()) {
			CMessageField obj = new CMessageField();
			obj.GPS_Message_id = CHelper.Uid(c, "GPS_Message_id");
			obj.Name = CHelper.Str(c, "Name");
			obj.Val = CHelper.Str(c, "Val");
			CHelper.Hold(this, c, obj);
		}
		c.close();
		return true;
	}

	@Override
	protected void SetParentKey(CBaseObject obj) {
		if (m_Parent != null) {
			((CMessageField) obj).GPS_Message_id = m_Parent.Id;
		}
	}

	/** Fields come only inside their message, never downloaded alone. */
	@Override
	public List<CBaseObject> Download() {
		return null;
	}

	/** The first field with that name, or null. */
	public CMessageField FindByName(String sName) {
		for (CBaseObject obj : GetList()) {
			if (sName.equals(((CMessageField) obj).Name)) {
				return (CMessageField) obj;
			}
		}
		return null;
	}
}
