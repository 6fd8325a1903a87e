/*
 * Lists the groups that a multi-match group search returned and opens the chosen group's details.
 * The caller fills the static mlstGruop before launching this screen. init() wraps that list in
 * GroupListAdapter. The activity is itself the list's item-click listener. It stores the tapped
 * group in GroupInfoActivity.mGroup and then starts that screen with the add-group parameter.
 */
package com.calvoza.schoolfootball.find;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.addressbook.GroupInfoActivity;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.BaseObjectListAdapter;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CGroup;

import java.util.List;

public class FindGroupLstActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mLvListview;
    public static List<CBaseObject> mlstGruop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.activity_findtogroup);
        mTitleBar.setTitle("群组");
    }

    @Override
    protected void initViews() {
        mLvListview = (ListView) findViewById(R.id.lv_findtogroup_list);
        // The click listener is attached here, so initEvents has nothing to do.
        mLvListview.setOnItemClickListener(this);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void init() {
        // Uses mLvListview, so initViews must already have run.
        GroupListAdapter groupAdapter = new GroupListAdapter(this, mlstGruop);
        mLvListview.setAdapter(groupAdapter);
    }

    public class GroupListAdapter extends BaseObjectListAdapter {
        public GroupListAdapter(BaseActivity context, List<? extends CBaseObject> datas) {
            super(context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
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
            holder.mTvName.setText(mCgroup.Name);
            // The catalog header is hidden on every bind, so recycled rows never show it.
            holder.mGroupText.setVisibility(View.GONE);
            return convertView;
        }

        public class ViewHolder {
            public ImageView mIvImage;
            public TextView mTvName, mTvNumber, mGroupText;
            public Button mBtButton;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mlstGruop directly; it is the same list the adapter was built from,
        // so row position and list index match.
        GroupInfoActivity.mGroup = (CGroup) mlstGruop.get(position);
        if (GroupInfoActivity.mGroup != null) {
            startActivityByParam(GroupInfoActivity.class, GroupInfoActivity.AddGroup);
        }
        
    }
}
