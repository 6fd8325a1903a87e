package com.calvoza.schoolfootball.addressbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.model.CUser;

import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Adapter for the friends list. Rows 0 to 3 are fixed entries with their own icons and headers,
 * row 4 is the first friend under the header 我的好友; later rows are friends grouped under the
 * first pinyin letter of TName. Search results have no fixed rows (setFixedRows(0)).
 */
public class FriendsAdapter extends BaseAdapter implements SectionIndexer{

	
	private Context mContext;
	private List<CUser> mCuser;
	/**
	 * Left margin for the divider in rows 2 and 3. LayoutParams margins are in pixels, so this is
	 * 16 px, not 16 dp.
	 */
	private int mShort = 16;
	private int ImageViewVisible = View.VISIBLE;
	/** The fixed entries before the friends: four in the address book, none in search results. */
	private int mFixedRows = 4;
	/**
	 * A new instance for every row drawn, so each divider keeps its own leftMargin.
	 */
	private LinearLayout.LayoutParams lin;
	private AddressBookFragment mAddressBookFragment;
	public FriendsAdapter(Context pContext,List<CUser> pLstUser,AddressBookFragment pAddressBookFragment){
		this.mAddressBookFragment = pAddressBookFragment;
		this.mContext = pContext;
		this.mCuser = pLstUser;
		// Full width and 1 px high, so the divider is a one-pixel line.
		lin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
	}
	@Override
	public int getCount() {
		return mCuser.size();
	}

	@Override
	public Object getItem(int position) {
		return mCuser.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 	CUser nickName = mCuser.get(position);
	        
	        ViewHolder viewHolder = null;
	        
	        if (convertView == null) {
	        	convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_friends, null);
	            
	        	viewHolder = new ViewHolder();
	        	viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.cata_gruop);
	            viewHolder.tvNick = (TextView) convertView.findViewById(R.id.name);
	            viewHolder.mTvNum = (TextView) convertView.findViewById(R.id.main_bookfragment_information);
	            viewHolder.mLine = convertView.findViewById(R.id.vi_item_friends_line);
	            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_listview_item_imageview);
	            convertView.setTag(viewHolder);
	        } else {
	        	viewHolder = (ViewHolder) convertView.getTag();
	        }
	        
	        // TName must be non-empty. substring(0, 1) throws if the converted name is empty, and
	        // it runs for every row, including the fixed ones.
	        String catalog = FriendsAdapter.converterToFirstSpell(nickName.TName).substring(0, 1);
	        // Positions 0 to 3 are fixed entries, so mCuser must hold placeholder items in those
	        // slots; without them every row is drawn as a friend row. A recycled view loses the
	        // fixed rows' badge and icon here.
	        int row = mFixedRows > 0 ? position : 5;
	        lin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
	        viewHolder.mTvNum.setVisibility(View.GONE);
	        viewHolder.mImageView.setImageResource(R.drawable.defle_boy);
	        if(row == 0){
	        	viewHolder.mLine.setVisibility(View.GONE);
	        	viewHolder.tvCatalog.setVisibility(View.GONE);
	        	// Only row 0 shows the count of pending validation messages.
	        	mAddressBookFragment.setValidateMsgNum(viewHolder.mTvNum, CGlobal.GetCtx().GetMessageMgr().getVadidateMsgNum());
	        	viewHolder.mImageView.setTag(1);
	        	viewHolder.mImageView.setImageResource(R.drawable.main_new_friends);
	        }else if(row == 1){
	        	viewHolder.mLine.setVisibility(View.GONE);
	        	viewHolder.tvCatalog.setVisibility(View.VISIBLE);
	        	viewHolder.mImageView.setTag(1);
	        	viewHolder.mImageView.setImageResource(R.drawable.main_new_friend);
	        	viewHolder.tvCatalog.setText("校友");
	        }
	        else if(row == 2){
	        	viewHolder.mLine.setVisibility(View.VISIBLE);
	        	lin.leftMargin = mShort;
	        	viewHolder.mLine.setLayoutParams(lin);
	        	viewHolder.tvCatalog.setVisibility(View.GONE);
	        	viewHolder.mImageView.setTag(1);
	        	viewHolder.mImageView.setImageResource(R.drawable.main_classfriends);
	        }
	        else if(row == 3){
	        	viewHolder.mLine.setVisibility(View.VISIBLE);
	        	lin.leftMargin = mShort;
	        	viewHolder.mLine.setLayoutParams(lin);
	        	viewHolder.tvCatalog.setVisibility(View.GONE);
	        	viewHolder.mImageView.setTag(1);
	        	viewHolder.mImageView.setImageResource(R.drawable.group_logo_tag);
	        }
	        else if(row == 4) {
	        	viewHolder.mLine.setVisibility(View.GONE);
	        	viewHolder.tvCatalog.setVisibility(View.VISIBLE);
	        	viewHolder.tvCatalog.setText("我的好友");
	        	viewHolder.mImageView.setBackgroundResource(R.drawable.defle_boy);
	        	viewHolder.mLine.setVisibility(View.GONE);
	        }
	        else{
	        	viewHolder.mLine.setVisibility(View.VISIBLE);
	        	lin.leftMargin = 0;
	        	viewHolder.mLine.setLayoutParams(lin);
	        	// A letter header is shown only when this row's first letter differs from the row
	        	// above. For example, "Zhang" after "Zhao" shares Z, so it gets no header and
	        	// keeps its divider.
	        	String lastCatalog = position == 0 ? ""
	        			: FriendsAdapter.converterToFirstSpell(mCuser.get(position-1).TName.substring(0, 1));
		        
		        if(catalog.equals(lastCatalog)){
		        	
		        	viewHolder.tvCatalog.setVisibility(View.GONE);
		        }else{
		        	// Rows that start a new letter group hide the divider and show the header
		        	// instead.
		        	viewHolder.mLine.setVisibility(View.GONE);
		        	viewHolder.tvCatalog.setVisibility(View.VISIBLE);
		            viewHolder.tvCatalog.setText(catalog);
		        }
		        viewHolder.mImageView.setBackgroundResource(R.drawable.defle_boy);
	        }
	        // The value from setImageVisible applies to every row, fixed rows included.
	        viewHolder.mImageView.setVisibility(ImageViewVisible);
	        viewHolder.tvNick.setText(nickName.TName);
	        
	        return convertView;
	}
	public void setImageVisible(int Visible){
		this.ImageViewVisible = Visible;
	}
	public void setFixedRows(int count){
		this.mFixedRows = count;
	}
	static class ViewHolder {
        ImageView mImageView;
		TextView tvCatalog;// 目录
        TextView tvNick;// 昵称
        TextView mTvNum;//验证信息
        View mLine;
    }
	/**
	 * The section is compared as a character code. Section 'A' (65) returns the first index whose
	 * uppercased first letter is A, or -1 if there is none. The scan starts after the fixed rows.
	 */
	@Override
	public int getPositionForSection(int section) {
		for(int i = mFixedRows; i < mCuser.size(); i ++ ){
			String Name = mCuser.get(i).TName;
			
			String l = FriendsAdapter.converterToFirstSpell(Name).substring(0,1);
			
			char firstChar = l.toUpperCase().charAt(0);
			
			if(firstChar == section){
				return i;
			}
		}
		return -1;	
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	/**
	 * 汉字转换为汉语拼音首字母，英文字符不变
	 */
	public static String converterToFirstSpell(String chines) {
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			// Strictly greater, so char 128 and everything below it are copied as-is, and so is a
			// char without pinyin.
			if (nameChar[i] > 128) {
				try {
					String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
					pinyinName += pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : nameChar[i];
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		return pinyinName;
	}

}
