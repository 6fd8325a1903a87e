/*
 * A LinearLayout that inflates its own title and image views and passes its attached data object
 * to a listener when the image is tapped. The click handler reads the listener and the data at tap
 * time, so setData and SetListener may be called in either order, and later calls replace what an
 * earlier tap would have sent.
 */
package com.calvoza.schoolfootball.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;

public class ImageTableCell extends LinearLayout {
	TextView txtTitle;
	ImageView imgIcon;
	ImageTableCellListener m_Listener;
	Object m_obj;
	
	public void SetListener(ImageTableCellListener Listener) {
		m_Listener = Listener;
	}

	public Object getData() {
		return m_obj;
	}

	public void setData(Object obj) {
		m_obj = obj;
	}

	public ImageTableCell(Context context) {
		this(context, null);
	}
	public ImageTableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot set to true, the inflated views become children of this cell, so the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.imagetablecell, this, true);
		
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		imgIcon = (ImageView)findViewById(R.id.imgFace);
		imgIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, a tap on the image is ignored.
				if (m_Listener != null) {
					m_Listener.onCellClick(m_obj);
				}
			}
		});

	}
	
	public void setTitle(String sTitle) {
		if (txtTitle != null) {
			txtTitle.setText(sTitle);
		}
	}	
	public String getTitle() {
		return txtTitle.getText().toString();
	}
	
	public void setIcon(String sImg) {
	}
	public interface ImageTableCellListener
	{
		void onCellClick(Object obj);
		
	}
	
}
