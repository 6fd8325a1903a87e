/*
 * Builds each chat row from a CMessage through MessageItem, choosing per row whether a time stamp
 * is shown. It holds the caller's list by reference, so the owning activity edits that list and
 * then calls notifyDataSetChanged.
 */
package com.calvoza.schoolfootball.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CMessage;
import com.calvoza.schoolfootball.util.DateUtils;

import java.util.Date;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {

	private Context context;
	private List<CBaseObject> coll;
	private String LastTime = null;

	public ChatListAdapter(Context context, List<CBaseObject> lstChat) {
		this.context = context;
		this.coll = lstChat;
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every element is cast to CMessage, so the list must hold only messages.
		CMessage entity = (CMessage) coll.get(position);
		MessageItem messageItem;
		Date date = entity.Created;
		boolean mResut = false;
		// Row 0 has no previous row, so LastTime is null and no time is shown; other rows compare
		// with the row above.
		LastTime = position > 0 ? String.valueOf(((CMessage) coll.get(position - 1)).Created.getTime()) : null;
		if(LastTime!=null){
			mResut = DateUtils.IsShowTime(LastTime, String.valueOf(date.getTime()));
		}
		// DateUtils.IsShowTime decides from the two millisecond strings; when true, this message's
		// formatted time is passed in.
		if(mResut == true){
			messageItem = MessageItem.getInstance(entity,context,DateUtils.getFormatTime(date));
		}else{
			messageItem = MessageItem.getInstance(entity,context,null);
		}
		messageItem.fillContent(entity.IsRead);
		// A new MessageItem view is built on each call; convertView is never used.
		View view = messageItem.getRootView();
		return view;
	}
}
