/*
 * Lists the hospitals held by the global hospital manager, lets the user filter them by name, and
 * opens the member list of the tapped hospital. onCreate binds an adapter to the manager's list
 * through LoadList, then starts a background download. When the download ends, lstObj is cleared
 * and refilled from the manager's list, and that adapter is told to redraw. A search-text change
 * builds a filtered list and swaps in a fresh adapter over it. The row-tap handler reads the
 * hospital from whichever adapter is current.
 */
package com.calvoza.schoolfootball.hospital;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.ctrl.SearchBar;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CHospital;
import com.calvoza.schoolfootball.model.CHospitalMgr;

import java.util.ArrayList;
import java.util.List;

public class HospitalActivity extends BaseActivity implements SearchBar.SearchBarListener{
	private ListView listView;
	private ListViewAdapter lstViewAdapter;
	/**
	 * Set in LoadList to the list GetList returns; the download refills this same object in place,
	 * so the adapter built over it sees the new rows.
	 */
	private List<CBaseObject> lstObj;
	private LayoutInflater inflater;
	private SearchBar searchBar;
	private HospitalDownloadTask mHospitalDownloadTask;
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addView(R.layout.activity_hospital);
			
			inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			
			mTitleBar.setTitle("医院管理");
	        listView = (ListView) findViewById(R.id.listViewHostpital);
	        searchBar = (SearchBar) findViewById(R.id.searchBar);
	        // Registers this activity so afterSearchBarTextChanged runs on each keyword edit.
	        searchBar.SetListener(this);
	        searchBar.clearFocus();
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (lstObj != null) {
						// the shown list may be filtered by the search bar
						CHospital Hospital = (CHospital)((ListViewAdapter) parent.getAdapter()).lst.get(position);
						if (Hospital != null) {
							Intent intent = new Intent(HospitalActivity.this, UserInHospitalActivity.class);
							// The id travels as a string; UserInHospitalActivity parses it with
							// UUID.fromString and finds the hospital in the same manager.
							intent.putExtra("hospitalid", Hospital.Id.toString());
							startActivity(intent);
						}
					}
				}
			});
	        
	        // Must run before the task starts, because onPostExecute clears lstObj and notifies
	        // lstViewAdapter, both of which are set here.
	        LoadList();
	        
	        mHospitalDownloadTask = new HospitalDownloadTask();
	        mHospitalDownloadTask.execute();
	    }
	 private class HospitalDownloadTask extends AsyncTask<Integer, Integer, List<CBaseObject>>{

			@Override
			protected void onPreExecute() {
				mTitleBar.setProgressVisible(View.VISIBLE);
			}

			@Override
			protected List<CBaseObject> doInBackground(Integer... params) {
				// Runs off the UI thread; a null result is reported by onPostExecute as having no
				// connection.
				return CGlobal.GetCtx().GetHospitalMgr().Download();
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
					// The manager's list, not the returned one, is copied into lstObj; isEmpty
					// gets both lists to decide whether the no-data text is shown.
					List<CBaseObject> lstOldObj = CGlobal.GetCtx().GetHospitalMgr().GetList();
					if(isEmpty(lstObj,lstOldObj)){
						setNoDataText("暂时没有医院！");
					}
					HospitalActivity.this.lstObj.clear();
					HospitalActivity.this.lstObj.addAll(lstOldObj);//赋值
					// Only the adapter made in LoadList is notified; an adapter set by the search
					// bar keeps its own filtered list.
					lstViewAdapter.notifyDataSetChanged();
				}
				
			}

			@Override
			protected void onCancelled() {
			}
		}
	 void LoadList() {
			CHospitalMgr HospitalMgr = CGlobal.GetCtx().GetHospitalMgr();
			lstObj = HospitalMgr.GetList();
			lstViewAdapter = new ListViewAdapter(lstObj);
			listView.setAdapter(lstViewAdapter);
		}
	 /**
	  * Holds the list it is given rather than its own copy, so refilling that list and calling
	  * notifyDataSetChanged shows the change.
	  */
	 public class ListViewAdapter extends BaseAdapter {
	        private List<CBaseObject> lst;

	        public ListViewAdapter(List<CBaseObject> lstObj) {
	            lst = lstObj;
	        }

	        public int getCount() {
	            return lst.size();
	        }

	        public View getItem(int position) {
	            return null;
	        }

	        public long getItemId(int position) {
	            // Positions double as ids; the click handler fetches rows straight from lst by
	            // position.
	            return position;
	        }

	        public View getView(int position, View convertView, ViewGroup parent) {
	        	final ViewHolder holder;
	        	// Inflates only when no recycled row is offered, caching the child views in a
	        	// ViewHolder tag so later calls skip findViewById.
	        	if(convertView == null){
	        		 convertView = inflater.inflate(R.layout.listitem_hospital, null);
	        		 holder = new ViewHolder();
	        		 holder.mIvImage = (ImageView)convertView.findViewById(R.id.imgFace);
	        		 holder.mTvName = (TextView)convertView.findViewById(R.id.txtName);
	        		 holder.mTvCount = (TextView) convertView.findViewById(R.id.txtCount);
	     			 convertView.setTag(holder);
	        	}else{
	        		holder = (ViewHolder) convertView.getTag();
	        	}
	        	
	        	CHospital cHospital =(CHospital)lst.get(position);
	        	
	        	// Counts the hospital's stored members: 3 members gives "3人", while 0 leaves the
	        	// text empty so no count shows.
	        	int iCount = cHospital.GetUserInHospitalMgr().GetList().size();
	        	
	    		String sCount = "";
	    		if (iCount > 0) {
	    			sCount = String.format("%d人", iCount);
	    		}
	        	
	    		holder.mTvCount.setText(sCount);
	    		holder.mTvName.setText(cHospital.Name);
	    		holder.mIvImage.setImageResource(R.drawable.yiyuan);
	    		
	            return convertView;
	        }
	        public class ViewHolder {
	     		public ImageView mIvImage;
	     		public TextView mTvCount;
	     		public TextView mTvName;
	     		
	     	}

	    }

	@Override
	public void onSearchBarTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void beforeSearchBarTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void afterSearchBarTextChanged(Editable s) {
		// Keeps names containing the keyword as a substring, case-sensitive; an empty keyword
		// matches every name because indexOf("") is 0, and "ity" keeps "City Hospital".
		String sKeyword = searchBar.getKeyword();
		List<CBaseObject> lstAllObj = CGlobal.GetCtx().GetHospitalMgr().GetList();
		List<CBaseObject> lstObj = new ArrayList<CBaseObject>();
		for (int i = 0; i < lstAllObj.size(); i ++) {
			CHospital obj = (CHospital)lstAllObj.get(i);
			if (obj.Name.indexOf(sKeyword) > -1) {
				lstObj.add(obj);
			}
		}
		
		// The filtered list gets a new adapter, while lstViewAdapter and lstObj still refer to the
		// full list.
		listView.setAdapter(new ListViewAdapter(lstObj));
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
