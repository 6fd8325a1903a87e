/*
 * Shows the users that a friend search matched and opens the chosen user's details. The list
 * arrives in the static mlstFriend, which the caller fills before starting this screen. init()
 * wraps that list in FindFriendsAdapter. Tapping a row stores that user in FriendInfoActivity's
 * static field, then launches it with the add-friend parameter.
 */
package com.calvoza.schoolfootball.find;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.addressbook.FriendInfoActivity;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.BaseObjectListAdapter;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CUser;

import java.util.List;

public class FindFriendLstActivity extends BaseActivity {

    ListView mLvListView;
    /**
     * Static, so it outlives this screen and keeps the last search's list until something
     * reassigns it.
     */
    public static List<CBaseObject> mlstFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.activity_findtofriend);
        mTitleBar.setTitle("帐号信息");
    }

    @Override
    protected void initViews() {
        mLvListView = (ListView) findViewById(R.id.lv_findtofriend_list);
    }

    @Override
    protected void initEvents() {
        mLvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When isEmpty(mlstFriend, position) is true the tap is ignored and no info screen
                // opens.
                if(!isEmpty(mlstFriend, position)){
                    FriendInfoActivity.mCuser = (CUser) mlstFriend.get(position);
                    startActivityByParam(FriendInfoActivity.class,
                            FriendInfoActivity.mAddFriend);
                }
            }
        });
    }

    @Override
    protected void init() {
        // Uses mLvListView, so initViews must already have run.
        FindFriendsAdapter simpleadapter = new FindFriendsAdapter(this, mlstFriend);
        mLvListView.setAdapter(simpleadapter);
    }

    public class FindFriendsAdapterss {

    }

    /**
     * ListView适配器
     * 
     */
    public class FindFriendsAdapter extends BaseObjectListAdapter
    {

        public FindFriendsAdapter(Context mContext, List<CBaseObject> cUser) {
            super(mContext, cUser);
        }

        /**
         * Recycles rows: it inflates a new row and caches its views in a ViewHolder tag only when
         * convertView is null, and otherwise fetches the cached holder. Only the nickname is set,
         * so the catalog text and image keep whatever the layout or an earlier row left in them.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Every item is cast to CUser, so the list must hold only users.
            CUser nickName = (CUser) getDatas().get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_friends, null);
                viewHolder = new ViewHolder();
                viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.cata_gruop);
                viewHolder.tvNick = (TextView) convertView.findViewById(R.id.name);
                viewHolder.mImageView = (ImageView) convertView
                        .findViewById(R.id.iv_listview_item_imageview);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvNick.setText(nickName.TName);

            return convertView;
        }

        class ViewHolder {
            TextView tvCatalog;// 目录
            TextView tvNick;// 昵称
            ImageView mImageView;
        }
    }
}
