/*
 * Wraps an EditText from the ctrl_searchbar layout as a search field. Each text change goes to an
 * optional SearchBarListener at all three TextWatcher stages. After each change the field's
 * background turns white when it holds text and transparent when it is empty. clearFocus makes the
 * field unfocusable; tapping it calls setFocus, which makes it focusable again, focuses it and
 * opens the soft keyboard.
 */
package com.calvoza.schoolfootball.ctrl;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calvoza.schoolfootball.R;

public class SearchBar extends LinearLayout
{
    EditText txtKeyword;

    public SearchBar(Context context) {
         this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
         super(context, attrs);
         // Inflated into this view with attachToRoot true, so txtKeyword is found among its
         // children.
         LayoutInflater.from(context).inflate(R.layout.ctrl_searchbar, this, true);
         
         txtKeyword=(EditText)findViewById(R.id.txtKeyword);
         
         txtKeyword.addTextChangedListener(new TextWatcher() {
             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
                  if(m_Listener!=null) {
                        m_Listener.onSearchBarTextChanged(s,start,before,count) ;
                  }
             }
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after)
             {
                 if (m_Listener != null)
                 {
                     m_Listener.beforeSearchBarTextChanged(s, start, count, after);
                 }
            }
             @Override
             public void afterTextChanged(Editable s)
             {
                 // Runs before the listener call, so the listener sees the background already
                 // updated; clearing the text brings back the transparent background.
                 if (!getKeyword().equals(""))
                 {
                     txtKeyword.setBackgroundColor(Color.WHITE);
                 }
                 else
                 {
                     txtKeyword.setBackgroundColor(Color.TRANSPARENT);
                 }

                 if (m_Listener != null)
                 {
                     m_Listener.afterSearchBarTextChanged(s);
                 }
             }
         });
         
         // A tap is how focus comes back after clearFocus has turned focusability off.
         txtKeyword.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
             setFocus();
             }
         });
         
    }
    
    /**
     * Only one listener is kept; each callback checks it at the moment of the change, and null
     * stops forwarding.
     */
    private SearchBarListener m_Listener;
    public void SetListener(SearchBarListener Listener) {
          m_Listener=Listener;
    }
    
    public String getKeyword() {
        return txtKeyword.getText().toString();
    }
    
    /**
     * With the same signature as View.clearFocus, this overrides it, so any clearFocus call on the
     * bar disables the text field instead of clearing the bar's own focus.
     */
    public void clearFocus() {
        txtKeyword.setFocusable(false);
        txtKeyword.setFocusableInTouchMode(false);
        txtKeyword.clearFocus();
    }
    
    public void setFocus() {
    	 txtKeyword.setFocusable(true);
         txtKeyword.setFocusableInTouchMode(true);
         txtKeyword.requestFocus();
         
         InputMethodManager inputManager =
             (InputMethodManager)txtKeyword.getContext().
             getSystemService(Context.INPUT_METHOD_SERVICE);
         // Flag 0 requests the keyboard with no extra options, after requestFocus has focused the
         // field.
         inputManager.showSoftInput(txtKeyword,0);

    }

    public interface SearchBarListener {
        void afterSearchBarTextChanged(Editable s);

        void beforeSearchBarTextChanged(CharSequence s, int start, int count, int after);

        void onSearchBarTextChanged(CharSequence s, int start, int before, int count);
    }

}
