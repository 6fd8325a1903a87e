/*
 * Lists the groups stored by the global group manager, with owned groups first and each section
 * under its own header, and opens the group chat when a row is tapped. init rebuilds mLstGroup
 * from the stored list and hands it to a single adapter that keeps that same list, so later
 * reloads only need notifyDataSetChanged. The title action opens group creation, and every
 * activity result, whether from that screen or from the chat, calls init again to pick up changes.
 */
package com.calvoza.schoolfootball.addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.BaseObjectListAdapter;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.ctrl.TitleBar;
import com.calvoza.schoolfootball.im.ChatGroupActivity;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseActivity{

	private ListView mLvListView;
	private GroupListAdapter mGroupListAdatper;
	/**
	 * Kept as one instance because the adapter holds this list; init clears and refills it rather
	 * than replacing it.
	 */
	private List<CBaseObject> mLstGroup = new ArrayList<CBaseObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_grouplist);
		mTitleBar.setTitle("群组", "创建群");
		mTitleBar.setTitleActionListener(new TitleBar.TitleBarAction() {

			@Override
			public void OnClickAction(int action) {
				if (action == TitleBar.mRight) {
					// Request code 0 is never checked on return; any result triggers a reload.
					startActivityForResult(CreateGroupActivity.class, 0);
				}

			}
		});
	}

	@Override
	protected void initViews() {
		mLvListView = (ListView) findViewById(R.id.lv_grouplist_list);
	}

	@Override
	protected void initEvents() {
		mLvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mLstGroup.get(position) != null){
					// The chosen group is passed to the chat through a static field rather than
					// the intent.
					ChatGroupActivity.mGroup = (CGroup)mLstGroup.get(position);
					startActivityForResultAttachParam(ChatGroupActivity.class, "KEY", false, 0);
					
				}
			}
		});
	}

	@Override
	protected void init() {
		List<CBaseObject> Lst = CGlobal.GetCtx().GetGroupMgr().GetList();
		// The no-data text is set, but the list is still rebuilt and bound, just empty.
		if(isEmpty(Lst)){
			
			setNoDataText("抱歉，您暂时未加入群组");
		}
		mLstGroup.clear();
		for(int i = 0;i < Lst.size();i++){
			CGroup cGroup = (CGroup) Lst.get(i);
			// Owned groups are inserted at the front, so they end up in reverse stored order,
			// while the others keep their order. For example, stored A(own), B, C(own) gives C, A,
			// B.
			if(cGroup.B_User_id.equals(CGlobal.m_User.Id)){
				mLstGroup.add(0, cGroup);
			}else{
				mLstGroup.add(cGroup);
			}
		}
		setAdapter();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		init();

	}
	/**
	 * The adapter is created only once, so the refill in init is shown by notifying it; this
	 * relies on mLstGroup staying the same list object.
	 */
	protected void setAdapter() {
		
		if (mGroupListAdatper == null) {
			mGroupListAdatper = new GroupListAdapter(this, mLstGroup);
			mLvListView.setAdapter(mGroupListAdatper);
		} else {
			mGroupListAdatper.notifyDataSetChanged();
		}
	}

	public class GroupListAdapter extends BaseObjectListAdapter {

		public GroupListAdapter(BaseActivity context, List<? extends CBaseObject> datas) {
			super(context, datas);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_group, null);
				holder = new ViewHolder();
				holder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_item_group_image);
				holder.mTvName = (TextView) convertView.findViewById(R.id.tv_item_group_name);
				holder.mTvNumber = (TextView) convertView.findViewById(R.id.tv_item_group_right);
				holder.mGroupText = (TextView) convertView.findViewById(R.id.cata_gruop);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CGroup mCgroup = (CGroup) getDatas().get(position);

			// Every branch below sets the header's visibility, so a recycled row never keeps a
			// header from an earlier position.
			holder.mTvName.setText(mCgroup.Name);// 群组名称
			// Headers rely on init's order. Row 0 names whichever section starts the list, and a
			// later row shows 我加入的群组 only when it is the first non-owned group after an owned one.
			// For C, A, B: row 0 shows 我创建的群, row 1 shows none, and row 2 shows 我加入的群组.
			if(position == 0){
				if(mCgroup.B_User_id.equals(CGlobal.m_User.Id)){
					 holder.mGroupText.setVisibility(View.VISIBLE);
					 holder.mGroupText.setText("我创建的群");
				}else{
					 holder.mGroupText.setVisibility(View.VISIBLE);
					 holder.mGroupText.setText("我加入的群组");
				}
			}else{
				if(mCgroup.B_User_id.equals(CGlobal.m_User.Id)){
					holder.mGroupText.setVisibility(View.GONE);
				 }else{
					 // mCgroup now holds the previous row's group; this row's name was already set
					 // above.
					 mCgroup = (CGroup) getDatas().get(position - 1);
					 if(mCgroup.B_User_id.equals(CGlobal.m_User.Id)){
						 holder.mGroupText.setVisibility(View.VISIBLE);
						 holder.mGroupText.setText("我加入的群组");
					 }else{
						 holder.mGroupText.setVisibility(View.GONE);
					 }
					
				 }
			}
			
			
			return convertView;
		}

		public class ViewHolder {
			public ImageView mIvImage;
			public Button mBtButton;
			public TextView mTvName, mTvNumber;
			public TextView mGroupText;
		}

	}

}
