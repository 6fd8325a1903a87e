/*
 * Keeps the app's messages from the SQLite table GPS_Message: direct chats, group chats and other
 * notices. Rows are loaded into the manager's shared list and map (m_lstObj, m_sortObj) or into
 * separate paged lists. Messages also arrive from server JSON or are built locally, and send and
 * delete requests go out through Network. Each message carries name/value CMessageField rows such
 * as FriendId, GroupId, BigPic and TimeLenth, which the filters and counters read to tie it to a
 * friend or group. IsRead 0 is counted as unread and 1 as read, and m_dtimeLastUpdated is moved
 * forward to the newest Updated seen.
 */
package com.calvoza.schoolfootball.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.network.Network;
import com.calvoza.schoolfootball.util.JSONUtil;
import com.calvoza.schoolfootball.util.Share;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CMessageMgr extends CBaseObjectMgr {

	@Override
	public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("select * from GPS_Message ");

		if (sWhere != null && sWhere.length() > 0) {
			sqlBuilder.append(" where ");
			sqlBuilder.append(sWhere);
		}
		if (sOrderby != null && sOrderby.length() > 0) {
			sqlBuilder.append(" order by ");
			sqlBuilder.append(sOrderby);
		} else {
			sqlBuilder.append(" order by Created desc ");
		}	

		// Ctx is filled from CGlobal on first use, so this query can run before a context has been
		// assigned.
		if (Ctx == null) {
			Ctx = CGlobal.GetCtx();
		}
		Cursor cursor;
		final SQLiteDatabase db = Ctx.getReadableDatabase();
		// A null or empty parameter list passes null selection args, so sWhere must then contain
		// no ? placeholders.
		if (cmdParas != null && cmdParas.size() > 0) {
			String[] arr = new String[cmdParas.size()];
			cursor = db.rawQuery(sqlBuilder.toString(), cmdParas.toArray(arr));
		} else {
			cursor = db.rawQuery(sqlBuilder.toString(), null);
		}
		int idxId=0;
		int idxType=0;
		int idxB_User_id=0;
		int idxCode=0;
		int idxContent=0;
		int idxIsRead=0;
		int idxCreated=0;
		int idxCreator=0;
		int idxUpdated=0;
		int idxUpdator=0;
		// Column indexes are looked up once by name before the loop. getColumnIndex gives -1 for a
		// column the result lacks.
		if (cursor.getCount() >= 0) {
			idxId = cursor.getColumnIndex("Id");
			idxType = cursor.getColumnIndex("Type");
			idxB_User_id = cursor.getColumnIndex("B_User_id");
			idxCode = cursor.getColumnIndex("Code");
			idxContent = cursor.getColumnIndex("Content");
			idxIsRead = cursor.getColumnIndex("IsRead");
			idxCreated = cursor.getColumnIndex("Created");
			idxCreator = cursor.getColumnIndex("Creator");
			idxUpdated = cursor.getColumnIndex("Updated");
			idxUpdator = cursor.getColumnIndex("Updator");
		}
		while (cursor.moveToNext()) {
			CMessage obj = new CMessage();
			obj.Ctx = Ctx;
			// Id, B_User_id, Creator and Updator are stored as UUID text, and UUID.fromString
			// throws on text that is not a UUID.
			obj.Id = UUID.fromString(cursor.getString(idxId));
			obj.Type = cursor.getInt(idxType);
			obj.B_User_id = UUID.fromString(cursor.getString(idxB_User_id));
			obj.Code = cursor.getString(idxCode);
			obj.Content = cursor.getString(idxContent);
			obj.IsRead = cursor.getInt(idxIsRead);
			// Created and Updated are stored as epoch milliseconds and read back with getLong into
			// Date.
			obj.Created = new Date(cursor.getLong(idxCreated));
			obj.Creator = UUID.fromString(cursor.getString(idxCreator));
			obj.Updated = new Date(cursor.getLong(idxUpdated));
			obj.Updator = UUID.fromString(cursor.getString(idxUpdator));
			obj.m_ObjectMgr = this;
			m_lstObj.add(obj);
			m_sortObj.put(obj.Id, obj);
			// Keeps the newest Updated value across the loaded rows, which needs
			// m_dtimeLastUpdated to be non-null already.
			if (m_dtimeLastUpdated.before(obj.Updated)) {
				m_dtimeLastUpdated = obj.Updated;
			}
		}
		cursor.close();
 
		return true;
	}
	/**
	 * Runs the same query and row mapping as GetListPO, but puts the rows in a new list and not in
	 * m_lstObj or m_sortObj; only m_dtimeLastUpdated is shared.
	 */
	public List<CBaseObject> GetListPageMsg(String sWhere, List<String> cmdParas, String sOrderby,String Limit ) { 
  
		List<CBaseObject> cMessagelst =new ArrayList<CBaseObject>();
		 
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("select * from GPS_Message ");

		if (sWhere != null && sWhere.length() > 0) {
			sqlBuilder.append(" where ");
			sqlBuilder.append(sWhere);
		}
		if (sOrderby != null && sOrderby.length() > 0) {
			sqlBuilder.append(" order by ");
			sqlBuilder.append(sOrderby);
		} else {
			// Limit is added only in this default-order branch, and the callers here pass a null
			// order. Example: Limit " limit 20" gives "... order by Created  desc  limit 20".
			sqlBuilder.append(" order by Created  desc ");
			sqlBuilder.append(Limit);
		}

		// Unlike GetListPO this does not fill Ctx from CGlobal, so Ctx must already be set.
		final SQLiteDatabase db = Ctx.getReadableDatabase();
		Cursor cursor;
		if (cmdParas != null && cmdParas.size() > 0) {
			String[] arr = new String[cmdParas.size()];
			cursor = db.rawQuery(sqlBuilder.toString(), cmdParas.toArray(arr));
		} else {
			cursor = db.rawQuery(sqlBuilder.toString(), null);
		}
		int idxId=0;
		int idxType=0;
		int idxB_User_id=0;
		int idxCode=0;
		int idxContent=0;
		int idxIsRead=0;
		int idxCreated=0;
		int idxCreator=0;
		int idxUpdated=0;
		int idxUpdator=0;
		if (cursor.getCount() >= 0) {
			idxId = cursor.getColumnIndex("Id");
			idxType = cursor.getColumnIndex("Type");
			idxB_User_id = cursor.getColumnIndex("B_User_id");
			idxCode = cursor.getColumnIndex("Code");
			idxContent = cursor.getColumnIndex("Content");
			idxIsRead = cursor.getColumnIndex("IsRead");
			idxCreated = cursor.getColumnIndex("Created");
			idxCreator = cursor.getColumnIndex("Creator");
			idxUpdated = cursor.getColumnIndex("Updated");
			idxUpdator = cursor.getColumnIndex("Updator");
		}
		while (cursor.moveToNext()) {
			CMessage obj = new CMessage();
			obj.Ctx = Ctx;
			obj.Id = UUID.fromString(cursor.getString(idxId));
			obj.Type = cursor.getInt(idxType);
			obj.B_User_id = UUID.fromString(cursor.getString(idxB_User_id));
			obj.Code = cursor.getString(idxCode);
			obj.Content = cursor.getString(idxContent);
			obj.IsRead = cursor.getInt(idxIsRead);
			obj.Created = new Date(cursor.getLong(idxCreated));
			obj.Creator = UUID.fromString(cursor.getString(idxCreator));
			obj.Updated = new Date(cursor.getLong(idxUpdated));
			obj.Updator = UUID.fromString(cursor.getString(idxUpdator));
			cMessagelst.add(obj);
			obj.m_ObjectMgr = this;
			if (m_dtimeLastUpdated.before(obj.Updated)) {
				m_dtimeLastUpdated = obj.Updated;
			}
		}
		cursor.close(); 
		// The query sorts newest first so the limit keeps the latest rows, and reversing gives
		// oldest-first order. Example: Created 300, 200, 100 comes back as 100, 200, 300.
		Collections.reverse(cMessagelst);
		return cMessagelst;
	}
	/**
	 * Parses one message object (id, code, msg and a children array of fields) and makes the
	 * current user its B_User_id. A new Id is stored with its fields and saved. Returns a list
	 * holding the new message, an empty list when the Id is already known, or null when parsing
	 * fails or any step throws.
	 */
	public List<CBaseObject> Download(String sContent) {

		List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
		try {

			JSONObject jsonobj = JSONUtil.toObj(sContent);
			if (jsonobj == null) {
				lstRet = null;
			} else {
				CMessage obj = new CMessage();
				obj.Id = UUID.fromString(jsonobj.getString("id"));
				obj.B_User_id = CGlobal.m_User.Id;
				obj.Code = jsonobj.getString("code");
				obj.Content = jsonobj.getString("msg");
				obj.IsRead =0;
				obj.Ctx=Ctx;
				// The Id check means a message delivered twice is stored only once.
				if (this.Find(obj.Id) == null) {
					JSONArray entitys3 = jsonobj.getJSONArray("children");
					for (int j = 0; j < entitys3.length(); j++) {
						JSONObject jsonobj3 = entitys3.getJSONObject(j);
						CMessageField objField = new CMessageField(jsonobj3);
						objField.Ctx=Ctx;
						objField.GPS_Message_id=obj.Id;
						obj.GetMessageFieldMgr().AddNew(objField);
					}

					// Must run after the fields are added, because setIsChatRead looks for the
					// FriendId or GroupId field.
					setIsChatRead(obj);
					lstRet.add(obj);
					AddNew(obj);
					if (this.m_dtimeLastUpdated.before(obj.Updated)) {
						this.m_dtimeLastUpdated = obj.Updated;
					}
					// Persists the new message at once, right after AddNew.
					this.Save();
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
			lstRet=null;
		}

		return lstRet;
	}

	/**
	 * Marks a Chat message read when its FriendId field equals the "FriendId" value in Share, and
	 * a GroupChat message when its GroupId field equals the stored "GroupId". An empty stored
	 * value or a missing field leaves IsRead as it was, and codes are compared case-sensitively
	 * here.
	 */
	public void setIsChatRead(CMessage message) {
		if(message.Code.equals("Chat")){
			String FriendId=Share.getString("FriendId",CGlobal.mContext);
			if (!FriendId.equals("")) {
				CMessageField cMessageFiedl = message
						.GetMessageFieldMgr().FindByName("FriendId");
				if(cMessageFiedl!=null){
					if(cMessageFiedl.Val.equals(FriendId)){
						message.IsRead=1;
						Log.i("TAG", "当前消息IsRead将直拦被设置为1");
					}
				}
			}
			
		}else if(message.Code.equals("GroupChat")){	 
			String  GroupId=Share.getString("GroupId", CGlobal.mContext);
			if(!GroupId.equals("")){
				CMessageField cMessageFiedl = message
						.GetMessageFieldMgr().FindByName("GroupId");
				if(cMessageFiedl!=null){
					if(cMessageFiedl.Val.equals(GroupId)){
						message.IsRead=1;
						Log.i("TAG", "当前消息IsRead将直拦被设置为1");
					}
				}
			}	
		}
	}

	/*
	 * 得到和某个好友的所有聊天信息
	 */
	public List<CBaseObject> GetChatListByFriend(UUID FriendId) {
		// Scans the in-memory list only. A Chat message matches when B_User_id is the friend (a
		// sent message, as newInsertChatMsg_Voice stores it) or its FriendId field holds the
		// friend's id (a received one), compared case-insensitively.
		List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
 
		for (int i = 0; i < m_lstObj.size(); i++) {
			CMessage Message = (CMessage) m_lstObj.get(i);
			if (Message.Code.equalsIgnoreCase("Chat")) {
				if(Message.B_User_id.equals(FriendId)){
					lstRet.add(Message);	
				}else{
					CMessageField MessageField = Message.GetMessageFieldMgr().FindByName("FriendId");
					if (MessageField != null) {
						if (MessageField.Val.equalsIgnoreCase(FriendId.toString())) {
							lstRet.add(Message);
						}
					}
				}
			}
		}
		return lstRet;
	}

	/*
	 * 得到未读取的聊天信息个数
	 */
	public int GetNewChatCount(UUID FriendId) {
		// Matches only on the FriendId field. Received messages keep the friend there while sent
		// ones keep the current user, so only received messages with IsRead 0 are counted.
		int iCount = 0;

		for (int i = 0; i < m_lstObj.size(); i++) {
			CMessage Message = (CMessage) m_lstObj.get(i);
			if (Message.Code.equalsIgnoreCase("Chat")) {
				CMessageField MessageField = Message.GetMessageFieldMgr().FindByName("FriendId");
				if (MessageField != null) {
					if (MessageField.Val.equalsIgnoreCase(FriendId.toString())) {
						if (Message.IsRead == 0) {
							iCount += 1;
						}
					}
				}
			}
		}
		return iCount;
	}

	/*
	 * 得到某个群组的所有聊天信息
	 */
	public List<CBaseObject> GetGroupChatListByGroup(UUID GroupId) {
		// Selects GroupChat messages whose GroupId field equals the group id as text, ignoring
		// case; messages with no GroupId field are skipped.
		List<CBaseObject> lstRet = new ArrayList<CBaseObject>();

		for (int i = 0; i < m_lstObj.size(); i++) {
			CMessage Message = (CMessage) m_lstObj.get(i);

			if (Message.Code.equalsIgnoreCase("GroupChat")) {
				CMessageField MessageField = Message.GetMessageFieldMgr().FindByName("GroupId");
				if (MessageField != null) {
					if (MessageField.Val.equalsIgnoreCase(GroupId.toString())) {
						lstRet.add(Message);
					}
				}
			}
		}
		return lstRet;
	}

	/*
	 * 得到某个群组未读的聊天信息个数
	 */
	public int GetNewGroupChatCount(UUID GroupId) {
		// Same match as GetGroupChatListByGroup, counting only those with IsRead 0.
		int iCount = 0;

		for (int i = 0; i < m_lstObj.size(); i++) {
			CMessage Message = (CMessage) m_lstObj.get(i);

			if (Message.Code.equalsIgnoreCase("GroupChat")) {
				CMessageField MessageField = Message.GetMessageFieldMgr().FindByName("GroupId");
				if (MessageField != null) {
					if (MessageField.Val.equalsIgnoreCase(GroupId.toString())) {
						if (Message.IsRead == 0) {
							iCount += 1;
						}
					}
				}
			}
		}
		return iCount;
	}

	/*
	 * 得到通知和验证信息列表
	 */
	public List<CBaseObject> GetNotChatMsgList() {
		// Everything whose code is neither Chat nor GroupChat (case-insensitive), taken from the
		// in-memory list.
		List<CBaseObject> lstRet = new ArrayList<CBaseObject>();

		for (int i = 0; i < m_lstObj.size(); i++) {
			CMessage Message = (CMessage) m_lstObj.get(i);
			if (!Message.Code.equalsIgnoreCase("GroupChat")) {
				if (!Message.Code.equalsIgnoreCase("Chat")) {
					lstRet.add(Message);
				}
			}
		}
		return lstRet;
	}

	public List<CBaseObject> UpdataToRead(UUID FriendId) {
		// Returns the same non-chat selection as GetNotChatMsgList.
		List<CBaseObject> lstRet = new ArrayList<CBaseObject>();

		for (int i = 0; i < m_lstObj.size(); i++) {
			CMessage Message = (CMessage) m_lstObj.get(i);
			if (!Message.Code.equalsIgnoreCase("GroupChat")) {
				if (!Message.Code.equalsIgnoreCase("Chat")) {
					lstRet.add(Message);
				}
			}
		}
		return lstRet;
	}

	/**
	 * 删除系统系息
	 * @param MessageId
	 * @return
	 */
	public JSONObject DelMsg(UUID MessageId )
	{
		// Posts the user's id, password and the message id to the delete service and returns the
		// parsed JSON reply. Returns null when the post or parse throws; the local copy is left as
		// it is here.
		String			sUrl = "/GPS/Service/DelMsg.ashx";
		String			sContent;
		JSONObject obj = null;
		Map<String, String> map = new HashMap<String, String>();

		sContent = null;

		map.put("Uid", CGlobal.m_User.Id.toString());
		map.put("Pwd", CGlobal.m_User.Pwd);
		map.put("MessageId", MessageId.toString());

		try {
			sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl, map);
			obj = JSONUtil.toObj(sContent);
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}

		return obj;
	}

	public CMessage newInsertChatMsgByBigPic(int Type,UUID MessageId ,UUID Friend_Id, String MsgContent, String BigPic,
			int Status, boolean isSend){
		// Picture message: passes BigPic through with no voice length.
		return	newInsertChatMsg_Voice(Type,MessageId, Friend_Id, MsgContent,BigPic, Status,null,isSend);
	}
	
	public CMessage newInsertChatMsg( int Type, UUID MessageId,UUID Friend_Id, String MsgContent,
			int Status, boolean isSend) {
		// Plain text message: the empty BigPic means no BigPic field is added.
		return	newInsertChatMsg_Voice(Type,MessageId,Friend_Id, MsgContent, "",Status,null,isSend);
	}
	/**
	 * 新建并保存一条单聊消息,status 写入 IsRead
	 */
	public CMessage newInsertChatMsg_Voice( int Type,UUID MessageId,UUID Friend_Id, String MsgContent, String BigPic,
			int Status, Integer TimeLenth,boolean isSend) {
		// Direction decides where each id goes. When sending, B_User_id is the friend and the
		// FriendId field is the current user; when receiving, B_User_id is the current user and
		// the FriendId field is the friend. getFriendId reverses this.
		CMessage cmessage = new CMessage();
		cmessage.Ctx = CGlobal.GetCtx();
		// Status goes straight into IsRead, so callers pass 0 (unread) or 1 (read).
		cmessage.IsRead = Status;
		if(isSend){
			cmessage.B_User_id = Friend_Id;
		}else{
			cmessage.B_User_id = CGlobal.m_User.Id;
		}
		cmessage.Content = MsgContent;
		cmessage.Code = "Chat";
		cmessage.Type =  Type;
		cmessage.Id= MessageId;
		CMessageFieldMgr cMessageFieldMgr = cmessage.GetMessageFieldMgr();
		CMessageField cmessageField = new CMessageField();
		cmessageField.Ctx = CGlobal.GetCtx();
		cmessageField.Name = "FriendId";
		if(isSend){
			cmessageField.Val = CGlobal.m_User.Id.toString();
		}else{
			cmessageField.Val = Friend_Id.toString();
		}
		cmessageField.GPS_Message_id = cmessage.Id;
		cMessageFieldMgr.AddNew(cmessageField);
		// BigPic must not be null; an empty string means there is no picture field.
		if(!BigPic.equals("")){
			cmessageField = new CMessageField();
			cmessageField.Ctx = CGlobal.GetCtx();
			cmessageField.Name = "BigPic";
			cmessageField.Val = BigPic;
			cmessageField.GPS_Message_id= cmessage.Id;
			cMessageFieldMgr.AddNew(cmessageField); 	
		}
		// A null TimeLenth means no voice-length field is added.
		if (TimeLenth!=null){
			cmessageField = new CMessageField();
			cmessageField.Ctx = CGlobal.GetCtx();
			cmessageField.Name = "TimeLenth";
			cmessageField.Val = String.valueOf(TimeLenth);
			cmessageField.GPS_Message_id= cmessage.Id;
			cMessageFieldMgr.AddNew(cmessageField);
		}
		cMessageFieldMgr .AddNew(cmessageField);
		// Adds the message to the global context's message manager and saves it there, not to this
		// instance.
		CGlobal.GetCtx().GetMessageMgr().AddNew(cmessage);
		CGlobal.GetCtx().GetMessageMgr().Save();
		return cmessage;
	}

	/**
	 * 群聊时本地不保存BigPic
	 * 
	 * @param Type
	 * @param GroupId
	 * @param msg
	 * @param IsPubic
	 * @param FriendId
	 * @param FriendName
	 * @param Stauts
	 * @return
	 */
	public CMessage NewInsertGroupChatMsg(int Type,UUID MessageId ,UUID GroupId, String msg, String IsPubic,
			UUID FriendId, String FriendName, int Stauts) {
				// Group message without a voice length; passes null TimeLenth.
				return NewInsertGroupChatMsg_Voice(Type,MessageId ,GroupId, msg,
						IsPubic, FriendId, FriendName, Stauts,null);	 		
	}
	/*
	 * 新建并保存一条群聊消息,附带 GroupId、IsPubic、FriendId、FriendName 字段
	 */
	public CMessage NewInsertGroupChatMsg_Voice(int Type,UUID MessageId, UUID GroupId, String msg, String IsPubic,
			UUID FriendId, String FriendName, int Stauts,Integer TimeLenth) {
		// B_User_id is the sender FriendId. GroupId, IsPubic, FriendId and FriendName fields are
		// always attached, TimeLenth only when given, and the message is saved through the global
		// manager.
		CMessage cmessage = new CMessage();
		cmessage.Id=MessageId;
		cmessage.Ctx = CGlobal.GetCtx();
		cmessage.IsRead =Stauts;
		cmessage.Content = msg;
		cmessage.B_User_id = FriendId;
		cmessage.Type =	Type;
		cmessage.Code = "GroupChat";
		CMessageFieldMgr cMessageFieldMgr = cmessage
				.GetMessageFieldMgr();
		CMessageField cmessageField = new CMessageField();
		cmessage.Ctx = CGlobal.GetCtx();
		cmessageField.Name = "GroupId";
		// GroupId and FriendId must not be null, because toString is called on both.
		cmessageField.Val = GroupId.toString();
		cmessageField.GPS_Message_id = cmessage.Id;
		cMessageFieldMgr.AddNew(cmessageField);
		CMessageField cmessageField1 = new CMessageField();
		cmessage.Ctx = CGlobal.GetCtx();
		cmessageField1.Name = "IsPubic";
		cmessageField1.Val = IsPubic;
		cmessageField1.GPS_Message_id = cmessage.Id;
		cMessageFieldMgr.AddNew(cmessageField1);
		CMessageField cmessageField2 = new CMessageField();
		cmessage.Ctx = CGlobal.GetCtx();
		cmessageField2.Name = "FriendId";
		cmessageField2.Val = FriendId.toString();
		cmessageField2.GPS_Message_id = cmessage.Id;
		cMessageFieldMgr.AddNew(cmessageField2);
		CMessageField cmessageField3 = new CMessageField();
		cmessage.Ctx = CGlobal.GetCtx();
		cmessageField3.Name = "FriendName";
		cmessageField3.Val = FriendName;
		cmessageField3.GPS_Message_id = cmessage.Id;
		cMessageFieldMgr.AddNew(cmessageField3);
		if (TimeLenth != null) {
			CMessageField cmessageField4 = new CMessageField();
			cmessageField4.Name = "TimeLenth";
			cmessageField4.Val = String.valueOf(TimeLenth);
			cmessageField4.GPS_Message_id = cmessage.Id;
			cMessageFieldMgr.AddNew(cmessageField4);
		}
		CGlobal.GetCtx().GetMessageMgr().AddNew(cmessage);
		CGlobal.GetCtx().GetMessageMgr().Save();
		return cmessage;

	}

	/**
	 * 发送给个人
	 * 
	 * @param MessageId
	 * @param FriendId
	 * @param Msg
	 * @return
	 */
	public JSONObject SendChatMsg(String MessageId,UUID FriendId, String Msg) {
		// Posts the user's credentials, the friend, the text and the caller's message id, and
		// returns the parsed reply or null when the post or parse throws.
		String sUrl = "/GPS/Service/SendChatMsg.ashx";
		Map<String, String> map = new HashMap<String, String>();
		map.put("Uid", CGlobal.m_User.Id.toString());
		map.put("Pwd", CGlobal.m_User.Pwd);
		map.put("FriendId", FriendId.toString());
		map.put("Msg", Msg);
		map.put("id", MessageId);
		JSONObject obj = null;
		try {
			String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(
					sUrl, map);
			obj = JSONUtil.toObj(sContent);
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}

		return obj;
	}

	/**
	 * 0:不公开 1：公开 发送给群组
	 * 
	 * @param GroupId
	 * @param IsPublic
	 * @param FriendId
	 * @param Msg
	 * @return jsonobject
	 */
	public JSONObject SendGroupChatMsg(String MessageId,UUID GroupId, int IsPublic,UUID FriendId, String Msg) {
		// IsPublic is sent as decimal text, e.g. 1 becomes "1"; the reply handling matches
		// SendChatMsg.
		String sUrl = "/GPS/Service/SendGroupChatMsg.ashx";
		Map<String, String> map = new HashMap<String, String>();
		map.put("Uid", CGlobal.m_User.Id.toString());
		map.put("Pwd", CGlobal.m_User.Pwd);
		map.put("GroupId", GroupId.toString());
		map.put("IsPublic", String.format("%d", IsPublic));
		map.put("FriendId", FriendId.toString());
		map.put("Msg", Msg);
		map.put("id", MessageId);
		JSONObject obj = null;
		try {
			String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(
					sUrl, map);
			obj = JSONUtil.toObj(sContent);
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
		}

		return obj;
	}
	/**
	 * 从用户指定时间起,往前倒count条聊天信息
	 * @param FriendId
	 * @param count
	 * @param Time
	 * @return
	 */
	public List<CBaseObject> getFriendMessage(UUID FriendId 
			,int  count
			,Long Time) 
	{  
		// Matches Chat rows where B_User_id is the friend, or whose Id has a FriendId field row
		// equal to the friend. With Time set, only rows created before that epoch-millisecond
		// value count. Example: count 20, Time 1000 adds "and Created <1000", takes the 20 newest,
		// and returns them oldest first.
		String mFriendId=FriendId.toString();
		StringBuilder stringBuilder=new StringBuilder();
		stringBuilder.append(" (( B_User_id= ").append("'").append(mFriendId).append("'").append(" and ");
		stringBuilder.append(" Code= ").append("'Chat' ) ");
		stringBuilder.append("  or  ( Code=");
		stringBuilder.append("'Chat'  ");
		stringBuilder.append(" And ");
		stringBuilder.append(" id in (select GPS_Message_id from GPS_MessageField where Name='FriendId' and Val='"+mFriendId+"'))) ");
		if(Time!=null){
			stringBuilder.append(" and  Created  <");
			stringBuilder.append(String.valueOf(Time));	
		}
		
		return	GetListPageMsg(stringBuilder.toString(),null,null,
				" limit "+String.valueOf(count));
	}
	
	/**
	 * 取某个群组最近的count条群聊信息
	 * @param GroupId
	 * @param count
	 * @param Time
	 * @return
	 */
	public List<CBaseObject> getGroupMessage(UUID GroupId 
			,int  count
			,Long Time) 
	{  
		// count newest group messages created before Time are returned, oldest first.
		StringBuilder stringBuilder=new StringBuilder();
		stringBuilder.append("( Code= ").append("'GroupChat' )");
		stringBuilder.append("  And  ( Code=");
		stringBuilder.append("'GroupChat'  ");
		stringBuilder.append(" And ");
		
		stringBuilder.append(" id in (select GPS_Message_id from GPS_MessageField where Name='GroupId' and Val='"+GroupId.toString()+"')) ");
		// Here Time is bound as a ? argument, and the list stays empty when Time is null so no
		// args are passed.
		List<String> cmdParas = new ArrayList<String>();
		if(Time!=null){
			stringBuilder.append(" and  Created  < ?");
			cmdParas.add(String.valueOf(Time));
		}
		
		return	GetListPageMsg(stringBuilder.toString(),cmdParas,null,
				" limit "+String.valueOf(count));
	}
	  
	/**
	 * Gives null; messages arrive through Download(String).
	 */
	@Override
	public List<CBaseObject> Download() {
		return null;
	}

	/**
	 * Builds a list of distinct chat partners (users) and groups from the manager's messages, in
	 * that list's order. setObj holds both user and group ids so each appears once, and the
	 * current user is never listed. Ids missing from the user or group manager are skipped but
	 * still count as seen.
	 */
	public List<CBaseObject> GetMessageLinkObjList() {

		List<CBaseObject> lstRet = new ArrayList<CBaseObject>();

		Set<UUID> setObj = new HashSet<UUID>();

		List<CBaseObject> lstObj = GetList();

		for (int i = 0; i < lstObj.size(); i++) {
			CMessage Message = (CMessage) lstObj.get(i);

			if (Message.Code.equalsIgnoreCase("Chat")) {
				// 新消息是聊天消息。

				CMessageField field = Message.GetMessageFieldMgr().FindByName("FriendId");
				if (field != null) {
					// The friend as getFriendId gives it: B_User_id for a sent message. UUID.fromString
					// throws if the stored text is not a valid UUID.
					UUID FriendId = UUID.fromString(getFriendId(Message));

					if (!FriendId.equals(CGlobal.m_User.Id) && !setObj.contains(FriendId)) {

						setObj.add(FriendId);

						CUser User = (CUser) Ctx.GetUserMgr().Find(FriendId);
						if (User != null) {
							lstRet.add(User);
						}
					}
				}
			} else if (Message.Code.equalsIgnoreCase("GroupChat")) {
				// 新消息是组消息。

				CMessageField field = Message.GetMessageFieldMgr().FindByName("GroupId");
				if (field != null) {
					// The GroupId field text must be a valid UUID, or fromString throws.
					UUID GroupId = UUID.fromString(field.Val);

					if (!setObj.contains(GroupId)) {

						setObj.add(GroupId);

						CGroup Group = (CGroup) Ctx.GetGroupMgr().Find(GroupId);
						if (Group != null) {
							lstRet.add(Group);
						}
					}
				}
			}			
		}
		
		return lstRet;
	}
	/**
	 * Marks every message from GetChatListByFriend read, in both directions, updating each one,
	 * with a single Save at the end.
	 */
	public void setFriendMsgAlreadyRead(UUID FriendId){
		List<CBaseObject> lstCbaseObject=GetChatListByFriend(FriendId);
		CMessage cMessage=null;
		for(int i=0;i<lstCbaseObject.size();i++){
			cMessage=(CMessage)lstCbaseObject.get(i);
			cMessage.IsRead=1;
			this.Update(cMessage);
		}
		this.Save();
	}
	
	/**
	 * Same as for a friend, over all messages of the group.
	 */
	public void setGroupMsgAlreadyRead(UUID GroupId){
		List<CBaseObject> lstCbaseObject=GetGroupChatListByGroup(GroupId);
		CMessage cMessage=null;
		for(int i=0;i<lstCbaseObject.size();i++){
			cMessage=(CMessage)lstCbaseObject.get(i);
			cMessage.IsRead=1;
			this.Update(cMessage);
		}	
		this.Save();
	}
	
	
	/**
	 *删除指定个人消息里的所有消息记录
	 */
	public void deleteFriendAllMessage(UUID FriendId){
		// Deletes each of the friend's chat messages by Id, then saves once.
		List<CBaseObject> lstObj=	GetChatListByFriend(FriendId);
		for (CBaseObject cbObjcet:lstObj) {
			this.Delete(cbObjcet.Id);
		}
		this.Save();
	}
	
	
	/**
	 *删除指定群消息里的所有消息记录
	 */
	public void deleteGroupAllMessage(UUID GroupId){
		// Deletes each message of the group by Id, then saves once.
		List<CBaseObject> lstObj=	GetGroupChatListByGroup(GroupId);
		for (CBaseObject cbObjcet:lstObj) {
			this.Delete(cbObjcet.Id);
		}
		this.Save();
	}
	
	public String getGroupIdByMessage(CMessage cMessage) {
		// Returns the GroupId field text for a GroupChat message (case-sensitive code check), and
		// null for a null message or any other code.
		String GroupId = null;
		if (cMessage != null) {
			if (cMessage.Code.equals("GroupChat")) {
				CMessageField cMessageField = cMessage.GetMessageFieldMgr()
						.FindByName("GroupId");
				GroupId =cMessageField.Val;
				
			}
		}
		return GroupId;

	}

	public CGroup getGroupByMessage(CMessage cMessage) {
		// Gives null when the message is null, is not GroupChat, lacks a GroupId field, or the
		// group is unknown to the global group manager.
		CGroup cGroup = null;
		if (cMessage != null) {
			if (cMessage.Code.equals("GroupChat")) {
				CMessageField cMessageField = cMessage.GetMessageFieldMgr()
						.FindByName("GroupId");
				if (cMessageField != null) {
					cGroup = (CGroup) CGlobal.GetCtx().GetGroupMgr()
							.Find(UUID.fromString(cMessageField.Val));
				}
			}
		}
		return cGroup;

	}

	/*
	 * 获得某条消息的对方id
	 */
	public String getFriendId(CMessage cMessage) {
		// For a Chat message, compares B_User_id with the current user as text. If they are equal
		// the message was received and the partner is the FriendId field; otherwise B_User_id is
		// the partner. Example: B_User_id = me and FriendId "A" gives "A"; B_User_id = "A" gives
		// "A". Other codes give null.
		String FriendId = null;
		if (cMessage != null) {
			if (cMessage.Code.equals("Chat")) {
				if (cMessage.B_User_id.toString().equals(
						CGlobal.m_User.Id.toString())) {
					CMessageField cMessageField = cMessage
							.GetMessageFieldMgr().FindByName("FriendId");
					if (cMessageField != null) {
						FriendId = cMessageField.Val;
					}
				} else {
					FriendId = cMessage.B_User_id.toString();
				}

			}
		}
		return FriendId;
	}

	/*
	 * 获得某条聊天消息的联系人
	 */
	public CUser getUserByMessage(CMessage cMessage) {
		// Requires a FriendId field to be present and returns null without one; the lookup itself
		// uses getFriendId's result.
		CUser cUser = null;
		if (cMessage != null) {
			if (cMessage.Code.equals("Chat")) {
				CMessageField cMessageField = cMessage
						.GetMessageFieldMgr().FindByName("FriendId");
				if (cMessageField != null) {
					// the friend as getFriendId gives it (B_User_id for a sent message)
					cUser = (CUser) CGlobal.GetCtx().GetUserMgr().Find( UUID.fromString(getFriendId(cMessage)));
				}
			}
		}
		return cUser;
	}

	/**
	 * 更新一条消息并保存
	 * @param cMessage
	 */
	public void mUpdate(CMessage cMessage) {
		// Update followed by an immediate Save, so the change persists at once.
		this.Update(cMessage);
		this.Save();
	}
  
	/**
	 * 获得未读的通知和验证消息个数
	 * @return
	 */
	public int getVadidateMsgNum() {
		// Counts IsRead 0 among the non-chat messages from GetNotChatMsgList.
		int VadidateUnReadNum = 0;
		CMessage cMessage = null;
		List<CBaseObject> lstCmessage = this.GetNotChatMsgList();
		for (int i = 0; i < lstCmessage.size(); i++) {
			cMessage = (CMessage) lstCmessage.get(i);
			if (cMessage.IsRead == 0) {	
				VadidateUnReadNum++;
			}
		}
		return VadidateUnReadNum;
	}

	/**
	 *获得未读的消息数量
	 * @return
	 */
	public int getUnReadNum() {  
		
		// Sums unread direct-chat counts for each friend in the friend manager and unread group
		// counts for each known group. Senders outside those lists are not counted. Example:
		// friend A with 2, friend B with 0 and group G with 3 gives 5.
		CFriend Cfriend=null;
		int Num = 0;
		int mNum=0;
		List<CBaseObject> lstFriendCbaseObject = CGlobal.GetCtx().GetFriendMgr().GetList();
		for (CBaseObject mCfriend : lstFriendCbaseObject) {
			Cfriend=(CFriend)mCfriend;	
			Num=GetNewChatCount(Cfriend.Friend_id);
			mNum+=Num;
		}
		
		CGroup cGroup=null;
		List<CBaseObject> lstGroupCbaseObject = CGlobal.GetCtx().GetGroupMgr()
				.GetList();
		for (CBaseObject mCGroup : lstGroupCbaseObject) {
			cGroup = (CGroup) mCGroup;
			 
			Num=GetNewGroupChatCount(cGroup.Id); 
			mNum+=Num;
		}  
		return mNum;
	}

}
