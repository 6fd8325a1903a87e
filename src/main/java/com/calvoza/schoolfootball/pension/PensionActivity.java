/*
 * Shows the pension manager's stored list in a ListView at once, then refreshes it from a
 * background download and narrows it by the search bar's keyword. The first adapter and lstObj
 * share one list object, so the download copies the manager's list into it and notifies that
 * adapter, while each search builds a separate filtered adapter. Tapping a row starts
 * UserInPensionActivity with that entry's Id as the "pensionid" extra.
 */
package com.calvoza.schoolfootball.pension;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.ctrl.SearchBar;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CPension;

import java.util.ArrayList;
import java.util.List;

public class PensionActivity extends BaseActivity implements SearchBar.SearchBarListener{
	private SearchBar searchBar;
	private ListView listView;
	private ListViewAdapter lstAdapter;
	/**
	 * The same list object the first adapter reads; it stays null until LoadList runs, which the
	 * click handler checks, and onPostExecute refills it in place.
	 */
	private List<CBaseObject> lstObj;
	public class ListViewAdapter extends BaseAdapter{
		/**
		 * Kept by reference, so changes made to the passed list show after notifyDataSetChanged.
		 */
		private List<CBaseObject> lstAls;
		public ListViewAdapter(List<CBaseObject> lstObj){
			lstAls=lstObj;
		}
		@Override
		public int getCount() {
			return lstAls.size();
		}

		public class ViewHolder{
			public TextView mTvName;
			public ImageView mIvImage;
			public TextView mTvCount;
		}
		
		/**
		 * Rows are looked up through lstAls instead, as the click handler does.
		 */
		@Override
		public View getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Only a newly inflated row looks up its three child views; a recycled row reuses the
			// holder stored in its tag.
			if(convertView==null){
				convertView=mInflate.inflate(R.layout.listitem_pension,null);
				holder=new ViewHolder();
				holder.mIvImage=(ImageView) convertView.findViewById(R.id.imgFace);
				holder.mTvName=(TextView) convertView.findViewById(R.id.txtName);
				holder.mTvCount=(TextView) convertView.findViewById(R.id.txtCount);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			CPension cPension =(CPension)lstAls.get(position);
			int iCount =cPension.GetUserInPensionMgr().GetList().size();
			// Starts empty so a recycled row whose entry has no users loses the previous entry's
			// count; with 3 users the text becomes "3人".
			String sCount="";
			if(iCount>0){
				sCount=String.format("%d人", iCount);
			}
			holder.mTvCount.setText(sCount);
			holder.mTvName.setText(cPension.Name);
			holder.mIvImage.setImageResource(R.drawable.pension_logi);	
			return convertView;
		}
		
	}
	private PensionDownloadTask mPensionDownloadTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.activity_pension);
		mTitleBar.setTitle("养老机构");
		
	}

	@Override
	protected void initViews() {
		listView=(ListView) findViewById(R.id.listView);
		searchBar=(SearchBar) findViewById(R.id.searchBar);
	}

	@Override
	protected void initEvents() {
		searchBar.SetListener(this);
		searchBar.clearFocus();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(lstObj!=null){
					// the shown list may be filtered by the search bar
					CPension Pension = (CPension)((ListViewAdapter) parent.getAdapter()).lstAls.get(position);
					if(Pension !=null){
						Intent intent =new Intent(PensionActivity.this,UserInPensionActivity.class);
						intent.putExtra("pensionid", Pension.Id.toString());
						startActivity(intent);
					}
				}
			}
		});	
	}

	@Override
	protected void init() {
		// LoadList needs listView from initViews, and it runs before the download so stored
		// entries show while the task works.
		LoadList();
		mPensionDownloadTask =new PensionDownloadTask();
		mPensionDownloadTask.execute();
	}
	private void LoadList() {
		lstObj = CGlobal.GetCtx().GetPensionMgr().GetList();
		lstAdapter=new ListViewAdapter(lstObj);
		listView.setAdapter(lstAdapter);
	}


	@Override
	public void onSearchBarTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void beforeSearchBarTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void afterSearchBarTextChanged(Editable s) {
// Keeps entries whose Name contains the keyword as a case-sensitive substring; an empty keyword
// matches every entry because indexOf returns 0. The filtered adapter is not stored in lstAdapter,
// which still refers to the full list.
String sKeyword= searchBar.getKeyword();
		
		List<CBaseObject> lstAllObj=CGlobal.GetCtx().GetPensionMgr().GetList();
		List<CBaseObject> lstObj = new ArrayList<CBaseObject>();
		
		for(int i=0;i<lstAllObj.size();i++){
			CPension obj = (CPension) lstAllObj.get(i);
			if(obj.Name.indexOf(sKeyword)>-1){
				lstObj.add(obj);
			}
		}
		listView.setAdapter(new ListViewAdapter(lstObj));
	}
	private class PensionDownloadTask extends AsyncTask<Integer, Integer, List<CBaseObject>>{
		@Override
		protected void onPreExecute() {
			mTitleBar.setProgressVisible(View.VISIBLE);
		}
		@Override
		protected List<CBaseObject> doInBackground(Integer... params) {
			// Runs off the UI thread; a null result is taken as a failed download.
			return CGlobal.GetCtx().GetPensionMgr().Download();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPostExecute(List<CBaseObject> lstObj) {
			mTitleBar.setProgressVisible(View.GONE);
			if(lstObj==null){
				Toast.makeText(PensionActivity.this, "暂时没有养老机构", 1500).show();
				return;
			}
			// The rows are rebuilt from the manager's stored list rather than the returned one,
			// copied into lstObj in place so lstAdapter, which holds that same object, sees them.
			List<CBaseObject> lstAllObj=CGlobal.GetCtx().GetPensionMgr().GetList();
			
			if(isEmpty(lstObj,lstAllObj)){
				//给出提示
				setNoDataText("暂时无养老机构！");
			}
			PensionActivity.this.lstObj.clear();
			PensionActivity.this.lstObj.addAll(lstAllObj);
			
			lstAdapter.notifyDataSetChanged();
			
		}
		@Override
		protected void onCancelled() {
			
		}
	}
	
	
	
	

}
