/*
 * Lets the user search for another user by a typed query and opens a screen chosen by how many
 * users match. A click on the search button trims the input into mString and shows a loading
 * dialog. It then starts FindFriend, which runs the search on a worker thread. When the search
 * ends, the task closes the dialog and either shows a toast or passes the results through a static
 * field to the list or info screen. A click on the group area opens group search instead.
 */
package com.calvoza.schoolfootball.find;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.addressbook.FriendInfoActivity;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.CUser;

import java.util.List;

public class FindFriendActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtNumber;
    private Button mBtFindAction;
    private ViewGroup mSearchGroup;
    /**
     * Holds the query captured on click; the background task reads it, so it must be set before
     * execute() is called.
     */
    private String mString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.activity_find);
        getTitileBar().setTitle("查找好友");
    }

    @Override
    protected void initViews() {
        mEtNumber = (EditText) findViewById(R.id.et_find_edittext);
        mBtFindAction = (Button) findViewById(R.id.bt_find_serch);
        mSearchGroup = (ViewGroup) findViewById(R.id.ll_find_ll);
    }

    @Override
    protected void initEvents() {
        mBtFindAction.setOnClickListener(this);
        // Both views share this listener, and onClick tells them apart by view id.
        mSearchGroup.setOnClickListener(this);
    }

    @Override
    protected void init() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_find_serch:
                // Trimming turns whitespace-only input into "" (for example "   " becomes ""),
                // which shows the field error instead of searching.
                mString = mEtNumber.getText().toString().trim();
                if (mString.equals("")) {
                    mEtNumber.requestFocus();
                    mEtNumber.setError(getResources().getString(R.string.where_input));
                } else {

                    // The box is cleared only after mString holds the query, so the task still
                    // searches the typed text.
                    mEtNumber.setText("");
                    setLoadingDialog("正在查找中...");
                    new FindFriend().execute();

                }
                break;
            case R.id.ll_find_ll:
                startActivity(FindGroupActivity.class);
                break;
        }
    }

    private class FindFriend extends AsyncTask<String, Integer, List<CBaseObject>> {

        @Override
        protected List<CBaseObject> doInBackground(String... params) {
            // Runs off the UI thread; its result, possibly null, is handed to onPostExecute on the
            // UI thread.
            return getCcontext().GetUserMgr().SearchUser(mString);
        }

        @Override
        protected void onPostExecute(List<CBaseObject> result) {
            closeLoadingDialog();
            // A null result is treated as having no network; the dialog is already closed, so the
            // screen stays usable.
            if (result == null) {
                mToast("没有网络连接，请检查！");
                return;
            }
            if (result.size() == 0) {
                mToast("没有查找到该好友");
            }
            else if (result.size() > 1) {
                // The list is passed through a static field rather than the Intent, so it must be
                // assigned before startActivity; three matches, for example, put all three in
                // mlstFriend.
                FindFriendLstActivity.mlstFriend = result;
                startActivity(FindFriendLstActivity.class);
            }
            else if (result.size() == 1) {
                // A single match skips the list screen; the element is cast straight to CUser.
                CUser cUser = (CUser) result.get(0);
                if (cUser != null) {
                    FriendInfoActivity.mCuser = cUser;
                    startActivityByParam(FriendInfoActivity.class,
                            FriendInfoActivity.mAddFriend);
                }

            }

        }

    }

}
