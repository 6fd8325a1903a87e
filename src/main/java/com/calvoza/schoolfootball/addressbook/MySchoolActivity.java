/*
 * Lists school classes filtered by college, specialty and entry year, and opens MyClassActivity
 * with a tapped class's id string. The three filters are kept in fields and saved to the
 * "Where_One" preferences under Year, CollegeId and OrgId, so init restores them and runs the
 * query on every start. The college comes back from CollegeSelectAcitvity through
 * onActivityResult, the specialty from a ListDialog of that college's specialties, and the year
 * from the ScrollViewSelectYear callback. Each change rebuilds the list through
 * GetClassListByYear, using the college and specialty names.
 */
package com.calvoza.schoolfootball.addressbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.common.BaseActivity;
import com.calvoza.schoolfootball.common.CGlobal;
import com.calvoza.schoolfootball.ctrl.ListDialog;
import com.calvoza.schoolfootball.ctrl.ScrollViewSelectYear;
import com.calvoza.schoolfootball.ctrl.TitleBar;
import com.calvoza.schoolfootball.model.CBaseObject;
import com.calvoza.schoolfootball.model.COrg;
import com.calvoza.schoolfootball.model.COrgMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MySchoolActivity extends BaseActivity implements ScrollViewSelectYear.ScrollViewSelectYearListener
{
	private SharedPreferences mSharedPreferences;

	private ScrollViewSelectYear scrollViewSelectYear;

	private LinearLayout layoutFilter;

	private TextView tvMajor;

	private TextView tvSpeciality;

	/**
	 * Specialties last offered in the dialog. The dialog's click listener indexes into this field,
	 * so it must not change while the dialog is open.
	 */
	private List<CBaseObject> list;

	private COrgMgr mOrgMgr;

	/**
	 * Classes now shown. The list is cleared and refilled in place on each query, then wrapped in
	 * a fresh ListViewAdapter.
	 */
	private List<CBaseObject> m_lstOrg = new ArrayList<CBaseObject>();

	private ListView listViewClass;

	private ListViewAdapter ListAdpater;

	private ViewGroup mNoData;

	private TextView mTextview;

	// 当前院系
	private COrg m_Major;

	// 当前专业
	private COrg m_Speciality;

	// 当前入学年份
	private int m_iCurYear = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSharedPreferences = getSharedPreferences("Where_One", MODE_PRIVATE);
		mOrgMgr = CGlobal.GetCtx().GetOrgMgr();
		addView(R.layout.activity_myschool);
		mTitleBar.setTitle("我的校友", "过滤");
	}

	@Override
	protected void initViews()
	{
		mNoData = (ViewGroup) findViewById(R.id.nodata);
		mTextview = (TextView) findViewById(R.id.no_date_text);
		scrollViewSelectYear = (ScrollViewSelectYear) findViewById(R.id.scrollViewSelectYear);
		scrollViewSelectYear.SetSelectYearListener(this);

		layoutFilter = (LinearLayout) findViewById(R.id.layoutFilter);

		tvMajor = (TextView) findViewById(R.id.tvMajor);

		tvSpeciality = (TextView) findViewById(R.id.tvSpeciality);

		listViewClass = (ListView) findViewById(R.id.listViewClass);

	}

	@Override
	protected void initEvents()
	{
		mTitleBar.setTitleActionListener(new TitleBar.TitleBarAction() {

			@Override
			public void OnClickAction(int action)
			{
				// The right title button, "过滤", toggles the filter panel. The block below
				// runs on every toggle, whether the panel opens or closes. It clears the college
				// and specialty fields and labels, but leaves the saved preferences and the class
				// list unchanged.
				if(action == TitleBar.mRight)
				{
					if(layoutFilter.getVisibility() == View.VISIBLE)
						layoutFilter.setVisibility(View.GONE);
					else
						layoutFilter.setVisibility(View.VISIBLE);
					{
						m_Major = null;
						tvMajor.setText("");
						
						m_Speciality = null;
						tvSpeciality.setText("");
					}
				}
			}
		});
		
		listViewClass.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// 点击某个班级的时候
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The org is read from the row view's tag, which ListViewAdapter sets for each
				// row, not looked up by position.
				CBaseObject obj = (CBaseObject) view.getTag();
				startActivityByParam(MyClassActivity.class, obj.Id.toString());
			}
		});
	}

	@Override
	protected void init()
	{
		// The year defaults to 2000 when none is saved, and an empty id string means no college or
		// specialty was saved. UUID.fromString throws on a malformed saved id. If Find returns
		// null, MajorChange or SpecialityChange receives null and removes that saved key.
		m_iCurYear = mSharedPreferences.getInt("Year", 2000);
		scrollViewSelectYear.SetCurYear(m_iCurYear);

		String CollectId = mSharedPreferences.getString("CollegeId", "");
		if (!CollectId.equals(""))
		{
			m_Major = (COrg) mOrgMgr.Find(UUID.fromString(CollectId));
			MajorChange(m_Major);
		}

		String OrgId = mSharedPreferences.getString("OrgId", "");
		if (!OrgId.equals(""))
		{
			m_Speciality = (COrg) mOrgMgr.Find(UUID.fromString(OrgId));
			SpecialityChange(m_Speciality);
		}

		updateClassLst();
	}
	
	public class ListViewAdapter extends BaseAdapter
	{
		View[] itemViews;

		/**
		 * Builds every row up front, one for each org, and tags it with its org. For example, a
		 * class with UserCount 35 gets a row whose count reads "35人".
		 */
		public ListViewAdapter(List<CBaseObject> lstOrg)
		{

			itemViews = new View[lstOrg.size()];

			for (int i = 0; i < lstOrg.size(); ++i)
			{
				COrg Org = (COrg) lstOrg.get(i);
				itemViews[i] = makeItemView(Org.Name, Org.UserCount, R.drawable.class_icon);
				itemViews[i].setTag(Org);
			}
		}

		public int getCount()
		{
			return itemViews.length;
		}

		public View getItem(int position)
		{
			return itemViews[position];
		}

		public long getItemId(int position)
		{
			return position;
		}

		private View makeItemView(String sClassName, int iCount, int resId)
		{

			// Rows are inflated with no parent view, through the activity's layout inflater
			// service.
			LayoutInflater inflater = (LayoutInflater) MySchoolActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 使用View的对象itemView与R.layout.listitem_myschool关联
			View itemView = inflater.inflate(R.layout.listitem_myschool, null);

			TextView txtClassName = (TextView) itemView.findViewById(R.id.txtName);

			// 显示班级名
			txtClassName.setText(sClassName);

			// 人数输出
			TextView txtCount = (TextView) itemView.findViewById(R.id.txtCount);
			txtCount.setText(String.format("%d人", iCount));

			// 图片
			ImageView image = (ImageView) itemView.findViewById(R.id.imgFace);
			image.setImageResource(resId);

			return itemView;
		}

		/**
		 * Returns the prebuilt row and ignores convertView, so rows are never recycled.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return itemViews[position];
		}

	}

	@Override
	public void onSelectYear(int iYear)
	{
		// Like updateClassLst, this query passes the selected college and specialty names.
		m_iCurYear = iYear;
		// The year is saved before the query, so the next init restores it.
		SharePut("Year", iYear);

		String sMajor = m_Major != null ? m_Major.Name : "";
		String sSpecialty = m_Speciality != null ? m_Speciality.Name : "";

		m_lstOrg.clear();

		m_lstOrg.addAll(mOrgMgr.GetClassListByYear(sMajor, sSpecialty, iYear));
		if (m_lstOrg == null || m_lstOrg.size() == 0)
		{
			mNoData.setVisibility(View.VISIBLE);
			mTextview.setText("暂时没有班级!");
		} else
		{
			mNoData.setVisibility(View.GONE);
		}

		ListAdpater = new ListViewAdapter(m_lstOrg);

		listViewClass.setAdapter(ListAdpater);
	}

	public void onSelMajor(View view)
	{
		// Request code 0 is not checked later; onActivityResult relies only on
		// CollegeSelectAcitvity.ResultCode.
		startActivityForResult(CollegeSelectAcitvity.class, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A null intent or any other result code leaves all filters unchanged.
		if (data != null && resultCode == CollegeSelectAcitvity.ResultCode)
		{
			String CollegeId = (String) data.getExtras().get(CollegeSelectAcitvity.College);

			m_Major = (COrg) getCcontext().GetOrgMgr().Find(UUID.fromString(CollegeId));

			MajorChange(m_Major);

			// A new college clears the specialty and removes its saved id, because specialties are
			// fetched per college id in onSelSpeciality.
			SpecialityChange(null);
			
			updateClassLst();
		}
	}

	/**
	 * 根据院系、专业、年份更新班级列表
	 */
	private void updateClassLst()
	{
		// An unset college or specialty is passed to the query as an empty name.
		String sMajor = "";
		String sSpecialty = "";

		if (m_Major != null)
		{
			sMajor = m_Major.Name;
		}
		if (m_Speciality != null)
		{
			sSpecialty = m_Speciality.Name;
		}

		m_lstOrg.clear();
		m_lstOrg.addAll(mOrgMgr.GetClassListByYear(sMajor, sSpecialty, m_iCurYear));

		if (isEmpty(m_lstOrg))
		{
			mNoData.setVisibility(View.VISIBLE);
			mTextview.setText("暂时没有班级!");
		} else
		{
			mNoData.setVisibility(View.GONE);
		}
		ListAdpater = new ListViewAdapter(m_lstOrg);

		listViewClass.setAdapter(ListAdpater);
	}

	/**
	 * 更新专业
	 * @param cOrg
	 */
	private void SpecialityChange(COrg cOrg) {
		
		if (cOrg == null)
		{
			// commit() writes the change synchronously before it returns; its success result is
			// not used here.
			mSharedPreferences.edit().remove("OrgId").commit();
			m_Speciality = null;
			tvSpeciality.setText("");
		}
		else {
			m_Speciality = cOrg;
			tvSpeciality.setText(cOrg.Name);
			mSharedPreferences.edit().putString("OrgId", cOrg.Id.toString()).commit();
		}
	}
	
	/**
	 * 更新院系
	 * @param cOrg
	 */
	private void MajorChange(COrg cOrg)
	{
		if(cOrg == null)
		{
			mSharedPreferences.edit().remove("CollegeId").commit();
			m_Major = null;
			tvMajor.setText("");
		}
		else {
			m_Major = cOrg;

			tvMajor.setText(cOrg.Name);

			mSharedPreferences.edit().putString("CollegeId", cOrg.Id.toString()).commit();
		}
	}
	
	public void onSelSpeciality(View view)
	{
		// A college is required first, because the specialty list is fetched by the college's Id.
		if (m_Major == null)
		{
			Toast.makeText(this, "请先选择院系！", 1000).show();
			return;
		}
		list = CGlobal.GetCtx().GetOrgMgr().GetSpecialityList(m_Major.Id);

		if (list == null || list.size() == 0)
		{
			Toast.makeText(this, "抱歉。该专业暂时没有班级!", 1000).show();
			return;
		}

		// The dialog labels are built in the same order as list, so a clicked position indexes
		// straight back into list.
		List<String> lst = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
		{
			lst.add(((COrg) list.get(i)).Name);
		}
		ListDialog lstDialog = new ListDialog(this);
		lstDialog.showListDialog(lst);

		lstDialog.setOnSimpleListItemClickListener(new ListDialog.onSimpleListItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				if (list.get(position) != null)
				{
					m_Speciality = (COrg) list.get(position);
					// SpecialityChange stores and saves the pick, and the query then runs with the
					// new specialty name.
					SpecialityChange(m_Speciality);
					updateClassLst();
				}
			}
		});
	}
}
