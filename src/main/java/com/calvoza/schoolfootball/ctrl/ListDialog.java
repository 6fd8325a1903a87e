/*
 * Full-screen dialog that lists strings, optionally under a title text and title image, and
 * reports the tapped row's index to a listener. Each showListDialog overload sets up the title
 * area and then calls setAdapter, which builds a new adapter and calls show(), so every overload
 * both fills and opens the dialog. A row tap passes its position to the listener and then closes
 * the dialog, but only when a listener is set.
 */
package com.calvoza.schoolfootball.ctrl;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.network.MyException;

import java.util.List;

public class ListDialog extends Dialog implements OnItemClickListener {

	private ListView mList;
	private ImageView mImageView;
	private TextView mTextView;
	private onSimpleListItemClickListener mOnSimpleListItemClickListener;
	private Context mContext;
	private LinearLayout mLinearLayout;
	private View mLine;

	public ListDialog(Context context) {
		// The content view is set in the constructor, so every view field is ready before any
		// showListDialog call.
		super(context, R.style.Theme_Light_FullScreenDialogActss);
		setContentView(R.layout.include_dialog_simplelist);
		mList = (ListView) findViewById(R.id.dialog_simplelist_list);
		mImageView = (ImageView) findViewById(R.id.dialog_item_image);
		mTextView = (TextView) findViewById(R.id.dialog_item_texttiele);
		mLinearLayout = (LinearLayout) findViewById(R.id.dialog_list_top);
		mLine = findViewById(R.id.dialog_item_view);
		mList.setOnItemClickListener(this);
		mContext = context;
	}

	public void showListDialog(String titleMsg, int titleImage,
			List<Integer> image, List<String> text) {
		if (image.size() != text.size()) {
			new MyException("图片和字符串不相等啊");
		}
		mTextView.setText(titleMsg);
		mImageView.setBackgroundResource(titleImage);
		setAdapter(image, text);
	}

	public void showListDialog(String titleMsg, List<Integer> image,
			List<String> text) {
		if (image.size() != text.size()) {
			new MyException("图片和字符串不相等啊");
		}
		// INVISIBLE keeps the image's space in the title row, while the overload that uses GONE
		// removes that space.
		mImageView.setVisibility(View.INVISIBLE);
		mTextView.setText(titleMsg);
		setAdapter(image, text);
	}

	public void showListDialog(List<Integer> image, List<String> text) {
		// Hides both the title bar and the divider line beneath it, so the list starts at the top.
		setTitleGone();
		setAdapter(image, text);
	}

	public void showListDialog(String titleMsg, int titleImage, List<String> text) {
		mTextView.setText(titleMsg);
		mImageView.setBackgroundResource(titleImage);
		// A null image list makes every row hide its icon.
		setAdapter(null, text);
	}

	public void showListDialog(String titleMsg, List<String> text) {
		mTextView.setText(titleMsg);
		mImageView.setVisibility(View.GONE);
		setAdapter(null, text);
	}

	public void showListDialog(List<String> text) {
		setTitleGone();
		setAdapter(null, text);
	}

	private void setTitleGone() {
		mLinearLayout.setVisibility(View.GONE);
		mLine.setVisibility(View.GONE);
	}

	/**
	 * A new adapter is built on each call and replaces any list shown before.
	 */
	private void setAdapter(List<Integer> image, List<String> text) {
		SimpleListDialogAdapter simPleListDialog = new SimpleListDialogAdapter(
				mContext, image, text);
		mList.setAdapter(simPleListDialog);
		show();
	}

	/**
	 * The row count and row text come only from the text list. The image list only decides whether
	 * row icons are hidden; its values are never applied to the icon.
	 */
	public class SimpleListDialogAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private List<String> mDatas;
		private List<Integer> mImage;

		public SimpleListDialogAdapter(Context context, List<Integer> image,
				List<String> text) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mDatas = text;
			mImage = image;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View mView = mLayoutInflater.inflate(R.layout.listitem_dialog,
					null);
			ImageView mImageView = (ImageView) mView
					.findViewById(R.id.listitem_dialog_icon);
			TextView mTextView = (TextView) mView
					.findViewById(R.id.listitem_dialog_text);
			// The icon is set INVISIBLE rather than GONE, so its space stays and the row text
			// keeps the same position whether or not images were given.
			if (mImage == null || mImage.size() == 0) {
				mImageView.setVisibility(View.INVISIBLE);
			}
			mTextView.setText(mDatas.get(position));
			return mView;
		}

	}

	public void setOnSimpleListItemClickListener(
			onSimpleListItemClickListener listener) {
		mOnSimpleListItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With no listener set, a tap neither reports the row nor closes the dialog.
		if (mOnSimpleListItemClickListener != null) {
			mOnSimpleListItemClickListener.onItemClick(position);
			dismiss();
		}
	}

	public interface onSimpleListItemClickListener {
		public void onItemClick(int i);
	}

}
