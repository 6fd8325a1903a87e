/*
 * Fetches and posts group and friend positions through the position service, holding nothing
 * locally: GetListPO and Download return null. Every request carries the current user's Uid and
 * Pwd from CGlobal.m_User. The two list methods turn the Ret array into CPosition objects bound to
 * this Ctx, and return null on Status 0 or any exception. PostPosition and EnableGPS return the
 * parsed reply, or null on failure, leaving its Status to the caller.
 */
package com.calvoza.schoolfootball.model;

import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.network.Network;
import com.calvoza.schoolfootball.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CPositionMgr extends CBaseObjectMgr {

    @Override
    public Boolean GetListPO(String sWhere, List<String> cmdParas, String sOrderby) {
        return null;
    }

    @Override
    public List<CBaseObject> Download() {
        return null;
    }
    
    /**
     * 获取组用户坐标集合
     * @param GroupId 组编号
     * @return 集合
     */
    public List<CBaseObject> GetGroupUserPostionList(UUID GroupId) {
        String sUrl = "/GPS/Service/GetPositionList.ashx";

        Map<String, String> map = new HashMap<String, String>();
        map.put("Uid", CGlobal.m_User.Id.toString());
        map.put("Pwd", CGlobal.m_User.Pwd);
        // GroupId must not be null: toString runs here before the try, so the exception reaches
        // the caller instead of giving null.
        map.put("GroupId", GroupId.toString());

        List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
        try {
            String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl, map);
            JSONObject jsonobj = JSONUtil.toObj(sContent);
            long status = jsonobj.getLong("Status");
            // Status 0 gives null, as does any exception; a success with no positions gives an
            // empty list.
            if (status == 0) {
                return null;
            }
            JSONArray entitys = jsonobj.getJSONArray("Ret");
            for (int i = 0; i < entitys.length(); i++) {
                JSONObject jsonobj2 = entitys.getJSONObject(i);
                CPosition obj = new CPosition(jsonobj2);
                obj.Ctx = this.Ctx;

                lstRet.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return lstRet;
    }
    
    /**
     * 获取朋友坐标位置
     * @return 集合
     */
    public List<CBaseObject> GetFriendPostionList() {
        // This calls the same service as the group query; only the missing GroupId tells the two
        // requests apart.
        String sUrl = "/GPS/Service/GetPositionList.ashx";
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("Uid", CGlobal.m_User.Id.toString());
        map.put("Pwd", CGlobal.m_User.Pwd);

        List<CBaseObject> lstRet = new ArrayList<CBaseObject>();
        try {
            String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl, map);
            JSONObject jsonobj = JSONUtil.toObj(sContent);
            long status = jsonobj.getLong("Status");
            if (status == 0) {
                return null;
            }
            JSONArray entitys = jsonobj.getJSONArray("Ret");
            for (int i = 0; i < entitys.length(); i++) {
                JSONObject jsonobj2 = entitys.getJSONObject(i);
                CPosition obj = new CPosition(jsonobj2);
                obj.Ctx = this.Ctx;

                lstRet.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return lstRet;
        
    }
    
    public JSONObject PostPosition(int X, int Y) {
        String sUrl = "/GPS/Service/PostPosition.ashx";
        Map<String, String> map = new HashMap<String, String>();
        
        map.put("Uid", CGlobal.m_User.Id.toString());
        map.put("Pwd", CGlobal.m_User.Pwd);
        // Coordinates are sent as plain decimal integers; for example, X of -12 is sent as "-12".
        map.put("X", String.valueOf(X));
        map.put("Y", String.valueOf(Y));
        
        JSONObject jsonobj = null;
        try {
            String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl, map);
            jsonobj = JSONUtil.toObj(sContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsonobj;
        
    }
    
    public JSONObject EnableGPS(UUID GroupId, Boolean bEnable) {
        String sUrl = "/GPS/Service/EnableGPS.ashx";
        Map<String, String> map = new HashMap<String, String>();
        map.put("Uid", CGlobal.m_User.Id.toString());
        map.put("Pwd", CGlobal.m_User.Pwd);
        map.put("GroupId", GroupId.toString());
        // bEnable must not be null, since it is unboxed here outside the try; true is sent as "1"
        // and false as "0".
        map.put("Enable", bEnable ? "1" : "0");
        JSONObject jsonobj = null;
        try {
            String sContent = Network.getInstance(CGlobal.SERVICE_ADDR).post(sUrl, map);
            jsonobj = JSONUtil.toObj(sContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsonobj;
    }

}
