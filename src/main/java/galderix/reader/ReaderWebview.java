/*
 * A WebView that renders a block of HTML text as a styled page and lets the reader change its look
 * without reloading. setText wraps the text in a full page whose body style uses the stored font,
 * size, colors and padding, plus the @font-face block from setAvailableFontsList, so those should
 * be set first. Later setters store the value and also apply it to the live body through
 * JavaScript. Touch moves are swallowed, and action modes are refused once the view is detached.
 */
package galderix.reader;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import galderix.reader.theme.Theme;
import galderix.reader.util.ColorHelper;
import galderix.reader.util.ScreenProperties;

public class ReaderWebview
        extends WebView
{
    private String mAvailableFonts;
    private Context mContext;
    private String mBackgroundColor = "";
    private String mFont;
    private String mPadding;
    private String mTextColor = "";
    private int mTextSize;
    private WebSettings mWebSettings;
    boolean mIsDestroying = false;

    public ReaderWebview(Context context)
    {
        super(context);
        init(context);
    }

    public ReaderWebview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * From KitKat on it uses evaluateJavascript with no result callback; older versions run the
     * script as a javascript: URL.
     */
    private void executeJavascript(@NonNull String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript: " + script);
        }
    }

    protected void init(Context context)
    {
        mContext = context;
        mWebSettings = getSettings();

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollContainer(false);
        // Swallow move events so the content can't be scrolled by touch
        setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true only for ACTION_MOVE consumes drags, while taps and other events
                // still reach the WebView.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        setInitialScale(100);

        // JavaScript must be on for the style updates sent by the setters.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setUseWideViewPort(true);

        // The padding dimension is converted by pxToDp and written with a CSS px suffix; if pxToDp
        // returned 16, mPadding would be "16px".
        mPadding = String.format(
                "%spx",
                ScreenProperties.pxToDp(context.getResources().getDimensionPixelOffset(R.dimen.reader_padding))
        );

        // This calls View's int overload and makes the view transparent; the String overload below
        // only styles the page.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        mIsDestroying = true;
    }

    public void runJavascript(String script) {
        // Unlike executeJavascript, this always goes through loadUrl.
        loadUrl("javascript:"+script);
    }

    public void setAvailableFontsList(String[] fonts) {
        mAvailableFonts = "<style>";

        for(String font : fonts){
            mAvailableFonts += " @font-face { font-family: " + font +  "; src: url(\"file:///android_asset/fonts/" + font + ".otf\");}\t";
        }
        mAvailableFonts += "</style> ";
    }

    protected void setBackgroundColor(String backgroundColor)
    {
        this.mBackgroundColor = backgroundColor;
        // Colors are stored without a leading #, which is added here and in setText.
        executeJavascript("document.body.style.background=\"#" + mBackgroundColor + "\";");
    }

    public void setFont(String font)
    {
        this.mFont = font;
        executeJavascript("document.body.style.fontFamily = \"" + font + "\";");
    }

    /**
     * The text is inserted into the body as raw HTML, with no base URL.
     */
    public void setText(String text)
    {
        String baseUrl = null;
        String mimeType = "text/html";
        String encoding = "utf-8";
        String data =  "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">" +
                " <html style='height: auto;'> <head> <meta name=\"viewport\" content=\"width=device-width," +
                " height=device-height, initial-scale=1.0, user-scalable=no\" /> <meta http-equiv=\"Content-Type\"" +
                " content=\"text/html; charset=utf-8\"> " +
                mAvailableFonts +
                "  </head>  <body style='display: block; height: 100%; " +
                " position: relative; text-align: justify; color: #" + mTextColor + "; " +
                " font-size:" + mTextSize + "pt; font-family: " + mFont + "; padding: " + mPadding + "; margin: 0;'> " +
                text +
                "</body> </html> ";
        loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
    }

    protected void setTextColor(String textColor)
    {
        this.mTextColor = textColor;
        executeJavascript("document.body.style.color=\"#" + mTextColor + "\";");
    }

    public void setTextSize(int size)
    {
        this.mTextSize = size;
        // Sizes are in points: setTextSize(14) sets fontSize to "14pt".
        executeJavascript("document.body.style.fontSize = \"" + mTextSize + "pt\";");
    }

    public void setTheme(Theme theme) {
        // Both colors are converted to hex strings and stored, so the next setText keeps them.
        setBackgroundColor(ColorHelper.toHex(theme.getBackgroundColor()));
        setTextColor(ColorHelper.toHex(theme.getTextColor()));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback)
    {
        // Returns null after detach, so no selection action mode starts on a view that is being
        // torn down.
        return mIsDestroying ? null : super.startActionMode(callback);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type)
    {
        return mIsDestroying ? null : super.startActionMode(callback, type);
    }
}
