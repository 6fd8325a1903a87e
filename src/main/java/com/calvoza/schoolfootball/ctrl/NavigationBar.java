/*
 * Inflates ctrl_navigationbar into itself and exposes a left button, a middle title and a right
 * button. The setters change the texts and the button visibility. Taps on either button go to one
 * NavigationBarListener, and until SetListener is called they are ignored.
 */
package com.calvoza.schoolfootball.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvoza.schoolfootball.R;

public class NavigationBar extends LinearLayout
{
    private Button btnLeft;
    private Button btnRight;
    private TextView tvMiddle;
    
    public NavigationBar(Context context) {
         this(context, null);
    }
    public NavigationBar(Context context, AttributeSet attrs) {
         super(context, attrs);
         // Passing this with attachToRoot true adds the inflated views as children, so the
         // findViewById calls below find them.
         LayoutInflater.from(context).inflate(R.layout.ctrl_navigationbar, this, true);
         
         btnLeft=(Button)findViewById(R.id.btnLeft);
         btnRight=(Button)findViewById(R.id.btnRight);
         tvMiddle=(TextView)findViewById(R.id.tvMiddle);
         
         // The listener is read at click time, so SetListener can be called after construction or
         // replace an earlier listener.
         btnLeft.setOnClickListener(new View.OnClickListener() {
		              @Override
	                  public void onClick(View v) {
	                        if(m_Listener!=null) {
	                              m_Listener.onLeftButtonClick();
	                        }
                      }
		        });
         
         btnRight.setOnClickListener(new View.OnClickListener() {
           @Override
             public void onClick(View v) {
                   if(m_Listener!=null) {
                         m_Listener.onRightButtonClick();
                    }
                 }
         });
    }

    public void SetLeftTitle(String sTitle) {
        btnLeft.setText(sTitle);
    }

    public void SetRightTitle(String sTitle) {
        btnRight.setText(sTitle);
    }

    public void SetMidTitle(String sTitle) {
        tvMiddle.setText(sTitle);
    }
    
    /**
     * Only one listener is kept; a new SetListener call replaces the previous one, and null turns
     * forwarding off.
     */
    private NavigationBarListener m_Listener;
    public void SetListener(NavigationBarListener Listener) {
    	m_Listener=Listener;
    }
    /**
     * Takes View visibility constants; View.GONE also frees the button's space in the row.
     */
    public void setLeftButtonVisibility(int visibility){
    	btnLeft.setVisibility(visibility);
    }public void setRightButtonVisibility(int visibility){
    	btnRight.setVisibility(visibility);
    }
    public interface NavigationBarListener {
        void onLeftButtonClick();
        void onRightButtonClick();
    }
    

}
