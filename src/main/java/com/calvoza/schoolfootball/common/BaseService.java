/*
 * Gives services the same helper set as the broadcast receiver base, plus a builder for Message
 * objects. onStartCommand caches the application context, the global CContext, its message manager
 * and the starting intent, then returns the default Service result. The helpers use those fields,
 * so subclasses must call super.onStartCommand before them. onBind returns null, so the service
 * can be started but not bound.
 */
package com.calvoza.schoolfootball.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.widget.EditText;

import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CContext;
import com.calvoza.schoolfootball.model.CMessageMgr;
import com.calvoza.schoolfootball.network.JsonTask;
import com.calvoza.schoolfootball.network.LstTask;
import com.calvoza.schoolfootball.network.VoidTask;
import com.calvoza.schoolfootball.util.DialogUtil;
import com.calvoza.schoolfootball.util.NetWorkResultUtil;
import com.calvoza.schoolfootball.util.Share;
import com.calvoza.schoolfootball.util.ToastUtil;
import com.calvoza.schoolfootball.util.VerificationUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseService extends Service {
    public Context mContext;
    public CContext mCContext;
    public CMessageMgr mMessageMgr;
    /**
     * getBoolean, getString and getInt read extras under KEY, so senders must use KEY as the extra
     * name.
     */
    public final static String UnNet = "没有网络连接，请检查！", Hint = "提示", KEY = "KEY";
    public Intent mIntent;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent mIntent, int flags, int startId) {
        // The application context, not the service instance, backs the dialogs, toasts,
        // preferences and outgoing intents.
        this.mContext = getApplicationContext();
        mCContext = CGlobal.GetCtx();
        mMessageMgr = CGlobal.GetCtx().GetMessageMgr();
        // Each start command replaces the stored intent, so the extra getters see only the data
        // from the latest start.
        this.mIntent = mIntent;
        return super.onStartCommand(mIntent, flags, startId);
    }

    public CContext getCcontext() {
        return mCContext;
    }

    public Context getContext() {
        return this.mContext;
    }

    public CMessageMgr getMgr() {
        return mMessageMgr;
    }

    public void setLoadingDialog(String TextOfHint) {
        if (TextOfHint != null) DialogUtil.setLoadingDialog(mContext, TextOfHint);
    }

    public void closeLoadingDialog() {
        DialogUtil.setCloseLoadingDialog();
    }

    public void setHintDialog(String Title, String Text) {
        DialogUtil.setHintDialog(mContext, Title, Text);
    }

    public void setHintDialog(String Text) {
        DialogUtil.setHintDialog(mContext, Hint, Text);
    }

    public void startServiceAttachParam(Class<?> cls, String Key, Object Value) {
        // Skipped entirely when the key or value is null.
        if (Key != null && Value != null) mContext.startService(getIntent(cls, Key, Value));
    }

    public void senBroadcastAttachParam(Class<?> cls, String Key, Object Value) {
        if (Key != null && Value != null) mContext.sendBroadcast(getIntent(cls, Key, Value));
    }

    /**
     * Only Boolean, String and Integer values are stored; any other type leaves the bundle empty.
     */
    private Intent getIntent(Class<?> cls, String Key, Object Value) {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, cls);
        Bundle mBundle = new Bundle();
        if (Value instanceof Boolean) mBundle.putBoolean(Key, (Boolean) Value);
        else if (Value instanceof String) mBundle.putString(Key, (String) Value);
        else if (Value instanceof Integer) mBundle.putInt(Key, (Integer) Value);
        return mIntent.putExtras(mBundle);
    }

    public void startService(Class<?> cls) {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, cls);
        mContext.startService(mIntent);
    }

    public void sendBorast(Class<?> cls) {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, cls);
        mContext.sendBroadcast(mIntent);
    }

    /**
     * Implicit broadcast: it reaches receivers registered for the action, not a named class.
     */
    public void sendBorastByAction(String Action) {
        Intent mIntent = new Intent();
        mIntent.setAction(Action);
        mContext.sendBroadcast(mIntent);
    }

    public void mToast(String Text) {
        if (Text != null) ToastUtil.showShortToast(mContext, Text);
    }

    /**
     * Other value types, and null, write nothing to preferences.
     */
    public void SharePut(String Key, Object Value) {
        if (Value instanceof Boolean) Share.putBoolean(Key, (Boolean) Value, mContext);
        else if (Value instanceof String) Share.putString(Key, (String) Value, mContext);
        else if (Value instanceof Integer) Share.putInt(Key, (Integer) Value, mContext);
    }

    /**
     * Message.obtain reuses a pooled instance, and only its data bundle is set here, so the caller
     * supplies the handler and any what code. The bundle follows the same three-type rule as
     * getIntent.
     */
    public Message getMessage(String Key, Object Value) {
        Bundle mBundle = new Bundle();
        if (Value instanceof Boolean) mBundle.putBoolean(Key, (Boolean) Value);
        else if (Value instanceof String) mBundle.putString(Key, (String) Value);
        else if (Value instanceof Integer) mBundle.putInt(Key, (Integer) Value);
        Message mMessage = Message.obtain();
        mMessage.setData(mBundle);
        return mMessage;
    }

    public void ShareRemoveValue(String Key) {
        Share.RemoveValue(Key, mContext);
    }

    public void VoidTask(VoidTask.VoidTaskNotify voidTastNotify) {
        VoidTask.getInstance(voidTastNotify).execute();
    }

    public void JsonTask(JsonTask.JsonTaskNotify JsonTastNotify) {
        JsonTask.getInstance(JsonTastNotify).execute();
    }

    public void LstTask(LstTask.LstTaskNotify LstTastNotify) {
        LstTask.getInstance(LstTastNotify).execute();
    }

    public String getText(EditText mEdittext) {
        return mEdittext.getText().toString().trim();
    }

    /**
     * Needs a non-null stored intent that carries extras; otherwise the intent or its extras are
     * null and this throws a NullPointerException.
     */
    protected boolean getBoolean() {
        return mIntent.getExtras().getBoolean(KEY);
    }

    protected String getString() {
        return mIntent.getExtras().getString(KEY);
    }

    protected int getInt() {
        return mIntent.getExtras().getInt(KEY);
    }

    @SuppressWarnings("unchecked")
    public boolean isEmpty(List<? extends CBaseObject>... params) {
        boolean b = true;
        for (int i = 0; i < params.length; i++) {
            List<CBaseObject> paramLst = (List<CBaseObject>) params[i];
            if (paramLst != null && paramLst.size() != 0) {
                b = false;
                break;
            }
        }
        return b;
    }

    public boolean isEmpty(String... params) {
        return VerificationUtils.isEmpty(params);
    }

    /**
     * Only forwards the server's JSON reply to NetWorkResultUtil and returns its verdict.
     */
    public boolean setResult(Context context, JSONObject resut) {
        return NetWorkResultUtil.getResult(context, resut);
    }

    /**
     * When lst is non-null, lstObj is cleared and refilled with lst's items; a null lst leaves it
     * alone.
     */
    public void cleanAll(List<CBaseObject> lstObj, List<CBaseObject> lst) {
        if (lstObj == null) lstObj = new ArrayList<CBaseObject>();
        if (lst != null) {
            lstObj.clear();
            lstObj.addAll(lst);
        }
    }

    /**
     * Java picks this overload over the varargs form for a single-list call; null counts as empty.
     */
    public boolean isEmpty(List<? extends CBaseObject> lst) {
        return lst == null || lst.isEmpty();
    }

    /**
     * Returns false only for an existing non-null element at Postion. A null or empty list, an
     * out-of-range index whose exception is swallowed, or a null element all give true; for
     * example, three items with Postion -1 gives true.
     */
    public boolean isEmpty(List<? extends CBaseObject> lst, int Postion) {
        boolean b = true;
        if (lst != null && !lst.isEmpty()) {
            try {
                CBaseObject mCBaseObject = lst.get(Postion);
                if (mCBaseObject != null) b = false;
            } catch (Exception e) {}
        }
        return b;
    }

}
