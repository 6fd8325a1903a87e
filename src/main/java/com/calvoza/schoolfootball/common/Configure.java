/*
 * Collects constants shared across the app: preference keys, storage subpaths, broadcast action
 * names and notification-mode codes.
 */
package com.calvoza.schoolfootball.common;

public class Configure {
    // 是否为第一次运行
    public final static String IsFirstRun = "IsFirstRun";
    // 文件路径
    public static final String FILEPATH = "/calvoza/file/", SUFFIXFILEPATH = "/calvoza/suffix/";
    /**
     * 存储在Share的常量
     */
    public final static String mSharePNameWhereOne = "Where_One", mUserId = "mUserId", mUserName = "mUserName",
            mUserPwd = "mUserPwd", Year = "Year", OrgId = "OrgId", CollegeId = "CollegeId";
    public static final int ThumSize = 250;// 缩略图的大小

    /**
     * 广播Action
     */
    public static class BroadcastAction {
        /**
         * Senders and receivers match these action strings exactly, so changing one breaks
         * delivery unless every registration uses the new value.
         */
        public static final String Action_Notifation = "android.intent.action.JUNYOUM",
                /** 主页接收消息广播 **/
                Action_MainMsg = "android.intent.action.JUNYOUMSG_chatMsgsssss";
    }

    /**
     * 消息通知状态模式
     */
    public static class MsgNotifyModel {
        /**
         * The mode codes are the ints 0 and 3, so 1 and 2 have no meaning here.
         */
        public static final String MsgNotiction = "MsgNotifyModel";

        /** 普通Activity通知 **/
        public final static int Normal = 0, MainUI = 3;
    }

    public static final String NotifactionSet = "NotifactionModel";

    /**
     * 好友号Id 群号Id
     */
    public static class FriendAndGroupId {
        public static final String FriendId = "FriendId", GroupId = "GroupId";
    }

}
