/*
 * Routes a login response to the next screen and sets up the global user and database context. A
 * null response counts as no network. On that path, a caller that is not LoginActivity rebuilds
 * the user from values saved through Share and continues offline. Status 0 sends WelecomActivity
 * to the login screen and makes other callers show Err. Status 1 names the database after the user
 * id, builds a CUser from Ret and calls InitDatas, which downloads data and then opens
 * MainActivity. Any other Status value changes nothing.
 */
package com.calvoza.schoolfootball.login;

import android.content.Context;

import com.calvoza.schoolfootball.MainActivity;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.model.CContext;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.network.VoidTask;
import com.calvoza.schoolfootball.util.DialogUtil;
import com.calvoza.schoolfootball.util.JSONUtil;
import com.calvoza.schoolfootball.util.Share;
import com.calvoza.schoolfootball.util.ToastUtil;

import java.util.UUID;

import org.json.JSONObject;

public class LognBean {	
	
	public static void LognToMainActivity(BaseActivity activity,JSONObject lognReust,String Pwd) throws Exception{
		if(lognReust==null){
			DialogUtil.setCloseLoadingDialog();
			activity.mToast("没有网络连接，请检查！");
			if(!(activity instanceof LoginActivity)){
				// These keys are written by setLognInfoInShare, so a saved id X gives the database
				// name "X.db".
				String UserId= Share.getString("mUserId", activity);
				CContext.DATABASE_NAME = UserId + ".db";
				// setCContext is called after DATABASE_NAME is assigned, the same order as in the
				// Status 1 branch.
				CGlobal.setCContext();
				CUser cuser =new CUser();
				cuser.Name=Share.getString("mUserName", activity);
				cuser.Pwd=Share.getString("mUserPwd", activity);
				// UUID.fromString throws IllegalArgumentException on an empty or malformed saved
				// id, and the exception propagates to the caller.
				cuser.Id=UUID.fromString(Share.getString("mUserId", activity).trim());
				CGlobal.m_User=cuser;
				startMainActivity(activity);
			}
		}else
		{
			// getLong and getString throw JSONException when Status or Err is missing, and the
			// caller's catch handles it.
			long Status = lognReust.getLong("Status");
			String Err = lognReust.getString("Err");
			if (Status == 0) {
				DialogUtil.setCloseLoadingDialog();
				if (activity instanceof WelecomActivity) {
					activity.startActivity(LoginActivity.class);
					activity.finish();
				} else {
					ToastUtil.showShortToast(activity, Err);
				}
			}else if(Status == 1){
				CContext.DATABASE_NAME = JSONUtil.getUserId(lognReust) + ".db";
				CGlobal.setCContext();
				JSONObject entitys = lognReust.getJSONObject("Ret");
				if (entitys == null) {
					activity.mToast("抱歉，您登录的用户不存在。请检查！");
					activity.startActivity(LoginActivity.class);
					activity.finish();
				} else {
					CUser cuser = new CUser(entitys);
					// The password comes from the caller rather than from the server response.
					cuser.Pwd=Pwd;
					CGlobal.m_User = cuser;
					startMainActivity(activity);
					// Credentials are saved only after a login from LoginActivity; logins from
					// WelecomActivity reuse the values already stored.
					if (activity instanceof LoginActivity) {
						setLognInfoInShare(activity,cuser.Id.toString(),cuser.Name,cuser.Pwd);
					}
				}
			}
		}

	}
	
	public static void  startMainActivity(final BaseActivity activity){
		InitDatas(activity);
	}
	
	public static void InitDatas(final BaseActivity activity) {
		// Both downloads finish before Result runs, and Result closes the dialog, opens
		// MainActivity and finishes the calling screen.
		VoidTask.getInstance(new VoidTask.VoidTaskNotify() {

			@Override
			public void doInBackground() {
				//初始化球队
				CGlobal.GetCtx().GetOrgMgr().Download();
				//初始化当前球队
				activity.getApl().lstCbject=CGlobal.GetCtx().GetOrgMgr().DownloadMyOrg();
			}

			@Override
			public void Result() {
				DialogUtil.setCloseLoadingDialog();
				activity.startActivity(MainActivity.class);
				activity.finish();
			}
		}).execute();
	}
	
	/**
	 * WelecomActivity and the offline branch above read these keys back.
	 */
	private static void setLognInfoInShare(Context context,String UserId,String UserName,String UserPwd){
		Share.putString("mUserName", UserName, context);	
		Share.putString("mUserPwd", UserPwd, context);	
		Share.putString("mUserId", UserId, context);	
		
	}
}
