/*
 * Fills a message view for one text message: it sets the content text, then shows or hides the
 * sender name according to the message code, "Chat" or "GroupChat", and who sent it.
 */
package com.calvoza.schoolfootball.ctrl;

import android.content.Context;
import android.view.View;

import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.model.CMessage;
import com.calvoza.schoolfootball.model.CMessageField;
import com.calvoza.schoolfootball.model.CUser;

import java.util.UUID;

public class TextMessageItem extends MessageItem  implements View.OnLongClickListener{
	private CMessage msg;

	public TextMessageItem(CMessage msg, Context context) {
		super(msg, context);
		this.msg=msg;
	}


	@Override
	protected void onInitViews() {
		
		mContent.setText(msg.Content);
		// In a one-to-one chat the name is hidden whenever a user is resolved, whichever side sent
		// it. Any other code leaves the name untouched.
		if(msg.Code.equals("Chat"))
		{
			CUser mCuser;
			if(msg.B_User_id.equals(CGlobal.m_User.Id))
			{
				CMessageField MessageField=msg.GetMessageFieldMgr().FindByName("FriendId");
			   	String FriendId=MessageField.Val;
			   	 // UUID.fromString throws IllegalArgumentException if the FriendId value is not a
			   	 // valid UUID.
			   	 mCuser=(CUser) CGlobal.GetCtx().GetUserMgr().Find(UUID.fromString(FriendId));
			}else
			{
				mCuser=CGlobal.m_User;
			}
			
			if(mCuser!=null)
			{				
				mName.setVisibility(View.GONE);
			}
		}
		else if(msg.Code.equals("GroupChat"))
		{
			CMessageField MessageField=msg.GetMessageFieldMgr().FindByName("FriendId");
		   	String FriendId=MessageField.Val;
			// If no user matches FriendId, the name view keeps its earlier state.
			if(CGlobal.m_User.Id.toString().equals(FriendId))
			{
				mName.setVisibility(View.VISIBLE);
				mName.setText(CGlobal.m_User.Name);
			}else
			{
				CUser mCuser=(CUser) CGlobal.GetCtx().GetUserMgr().Find(UUID.fromString(FriendId));
				if(mCuser!=null)
				{
					mName.setVisibility(View.VISIBLE);
					mName.setText(mCuser.TName);
				}
			}
		}
	}


	@Override
	protected void fillMessage() {
		
	}


	@Override
	public boolean onLongClick(View v) {
	
		// Returning true reports the long click as handled.
		return true;
	}

}
