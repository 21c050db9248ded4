/*
 * Embeds a reader view, a web view inside an inflated layout, that restores saved orientation,
 * text size, theme and font from ReaderPreferences when built, and wires a settings dialog whose
 * callbacks update the web view and save each change back. A WebViewClient decides whether clicked
 * links load in place or go to a listener. On each page load it records the layout's screen
 * position, which later places the dialog just below it. The Context passed in must be an
 * Activity, since several methods cast it.
 */
package galderix.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import galderix.reader.interfaces.OnLinkClickedListener;
import galderix.reader.interfaces.OnReaderChangesListener;
import galderix.reader.theme.Theme;
import galderix.reader.theme.ThemeFactory;

public class Reader extends RelativeLayout {
    
    /**
     * Must be an Activity: init, getStatusBarHeight and the orientation callback cast it.
     */
    Context mContext;
    ReaderWebview mReaderWebview;
    ReaderSettingsMenu mReaderSettingsMenu;
    View mRootView;
    Dialog mDialog;
    /**
     * Screen y of this view, set on each page load; 0 before the first load and -1 if the read
     * failed.
     */
    int mToolbarHeight;
    /**
     * Current text size; the menu enables "up" only below 25 and "down" only above 7, so clicks
     * cannot move it past that range.
     */
    int mTextSize;
    /**
     * While true, links load inside the web view and the link listener is never consulted.
     */
    boolean mOpenUrlsLocally = true;
    OnLinkClickedListener mOnLinkClickedListener;
    OnReaderChangesListener mOnReaderChangesListener;
    
    /**
     * Each callback applies the change to the web view first, then persists it so the next init
     * restores it.
     */
    ReaderSettingsMenu.OnSettingsChangedListener mOnSettingsChangedListener = new ReaderSettingsMenu.OnSettingsChangedListener() {
        @Override
        public void onFontChanged(String fontName) {
            mReaderWebview.setFont(fontName);
            ReaderPreferences.setFont(fontName);
        }

        @Override
        public void onFontSizeChanged(boolean upClicked) {
            // For example 13 with up gives 14, with down gives 12.
            mTextSize+=(upClicked)? 1:-1;
            mReaderWebview.setTextSize(mTextSize);
            ReaderPreferences.setTextSize(mTextSize);
            // At 24 plus up the size becomes 25, so up is disabled while down stays enabled.
            mReaderSettingsMenu.setFontSizeChangeEnabled(true, mTextSize < 25);
            mReaderSettingsMenu.setFontSizeChangeEnabled(false, mTextSize > 7);
        }

        @Override
        public void onScreenOrientationChanged(int orientationId) {
            ((Activity)mContext).setRequestedOrientation(orientationId);
            ReaderPreferences.setScreenOrientation(orientationId);
        }

        @Override
        public void onThemeChanged(ThemeFactory.ThemeTypes theme) {
            // One Theme instance is built and shared by the web view and the listener.
            Theme t = ThemeFactory.create(getContext(), theme);
            mReaderWebview.setTheme(t);
            if(mOnReaderChangesListener != null)
                mOnReaderChangesListener.onThemeChanged(t);
            ReaderPreferences.setTheme(theme);
        }
    };

    /**
     * Any failure, such as no app to handle the URL, is swallowed and nothing happens.
     */
    public void openUrl(String url) {
        try {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(browse);
        }catch (Exception ex){}
    }

    /**
     * Built from the persisted theme each call, so it reflects the last saved change.
     */
    public Theme getCurrentTheme() {
        return ThemeFactory.create(mContext, ReaderPreferences.getTheme());
    }

    /**
     * The top of the window's visible frame, the space taken above the app content.
     */
    public int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = ((Activity)mContext).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Returns -1 if the position cannot be read.
     */
    int getToolbarRuntimeHeight(){
        try {
            // Vertical position of the inflated reader layout on screen
            int[] location = new int[2];
            mRootView.getLocationOnScreen(location);
            return location[1];
        }catch (Exception ex){return -1;}
    }
            
    /**
     * Every constructor ends in init, so all setup is shared.
     */
    public Reader(Context context) {
        super(context);
        init(context);
    }

    public Reader(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }
            
    public Reader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context){
        mContext = context;
        // Preferences must be ready before the getters below, which read the static
        // SharedPreferences.
        ReaderPreferences.init(mContext);
        // With attachToRoot true, inflate returns this Reader, so mRootView is the Reader itself.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_reader, this, true);
        mReaderWebview = (ReaderWebview)mRootView.findViewById(R.id.reader_webview);
        ReaderPreferences.init(mContext);
        ((Activity)mContext).setRequestedOrientation(ReaderPreferences.getScreenOrientation());
        mTextSize = ReaderPreferences.getTextSize();

        mReaderWebview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if(mOpenUrlsLocally) {
                        // Returning false lets the web view load the URL itself.
                        return false;
                    } else {
                        if(mOnLinkClickedListener==null)
                            return false;
                        // The listener's result decides: true stops the web view from loading the
                        // link.
                        return mOnLinkClickedListener.linkClicked(url);
                    }
                } catch (Exception ex) {}
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url){
                // Read after the page finishes so the layout is placed; modifyDialogPosition uses
                // this value.
                mToolbarHeight = getToolbarRuntimeHeight();
                if(null!=mOnReaderChangesListener)
                    mOnReaderChangesListener.onTextLoaded();
            }
        });
        
        mReaderWebview.setTextSize(mTextSize);
        mReaderWebview.setTheme(ThemeFactory.create(mContext, ReaderPreferences.getTheme()));
        // Runs after mTextSize is set, because the menu's button states derive from it.
        initReaderMenu();
        String[]fonts = getResources().getStringArray(R.array.fonts);
        mReaderWebview.setAvailableFontsList(fonts);
        mReaderWebview.setFont(ReaderPreferences.getFont());
    }

    /**
     * Builds a new menu and dialog each call, replacing the previous ones; called again on
     * orientation change.
     */
    void initReaderMenu() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog becomes its container.
        mReaderSettingsMenu = (ReaderSettingsMenu) inflater.inflate(R.layout.reader_menu, null);

        mDialog = new Dialog(mContext, R.style.Dialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.addContentView(mReaderSettingsMenu, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); //full width, height of the content
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //the content behind is darkened if not cleared
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); //just in case, remove any background
        mReaderSettingsMenu.setOnSettingsChangedListener(mOnSettingsChangedListener);
        String[] fonts = getResources().getStringArray(R.array.fonts);
        // The enabled flags use the same bounds as onFontSizeChanged, so buttons match the size at
        // startup.
        mReaderSettingsMenu.setInitValues(fonts,
                ReaderPreferences.getFont(),
                ReaderPreferences.getScreenOrientation(),
                mTextSize < 25,
                mTextSize > 7,
                ReaderPreferences.getTheme()
        );
    }

    /**
     * Puts the dialog's top at this view's top, measured from below the status bar: view at 210
     * and bar 60 gives y = 150.
     */
    void modifyDialogPosition() {
        WindowManager.LayoutParams wmlp = mDialog.getWindow().getAttributes();
        int menuPosition = mToolbarHeight - getStatusBarHeight();
        // if the Reader isn't loaded yet, the dialog keeps its current position
        if(menuPosition < 0) return;
        wmlp.y = menuPosition;
        wmlp.gravity = Gravity.TOP;
        mDialog.getWindow().setAttributes(wmlp);
    }

    /**
     * Dismisses the old dialog before replacing it; its position is recomputed on the next show.
     */
    public void onOrientationChanged() {
        if(mDialog.isShowing()) mDialog.dismiss();
        initReaderMenu();
    }

    public void setOnLinkClickedListener(OnLinkClickedListener listener) {
        this.mOnLinkClickedListener = listener;
    }

    /**
     * The listener gets the current theme at once; passing null throws a NullPointerException.
     */
    public void setOnReaderChangesListener(OnReaderChangesListener listener) {
        mOnReaderChangesListener = listener;
        listener.onThemeChanged(ThemeFactory.create(mContext, ReaderPreferences.getTheme()));
    }

    public void setOpenUrlsLocally(boolean value) {
        this.mOpenUrlsLocally = value;
    }

    public void setText(String text) {
        mReaderWebview.setText(text);
    }

    /**
     * Always shows the dialog, placing it first; it never hides it.
     */
    public void toggleSettingsMenuVisibility() {
        modifyDialogPosition();
        mDialog.show();
    }
    
}
