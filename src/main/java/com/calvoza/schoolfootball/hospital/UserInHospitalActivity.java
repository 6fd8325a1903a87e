/*
 * Shows the members of one hospital, chosen by the id passed in the intent, and lets the user open
 * a member's profile or send a friend request. onCreate finds the hospital and shows its stored
 * members. It then downloads the current members in the background and fetches, in one batch, any
 * user records not yet held locally. The adapter builds every row up front and tags each with its
 * CUser. The click, long-click and context-menu paths all read the user from that tag, and
 * m_CurSelUser carries the long-pressed user to onContextItemSelected.
 */
package com.calvoza.schoolfootball.hospital;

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
import com.calvoza.schoolfootball.model.CHospital;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.model.CUserInHospital;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserInHospitalActivity extends BaseActivity{
	private ListViewAdapter lstAdapter;
	private UserInHospitalDownloadTask mUserInHospitalDownloadTask;
	private ListView listView;
	private CHospital m_Hospital;
	private List<CBaseObject> lstObj;
	/**
	 * Set on a tap or long press from the row's tag, and read when a context-menu item is chosen.
	 */
	private CUser m_CurSelUser;
	
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addView(R.layout.activity_userinhospital);
			mTitleBar.setTitle("医院医生");
			listView = (ListView) findViewById(R.id.listView);
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tag is the CUser that the adapter constructor set on the row view.
					m_CurSelUser = (CUser)view.getTag();
					// FriendInfoActivity reads the user from this static field, so it is set
					// before the activity starts.
					FriendInfoActivity.mCuser = m_CurSelUser;
					startActivityByParam(FriendInfoActivity.class, FriendInfoActivity.mAddFriend);
				}
			});
	        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					m_CurSelUser = (CUser)view.getTag();
					// Returning false leaves the long press unhandled, so the list goes on to show
					// the context menu built below.
					return false;
				}
			});
	        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					menu.setHeaderTitle("");
					// onContextItemSelected matches these items by title, not by id, so the titles
					// here and there must stay identical.
					menu.add(0, 0, 0, "查看资料");
					menu.add(0, 1, 0, "加为好友");
				}
			});
	        String hospitalid = getIntent().getStringExtra("hospitalid");
	        // UUID.fromString throws on a missing or malformed id; Find may give null, which
	        // LoadList and the download below check for.
	        m_Hospital = (CHospital)CGlobal.GetCtx().GetHospitalMgr().Find(UUID.fromString(hospitalid));
			// Runs before the task so that lstObj and lstAdapter exist when onPostExecute uses
			// them; neither runs when the hospital is not found.
			LoadList();
			if (m_Hospital != null) {
				mUserInHospitalDownloadTask = new UserInHospitalDownloadTask();
				mUserInHospitalDownloadTask.execute();
			}
	 }
	 
	 
	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
		 if (item.getTitle().equals("查看资料")) {
			// With no long-pressed user, the menu choice is consumed without opening a profile.
			if (m_CurSelUser == null) {
				return false;
			}
			
			FriendInfoActivity.mCuser = m_CurSelUser;
			startActivityByParam(FriendInfoActivity.class, FriendInfoActivity.mAddFriend);
		} else if (item.getTitle().equals("加为好友") && m_CurSelUser != null) {
			// Passes the selected user's id to ApplyFriend; the second argument is null.
			ApplyFriend(m_CurSelUser.Id, null);
		}
		// Both handled choices, and any other, still fall through to the base handling.
		return super.onContextItemSelected(item);
	}
	 
	 
	 /**
	  * Shows the stored members; with none stored the list stays on screen for the download.
	  */
	 void LoadList()
	 {
		if (m_Hospital != null) {
			lstObj = m_Hospital.GetUserInHospitalMgr().GetList();
			lstAdapter = new ListViewAdapter(lstObj);
			listView.setAdapter(lstAdapter);
		}
	 }
	 
	 private class UserInHospitalDownloadTask extends AsyncTask<Integer, Integer, List<CBaseObject>>
	 {
		@Override
		protected void onPreExecute() {
			mTitleBar.setProgressVisible(View.VISIBLE);
		}

		@Override
		protected List<CBaseObject> doInBackground(Integer... params) {
			// m_Hospital is non-null here because onCreate starts this task only after the
			// hospital was found.
			List<CBaseObject> lstObj = m_Hospital.GetUserInHospitalMgr().Download();
			// no connection: onPostExecute reports it
			if (lstObj == null) {
				return null;
			}
			// Collects ids of members whose user record Find cannot return and requests them in a
			// single GetUserList call; for 5 members with 2 unknown users, one call carries 2 ids.
			List<UUID> lstId = new ArrayList<UUID>();
			for (int i = 0; i < lstObj.size(); i ++) {
				CUserInHospital UserInHospital = (CUserInHospital)lstObj.get(i);
				CUser User = (CUser)getCcontext().GetUserMgr().Find(UserInHospital.B_User_id);
				if (User == null) {
					lstId.add(UserInHospital.B_User_id);
				}
			}
			
			if (lstId.size() > 0) {
				getCcontext().GetUserMgr().GetUserList(lstId);
			}
			
			return  lstObj;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(List<CBaseObject> lstObj) {
			mTitleBar.setProgressVisible(View.GONE);
			if (lstObj == null) {
				mToast("没有网络连接，请检查！");
			}else{
				// As in the hospital list, the member manager's stored list is what gets copied
				// into lstObj; isEmpty decides the no-data text.
				List<CBaseObject> lstOldObj = m_Hospital.GetUserInHospitalMgr().GetList();
				if(isEmpty(lstObj,lstOldObj)){
					setNoDataText("暂时无该医院医生！");
				}
				UserInHospitalActivity.this.lstObj.clear();
				UserInHospitalActivity.this.lstObj.addAll(lstOldObj);//赋值
				// The rows are built in the constructor, so a new adapter shows the downloaded ones.
				lstAdapter = new ListViewAdapter(UserInHospitalActivity.this.lstObj);
				listView.setAdapter(lstAdapter);
			}
			
		}

		@Override
		protected void onCancelled() {
		}
	 
	 }
	 public class ListViewAdapter extends BaseAdapter 
	 {    
		 /**
		  * One prebuilt view per shown member, created in the constructor; getView returns these
		  * views without recycling.
		  */
		 View[] itemViews;

		 public ListViewAdapter(List<CBaseObject> lstObj) {
			 // The first pass keeps only members whose user record is found, so 4 members with 1
			 // missing user give 3 rows.
			 List<CUserInHospital> lstUIH = new ArrayList<CUserInHospital>();
			 for (int i = 0; i < lstObj.size(); i ++) {
				CUserInHospital UserInHospital = (CUserInHospital)lstObj.get(i);
				CUser User = (CUser)CGlobal.GetCtx().GetUserMgr().Find(UserInHospital.B_User_id);
				if (User != null) {
					lstUIH.add(UserInHospital);
				}
			} 
			 itemViews = new View[lstUIH.size()];
			 for(int i = 0; i < lstUIH.size(); ++i) {
				 CUserInHospital UserInHospital = lstUIH.get(i);
				 // This lookup repeats the first pass, so it finds each user that pass kept.
				 CUser User = (CUser)getCcontext().GetUserMgr().Find(UserInHospital.B_User_id);
				 itemViews[i] = makeItemView(
						 						User.TName,
						 						UserInHospital.Position,
	                          					R.drawable.defle_boy);
				// The click, long-click and context-menu paths read the user from this tag.
				itemViews[i].setTag(User);

			 }
		
		 }

		public int getCount() {
            return itemViews.length;
        }

        public View getItem(int position) {
            return itemViews[position];
        }

        public long getItemId(int position) {
            return position;
        }
       
        private View makeItemView(String sName,String sPosition,int resId) {
        	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Each row is inflated with no parent, once per member, when the adapter is built.
            View itemView = inflater.inflate(R.layout.listitem_userinhospital, null);
            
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
			// convertView is ignored, and the prebuilt view for the position is returned.
			return itemViews[position];
		}
	 }


	/**
	 * These three hooks are empty overrides that BaseActivity requires; the setup happens in
	 * onCreate.
	 */
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {
		
	}


	@Override
	protected void init() {
		
	}
}
