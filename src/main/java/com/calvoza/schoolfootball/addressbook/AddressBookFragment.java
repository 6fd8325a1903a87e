/*
 * Shows the address book tab: the friend list sorted with PinyinComparator, with four fixed entry
 * rows placed above it inside an AlphabetListView, plus a search bar that swaps in a filtered
 * adapter. onAttach stores the host activity, and onCreateView then passes it to the adapter and
 * click handlers, so onAttach must run first. Tapping a fixed row goes through onMyClick to the
 * validation, school, class or group screens. Tapping a friend stores it in ChatActivity.mCUser
 * and opens the chat. Returning from a screen started for a result calls CheckIsUnReadMsg to
 * redraw the list.
 */
package com.calvoza.schoolfootball.addressbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseFragment;
import com.calvoza.schoolfootball.common.BaseFragmentActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.common.PinyinComparator;
import com.calvoza.schoolfootball.ctrl.AlphabetListView;
import com.calvoza.schoolfootball.ctrl.ListDialog;
import com.calvoza.schoolfootball.ctrl.SearchBar;
import com.calvoza.schoolfootball.im.ChatActivity;
import com.calvoza.schoolfootball.im.ValidateMsgActivity;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.COrg;
import com.calvoza.schoolfootball.model.CUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录一级目录
 * 
 */
public class AddressBookFragment extends BaseFragment implements SearchBar.SearchBarListener {

	/**
	 * Labels for the four fixed rows; AddText puts them at positions 0 to 3 in this array order,
	 * and the cases in onMyClick depend on that order.
	 */
	private String[] mText = { "新的朋友", "我的校友", "我的班友", "我的群组" };

	/** 界面控件声明 */
	private ListView mListView;
	private SearchBar mSearchBar;
	private List<CUser> mLstCuser;
	private FriendsAdapter mAdapter;
	private AlphabetListView aLphabetListView;

	private BaseFragmentActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.fragment_four, container, false);

		mSearchBar = (SearchBar) mView.findViewById(R.id.searchBar);

		aLphabetListView = (AlphabetListView) mView.findViewById(R.id.linearlayout_four_linearout);

		mListView = aLphabetListView.getListView();

		// A cache colour hint of 0 is transparent, so the rows are not painted over a solid colour
		// while scrolling.
		mListView.setCacheColorHint(0);

		mLstCuser = CGlobal.GetCtx().GetUserMgr().getFriendSortLst();

		// Sorting must come before AddText; otherwise the four fixed rows would be sorted in among
		// the friends and the position checks would no longer match them.
		Sortlst(mLstCuser);

		AddText(mLstCuser);

		mAdapter = new FriendsAdapter(mActivity, mLstCuser, this);

		mAdapter.setImageVisible(View.VISIBLE);

		aLphabetListView.setAdapter(mAdapter);

		mSearchBar.SetListener(this);

		mSearchBar.clearFocus();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Rows 0 to 3 of the full list are the fixed entries from AddText. The friend is
				// taken from the adapter the ListView shows, the full list or the search results.
				if (parent.getAdapter() == mAdapter && position <= 3) {
					onMyClick(position);
				} else {
					if (parent.getItemAtPosition(position) != null) {

						// The chat screen reads its friend from this static field, so it has to be
						// set before the activity starts.
						ChatActivity.mCUser = (CUser) parent.getItemAtPosition(position);

						// Request code 0 brings control back to onActivityResult when the chat
						// closes.
						mActivity.startActivityForResultAttachParam(ChatActivity.class, "KEY", true, 0);
					}
				}
			}
		});
		return mView;
	}

	/**
	 * Rebuilds the list in place and must only be called after onCreateView has assigned
	 * mLstCuser. Clearing first keeps the fixed rows from being added again on every refresh.
	 */
	public void RefreeFriendListView() {
		mLstCuser.clear();
		mLstCuser.addAll(getCcontext().GetUserMgr().getFriendSortLst());
		Sortlst(mLstCuser);
		AddText(mLstCuser);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 检测当前好友是否有未读的聊天信息。
	 */
	public void CheckIsUnReadMsg() {
		if (mAdapter != null) {
			/** 每次数据变化，刷新Adapter */
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each row is inserted at index 0, so they go in reverse order. After mText[3] the list starts
	 * [mText[3], friends…], after mText[2] it starts [mText[2], mText[3], …], and so on until
	 * mText[0] to mText[3] fill positions 0 to 3. These rows are CUser objects with only TName
	 * set.
	 */
	private void AddText(List<CUser> lstCuse) {
		CUser User = new CUser();
		User.TName = mText[3];
		lstCuse.add(0, User);

		CUser User1 = new CUser();
		User1.TName = mText[2];
		lstCuse.add(0, User1);

		CUser User2 = new CUser();
		User2.TName = mText[1];
		lstCuse.add(0, User2);

		CUser User3 = new CUser();
		User3.TName = mText[0];
		lstCuse.add(0, User3);
	}

	/**
	 * A null list is left untouched; otherwise the list is sorted in place.
	 */
	private void Sortlst(List<CUser> lstCuser) {
		if (lstCuser != null) {
			PinyinComparator comparator = new PinyinComparator();
			Collections.sort(lstCuser, comparator);
		}
	}

	/**
	 * 设置朋友未读消息总数
	 * 
	 * @param textView
	 * @param Num
	 *            消息总数
	 */
	public void setValidateMsgNum(TextView textView, int Num) {
		// A count of 0 or less hides the badge, so 0 gives GONE while 5 shows the text "5".
		if (Num <= 0) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(String.valueOf(Num));
		}
	}

	private void onMyClick(int postion) {
		Intent mIntent = new Intent();
		switch (postion) {
		case 0:
			mIntent.setClass(mActivity, ValidateMsgActivity.class);
			// Request code 0 returns to onActivityResult, which redraws the list.
			startActivityForResult(mIntent, 0);
			break;
		case 1:
			mIntent.setClass(mActivity, MySchoolActivity.class);
			startActivity(mIntent);
			break;
		case 2:
			// A null class list does nothing. An empty list shows a toast, a single class opens
			// directly, and several classes open a dialog of their names.
			if (getApl().lstCbject != null) {

				if (getApl().lstCbject.size() == 0) {
					mToast("您还没有班级，请与管理员联系！");

				} else {

					if (getApl().lstCbject.size() == 1) {
						startActivityByParam(MyClassActivity.class, getApl().lstCbject.get(0).Id.toString());
					} else {

						List<String> lst = new ArrayList<String>();

						for (int i = 0; i < getApl().lstCbject.size(); i++) {
							lst.add(((COrg) getApl().lstCbject.get(i)).Name);
						}

						ListDialog lstDialog = new ListDialog(mActivity);

						lstDialog.showListDialog(lst);

						lstDialog.setOnSimpleListItemClickListener(new ListDialog.onSimpleListItemClickListener() {
							@Override
							public void onItemClick(int position) {
								// The dialog position is used as an index back into lstCbject,
								// which works because the names were added in list order.
								mActivity.startActivityAttachParam(MyClassActivity.class, "KEY",
										getApl().lstCbject.get(position).Id.toString());
							}
						});
					}
				}
			}
			break;
		case 3:
			mIntent.setClass(mActivity, GroupListActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a BaseFragmentActivity.
		mActivity = (BaseFragmentActivity) activity;
	}

	/**
	 * Filtering happens only in afterSearchBarTextChanged; this callback and the before-change
	 * callback do nothing.
	 */
	@Override
	public void onSearchBarTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeSearchBarTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Puts the full list adapter back with its icons, for example after a search.
	 */
	public void setReductionAddressBookFragment() {
		// 恢复完整的好友列表
		if (mAdapter != null) {
			mAdapter.setImageVisible(View.VISIBLE);
		}
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void afterSearchBarTextChanged(Editable s) {
		String sKeyword = mSearchBar.getKeyword();
		if (sKeyword != null && !sKeyword.equals("")) {
			// Searches getFriendUserLst rather than mLstCuser, so the four fixed rows are never
			// search candidates.
			List<CBaseObject> lstAllObj = getCcontext().GetUserMgr().getFriendUserLst();
			List<CBaseObject> lstObj = new ArrayList<CBaseObject>();
			CUser obj;
			for (int i = 0; i < lstAllObj.size(); i++) {
				obj = (CUser) lstAllObj.get(i);
				// This is a case-sensitive substring match. The keyword "an" keeps "Dan" and
				// "Jane" but not "Ann".
				if (obj.TName.indexOf(sKeyword) > -1) {
					lstObj.add(obj);
				}
			}
			List<CUser> lstCuser = new ArrayList<CUser>();
			for (int i = 0; i < lstObj.size(); i++) {
				lstCuser.add((CUser) lstObj.get(i));
			}
			// The results get their own adapter, with icons hidden and no fixed rows. Because it
			// is not mAdapter, the click handler treats every row, including rows 0 to 3, as a
			// friend.
			FriendsAdapter mFriendAdapter = new FriendsAdapter(mActivity, lstCuser, this);

			mFriendAdapter.setImageVisible(View.GONE);
			mFriendAdapter.setFixedRows(0);

			mListView.setAdapter(mFriendAdapter);
		} else {
			// An empty or null keyword restores the full list.
			if (mAdapter != null) {
				mAdapter.setImageVisible(View.VISIBLE);
			}
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after the validation or chat screen returns, so the list is redrawn.
		CheckIsUnReadMsg();
	}
}
