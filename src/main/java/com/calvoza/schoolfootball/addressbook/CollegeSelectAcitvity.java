/*
 * Lets the user pick a department from the COrg entries returned by the org manager's
 * GetMajorList. On a tap, it returns that entry's Id as a string under the key College with result
 * code ResultCode, then finishes. initEvents binds the adapter to lstOrg. The background load in
 * getListFromInterNet later refills that same list in place and notifies the adapter.
 */
package com.calvoza.schoolfootball.addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.COrg;
import com.calvoza.schoolfootball.network.LstTask;

import java.util.ArrayList;
import java.util.List;

public class CollegeSelectAcitvity extends BaseActivity {

	/**
	 * Extra key under which the chosen department Id string is returned to the caller.
	 */
	public static String College = "College";

	public static int ResultCode = 0;

	private ListView mListView;
	private ListViewAdapter mListViewAdapter;

	private List<CBaseObject> lstOrg = new ArrayList<CBaseObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.classmate_college_select);
		getTitileBar().setTitle("请选择院系");
		getListFromInterNet();

	}

	@Override
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.listView);
	}

	@Override
	protected void initEvents() {

		// lstOrg is reassigned before the adapter is built, so the adapter and the click handler
		// share this list object from here on.
		lstOrg = getCcontext().GetOrgMgr().GetMajorList();

		mListViewAdapter = new ListViewAdapter(lstOrg);

		mListView.setAdapter(mListViewAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes lstOrg, which is the same list object the adapter reads.
				COrg mOrg = (COrg) lstOrg.get(position);

				if (lstOrg != null) {
					Intent mIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString(College, mOrg.Id.toString());
					mIntent.putExtras(bundle);
					setResult(ResultCode, mIntent);
					
					finish();
				}
			}
		});
	}

	@Override
	protected void init() {

	}
	
	/**
	 * 获取网络数据
	 */
	private void getListFromInterNet() {
		// GetMajorList runs in doInBackground, and LstResult then receives the list it returned.
		LstTask(new LstTask.LstTaskNotify() {
			@Override
			public List<CBaseObject> doInBackground() throws Exception {
				return getCcontext().GetOrgMgr().GetMajorList();
			}

			@Override
			public void LstResult(List<CBaseObject> json) {
				if (json != null) {
					// The no-data text is set when isEmpty(lstOrg, json) holds; the list is
					// refilled either way.
					if (isEmpty(lstOrg, json)) {
						setNoDataText("暂时没有院系！");
					}
					// The list is refilled in place rather than reassigned because the adapter and
					// the click handler both hold this list object. A new list would leave them
					// showing and reading the old one.
					lstOrg.clear();
					lstOrg.addAll(json);
					if (mListViewAdapter != null) {
						mListViewAdapter.notifyDataSetChanged();
					}

				}
			}

		});
	}

	public class ListViewAdapter extends BaseAdapter {
		private List<CBaseObject> lstOrg;

		public ListViewAdapter(List<CBaseObject> lstOrg) {
			this.lstOrg = lstOrg;
		}

		@Override
		public int getCount() {
			return this.lstOrg.size();
		}

		@Override
		public Object getItem(int position) {
			return this.lstOrg.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position also serves as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A row view is inflated only when none is recycled. Its child views are cached in a
			// ViewHolder through setTag, so reused rows skip findViewById.
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.listview_item_group, null);
				holder = new ViewHolder();
				holder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_item_group_image);
				holder.mTvName = (TextView) convertView.findViewById(R.id.tv_item_group_name);
				holder.mTvGroup = (TextView) convertView.findViewById(R.id.cata_gruop);
				holder.mTvRight = (TextView) convertView.findViewById(R.id.tv_item_group_right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The shared row layout's group header and right text are hidden on every row, so a
			// department row shows only the icon and the name.
			holder.mTvGroup.setVisibility(View.GONE);
			holder.mTvRight.setVisibility(View.GONE);

			holder.mTvName.setText(((COrg) this.lstOrg.get(position)).Name);

			holder.mIvImage.setBackgroundResource(R.drawable.yuanxi);

			return convertView;
		}

		class ViewHolder {

			ImageView mIvImage;

			TextView mTvName;

			TextView mTvGroup;

			TextView mTvRight;
		}

	}

}
