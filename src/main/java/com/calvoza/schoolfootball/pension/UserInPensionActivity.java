/*
 * Shows the members of the pension entry named by the "pensionid" UUID extra, first from the
 * pension's stored member list, then after a download that also fetches any users not yet stored.
 * Each row's view is tagged with its CUser; a tap or the "查看资料" context item hands that user to
 * FriendInfoActivity through its static mCuser field, and "加为好友" calls ApplyFriend with the user's
 * Id. m_CurSelUser is set on tap or long press so the context menu acts on the pressed row.
 */
package com.calvoza.schoolfootball.pension;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.addressbook.FriendInfoActivity;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CPension;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.model.CUserInPension;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserInPensionActivity extends BaseActivity {

	private ListView listView;
	private ListViewAdapter LstAdatper;
	private List<CBaseObject> mLstObj = new ArrayList<CBaseObject>();
	private CPension m_Pension;
	private UserInPensionDownloadTask mUserInPensionDownloadTask;
	/**
	 * Written by the tap and long-press listeners and read by onContextItemSelected; null until a
	 * row has been pressed.
	 */
	private CUser m_CurSelUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_userinpension);
	
		mTitleBar.setTitle("养老机构");
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.listView);
	}

	@Override
	protected void initEvents() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_CurSelUser = (CUser) view.getTag();
				// The user travels in this static field, not in the Intent.
				FriendInfoActivity.mCuser = m_CurSelUser;
				startActivityByParam(FriendInfoActivity.class, FriendInfoActivity.mAddFriend);
			}

		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				m_CurSelUser = (CUser) view.getTag();
				// Returning false leaves the long press unhandled, so the ListView goes on to open
				// the context menu set up below.
				return false;
			}
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("");
				// Item ids 0 and 1 are not used; onContextItemSelected matches these titles as
				// text, so the strings must stay the same in both places.
				menu.add(0, 0, 0, "查看资料");
				menu.add(0, 1, 0, "加为好友");
			}
		});
	}

	@Override
	protected void init() {
		String pensionid = getIntent().getStringExtra("pensionid");
		// UUID.fromString throws if the extra is missing or malformed; an id the pension manager
		// does not find leaves m_Pension null, and then no list or download is set up.
		m_Pension=(CPension) CGlobal.GetCtx().GetPensionMgr().Find(UUID.fromString(pensionid));
		LoadList();
		if (m_Pension != null) {
			mUserInPensionDownloadTask = new UserInPensionDownloadTask();
			mUserInPensionDownloadTask.execute();
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getTitle().equals("查看资料")) {
			if (m_CurSelUser == null) {
				return false;
			}
			FriendInfoActivity.mCuser = m_CurSelUser;
			startActivityByParam(FriendInfoActivity.class, FriendInfoActivity.mAddFriend);
		
		} else if (item.getTitle().equals("加为好友") && m_CurSelUser != null) {
			// Only runs with a selected user; otherwise the item falls through to the base
			// handler.
			ApplyFriend(m_CurSelUser.Id, null);
		}
		return super.onContextItemSelected(item);
	}

	void LoadList() {
		if(m_Pension!=null){
			mLstObj.addAll(m_Pension.GetUserInPensionMgr().GetList());
			// with none stored the list stays on screen for the download
			LstAdatper=new ListViewAdapter(mLstObj);
			listView.setAdapter(LstAdatper);
			}

	}

	public class ListViewAdapter extends BaseAdapter {

		public ListViewAdapter(List<CBaseObject> lstObj) {

			// Only members whose B_User_id is found in the user manager get a row, so getCount,
			// getItem and getView all follow lstUIP; 4 members with 1 unknown user give 3 rows.
			List<CUserInPension> lstUIP =new ArrayList<CUserInPension>();
			for (int i=0;i<lstObj.size();i++) {
				CUserInPension UserInPension = (CUserInPension) lstObj.get(i);
				CUser User=(CUser)CGlobal.GetCtx().GetUserMgr().Find(UserInPension.B_User_id);
				if(User!=null){
					lstUIP.add(UserInPension);
				}
				
			}
			
			// Every row view is inflated here at once, with the member's Position in the count
			// slot and the same default image for each.
			itemViews = new View[lstUIP.size()];
			
			for (int i = 0; i < lstUIP.size(); i++) {
				CUserInPension UserInPension = lstUIP.get(i);
				CUser User=(CUser)mCContext.GetUserMgr().Find(UserInPension.B_User_id);
				itemViews[i] = makeItemView(User.TName, UserInPension.Position, R.drawable.defle_boy);
				itemViews[i].setTag(User);
			}

		}

		@Override
		public int getCount() {
			return itemViews.length;
		}

		@Override
		public View getItem(int position) {
			return itemViews[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		View[] itemViews;

		private View makeItemView(String sName, String sPosition, int resId) {
			LayoutInflater inflater = (LayoutInflater) UserInPensionActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Use the inflater's inflate method to create the view
			View itemView = inflater.inflate(R.layout.listitem_userinpension, null);

			// Put the text on the text view
			TextView txtClassName = (TextView) itemView.findViewById(R.id.txtName);
			txtClassName.setText(sName);

			TextView txtCount = (TextView) itemView.findViewById(R.id.txtCount);
			txtCount.setText(sPosition);

			ImageView image = (ImageView) itemView.findViewById(R.id.imgFace);
			image.setImageResource(resId);

			return itemView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// every row has its own prebuilt view, so recycled views are not reused
			return itemViews[position];
		}
	}

	private class UserInPensionDownloadTask extends AsyncTask<Integer, Integer, List<CBaseObject>> {
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List<CBaseObject> doInBackground(Integer... params) {
			// Ids of members whose user is not stored are gathered and fetched in one GetUserList
			// call, so the adapter built afterwards keeps those members; 5 members with 2 unknown
			// users send one request for 2 ids.
			List<CBaseObject> lstObj = m_Pension.GetUserInPensionMgr().Download();
			List<UUID> lstId=new ArrayList<UUID>();
			for(int i=0;i<lstObj.size();i++){
				CUserInPension UserInPension = (CUserInPension)lstObj.get(i);
				CUser user=(CUser)getCcontext().GetUserMgr().Find(UserInPension.B_User_id);
				if(user==null){
					lstId.add(UserInPension.B_User_id);
				}
			}
			if(lstId.size()>0){
				getCcontext().GetUserMgr().GetUserList(lstId);
			}
			// The downloaded list is only passed to isEmpty; the rows come from the manager's list
			// in onPostExecute.
			return lstObj;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		@Override
		protected void onPostExecute(List<CBaseObject> lstObj) {
			
			// Cleared first so members already added by LoadList are not listed twice.
			mLstObj.clear();
			mLstObj.addAll(m_Pension.GetUserInPensionMgr().GetList());
		
			if (isEmpty(lstObj,mLstObj)) {
				setNoDataText("您暂时没有养老机构名单！");
				}else {
				// The rows are built in the constructor, so a new adapter shows the downloaded ones.
				LstAdatper = new ListViewAdapter(mLstObj);
				listView.setAdapter(LstAdatper);
			}
		}

		@Override
		protected void onCancelled() {
		}

	}

	
}
