/*
 * Lists the signed-in user's non-chat messages (the ones that need validating), oldest first, and
 * marks each unhandled one as read as soon as the screen opens. `init` loads the list from the
 * shared message manager, sorts it, updates the read flags and binds it to the inner adapter.
 * Tapping a row hands that message to `MsgHandleActivity` through a static field. When that screen
 * returns, the same list instance is refilled and re-sorted so the adapter only needs a change
 * notification.
 */
package com.calvoza.schoolfootball.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.BaseObjectListAdapter;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CMessage;
import com.calvoza.schoolfootball.model.CMessageField;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.util.DateUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class ValidateMsgActivity extends BaseActivity
{
	private ListView mLvListView;
	private ValidateMsgAdapter mApplyOrAuditMsg;
	/**
	 * Shared by the adapter and the click listener; `SelectRefreeListViewData` clears and refills
	 * this object rather than replacing it, so the adapter keeps seeing current rows.
	 */
	private List<CBaseObject> lstCbseObject;
	/**
	 * Result code sent back to the caller; it is set in `onCreate`, so the caller receives 3
	 * however this screen is closed.
	 */
	public static final int ResutCode=3;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		setResult(ResutCode);
		addView(R.layout.activity_applyfriend);
		mTitleBar.setTitle("验证消息");
	}

	 /**
	  * Sorts in place by `Created` ascending, so a message created at 100 ms comes before one at
	  * 200 ms; equal times compare as 0 and keep their order; a null list is ignored.
	  */
	 private void Sortlst(List<CBaseObject> lstMessage)
	 {
	     if (lstMessage != null)
	     {
	         Collections.sort(lstMessage, new Comparator<CBaseObject>()
	         {
	             @Override
				public int compare(CBaseObject lhs, CBaseObject rhs) {
	                 Long m1 = lhs.Created.getTime();
	                 Long m2 = rhs.Created.getTime();
	                 int result = 0;
	                 if (m1 > m2)
	                 {
	                     result = 1;
	                 }
	                 if (m1 < m2)
	                 {
	                     result = -1;
	                 }
	                 return result;
	             }
	         });
	     }
	 }
	/**
	 * Looks each entry up again by Id in the message manager and deletes those whose `IsRead` is
	 * 2, then persists once after the loop rather than per deletion.
	 */
	private void DeleteIsHandleMsg(List<CBaseObject> lstCbseObject)
	{
		if (lstCbseObject==null || lstCbseObject.size()==0) return;
		for (CBaseObject cBaseObject : lstCbseObject)
		{
			CMessage cMessaget=(CMessage) CGlobal.GetCtx().GetMessageMgr().Find(cBaseObject.Id);
			// 2 = message already handled
			if (cMessaget.IsRead==2)
			{
				CGlobal.GetCtx().GetMessageMgr().Delete(cMessaget.Id);
			}
		}
		CGlobal.GetCtx().GetMessageMgr().Save();
	}
	 
	
	/**
	 * Deletes one message by Id and persists immediately; a null Id does nothing.
	 */
	private void DeleteMessage(UUID MessageId)
	{
		if (MessageId==null) return ;
		CGlobal.GetCtx().GetMessageMgr().Delete(MessageId);
		CGlobal.GetCtx().GetMessageMgr().Save();
	}

	/**
	 * Promotes only unread messages to read (1), leaving handled (2) and already-read ones
	 * untouched, and saves once at the end.
	 */
	private void setMsgIsRead(List<CBaseObject> lstCbseObject)
	{
		if (lstCbseObject==null || lstCbseObject.size()==0) return;
		for (CBaseObject cBaseObject : lstCbseObject)
		{
			CMessage mCmessage=(CMessage) cBaseObject;
			// 2 = handled, 1 = read
			 if (mCmessage.IsRead!=2 && mCmessage.IsRead!= 1 )
			{
				mCmessage.IsRead=1;
				CGlobal.GetCtx().GetMessageMgr().Update(cBaseObject);
			}
		}
		CGlobal.GetCtx().GetMessageMgr().Save();
	}
	
	@Override
	protected void initViews()
	{
		mLvListView=(ListView) findViewById(R.id.lv_applyfriend_list);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // Reloads regardless of request or result code, so any return from a started screen
	    // refreshes the list.
	    SelectRefreeListViewData();
	}
	
	/**
	 * Requires `init` to have run first, since it clears the existing list object instead of
	 * creating one.
	 */
	private void SelectRefreeListViewData()
	{
	    lstCbseObject.clear();
	    lstCbseObject.addAll(CGlobal.GetCtx().GetMessageMgr().GetNotChatMsgList());
	    Sortlst(lstCbseObject);
	    if (mApplyOrAuditMsg != null)
	        mApplyOrAuditMsg.notifyDataSetChanged();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		// Returns true for every key, so all key-up events are consumed here, not only Back.
		return true;
	}
	
	@Override
	protected void initEvents() {
		
	}
	
	@Override
	protected void init()
	{
		lstCbseObject = CGlobal.GetCtx().GetMessageMgr().GetNotChatMsgList();
		// The no-data text is chosen before the read flags change; the list stays bound even when
		// empty.
		if(isEmpty(lstCbseObject)) setNoDataText("您暂时没有验证消息");
		Sortlst(lstCbseObject);
		// Runs after sorting and before the adapter is built, so the rows already show their
		// updated state.
		setMsgIsRead (lstCbseObject);
		mApplyOrAuditMsg = new ValidateMsgAdapter(this,lstCbseObject);
		mLvListView.setAdapter(mApplyOrAuditMsg);
		
		mLvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent mIntent=new Intent();
				CMessage cMessage=(CMessage) lstCbseObject.get(position);
				if(cMessage!=null)
				{
					// The selected message is passed through a static field, which must be set
					// before the activity starts; request code 0 brings control back to
					// `onActivityResult`.
					MsgHandleActivity.Message=cMessage;
					mIntent.setClass(ValidateMsgActivity.this,MsgHandleActivity.class);
					startActivityForResult(mIntent,0);
				}	
			}
		});

		mLvListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Returning false leaves the long press unconsumed, so it can still be handled by
				// default behaviour.
				return false;
			}
		});
	}
	
	public class ValidateMsgAdapter extends BaseObjectListAdapter
	{
		private List<CBaseObject> lstCbaseObject;

		public ValidateMsgAdapter(Activity activity,List<CBaseObject> datas)
		{
			super(activity, datas);
			// Keeps its own reference to the caller's list, so refills done by the activity show
			// up here.
			lstCbaseObject=datas;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder=null;
			if(convertView==null)
			{
				convertView=mInflater.inflate(R.layout.listview_item_applyorauditmsg,null);
				holder=new ViewHolder();
				holder.mImageView=(ImageView) convertView.findViewById(R.id.iv_listview_item_image);
				holder.mTvMsg=(TextView) convertView.findViewById(R.id.listview_item_msg_msg);
				holder.mTime=(TextView) convertView.findViewById(R.id.listview_item_msg_times);
				convertView.setTag(holder);
			}else
			{
				holder=(ViewHolder) convertView.getTag();
			}

			CMessage mCmessage= (CMessage) lstCbaseObject.get(position);
				// `DateUtils` receives the creation time as a millisecond string.
				holder.mTime.setText(DateUtils.getTime(String.valueOf(mCmessage.Created.getTime())));
				// Handled messages (`IsRead` 2) are drawn in a lighter grey; all others are drawn
				// in the darker text colour.
				if(mCmessage.IsRead==2){
					holder.mTvMsg.setTextColor(Color.parseColor("#919191"));
				}else {
					holder.mTvMsg.setTextColor(Color.parseColor("#515151"));
				}
				holder.mTvMsg.setText(mCmessage.Content);

			if(mCmessage.B_User_id.equals(CGlobal.m_User.Id))
			{
				if(mCmessage.Code.equals("ApplyFriend") || mCmessage.Code.equals("AuditFriend") || mCmessage.Code.equals("DelFriend"))
				{
					CMessageField MessageField=mCmessage.GetMessageFieldMgr().FindByName("FriendId");
					if(MessageField!=null)
					{
						String FriendId= MessageField.Val;
						CUser user= (CUser) CGlobal.GetCtx().GetUserMgr().Find(UUID.fromString(FriendId));
					}
				}else if(mCmessage.Code.equals("ApplyGroup") || mCmessage.Code.equals("AuditGroup") || mCmessage.Code.equals("KickOutGroup") || mCmessage.Code.equals("DelGroup"))
				{

				}
			}else
			{
				CUser user= (CUser) CGlobal.GetCtx().GetUserMgr().Find(mCmessage.B_User_id);
			}
			return convertView;
		}

		class ViewHolder
		{
			ImageView mImageView;
			TextView mTvMsg;
			TextView mTime;
		}
	}
}
