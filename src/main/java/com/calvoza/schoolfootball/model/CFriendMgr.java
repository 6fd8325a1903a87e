/*
 * Keeps the local list of friend links (rows of GPS_Friend) for the current CGlobal.m_User and
 * syncs it with a remote friend service. GetListPO fills the inherited m_lstObj and m_sortObj from
 * SQLite and raises m_dtimeLastUpdated to the newest Updated time. The three list downloads send
 * that time as LastUpdated, turn each returned entry into a CUser plus a CFriend link whose State
 * string marks which list it came from, and then save this manager followed by the user manager.
 * ApplyFriend, AuditFriend and DelFriend only post a request and hand back the parsed reply
 * without touching local state.
 */
package com.calvoza.schoolfootball.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.network.Network;
import com.calvoza.schoolfootball.util.JSONUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public  class CFriendMgr extends CBaseObjectMgr
{
    public CFriendMgr()
    {
    }
    /**
     * Loads every matching GPS_Friend row into m_lstObj and m_sortObj. sWhere and sOrderby are
     * pasted into the SQL as given, so values in them should be ? placeholders filled from
     * cmdParas in order; with no order clause rows come back sorted by Created. Returns true once
     * the cursor is read; a malformed UUID in any id column throws out of the loop, and the cursor
     * is still closed by the finally block.
     */
    @Override
    public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby)
   {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select * from GPS_Friend ");
        if (sWhere !=null&&sWhere.length()>0)
        {
            sqlBuilder.append(" where ");
            sqlBuilder.append(sWhere);
        }
        if (sOrderby!=null&&sOrderby.length() > 0)
        {
            sqlBuilder.append(" order by ");
            sqlBuilder.append(sOrderby);
        }
        else
        {
            sqlBuilder.append(" order by Created");
        }
       SQLiteDatabase db = Ctx.getReadableDatabase();
       Cursor cursor = null;
       if(cmdParas!=null && cmdParas.size()>0){
           String[] arr = new String[cmdParas.size()];
           cursor = db.rawQuery(sqlBuilder.toString(), cmdParas.toArray(arr));
       }else{
           cursor = db.rawQuery(sqlBuilder.toString(), null);
       }
       
       // Column positions are looked up once by name so the loop can read each row by index;
       // getCount() is never negative, so this block always runs.
       int idxId=0;
       int idxB_User_id=0;
       int idxFriend_id=0;
       int idxState=0;
       int idxCreated=0;
       int idxCreator=0;
       int idxUpdated=0;
       int idxUpdator=0;
        
       if(cursor.getCount()>=0){
           idxId=cursor.getColumnIndex("Id");
           idxB_User_id=cursor.getColumnIndex("B_User_id");
           idxFriend_id=cursor.getColumnIndex("Friend_id");
           idxState=cursor.getColumnIndex("State");
           idxCreated=cursor.getColumnIndex("Created");
           idxCreator=cursor.getColumnIndex("Creator");
           idxUpdated=cursor.getColumnIndex("Updated");
           idxUpdator=cursor.getColumnIndex("Updator");
       }
       
        try {
        while(cursor.moveToNext()) {
            CFriend obj= new CFriend();
            obj.Ctx = Ctx;
            obj.Id= UUID.fromString(cursor.getString(idxId));
            obj.B_User_id= UUID.fromString(cursor.getString(idxB_User_id));
            obj.Friend_id= UUID.fromString(cursor.getString(idxFriend_id));
            obj.State=(cursor.getString(idxState));
            // Created and Updated are read as epoch milliseconds from numeric columns.
            obj.Created=new Date(cursor.getLong(idxCreated)); 
            obj.Creator= UUID.fromString(cursor.getString(idxCreator));
            obj.Updated=new Date(cursor.getLong(idxUpdated)); 
            obj.Updator= UUID.fromString(cursor.getString(idxUpdator));
            
            obj.m_ObjectMgr=this;
            m_lstObj.add(obj);
	        m_sortObj.put(obj.Id, obj);

            // Keeps the newest Updated time seen, which the download methods send as LastUpdated;
            // rows updated at 10:00 and then 10:05 leave it at 10:05.
            if (m_dtimeLastUpdated.before(obj.Updated) )
	        {
		        m_dtimeLastUpdated=obj.Updated;
	        }
         }
        } finally {
        cursor.close();
        }
        return true;
    }

   /**
    * Fetches the friend list from GetFriendList.ashx and merges it: a returned user whose Id
    * already appears as a Friend_id in m_lstObj is skipped, so repeated downloads do not add a
    * second link. Each new user goes into the user manager and gets a link carrying the State
    * string set below. Returns the newly added users (empty if there were none), or null when
    * Status is 0 or any step throws; in both null cases Save is not reached.
    */
   @Override
   public List<CBaseObject> Download()
   {
        String sUrl = "/GPS/Service/GetFriendList.ashx";
        // LastUpdated goes out as text in this pattern, using SimpleDateFormat's default time
        // zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("Uid", CGlobal.m_User.Id.toString());
      	map.put("Pwd", CGlobal.m_User.Pwd); 
      	map.put("LastUpdated", df.format(m_dtimeLastUpdated));
      	
      	List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
        try
        {
        	String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl,map);
        	JSONObject jsonobj = JSONUtil.toObj(sContent);
            // A Status of 0 ends the call with null before any local change; if Status is missing,
            // getLong throws and the catch also returns null.
            Long Status = jsonobj.getLong("Status");
            if(Status == 0){
            	return null;
            }
            JSONArray entitys = jsonobj.getJSONArray("Ret");
            for (int i = 0; i < entitys.length(); i++) 
            {
                JSONObject jsonobj2 =entitys.getJSONObject(i);
                //保存用户
                CUser user =  new CUser(jsonobj2);
                user.Ctx = Ctx;
                if(this.FindByFriendId(user.Id)==null)
                {
	                Ctx.GetUserMgr().AddNew(user);
	                lstRet.add(user);
	                
	                //关联
	                CFriend obj = new CFriend();	
	                obj.Ctx = Ctx;
	                obj.B_User_id = CGlobal.m_User.Id;
	                obj.Friend_id = user.Id;
	                obj.State="批准";
	        		AddNew(obj);
	
	                if(this.m_dtimeLastUpdated.before(obj.Updated))
	                {
	                    m_dtimeLastUpdated=obj.Updated;
	                }
                }
            }

            // Links are saved first and then users, and only after every entry in Ret was
            // processed without an exception.
            Save();
            Ctx.GetUserMgr().Save();
            return lstRet;
        }
        catch (Exception  ex)
        {
        	ex.printStackTrace();
        }
        return null;
   }	

    /**
     * Sends a friend request for FriendId and returns the service's parsed reply unchanged, so the
     * caller must check Status itself. Returns null if posting or parsing throws; no local list
     * changes here.
     */
    public  JSONObject ApplyFriend(UUID FriendId)
    {
         String sUrl = "/GPS/Service/ApplyFriend.ashx";

         Map<String, String> map = new HashMap<String, String>();
         map.put("Uid", CGlobal.m_User.Id.toString());
       	 map.put("Pwd", CGlobal.m_User.Pwd); 
       	 
       	 map.put("FriendId", FriendId.toString());

         try
         {
         	String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl,map);
        	JSONObject jsonobj = JSONUtil.toObj(sContent);
            return jsonobj;
         }
         catch (Exception  ex)
	      {
	        	ex.printStackTrace();
	      }
         return null;
    }

     /**
      * Same merge as Download but against GetApplyFriendList.ashx, and new links get this list's
      * own State string. A user who already has any link is skipped, so an entry for an existing
      * friend leaves that friend's State as it was.
      */
     public List<CBaseObject> GetApplyFriendList()
     {
         String sUrl = "/GPS/Service/GetApplyFriendList.ashx";
         DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

         Map<String, String> map = new HashMap<String, String>();
         map.put("Uid", CGlobal.m_User.Id.toString());
         map.put("Pwd", CGlobal.m_User.Pwd); 
       	 map.put("LastUpdated", df.format(this.m_dtimeLastUpdated));
         
         List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
         try
         {
        	 String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl,map);
         	 JSONObject jsonobj = JSONUtil.toObj(sContent);
             Long Status = jsonobj.getLong("Status");
             if(Status == 0){
             	return null;
             }
             JSONArray entitys = jsonobj.getJSONArray("Ret");
             for (int i = 0; i < entitys.length(); i++) 
             {
                 JSONObject jsonobj2 =entitys.getJSONObject(i);
                 //保存用户
                 CUser user =  new CUser(jsonobj2);
                 if(this.FindByFriendId(user.Id)==null)
                 {
	                 user.Ctx = Ctx;
	                 Ctx.GetUserMgr().AddNew(user);

	                 lstRet.add(user);
	
	                 //关联
	                 CFriend obj = new CFriend();
	                 obj.Ctx = Ctx;
	                 obj.B_User_id = CGlobal.m_User.Id;
	                 obj.Friend_id = user.Id;
	                 obj.State="申请";
	         		 AddNew(obj);
	                  
	                 if(this.m_dtimeLastUpdated.before(obj.Updated))
	                 {
	                     m_dtimeLastUpdated=obj.Updated;
	                 }
                 }
             }
             Save(); 
            Ctx.GetUserMgr().Save();
            return lstRet;
         }
         catch (Exception  ex)
	      {
	        	ex.printStackTrace();
	      }
         return null;
     }
    /**
     * Linear scan of the loaded links that returns the first whose Friend_id equals the argument,
     * or null if none does. Every element of m_lstObj is cast to CFriend, so the list must hold
     * only CFriend objects.
     */
    public  CBaseObject FindByFriendId(UUID Friend_id)
    {
    	for(int i=0;i<this.m_lstObj.size();i++)
    	{
    		CFriend Friend=(CFriend)this.m_lstObj.get(i);
        	if(Friend.Friend_id.equals(Friend_id) )
        	{
        		return Friend;
        	}
    	}
    	return null;
    }
    
    public  CBaseObject FindByUserId(UUID User_id)
    {
    	for(int i=0;i<this.m_lstObj.size();i++)
    	{
    		CFriend Friend=(CFriend)this.m_lstObj.get(i);
        	if(Friend.Friend_id.equals(User_id) )
        	{
        		return Friend;
        	}
    	}
    	return null;
    }

    /**
     * Unlike the other downloads, every returned user is added to the user manager and to the
     * result, even one that already has a link. An existing link is reused and its State
     * overwritten, so a friend moved to this list keeps a single link rather than gaining a second
     * one.
     */
    public List<CBaseObject> GetBlackFriendList()
    {
        String sUrl = "/GPS/Service/GetBlackFriendList.ashx";
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Map<String, String> map = new HashMap<String, String>();
        map.put("Uid", CGlobal.m_User.Id.toString());
        map.put("Pwd", CGlobal.m_User.Pwd); 
        map.put("LastUpdated", df.format(this.m_dtimeLastUpdated));
      	
        List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
        try
        {
        	String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl,map);
         	JSONObject jsonobj = JSONUtil.toObj(sContent);
            Long Status = jsonobj.getLong("Status");
            if(Status == 0){
            	return null;
            }
            JSONArray entitys = jsonobj.getJSONArray("Ret");
            for (int i = 0; i < entitys.length(); i++) 
            {
                JSONObject jsonobj2 =entitys.getJSONObject(i);
                //保存用户
                CUser user =  new CUser(jsonobj2);
                user.Ctx = Ctx;
                Ctx.GetUserMgr().AddNew(user);
                lstRet.add(user);
                //关联
                CFriend obj=(CFriend)FindByFriendId(user.Id);
                if(obj==null)
                {
	                obj = new CFriend();
                }
                obj.Ctx = Ctx;
                obj.B_User_id = CGlobal.m_User.Id;
                obj.Friend_id = user.Id;
                obj.State="黑名单";

                AddNew(obj);
                if(this.m_dtimeLastUpdated.before(obj.Updated))
                {
                    m_dtimeLastUpdated=obj.Updated;
                }
            }

            Save(); 
            Ctx.GetUserMgr().Save();
            return lstRet;
        }
        catch (Exception  ex)
	      {
	        	ex.printStackTrace();
	      }
        return null;
    }

    /**
     * Sends a decision on FriendId's request, with Audit passed as a decimal string (1 becomes
     * "1"). The parsed reply is returned as is, or null on failure; the local link's State is not
     * changed here.
     */
    public  JSONObject AuditFriend(UUID FriendId,int Audit)
    {
         String sUrl = "/GPS/Service/AuditFriend.ashx";

         Map<String, String> map = new HashMap<String, String>();
         map.put("Uid", CGlobal.m_User.Id.toString());
         map.put("Pwd", CGlobal.m_User.Pwd); 
         map.put("FriendId", FriendId.toString());
         map.put("Audit", String.format("%d", Audit));

         try
         {
        	String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl,map);
          	JSONObject jsonobj = JSONUtil.toObj(sContent);
            return jsonobj;
         }
         catch (Exception  ex)
	      {
	        	ex.printStackTrace();
	      }
         return null;
    }


    /**
     * Posts a delete for FriendId and returns the parsed reply, or null on failure; the local
     * GPS_Friend row stays until the caller removes it.
     */
    public  JSONObject DelFriend(UUID FriendId)
    {
         String sUrl = "/GPS/Service/DelFriend.ashx";

         Map<String, String> map = new HashMap<String, String>();
         map.put("Uid", CGlobal.m_User.Id.toString());
         map.put("Pwd", CGlobal.m_User.Pwd); 
         map.put("FriendId", FriendId.toString());

         try
         {
        	String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl,map);
          	JSONObject jsonobj = JSONUtil.toObj(sContent);
            return jsonobj;
         }
         catch (Exception  ex)
	      {
	        	ex.printStackTrace();
	      }
         return null;
    }

  
}
