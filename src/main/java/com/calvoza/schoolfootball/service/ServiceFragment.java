/*
 * Builds the services screen from six LinearLayout tiles and sends taps on them to other screens.
 * onCreateView inflates the layout and stores each tile in mLstMap under its index from
 * mTab_Number. It then gives each tile its own onClickListen that holds that index. onAttach keeps
 * the host Activity in mActivity, which the listener uses as the context for intents and toasts,
 * so clicks rely on onAttach having run first.
 */
package com.calvoza.schoolfootball.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvoza.schoolfootball.R;
import com.calvoza.schoolfootball.hospital.HospitalActivity;
import com.calvoza.schoolfootball.law.LawActivity;
import com.calvoza.schoolfootball.lead.LeadActivity;
import com.calvoza.schoolfootball.pension.PensionActivity;
import com.calvoza.schoolfootball.setting.SettingActivity;

import java.util.HashMap;
import java.util.Map;

public class ServiceFragment extends Fragment {
    /**
     * Index keys 0 to 5. The same Integer objects are handed to the listeners, so the == tests in
     * onClick compare them by identity.
     */
    private Integer[] mTab_Number = new Integer[] { 0, 1, 2, 3, 4, 5 };
    private Map<Integer, LinearLayout> mLstMap = new HashMap<Integer, LinearLayout>();
    private Activity mActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.classmate_service, container, false);
        mLstMap.put(mTab_Number[0], ((LinearLayout)mView.findViewById(R.id.ll_service_yanlao)));
        mLstMap.put(mTab_Number[1], ((LinearLayout)mView.findViewById(R.id.ll_service_law)));
        mLstMap.put(mTab_Number[2], ((LinearLayout)mView.findViewById(R.id.ll_service_lead)));
        mLstMap.put(mTab_Number[3], ((LinearLayout)mView.findViewById(R.id.ll_service_hosptil)));
        mLstMap.put(mTab_Number[4], ((LinearLayout)mView.findViewById(R.id.ll_service_yuanchen)));
        mLstMap.put(mTab_Number[5], ((LinearLayout)mView.findViewById(R.id.ll_service_set)));

        // Every index in mTab_Number has a map entry from the puts above. An index added without a
        // matching put would make get return null here.
        for (Integer i : mTab_Number) {
            mLstMap.get(i).setOnClickListener(new onClickListen(i));
        }
        
        return mView ;
    }
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
    private class onClickListen implements View.OnClickListener {
        private Integer mPostion;

        public onClickListen(Integer mPostion) {
            this.mPostion = mPostion;
        }

        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent();
            // Indexes 0, 2, 3 and 5 set an activity class and fall through to startActivity.
            // Indexes 1 and 4 show a notice and return before any activity is started.
            if (mPostion == mTab_Number[0]) {
            	mIntent.setClass(mActivity, PensionActivity.class);
            } else if (mPostion == mTab_Number[1]) {
            	Toast.makeText(mActivity, "此功能请待升级版本。", 1500).show();
            	mIntent.setClass(mActivity, LawActivity.class);
            	return;
            } else if (mPostion == mTab_Number[2]) {
            	mIntent.setClass(mActivity, LeadActivity.class);
            } else if (mPostion == mTab_Number[3]) {
            	mIntent.setClass(mActivity, HospitalActivity.class);
            } else if (mPostion == mTab_Number[4]) {
            	Toast.makeText(mActivity, "此功能请待升级版本。", 1500).show();
            	return;
            } else if (mPostion == mTab_Number[5]) {
            	mIntent.setClass(mActivity, SettingActivity.class);
            }
            startActivity(mIntent);
        }
    }
}
