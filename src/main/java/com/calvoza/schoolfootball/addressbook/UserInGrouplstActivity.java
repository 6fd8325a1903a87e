/*
 * Lists the members of the group held in the static group field, which must be set before the
 * screen opens, since onCreate reads its Name at once. initEvents binds the list view to
 * lstUserInGroup, taken from the group's member manager. RefreeData then downloads the members
 * when the device is online and refills that same list in place. Tapping a member hands the group
 * and user to FriendInfoActivity through its static fields and opens it for a result; on return
 * the list is refilled from the manager. Each row's button calls ApplyFriend for the user that row
 * shows.
 */
package com.calvoza.schoolfootball.addressbook;

import android.content.Context;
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
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CGroup;
import com.calvoza.schoolfootball.model.CUser;
import com.calvoza.schoolfootball.model.CUserInGroup;
import com.calvoza.schoolfootball.network.LstTask;
import com.calvoza.schoolfootball.util.Util;

import java.util.List;

public class UserInGrouplstActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mLvListView;
    private List<CBaseObject> lstUserInGroup;
    private UserInGroupLstAdapter mUserInGroupLstAdatper;
    /**
     * Static, so it is shared by every instance and outlives the screen; callers assign it before
     * starting the activity, and nothing here clears it.
     */
    public static CGroup group;
    
    @Override
    protected void init() {
       
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        addView(R.layout.activity_myfirend);
        mTitleBar.setTitle(group.Name);
        // The download callback clears lstUserInGroup, which is only assigned in initEvents, so
        // initEvents must have run before that callback arrives.
        RefreeData();
    }
    
    @Override
    protected void initViews() {
        mLvListView=(ListView) findViewById(R.id.lv_myfirend_list);
    }

    @Override
    protected void initEvents() {
        // The adapter is built on this same list reference, so refilling the list later changes
        // what the rows show once notifyDataSetChanged is called.
        lstUserInGroup = group.GetUserInGroupMgr().GetList(); 
        mUserInGroupLstAdatper = new UserInGroupLstAdapter(UserInGrouplstActivity.this, lstUserInGroup);
        mLvListView.setAdapter(mUserInGroupLstAdatper);
        mLvListView.setOnItemClickListener(this);
    }
    
    
    private void RefreeData() {
        // Offline, nothing is downloaded and the list keeps whatever the manager already held.
        if (Util.IsNetConnected(this)){    
        	LstTask.getInstance(new LstTask.LstTaskNotify() {
				
				@Override
				public List<CBaseObject> doInBackground() throws Exception {
					 // The returned list is only used below as a null check; the rows are read
					 // back from GetList instead.
					 return group.GetUserInGroupMgr().Download();
				}
				
				@Override
				public void LstResult(List<CBaseObject> json) {
					 // A null result leaves the current rows untouched.
					 if (json == null) {
		                   return;
		                }			   			   
		      			       lstUserInGroup.clear();
		      			       lstUserInGroup.addAll(group.GetUserInGroupMgr().GetList());
		      		            
		      			        if ((lstUserInGroup == null)||(lstUserInGroup.size() == 0)) {
		      			            // With no members, the placeholder text is shown instead of
		      			            // rows.
		      			            setNoDataText("该群组暂时没有人员");
		      			        } else {
		      			            // A new adapter is built only if initEvents never created one;
		      			            // it is then notified so the refilled shared list is redrawn.
		      			            if (mUserInGroupLstAdatper == null) {
		      			                mUserInGroupLstAdatper = new UserInGroupLstAdapter(UserInGrouplstActivity.this,lstUserInGroup);
		      			                mLvListView.setAdapter(mUserInGroupLstAdatper);
		      			            }
		      			            mUserInGroupLstAdatper.notifyDataSetChanged();
		      			        }		                      
				}
			}).execute();
        }
    
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		
		 // The list is refilled from the manager on every return, whatever the request or result
		 // code, so changes the opened screen made to the group's member list show up here.
		 lstUserInGroup.clear();
		 lstUserInGroup.addAll(group.GetUserInGroupMgr().GetList());
	            
		if ((lstUserInGroup == null)||(lstUserInGroup.size() == 0)) {
	            setNoDataText("该群组暂时没有人员");
	        } else {
	            if (mUserInGroupLstAdatper == null) {
	                mUserInGroupLstAdatper = new UserInGroupLstAdapter(UserInGrouplstActivity.this,lstUserInGroup);
	                mLvListView.setAdapter(mUserInGroupLstAdatper);
	            }
	            mUserInGroupLstAdatper.notifyDataSetChanged();
	        }
	}
    
    

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		// position indexes lstUserInGroup directly, which matches the adapter's rows because both
		// use the same list.
		CUserInGroup cUserInGroup = (CUserInGroup)lstUserInGroup.get(position);
		if(cUserInGroup != null)
		{
			CUser cUser = (CUser) CGlobal.GetCtx().GetUserMgr().Find(cUserInGroup.B_User_id);
			if(cUser != null)
			{
				// The group and user reach FriendInfoActivity through its static fields rather
				// than the intent; mKickOutGroup is passed under "KEY" with request code 0.
				FriendInfoActivity.mGroup = group;
				FriendInfoActivity.mCuser = cUser ;
				startActivityForResultAttachParam(FriendInfoActivity.class,"KEY",FriendInfoActivity.mKickOutGroup,0);
			}
		}
	}	
 
    public class UserInGroupLstAdapter extends BaseObjectListAdapter {                      
        public Context context;
        /**
         * This is the activity's lstUserInGroup object, cast without copying, so the activity's
         * clear and addAll calls change what this adapter reads.
         */
        private List<CUserInGroup> mUserInGrouplst;    
        
        class ViewHolder {
            ImageView mIvImage;
            TextView mTvName;
            Button mButton;
        }
        public UserInGroupLstAdapter(BaseActivity context, List<? extends CBaseObject> datas) {
  		  super(context, datas);  		  
  		  this.context = context;
  		  mUserInGrouplst = (List<CUserInGroup>) datas;
        }
        
        
  		  @Override
  			public View getView(int position, View convertView, ViewGroup parent) {
  				ViewHolder holder = null;
  				
  				// Child views are inflated and looked up only for a fresh row; a recycled row
  				// reuses the ViewHolder stored in its tag.
  				if (convertView == null) {
  					convertView = mInflater.inflate(
  							R.layout.listview_item_useringroup, null);
  					holder = new ViewHolder();
  					holder.mIvImage = (ImageView) convertView
  							.findViewById(R.id.iv_listview_item_imageview);
  					holder.mTvName = (TextView) convertView.findViewById(R.id.name);

  					holder.mButton = (Button)convertView.findViewById(R.id.dsdsdsadssafewafewfdsfwearf);
  					convertView.setTag(holder);
  				} else {
  					holder = (ViewHolder) convertView.getTag();
  				}
  				
  				CUserInGroup cUserInGroup = mUserInGrouplst.get(position);
  				
  				// The row stores only the user id, so the name is looked up in the global user
  				// manager on every bind.
  				CUser cUser = (CUser) CGlobal.GetCtx().GetUserMgr().Find(cUserInGroup.B_User_id);
  				 holder.mTvName.setText(cUser.Name);
  				 
  				 // A new listener is attached on every bind, so a recycled row's button targets
  				 // the user that row now shows.
  				 holder.mButton.setOnClickListener(new OnClick(cUser));
  				return convertView;
  				
  			}
  		  
  		  /**
  		   * Captures the row's user, so a click acts on that user and not on a list position.
  		   */
  		  private class OnClick implements View.OnClickListener
  		  {
  			  private CUser mCuser;
  			  public OnClick(CUser cuser)
  			  {
  				  this.mCuser = cuser ;
  			  }

				@Override
				public void onClick(View v) {
					ApplyFriend(mCuser.Id, null);
				}
  			  
  		  }
	}
}
