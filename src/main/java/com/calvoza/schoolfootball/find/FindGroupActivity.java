/*
 * Searches groups by a typed query and opens a screen chosen by how many groups match. A search
 * click trims the input into mString, clears the box, shows a loading dialog and starts FindGroup.
 * That task runs the group manager's search on a worker thread, then closes the dialog when it
 * finishes. A null result shows a no-network toast and an empty one shows a not-found toast.
 * Several matches go to FindGroupLstActivity through its static field, and one match goes to
 * GroupInfoActivity with the add-group parameter.
 */
package com.calvoza.schoolfootball.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.addressbook.GroupInfoActivity;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CGroup;

import java.util.List;

public class FindGroupActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtNumber;
    private Button mBtFindAction;
    /**
     * Set on click and read by the background task, so it must hold the query before execute().
     */
    private String mString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.activity_friendgroup);
        mTitleBar.setTitle("查找群组");
    }

    @Override
    protected void initViews() {
        mEtNumber = (EditText) findViewById(R.id.et_find_edittext);
        mBtFindAction = (Button) findViewById(R.id.bt_find_serch);
    }

    @Override
    protected void initEvents() {
        mBtFindAction.setOnClickListener(this);
    }

    @Override
    protected void init() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_find_serch:
                mString = mEtNumber.getText().toString().trim();
                // Whitespace-only input trims to "" and gets the field error instead of a search.
                if (mString.equals("")) {
                    mEtNumber.requestFocus();
                    mEtNumber.setError(getResources().getString(R.string.where_input));
                } else {
                    // The box is cleared after the query is captured, so the search still uses the
                    // typed text.
                    mEtNumber.setText("");
                    setLoadingDialog("正在查找中...");
                    new FindGroup().execute();

                }
                break;
        }
    }

    private class FindGroup extends AsyncTask<String, Integer, List<CBaseObject>> {

        @Override
        protected List<CBaseObject> doInBackground(String... params) {
            // Runs on a worker thread; the returned list, or null, reaches onPostExecute on the UI
            // thread.
            return mCContext.GetGroupMgr().SearchGroup(mString);
        }

        @Override
        protected void onPostExecute(List<CBaseObject> result) {
            closeLoadingDialog();
            if (result == null) {
                mToast("没有网络连接，请检查！");
            } else {
                if (result.size() == 0) {
                    Toast.makeText(FindGroupActivity.this, "没有查找到群", Toast.LENGTH_LONG).show();
                } else {
                    Intent mIntent = new Intent();
                    // Two or more matches go to the list screen, which reads them from its static
                    // field, so that field is set before the launch.
                    if (result.size() > 1) {
                        FindGroupLstActivity.mlstGruop = result;
                        mIntent.setClass(FindGroupActivity.this, FindGroupLstActivity.class);
                        startActivity(mIntent);
                    }
                    else if (result.size() == 1) {
                        // The single match is first stored in GroupInfoActivity's static field;
                        // the screen opens only when that element is non-null.
                        GroupInfoActivity.mGroup = (CGroup) result.get(0);
                        if (GroupInfoActivity.mGroup != null) {
                            startActivityByParam(GroupInfoActivity.class, GroupInfoActivity.AddGroup);
                        }

                    }
                }
            }
        }
    }
}
