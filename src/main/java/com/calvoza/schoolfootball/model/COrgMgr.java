/*
 * Loads, downloads and queries the org tree held by this manager. GetListPO fills the manager's
 * list and Id map from the local B_Org table. The Download methods post to the service with the
 * current user's Uid and Pwd, add orgs not yet held, then call Save. m_dtimeLastUpdated is shared
 * state: GetListPO and Download() raise it to the newest Updated seen, and Download() sends it as
 * LastUpdated. The query methods walk GetList() in memory, treating an org's parent as its
 * specialty and its grandparent as its major, so they see only what a load or download put there
 * first.
 */
package com.calvoza.schoolfootball.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.network.Network;
import com.calvoza.schoolfootball.util.JSONUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组织结构集合管理对象</br>
 */
public class COrgMgr extends CBaseObjectMgr 
{
    /**
     * 通过条件获取集合
     * @param sWhere where子句
     * @param cmdParas 子句中的？对应的参数值
     * @param sOrderby order by子句 
     * @return 是否成功
     */
    @Override
    public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby)
    {
        // sWhere and sOrderby are spliced into the SQL as text, while only the values in cmdParas
        // are bound, in order, to the ? marks in sWhere; with no sOrderby, rows come back oldest
        // Created first.
        StringBuilder sql = new StringBuilder();
        sql.append("select * from B_Org ");
        if (sWhere != null && sWhere.length() > 0) {
            sql.append(" where ");
            sql.append(sWhere);
        }
        if (sOrderby == null || sOrderby.length() <= 0) {
            sql.append(" order by Created");
        } else {
            sql.append(" order by ");
            sql.append(sOrderby);
        }
        
        SQLiteDatabase db = Ctx.getReadableDatabase();
        Cursor cur = null;
        if (cmdParas != null && cmdParas.size() > 0) {
            // toArray fills an array of exactly the list's size, so there is one argument per ? in
            // the same order as cmdParas.
            String paras[] = new String[cmdParas.size()];
            cur = db.rawQuery(sql.toString(), cmdParas.toArray(paras));
        } else {
            cur = db.rawQuery(sql.toString(), null);
        }
        // Each column index is looked up by name once, before the loop, and then reused for every
        // row.
        int idxId = 0;
        int idxName = 0;
        int idxParent_id = 0;
        int idxMYear = 0;
        int idxUserCount = 0;
        int idxCreated = 0;
        int idxCreator = 0;
        int idxUpdated = 0;
        int idxUpdator = 0;
        if (cur.getCount() >= 0) {    
            idxId = cur.getColumnIndex("Id");
            idxName = cur.getColumnIndex("Name");
            idxParent_id = cur.getColumnIndex("Parent_id");
            idxMYear = cur.getColumnIndex("MYear");
            idxUserCount = cur.getColumnIndex("UserCount");
            idxCreated = cur.getColumnIndex("Created");
            idxCreator = cur.getColumnIndex("Creator");
            idxUpdated = cur.getColumnIndex("Updated");
            idxUpdator = cur.getColumnIndex("Updator");
        }
        try {
        while (cur.moveToNext()) {
            COrg obj = new COrg();
            obj.Ctx = this.Ctx;
            // Id, Parent_id, Creator and Updator must hold UUID strings; a malformed value makes
            // UUID.fromString throw.
            obj.Id = UUID.fromString(cur.getString(idxId));
            obj.Name = cur.getString(idxName);
            obj.Parent_id = UUID.fromString(cur.getString(idxParent_id));
            obj.MYear = cur.getInt(idxMYear);
            obj.UserCount = cur.getInt(idxUserCount);
            // Created and Updated are stored as milliseconds since the epoch, which Date(long)
            // takes as is.
            obj.Created = new Date(cur.getLong(idxCreated));
            obj.Creator = UUID.fromString(cur.getString(idxCreator));
            obj.Updated = new Date(cur.getLong(idxUpdated));
            obj.Updator = UUID.fromString(cur.getString(idxUpdator));
            
            obj.m_ObjectMgr = this;
            this.m_lstObj.add(obj);
            this.m_sortObj.put(obj.Id, obj);
            // Raises the watermark to the newest Updated loaded: for rows updated at 10:00 and
            // 12:00 over an older watermark it ends at 12:00, which Download() later sends as
            // LastUpdated.
            if (this.m_dtimeLastUpdated.before(obj.Updated)) {
                this.m_dtimeLastUpdated = obj.Updated;
            }
        }
        } finally {
        // Closed also when a row fails to parse; reached with true only when every row parsed.
        cur.close();
        }
        // Parse and query errors are not caught here; they reach the caller after the cursor is
        // closed.
        return true;
    }
    
    /**
     * 下载数据
     * @return 下载列表
     */
    @Override
    public List<CBaseObject> Download() {
        String sUrl = "/Classmate/Service/GetOrgList.ashx";
        // The watermark is sent in this pattern, at second precision, in the device's default time
        // zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("Uid", CGlobal.m_User.Id.toString());
        map.put("Pwd", CGlobal.m_User.Pwd);
        map.put("LastUpdated", df.format(this.m_dtimeLastUpdated));
        
        List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
        try {
            String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl, map);
            JSONObject jsonobj = JSONUtil.toObj(sContent);
            // Any non-zero Status counts as success. Status 0 and any exception (network, JSON, a
            // missing key) both give null, whereas a success with nothing new gives an empty list.
            if (jsonobj.getLong("Status") == 0) {
                return null;
            }
            JSONArray entitys = jsonobj.getJSONArray("Ret");
            for (int i = 0; i < entitys.length(); i++) {
                JSONObject jsonobj2 = entitys.getJSONObject(i);
                COrg obj = new COrg(jsonobj2);
                // Rows already held are skipped unless they changed since, so the result holds
                // the new and the changed orgs; AddNew replaces a held one.
                CBaseObject held = this.Find(obj.Id);
                // With a held org updated at 12:00, an incoming copy at 12:00 is skipped and one
                // at 12:05 is kept; an incoming held one without Updated is skipped too.
                if (held != null && (obj.Updated == null || !obj.Updated.after(held.Updated))) {
                    continue;
                }
                obj.Ctx = this.Ctx;
                lstRet.add(obj);
                this.AddNew(obj);
                
                if (this.m_dtimeLastUpdated.before(obj.Updated)) {
                    this.m_dtimeLastUpdated = obj.Updated;
                }
            }
            // Save runs once after the loop; if a row throws, the rows added before it stay in
            // memory but Save is not reached.
            this.Save();
            return lstRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 下载数据
     * @param iMYear 年份
     * @return 集合
     */
    public List<CBaseObject> Download(int iMYear) 
    {
        String sUrl = "/Classmate/Service/GetOrgList.ashx";
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("Uid", CGlobal.m_User.Id.toString());
        map.put("Pwd", CGlobal.m_User.Pwd);
        // For example, iMYear 3 is sent as "3". No LastUpdated is sent with this request.
        map.put("MYear", String.format("%s", iMYear));
        
        List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
        try {
            String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl, map);
            JSONObject jsonobj = JSONUtil.toObj(sContent);
            if (jsonobj.getLong("Status") == 0) {
                return null;
            }
            JSONArray entitys = jsonobj.getJSONArray("Ret");
            for (int i = 0; i < entitys.length(); i++) {
                JSONObject jsonobj2 = entitys.getJSONObject(i);
                COrg obj = new COrg(jsonobj2);
                // Unlike Download(), any org already held is skipped whatever its Updated time, so
                // changed orgs of that year are not refreshed here.
                if (this.Find(obj.Id) != null) {
                    continue;
                }
                obj.Ctx = this.Ctx;
                lstRet.add(obj);
                this.AddNew(obj);
                // The watermark stays: the other years' rows were not fetched.
            }
            this.Save();
            return lstRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Fetches the current user's orgs as a separate list: they are neither checked against nor
     * added to this manager, though Save is still called. Returns null on Status 0 or any
     * exception.
     */
    public List<CBaseObject> DownloadMyOrg() {
        String sUrl = "/Classmate/Service/GetMyOrgList.ashx";
        Map<String, String> map = new HashMap<String, String>();
        map.put("Uid", CGlobal.m_User.Id.toString());
        map.put("Pwd", CGlobal.m_User.Pwd);
        
        List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
        try {
            String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl, map);
            JSONObject jsonobj = JSONUtil.toObj(sContent);
            if (jsonobj.getLong("Status") == 0) {
                return null;
            }
            JSONArray entitys = jsonobj.getJSONArray("Ret");
            for (int i = 0; i < entitys.length(); i++) {
                JSONObject jsonobj2 = entitys.getJSONObject(i);
                COrg obj = new COrg(jsonobj2);
                obj.Ctx = this.Ctx;
                
                lstRet.add(obj);
            }
            this.Save();
            return lstRet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 通过用户对象获取有这个用户的组织结构
     * @param B_User_id 用户编号
     * @return 组织结构集合
     */
    public List<COrg> FindByUser(UUID B_User_id) {
        // Scans every held org linearly, and each org's own user-in-org manager answers the
        // membership test; an unknown user gives an empty list.
        List<COrg> lstOrg = new ArrayList<COrg>();
        List<CBaseObject> lstObj = this.GetList();
        for (int i = 0; i < lstObj.size(); i++) {
            COrg Org = (COrg)lstObj.get(i);
            if (Org.GetUserInOrgMgr().FindByUser(B_User_id) != null) {
                lstOrg.add(Org);
            }
        }
        return lstOrg;
    }
    
    /**
     * 通过专业和年份获取班级列表
     * @param sMajor 专业名称
     * @param sSpecialty 班级名称
     * @param iYear 年份
     * @return 集合
     */
    public List<CBaseObject> GetClassListByYear(String sMajor, String sSpecialty, int iYear) {
        // Keeps only orgs whose parent (the specialty) and grandparent (the major) are both held.
        // Neither the org nor its parent may have Parent_id NULL_UUID, while the grandparent's own
        // Parent_id is not checked.
        UUID NULL_UUID = UUID.fromString("00000000-0000-0000-0000-000000000000");
        List<CBaseObject> lstOrg = new ArrayList<CBaseObject>();
        List<CBaseObject> lstObj = this.GetList();
        for (int i = 0; i < lstObj.size(); i++) {
            COrg Org = (COrg)lstObj.get(i);
            if (Org.Parent_id.equals(NULL_UUID)) {
                continue;
            }
            COrg Specialty = (COrg)this.Find(Org.Parent_id);
            if (Specialty == null) {
                continue;
            }
            if (Specialty.Parent_id.equals(NULL_UUID)) {
                continue;
            }
            COrg Major = (COrg)this.Find(Specialty.Parent_id);
            if (Major == null) {
                continue;
            }
            // An iYear of 0 or below means any year; for example, iYear 3 keeps only orgs with
            // MYear 3.
            if (iYear > 0) {
                if (Org.MYear != iYear) {
                    continue;
                }
            }
            // the specialty name is only checked together with a major name
            if (sMajor != null && sMajor.length() > 0) {
                // Names match ignoring case, so "Law" matches "law".
                if (Major.Name.equalsIgnoreCase(sMajor) == false) {
                    continue;
                }
                if (sSpecialty != null && sSpecialty.length() > 0) {
                    if (Specialty.Name.equalsIgnoreCase(sSpecialty) == false) {
                        continue;
                    }
                }
            }
            lstOrg.add(Org);
        }
        return lstOrg;
    }
    
    /**
     * 获取专业列表
     * @return 集合
     */
    public List<CBaseObject> GetMajorList() {
        // Majors are the held orgs whose Parent_id equals NULL_UUID; if none are held, the list is
        // empty.
        UUID NULL_UUID = UUID.fromString("00000000-0000-0000-0000-000000000000");
        List<CBaseObject> lstOrg = new ArrayList<CBaseObject>();
        List<CBaseObject> lstObj = this.GetList();
        for (int i = 0; i < lstObj.size(); i++) {
            COrg Org = (COrg)lstObj.get(i);
            if (Org.Parent_id.equals(NULL_UUID)) {
                lstOrg.add(Org);
            }
        }
        return lstOrg;
    }
    
    /**
     * 获取专业列表
     * @param MajorId 专业编号
     * @return 院系集合
     */
    public List<CBaseObject> GetSpecialityList(UUID MajorId) {
        // Returns the direct children of MajorId among held orgs; a null or unknown MajorId gives
        // an empty list.
        List<CBaseObject> lstOrg = new ArrayList<CBaseObject>();
        List<CBaseObject> lstObj = this.GetList();
        for (int i = 0; i < lstObj.size(); i++) {
            COrg Org = (COrg)lstObj.get(i);
            if (Org.Parent_id.equals(MajorId)) {
                lstOrg.add(Org);
            }
        }
        return lstOrg;
    }
}
