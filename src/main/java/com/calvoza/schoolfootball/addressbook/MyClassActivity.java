/*
 * Shows the members of one organisation as a grid of users, found from an id string, and opens a
 * friend-info screen for a tapped user. init matches the id to an org from the context's org
 * manager. LoadTable fills mLstCuser from the membership list already held and attaches
 * ClassmateAdapter. UserInOrgDownloadTask then downloads the membership in the background and
 * posts each user onto mLstCuser on the UI thread. In onPostExecute it hides the title-bar
 * progress and either warns of no connection, shows a no-data text or refreshes the adapter.
 */
package com.calvoza.schoolfootball.addressbook;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.BaseObjectListAdapter;
import com.calvoza.schoolfootball.ctrl.ImageTableCell;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.COrg;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.model.CUserInOrg;

import java.util.ArrayList;
import java.util.List;

public class MyClassActivity extends BaseActivity implements ImageTableCell.ImageTableCellListener
{

	private GridView mGridView;

	private COrg m_Org;

	private ClassmateAdapter mClassAdapter;

	/**
	 * Backing list for the grid. Item clicks index into it by position, and both LoadTable and the
	 * download task append to it. Nothing in this class ever clears it.
	 */
	private List<CUser> mLstCuser = new ArrayList<CUser>();

	private UserInOrgDownloadTask mUserInOrgDownloadTask;

	private List<CBaseObject> mLstObj;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_myclass);
		mTitleBar.setTitle("我的班友");

	}

	@Override
	protected void initViews()
	{
		mGridView = (GridView) findViewById(R.id.gv_myclass_gridview);

	}

	@Override
	protected void initEvents()
	{
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// The grid position is used directly as an index into mLstCuser, so the grid's
				// rows must stay in the same order as that list.
				CUser cUser = mLstCuser.get(position);
				if (cUser != null)
				{
					// The chosen user is handed over through FriendInfoActivity's static field,
					// which is set before the launch; the launch parameter is only
					// FriendInfoActivity.mAddFriend.
					FriendInfoActivity.mCuser = cUser;
					startActivityByParam(FriendInfoActivity.class, FriendInfoActivity.mAddFriend);
				}

			}
		});

	}

	@Override
	protected void init()
	{
		// The launch string is compared with each org's Id string; MySchoolActivity starts this
		// screen with a class's Id.toString(). The loop has no break, so if two orgs share the id,
		// the last one wins. With no match, m_Org stays null and LoadTable does nothing.
		String orgid = getString();
		List<CBaseObject> mlistClass = getCcontext().GetOrgMgr().GetList();
		for (int i = 0; i < mlistClass.size(); i++)
		{
			COrg m_Org = (COrg) mlistClass.get(i);
			if (m_Org.Id.toString().equals(orgid))
			{
				this.m_Org = m_Org;
			}
		}
		// LoadTable runs before the task starts, so mClassAdapter already exists when
		// onPostExecute notifies it.
		LoadTable();
		mTitleBar.setProgressVisible(View.VISIBLE);
		mUserInOrgDownloadTask = new UserInOrgDownloadTask();
		mUserInOrgDownloadTask.execute(orgid);

	}

	private void LoadTable()
	{
		if (m_Org != null)
		{
			mLstObj = m_Org.GetUserInOrgMgr().GetList();
			if (mLstObj != null)
			{
				for (int i = 0; i < mLstObj.size(); i++)
				{
					CUserInOrg UserInOrg = (CUserInOrg) mLstObj.get(i);
					// Each membership record is resolved to a user by B_User_id through the
					// context's user manager. Records whose user is not found are skipped, so the
					// grid can hold fewer entries than mLstObj.
					CUser User = (CUser) getCcontext().GetUserMgr().Find(UserInOrg.B_User_id);
					if (User != null)
					{
						mLstCuser.add(User);
					}

				}
			}

			mClassAdapter = new ClassmateAdapter(this, mLstCuser);
			mGridView.setAdapter(mClassAdapter);
		}
	}

	public class ClassmateAdapter extends BaseObjectListAdapter
	{

		public ClassmateAdapter(Context context, List<CUser> datas)
		{
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Rows are inflated once and then recycled. The ViewHolder stored in the view's tag
			// saves repeated findViewById calls on reused views.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.classmate_lead_item, null);
				holder = new ViewHolder();

				holder.mImageView = (ImageView) convertView.findViewById(R.id.gv_lead_item_imgeview);
				holder.mTvName = (TextView) convertView.findViewById(R.id.gv_lead_item_name);
				holder.mText = (TextView) convertView.findViewById(R.id.gv_lead_item_tnames);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			CUser User = (CUser) getDatas().get(position);

			// Only the two text fields are bound for each position.
			holder.mTvName.setText(User.Name);
			holder.mText.setText(User.TName);

			return convertView;
		}

		private class ViewHolder
		{
			ImageView mImageView;
			TextView mTvName, mText;
		}

	}

	@Override
	public void onCellClick(Object obj)
	{
		if (obj != null)
		{
			FriendInfoActivity.mCuser = (CUser) obj;
			startActivityByParam(FriendInfoActivity.class, FriendInfoActivity.mAddFriend);
		}
	}

	private class UserInOrgDownloadTask extends AsyncTask<String, Integer, List<CBaseObject>>
	{

		String m_OrgId;

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected List<CBaseObject> doInBackground(String... params)
		{
			m_OrgId = params[0];

			List<CBaseObject> lstObj = m_Org.GetUserInOrgMgr().Download();

			for (int j = 0; j < lstObj.size(); j++)
			{
				CUser cUser = (CUser) lstObj.get(j);
				if (cUser == null)
				{
					cUser = (CUser) getCcontext().GetUserMgr().Find(lstObj.get(j).Id);
				}
				// The grid's list changes on the UI thread only, before onPostExecute notifies it.
				final CUser User = cUser;
				runOnUiThread(() -> mLstCuser.add(User));
			}

			return lstObj;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses)
		{
		}

		@Override
		protected void onPostExecute(List<CBaseObject> lstObj)
		{
			mTitleBar.setProgressVisible(View.GONE);
			// The outcome is judged from the manager's list after the download, not from the
			// returned lstObj. A null list is treated as no connection, and isEmpty over that list
			// and mLstCuser decides whether the no-data text is shown.
			List<CBaseObject> list = m_Org.GetUserInOrgMgr().GetList();
			if (list == null)
			{
				mToast("没有网络连接，请检查！");
			} else if (isEmpty(list, mLstCuser))
			{
				setNoDataText("您暂时没有同班好友！");
			} else
			{
				mClassAdapter.notifyDataSetChanged();
			}

		}

		@Override
		protected void onCancelled()
		{
		}
	}
}
