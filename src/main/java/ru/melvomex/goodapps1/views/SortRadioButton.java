/*
 * Makes an image and a text behave as one clickable button. init inflates the layout into this
 * view and routes clicks from the view and from one child into onClick. onClick calls performClick
 * so that any listener set later on the button, such as ListMenu's sort listener, receives them.
 * setImage and setText return this so calls can be chained.
 */
package ru.melvomex.goodapps1.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import np.NPFog;

public class SortRadioButton extends LinearLayout implements View.OnClickListener{
    Context mContext;
    View mRootView;
    TextView mTextView;
    ImageView mImageView;

    public SortRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public SortRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context){
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(NPFog.d(2145046685), this, true);
        mTextView = (TextView)mRootView.findViewById(NPFog.d(2145374538));
        mImageView = (ImageView)mRootView.findViewById(NPFog.d(2145374541));
        mRootView.setOnClickListener(this);
        mRootView.findViewById(NPFog.d(2145374540)).setOnClickListener(this);
    }

    /**
     * The v != this check stops recursion, because performClick calls this same listener while it
     * is still installed on the button.
     */
    @Override
    public void onClick(View v) {
        // a click on the button itself reaches here only while no other listener is set
        if (v != this)
            super.performClick();
    }

    public void setChecked(boolean checked){

    }

    public SortRadioButton setImage(int resId){
        mImageView.setImageResource(resId);
        return this;
    }

    public SortRadioButton setText(int resId){
        mTextView.setText(resId);
        return this;
    }
}
