/*
 * Shows the user manager's lead list as a grid of names, and opens a user's profile when its cell
 * is tapped. `init` binds whatever list is already available, then, if the network is up, fetches
 * the list again in the background with `LstTask`. The fetched result replaces the contents of the
 * same list the adapter holds.
 */
package com.calvoza.schoolfootball.lead;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.addressbook.FriendInfoActivity;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.BaseObjectListAdapter;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.network.LstTask;

import java.util.ArrayList;
import java.util.List;

public class LeadActivity extends BaseActivity {

	private GridView mGridView;
	private LeadAdatper mLeadAdapter;
	/**
	 * `init` replaces this initial empty list with the manager's list, and that replacement is the
	 * object the adapter and click handler use.
	 */
	private List<CBaseObject> mLstCbaseObject = new ArrayList<CBaseObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addView(R.layout.classmate_lean);
		getTitileBar().setTitle("领导中心");
	}

	@Override
	protected void initViews() {
		mGridView = (GridView) findViewById(R.id.gv_lead_gridview);
	}

	@Override
	protected void initEvents() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The user is passed to `FriendInfoActivity` through its static `mCuser` field
				// before the activity starts, together with the `mAddFriend` mode parameter.
				CUser mUser = (CUser) mLstCbaseObject.get(position);
				if (mUser != null) {
					FriendInfoActivity.mCuser = mUser;
					startActivityByParam(FriendInfoActivity.class,
							FriendInfoActivity.mAddFriend);
				}
			}
		});
	}

	@Override
	protected void init() {
		mLstCbaseObject = mCContext.GetUserMgr().GetLeadList();
		if (isEmpty(mLstCbaseObject))
			this.setNoDataText("暂时没有领导！");
		mLeadAdapter = new LeadAdatper(this, mLstCbaseObject);
		mGridView.setAdapter(mLeadAdapter);
		// Starts the background refresh only after the adapter is attached, because the result
		// callback notifies it.
		Downlead();
	}

	/**
	 * Runs only when connected; the title-bar progress indicator stays visible until `LstResult`
	 * hides it.
	 */
	private void Downlead() {
		if (this.isNetConnected()) {
			mTitleBar.setProgressVisible(View.VISIBLE);
			LstTask.getInstance(new LstTask.LstTaskNotify() {
				@Override
				public List<CBaseObject> doInBackground() throws Exception {
					return getCcontext().GetUserMgr().GetLeadList();
				}

				@Override
				public void LstResult(List<CBaseObject> lstResult) {
					mTitleBar.setProgressVisible(View.GONE);
					// A null result is reported as a lost connection. An empty result keeps the
					// current rows and shows the no-data text. Otherwise `cleanAddAll` refills the
					// bound list in place.
					if (lstResult == null) {
						mToast("没有网络连接，请检查！");
					} else if (isEmpty(mLstCbaseObject, lstResult)) {
						setNoDataText("暂时没有领导！");
					} else {
						cleanAddAll(mLstCbaseObject, lstResult);
						mLeadAdapter.notifyDataSetChanged();
					}
				}
			}).execute();
		}
	}

	public class LeadAdatper extends BaseObjectListAdapter {
		public LeadAdatper(Context context, List<CBaseObject> datas) {
			super(context, datas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflate
						.inflate(R.layout.classmate_lead_item, null);
				holder = new ViewHolder();
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.gv_lead_item_imgeview);
				holder.mTvName = (TextView) convertView
						.findViewById(R.id.gv_lead_item_name);
				holder.mText = (TextView) convertView
						.findViewById(R.id.gv_lead_item_tnames);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads rows through `getDatas()`, so refills of the shared list appear after
			// `notifyDataSetChanged`.
			CUser mUser = (CUser) getDatas().get(position);
			holder.mTvName.setText(mUser.Name);
			holder.mText.setText(mUser.TName);
			return convertView;
		}

		private class ViewHolder {
			ImageView mImageView;
			TextView mTvName;
			TextView mText;
		}
	}
}
