/*
 * Lists every friend or group that has chat messages, taking them from the message manager's
 * GetMessageLinkObjList into mLstObj, a list MsgAdapter shares. Tapping a row stores the user or
 * group in a static field on ChatActivity or ChatGroupActivity, then starts that screen for a
 * result with a boolean under KEY. setCheckUnReadMsg refills the list and updates the unread badge
 * on the main tab. onAttach must run first, because both the adapter and the badge lookup use the
 * host activity.
 */
package com.calvoza.schoolfootball.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoza.schoolfootball.MainActivity;
import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseFragment;
import com.calvoza.schoolfootball.common.BaseFragmentActivity;
import com.calvoza.schoolfootball.common.BaseObjectListAdapter;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CGroup;
import com.calvoza.schoolfootball.model.CMessage;
import com.calvoza.schoolfootball.model.CMessageMgr;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息：每个有聊天消息的好友或群组一行，显示最后一条消息、时间和未读数
 */
public class MsgFragment extends BaseFragment {

	private ListView mListView;
	private MsgAdapter mAdapter;
	/**
	 * Shared with MsgAdapter by reference; it is refilled in place rather than replaced, so the
	 * adapter sees every change.
	 */
	private List<CBaseObject> mLstObj = new ArrayList<CBaseObject>();
	private BaseFragmentActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_two, container, false);
		mListView = (ListView) mView.findViewById(R.id.lv_fragment_two_listview);
		// The text view is shown instead of the list while the list is empty.
		mListView.setEmptyView(mView.findViewById(R.id.tv_fragment_two_text));
		mLstObj.addAll(getCcontext().GetMessageMgr().GetMessageLinkObjList());
		// mActivity comes from onAttach, which runs before onCreateView.
		mAdapter = new MsgAdapter(mActivity, mLstObj);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mLstObj directly, which works because the list has no header
				// rows.
				CBaseObject obj = mLstObj.get(position);
				// Anything that is not a CUser is cast to CGroup, so the list may only hold those
				// two types.
				if (obj instanceof CUser) {
					ChatActivity.mCUser = (CUser) obj;
					// The extra is true for a friend chat and false for a group chat. The result
					// comes back to the activity under MsgFramentRequestCode.
					mActivity.startActivityForResultAttachParam(ChatActivity.class, "KEY", true,
							MainActivity.MsgFramentRequestCode);
				} else {
					ChatGroupActivity.mGroup = (CGroup) obj;
					mActivity.startActivityForResultAttachParam(ChatGroupActivity.class, "KEY", false,
							MainActivity.MsgFramentRequestCode);
				}
			}
		});
		return mView;
	}

	/**
	 * 刷新会话列表和主界面消息角标
	 */
	public void setCheckUnReadMsg() {
		// Returns early if called before onCreateView has built the adapter.
		if (mAdapter == null)
			return;
		mLstObj.clear();
		mLstObj.addAll(getCcontext().GetMessageMgr().GetMessageLinkObjList());
		mAdapter.notifyDataSetChanged();
		// The badge belongs to the host activity's layout, so it is looked up there on each
		// refresh.
		TextView mTvNumber = (TextView) mActivity.findViewById(R.id.main_tab_new_message);
		setNumber(mTvNumber, getCcontext().GetMessageMgr().getUnReadNum());
	}

	private void setNumber(TextView textView, int Num) {
		// Zero or negative counts hide the badge instead of showing 0.
		if (Num <= 0) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(String.valueOf(Num));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a BaseFragmentActivity.
		mActivity = (BaseFragmentActivity) activity;
	}

	public class MsgAdapter extends BaseObjectListAdapter {

		public MsgAdapter(Activity activity, List<CBaseObject> datas) {
			super(activity, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// View-holder reuse: the child views are found once per inflated row and cached in its
			// tag.
			if (convertView == null) {
				// With a null parent, the layout root's own layout params are ignored.
				convertView = mInflater.inflate(R.layout.listview_item_msg, null);
				holder = new ViewHolder();
				holder.mImageView = (ImageView) convertView.findViewById(R.id.listview_item_msg_image);
				holder.mTvName = (TextView) convertView.findViewById(R.id.listview_item_msg_name);
				holder.mTvMsg = (TextView) convertView.findViewById(R.id.listview_item_msg_msg);
				holder.mTvTime = (TextView) convertView.findViewById(R.id.listview_item_msg_time);
				holder.mTvNumber = (TextView) convertView.findViewById(R.id.listview_item_msg_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The message list and the unread count are read from the manager again for every row
			// bound.
			CMessageMgr mgr = getCcontext().GetMessageMgr();
			CBaseObject obj = mLstObj.get(position);
			List<CBaseObject> lstMsg;
			if (obj instanceof CUser) {
				holder.mImageView.setImageResource(R.drawable.defle_boy);
				holder.mTvName.setText(((CUser) obj).TName);
				lstMsg = mgr.GetChatListByFriend(obj.Id);
				setNumber(holder.mTvNumber, mgr.GetNewChatCount(obj.Id));
			} else {
				holder.mImageView.setImageResource(R.drawable.group_logo_tag);
				holder.mTvName.setText(((CGroup) obj).Name);
				lstMsg = mgr.GetGroupChatListByGroup(obj.Id);
				setNumber(holder.mTvNumber, mgr.GetNewGroupChatCount(obj.Id));
			}
			// 最后一条消息
			CMessage last = null;
			// Scans for the newest message by Created. Because after() is strict, of two messages
			// with equal times the earlier one in the list wins.
			for (CBaseObject msg : lstMsg) {
				if (last == null || msg.Created.after(last.Created))
					last = (CMessage) msg;
			}
			if (last != null) {
				holder.mTvTime.setText(DateUtils.getFormatTime(last.Created));
				// Type 1 shows a picture label and type 2 a voice label instead of the content;
				// any other type shows Content as text.
				if (last.Type == 1) {
					holder.mTvMsg.setText("[图片]");
				} else if (last.Type == 2) {
					holder.mTvMsg.setText("[语音]");
				} else {
					holder.mTvMsg.setText(last.Content);
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView mImageView;
			TextView mTvName, mTvMsg, mTvTime, mTvNumber;
		}
	}
}
