/*
 * A checkbox preference that shows a switch widget and lets its title wrap. Each constructor
 * forwards to the matching CheckBoxPreference constructor and then calls init, so the widget
 * layout is set however the preference is created; onBindView runs after the base binding and
 * turns off single-line mode on the title.
 */
package ru.melvomex.goodapps1.preferences.UI;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ru.melvomex.goodapps1.R;

public class SwitchCompatPreference extends CheckBoxPreference {
    /**
     * The four-argument Preference constructor exists only from API 21, hence the annotation; the
     * other three cover older devices.
     */
    @TargetApi(21)
    public SwitchCompatPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public SwitchCompatPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SwitchCompatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchCompatPreference(Context context) {
        super(context);
        init();
    }

    private void init(){
        setWidgetLayoutResource(R.layout.preference_widget_switchcompat);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView textView = (TextView)view.findViewById(android.R.id.title);
        if (textView !=null)
            textView.setSingleLine(false);
    }
}
