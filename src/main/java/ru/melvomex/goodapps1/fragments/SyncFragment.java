/*
 * Drives the cloud-sync screen, whose one layout holds three panels: an upsell panel, a login form
 * and a sync-status panel. It fades in the panel that matches the purchase state and the stored
 * login. The login and register buttons check both fields, hash the password with AeSimpleSHA1 and
 * send an HTTP GET through AsyncHttpClient. The parsed JsonResponse then becomes a field error, a
 * Snackbar message or a call to performLogin, which resets stored sync state and cross-fades to
 * the status panel. Callback UI work goes through mHandler, which onAttach creates, so onAttach
 * must run before any request. A receiver registered from onResume to onPause follows sync start
 * and finish to update the sync button and labels, and manual backup import and export go through
 * ExportImportManager.
 */
package ru.melvomex.goodapps1.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bluelinelabs.logansquare.LoganSquare;
import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.FadeInAnimation;
import com.easyandroidanimations.library.FadeOutAnimation;
import com.easyandroidanimations.library.ParallelAnimator;
import com.easyandroidanimations.library.ParallelAnimatorListener;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import np.NPFog;

import ru.melvomex.goodapps1.R;
import ru.melvomex.goodapps1.activities.BuyActivity;
import ru.melvomex.goodapps1.activities.SyncSettingsActivity;
import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.data.json.sync.JsonResponse;
import ru.melvomex.goodapps1.dialogs.SupportProjectDialog;
import ru.melvomex.goodapps1.preferences.ClientServicePreferences;
import ru.melvomex.goodapps1.preferences.InAppPreferences;
import ru.melvomex.goodapps1.services.UpdateService;
import ru.melvomex.goodapps1.util.AeSimpleSHA1;
import ru.melvomex.goodapps1.util.ExportImportManager;
import ru.melvomex.goodapps1.util.IdManager;
import ru.melvomex.goodapps1.views.SyncEditText;

/**
 * Fields are filled in onAttach, onCreate, onCreateOptionsMenu, onCreateView and the init methods.
 * When isReloading() makes onCreateView return early, the init methods are skipped and the view
 * fields keep whatever they held before.
 */
public class SyncFragment extends BaseFragment {
    /**
     * Built in onAttach on the main thread, so every Runnable posted to it from a network callback
     * runs on that thread and may touch views.
     */
    Handler mHandler;

    /**
     * Built once in onCreate and registered or unregistered on every resume and pause. Its filter
     * accepts only the two sync actions added in onCreate.
     */
    SyncBroadcastReceiver mSyncBroadcastReceiver;
    IntentFilter mIntentFilter;

    /**
     * Assigned in onCreateOptionsMenu. performLogin and performLogOut change their visibility, so
     * they rely on the menu having been created already.
     */
    MenuItem mMenuLogOut;
    MenuItem mMenuSettings;

    /**
     * SHA1 hash of the typed password, set by the send*Request methods just before the network
     * call and stored by performLogin once the server answers OK.
     */
    String mPassword;
    /**
     * Login text exactly as typed; it is URL-encoded only when the request URL is built.
     */
    String mUser;
    TextInputLayout mEditLoginWrapper;
    TextInputLayout mEditPasswordWrapper;

    TextView mUserLogin;
    TextView mLastSyncTime;
    TextView mLastSyncDate;
    TextView mServerStateRead;
    TextView mServerStateFavorites;

    Button mSyncNow;

    View mRootView;
    View mLayoutBeforeLogin;
    View mLayoutAfterLogin;
    View mLayoutLite;

    Context mContext;
    /**
     * Purchase state as seen in onCreateView. onResume compares it with the current preference to
     * spot a purchase made while the screen was away.
     */
    boolean mFullVersionPurchased;

    /**
     * Directory and file-name prefix handed to ExportImportManager for backups.
     */
    final String ApplicationDir = "/ScaryStories";
    final String Filename = "/ScaryStories_Backup_";

    /**
     * Sync preferences use -1 to mean "no value yet". If the last sync time is -1, both the time
     * and the date labels get the strNow text; otherwise the epoch milliseconds are formatted
     * twice, for example as 14:05:09 and 03.11.2016 in the device time zone. A server state of -1
     * shows the strNever text, and any other value is shown as its decimal number.
     */
    void UpdateServerSyncLabels() {
        String strNever = mContext.getString(NPFog.d(2144981283));
        String strNow = mContext.getString(NPFog.d(2144981245));

        // The format string resource takes one argument, the stored login.
        mUserLogin.setText(String.format(getActivity().getString(NPFog.d(2144981191)),
                ClientServicePreferences.getInstance().getSyncPreferences().getUserLogin()));

        long lastSync = ClientServicePreferences.getInstance().getSyncPreferences().getLastSyncTime();
        // SimpleDateFormat.format(Object) accepts the boxed long as milliseconds since the epoch.
        mLastSyncTime.setText(lastSync == -1 ? strNow :
                new SimpleDateFormat("HH:mm:ss").format(lastSync));
        mLastSyncDate.setText(lastSync != -1 ? new SimpleDateFormat("dd.MM.yyyy").format(lastSync) : strNow);

        long serverStateRead = ClientServicePreferences.getInstance().getSyncPreferences().getServerStateRead();
        long serverStateFavorites = ClientServicePreferences.getInstance().getSyncPreferences().getServerStateFavorites();
        mServerStateRead.setText(serverStateRead == -1 ? strNever : Long.toString(serverStateRead));
        mServerStateFavorites.setText(serverStateFavorites != -1 ? Long.toString(serverStateFavorites) : strNever);
    }

    /**
     * Runs the fade-in and fade-out together for 300 ms. The hidden view is set to GONE only in
     * the end listener, so it stops taking layout space once it is invisible rather than vanishing
     * mid-fade.
     */
    void crossFadeViews(final View showView, final View hideView) {
        ParallelAnimator parallelAnimator = new ParallelAnimator().
                add(new FadeInAnimation(showView)).
                add(new FadeOutAnimation(hideView));

        parallelAnimator.setListener(new ParallelAnimatorListener() {
            @Override
            public void onAnimationEnd(ParallelAnimator animation) {
                hideView.setVisibility(View.GONE);
            }
        });

        parallelAnimator.setDuration(300).animate();
    }

    /**
     * Fades out one view and then sets it to GONE, like the hide half of crossFadeViews.
     */
    void hideView(final View view) {
        FadeOutAnimation fadeOutAnimation = new FadeOutAnimation(view);
        fadeOutAnimation.setListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        }).animate();
    }

    /**
     * Keeps the activity as mContext, which the label strings and the import and export click
     * handlers read later.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
        mHandler = new Handler();
    }

    /**
     * The receiver and filter are made here, not in onResume, so the same receiver instance is
     * registered and unregistered on every resume and pause.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSyncBroadcastReceiver = new SyncBroadcastReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("action_sync_started");
        mIntentFilter.addAction("action_sync_finished");
    }

    /**
     * The log-out and settings items are visible only while the sync preferences report a
     * logged-in user. Both preference singletons are given the activity before they are read.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        InAppPreferences.getInstance().init(getActivity());

        inflater.inflate(R.menu.fragment_sync, menu);

        mMenuLogOut = menu.findItem(R.id.action_log_out);
        mMenuSettings = menu.findItem(R.id.action_settings);

        ClientServicePreferences.getInstance().init(getActivity());
        boolean isUserLoggedIn = ClientServicePreferences.getInstance().getSyncPreferences().isUserLoggedIn();

        mMenuLogOut.setVisible(isUserLoggedIn);
        mMenuSettings.setVisible(isUserLoggedIn);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The four init methods each look up their own views under mRootView, so their order only
     * decides the order in which listeners are wired. Without the full-version purchase the upsell
     * panel is shown whatever the login state; with it, the status panel or the login form is
     * shown depending on the stored login.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_sync, container, false);
        if (isReloading())
            return mRootView;

        mLayoutBeforeLogin = mRootView.findViewById(NPFog.d(2145374636));
        mLayoutAfterLogin = mRootView.findViewById(NPFog.d(2145374638));
        mLayoutLite = mRootView.findViewById(NPFog.d(2145374639));

        initSyncManual();
        initSyncAutoLight();
        initSyncAfterLogin();
        initSyncAutoBeforeLogin();

        InAppPreferences.getInstance().init(getActivity());
        if (InAppPreferences.getInstance().getFullVersionPurchased()) {
            mFullVersionPurchased = true;
            if (ClientServicePreferences.getInstance().getSyncPreferences().isUserLoggedIn()) {
                showView(mLayoutAfterLogin);
            } else {
                showView(mLayoutBeforeLogin);
            }
        } else {
            mFullVersionPurchased = false;
            showView(mLayoutLite);
        }

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(NPFog.d(2144981081)));

        // Without this the options menu, and with it the menu fields, would never be created.
        setHasOptionsMenu(true);

        return mRootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(getActivity(), SyncSettingsActivity.class));
                return true;
            case R.id.action_log_out:
                performLogOut();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Must stay paired with the registration in onResume, because unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(mSyncBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().registerReceiver(mSyncBroadcastReceiver, mIntentFilter);

        InAppPreferences.getInstance().init(getActivity());
        // Catches a purchase made after onCreateView, for example on BuyActivity: it cross-fades
        // from the upsell panel straight to the login form. The stored flag is left unchanged
        // here.
        if (!mFullVersionPurchased && InAppPreferences.getInstance().getFullVersionPurchased()) {
            crossFadeViews(mLayoutBeforeLogin, mLayoutLite);
        }
    }

    /**
     * Fades a view in; the listener is empty, so nothing is hidden afterwards.
     */
    void showView(final View view) {
        new FadeInAnimation(view).setListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        }).animate();
    }

    /**
     * Wires the login form: focus highlighting, clearing of errors while typing, the show-password
     * checkbox, button fonts and the login and register clicks.
     */
    void initSyncAutoBeforeLogin() {
        mEditLoginWrapper = (TextInputLayout)mRootView.findViewById(NPFog.d(2145374647));
        mEditPasswordWrapper = (TextInputLayout)mRootView.findViewById(NPFog.d(2145374645));
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The view marked as selected is chosen by the id of the field whose focus
                // changed: the login field maps to input_login_top_mark and any other field to the
                // second id. When a field loses focus, the soft keyboard is hidden for its window.
                mRootView.findViewById(v.getId() == R.id.et_edit_login ? R.id.input_login_top_mark :
                        NPFog.d(2145374643)).setSelected(hasFocus);
                if (!hasFocus) {
                    ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        };

        // If a wrapper holds no EditText, the resulting exception is swallowed and that field
        // simply gets no focus listener.
        try {
            mEditLoginWrapper.getEditText().setOnFocusChangeListener(onFocusChangeListener);
            mEditPasswordWrapper.getEditText().setOnFocusChangeListener(onFocusChangeListener);
        } catch (Exception e) {
            // do nothing
        }

        SyncEditText.OnTextChangedListener textChangedListener = new SyncEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(View view, CharSequence text) {
                // Clears the error only on the field being typed into, picked by view id, so an
                // error on the other field stays visible.
                TextInputLayout wrapper = view.getId() == R.id.et_edit_login ?
                        mEditLoginWrapper : mEditPasswordWrapper;
                if (wrapper.isErrorEnabled())
                    wrapper.setError(null);
                wrapper.setErrorEnabled(false);
            }
        };

        // The cast needs SyncEditText in the layout; a ClassCastException or a null field is
        // swallowed and typing then leaves errors in place.
        try {
            ((SyncEditText)mEditLoginWrapper.getEditText()).setOnTextChangedListener(textChangedListener);
            ((SyncEditText)mEditPasswordWrapper.getEditText()).setOnTextChangedListener(textChangedListener);
        } catch (Exception e) {
            // do nothing
        }

        ((AppCompatCheckBox)mRootView.findViewById(NPFog.d(2145374549))).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EditText etPass = mEditPasswordWrapper.getEditText();
                // The caret position is read before the input type changes and set back
                // afterwards, so toggling visibility keeps the caret where the user left it.
                int pos = etPass.getSelectionStart();
                // Checked shows plain text with no masking; unchecked restores the password
                // variation and PasswordTransformationMethod.
                etPass.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etPass.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
                etPass.setSelection(pos);
            }
        });

        Button buttonLogin = (Button)mRootView.findViewById(NPFog.d(2145374651));
        Button buttonRegister = (Button)mRootView.findViewById(NPFog.d(2145374649));

        // If the font asset cannot be loaded, both buttons keep the default typeface.
        try {
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
            buttonLogin.setTypeface(tf);
            buttonRegister.setTypeface(tf);
        } catch (Exception e) {
            // do nothing
        }

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLoginRequest();
            }
        });
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRegisterRequest();
            }
        });
    }

    /**
     * Clears any shown error and then disables error display on both fields, which also removes
     * the space the error text took.
     */
    void loginFieldsClear() {
        if (mEditLoginWrapper.isErrorEnabled())
            mEditLoginWrapper.setError(null);
        if (mEditPasswordWrapper.isErrorEnabled())
            mEditPasswordWrapper.setError(null);
        mEditLoginWrapper.setErrorEnabled(false);
        mEditPasswordWrapper.setErrorEnabled(false);
    }

    /**
     * true disables the login and register buttons and shows the progress view; false re-enables
     * them and makes the progress view INVISIBLE, so it keeps its layout space. It posts to
     * mHandler because the network callbacks call it too.
     */
    void loginRegisterStart(final boolean flag) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRootView.findViewById(NPFog.d(2145374651)).setEnabled(!flag);
                mRootView.findViewById(NPFog.d(2145374649)).setEnabled(!flag);
                mRootView.findViewById(NPFog.d(2145374634)).setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Order matters: validate() may show errors and return, and only after that are the fields
     * read, errors cleared and the busy state set. The login is URL-encoded as UTF-8, while the
     * hash, order id and device id go into the query string as they are, and the GET times out
     * after 5000 ms.
     */
    void sendRegisterRequest() {
        try {
            if (!validate())
                return;

            mUser = mEditLoginWrapper.getEditText().getText().toString();
            mPassword = AeSimpleSHA1.SHA1(mEditPasswordWrapper.getEditText().getText().toString());

            loginFieldsClear();
            loginRegisterStart(true);

            String url = String.format("https://sync-server.example/android/api/v1/sync/register.php?login=%s&password=%s&orderId=%s&deviceId=%s&version=%s",
                    URLEncoder.encode(mUser, "UTF-8"), mPassword, InAppPreferences.getInstance().getFullVersionOrderId(), IdManager.getDeviceId(getActivity()), "3.5.1");

            AsyncHttpClient.getDefaultInstance().executeString(new AsyncHttpGet(url).setTimeout(5000), new AsyncHttpClient.StringCallback() {
                @Override
                public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                    // The busy state is undone first, so the buttons come back whatever the
                    // outcome.
                    loginRegisterStart(false);

                    // A transport error or timeout shows a generic retry message and returns
                    // before the response is logged.
                    if (e != null) {
                        Log.d("TAG", "error = " + e.getMessage());
                        postMessage("Произошла ошибка. Попробуйте позже.");
                        return;
                    }

                    try {
                        JsonResponse jsonResponse = LoganSquare.parse(result, JsonResponse.class);
                        // OK shows a welcome message and logs the user in with the mUser and
                        // mPassword saved for this request. ALREADY_EXISTS marks the login field,
                        // FAILED and UNKNOWN show messages, and a response matching none of these
                        // shows nothing.
                        if (jsonResponse.getResponse() == JsonResponse.Response.OK) {
                            postMessage("Вы зарегистрировались!");
                            performLogin();
                        } else if (jsonResponse.getResponse() == JsonResponse.Response.ALREADY_EXISTS) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mEditLoginWrapper.setError("Такой пользователь уже существует");
                                }
                            });
                        } else if (jsonResponse.getResponse() == JsonResponse.Response.FAILED) {
                            postMessage("Произошла ошибка на сервере, попробуйте позже");
                        } else if (jsonResponse.getResponse() == JsonResponse.Response.UNKNOWN) {
                            postMessage("Произошла ошибка. Попробуйте позже.");
                        }
                    } catch (Exception ex) {
                        postMessage("Ошибка парсинга данных");
                    }

                    Log.d("TAG", result);
                }
            });
        } catch (Exception e) {
            loginRegisterStart(false);
        }
    }

    /**
     * Same flow as sendRegisterRequest, except that the server's rejection is split: WRONG_USER
     * sets the error on the login field and WRONG_PASSWORD sets it on the password field.
     */
    void sendLoginRequest() {
        try {
            if (!validate())
                return;

            loginFieldsClear();
            loginRegisterStart(true);

            mUser = mEditLoginWrapper.getEditText().getText().toString();
            mPassword = AeSimpleSHA1.SHA1(mEditPasswordWrapper.getEditText().getText().toString());
            String url = String.format("https://sync-server.example/android/api/v1/sync/login.php?login=%s&password=%s&orderId=%s&deviceId=%s&version=%s",
                    URLEncoder.encode(mUser, "UTF-8"), mPassword, InAppPreferences.getInstance().getFullVersionOrderId(), IdManager.getDeviceId(getActivity()), "3.5.1");

            AsyncHttpClient.getDefaultInstance().executeString(new AsyncHttpGet(url).setTimeout(5000), new AsyncHttpClient.StringCallback() {
                @Override
                public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                    loginRegisterStart(false);

                    if (e != null) {
                        postMessage("Произошла ошибка. Попробуйте позже.");
                        return;
                    }

                    try {
                        JsonResponse jsonResponse = LoganSquare.parse(result, JsonResponse.class);
                        if (jsonResponse.getResponse() == JsonResponse.Response.OK) {
                            postMessage("Вы вошли!");
                            performLogin();
                        } else if (jsonResponse.getResponse() == JsonResponse.Response.WRONG_USER) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mEditLoginWrapper.setError("Пользователь не существует");
                                }
                            });
                        } else if (jsonResponse.getResponse() == JsonResponse.Response.WRONG_PASSWORD) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mEditPasswordWrapper.setError("Неверный пароль");
                                }
                            });
                        } else if (jsonResponse.getResponse() == JsonResponse.Response.FAILED) {
                            postMessage("Произошла ошибка на сервере, попробуйте позже");
                        } else if (jsonResponse.getResponse() == JsonResponse.Response.UNKNOWN) {
                            postMessage("Произошла ошибка. Попробуйте позже.");
                        }
                    } catch (Exception ex) {
                        postMessage("Ошибка парсинга данных");
                    }

                    Log.d("TAG", result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loginRegisterStart(false);
        }
    }

    /**
     * Can be called from the HTTP callbacks, because the Snackbar is built inside the posted
     * Runnable on the handler's thread and anchored to mRootView.
     */
    void postMessage(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(mRootView, message, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores the credentials and resets the sync bookkeeping to its "never synced" markers. Last
     * sync time and both server states become -1, the last server sync time becomes 0, and the
     * initial sync data is emptied and marked as not sent, so the next Sync now click snapshots
     * fresh export data.
     */
    void performLogin() {
        ClientServicePreferences.getInstance().init(getActivity());
        ClientServicePreferences.getInstance().getSyncPreferences().setUserLogin(mUser);
        ClientServicePreferences.getInstance().getSyncPreferences().setUserPassword(mPassword);
        ClientServicePreferences.getInstance().getSyncPreferences().setInitialSyncData("");
        ClientServicePreferences.getInstance().getSyncPreferences().setInitialSyncDataSent(false);
        ClientServicePreferences.getInstance().getSyncPreferences().setLastSyncTime(-1);
        ClientServicePreferences.getInstance().getSyncPreferences().setLastServerSyncTime(0);
        ClientServicePreferences.getInstance().getSyncPreferences().setServerStateFavorites(-1);
        ClientServicePreferences.getInstance().getSyncPreferences().setServerStateRead(-1);

        // The UI switch is posted so it can run from a network callback. It does nothing without
        // the full-version purchase, and any exception becomes a message asking the user to reopen
        // the screen.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                InAppPreferences.getInstance().init(getActivity());
                if (InAppPreferences.getInstance().getFullVersionPurchased() == false) {
                    return;
                }

                try {
                    if (ClientServicePreferences.getInstance().getSyncPreferences().isUserLoggedIn()) {
                        UpdateServerSyncLabels();
                        mMenuLogOut.setVisible(true);
                        mMenuSettings.setVisible(true);
                        crossFadeViews(mLayoutAfterLogin, mLayoutBeforeLogin);
                        loginFieldsClear();
                    }
                } catch (Exception e) {
                    postMessage("Произошла ошибка. Откройте экран заново.");
                }
            }
        });
    }

    /**
     * Runs on the main thread from the menu, so it changes the UI directly. It clears both action
     * lists (the true and false variants), the sync data and the credentials, but leaves the last
     * sync time and server states in place; performLogin resets those at the next login.
     */
    void performLogOut() {
        ClientServicePreferences.getInstance().init(getActivity());
        ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().clearActions(true);
        ClientServicePreferences.getInstance().getSyncPreferences().getActionsManager().clearActions(false);
        ClientServicePreferences.getInstance().getSyncPreferences().setSyncData("");
        ClientServicePreferences.getInstance().getSyncPreferences().setInitialSyncData("");
        ClientServicePreferences.getInstance().getSyncPreferences().setInitialSyncDataSent(false);
        ClientServicePreferences.getInstance().getSyncPreferences().setUserLogin("");
        ClientServicePreferences.getInstance().getSyncPreferences().setUserPassword("");
        crossFadeViews(mLayoutBeforeLogin, mLayoutAfterLogin);
        mMenuLogOut.setVisible(false);
        mMenuSettings.setVisible(false);
    }

    /**
     * Without the full-version purchase it returns false with a message and does not mark either
     * field. Otherwise all four checks run, so both fields can show an error at once. Lengths are
     * checked on the raw text: 20 characters pass and 21 fail, for the login and the unhashed
     * password alike.
     */
    boolean validate() {
        InAppPreferences.getInstance().init(getActivity());
        if (InAppPreferences.getInstance().getFullVersionPurchased() == false) {
            postMessage("Вы не приобрели полную версию");
            return false;
        }

        boolean valid = true;
        if (mEditLoginWrapper.getEditText().getText().toString().isEmpty()) {
            mEditLoginWrapper.setError("Введите логин");
            valid = false;
        }

        if (mEditPasswordWrapper.getEditText().getText().toString().isEmpty()) {
            mEditPasswordWrapper.setError("Введите пароль");
            valid = false;
        }

        if (mEditLoginWrapper.getEditText().getText().toString().length() > 20) {
            mEditLoginWrapper.setError("Слишком длинный логин");
            valid = false;
        }

        if (mEditPasswordWrapper.getEditText().getText().toString().length() > 20) {
            mEditPasswordWrapper.setError("Слишком длинный пароль");
            valid = false;
        }

        return valid;
    }

    /**
     * The upsell button opens BuyActivity with a "from" extra naming this screen.
     */
    void initSyncAutoLight() {
        try {
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
            ((Button)mRootView.findViewById(R.id.button_become_pro)).setTypeface(tf);
        } catch (Exception e) {
            // do nothing
        }

        mRootView.findViewById(R.id.button_become_pro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BuyActivity.class).putExtra("from", "from cloud sync");
                startActivity(intent);
            }
        });
    }

    /**
     * Import and export are allowed with either the full-version or the disable-ads purchase; with
     * neither, SupportProjectDialog is shown instead. Both buttons pass the same source label to
     * that dialog.
     */
    void initSyncManual() {
        try {
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf");
            ((Button)mRootView.findViewById(R.id.button_import)).setTypeface(tf);
            ((Button)mRootView.findViewById(R.id.button_export)).setTypeface(tf);
        } catch (Exception e) {
            // do nothing
        }

        mRootView.findViewById(R.id.button_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppPreferences.getInstance().init(mContext);
                if (InAppPreferences.getInstance().getFullVersionPurchased() == false &&
                        InAppPreferences.getInstance().getDisableAdsPurchased() == false) {
                    SupportProjectDialog.show(mContext, "from manual import");
                    return;
                }
                performImport();
            }
        });

        mRootView.findViewById(R.id.button_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InAppPreferences.getInstance().init(mContext);
                if (InAppPreferences.getInstance().getFullVersionPurchased() == false &&
                        InAppPreferences.getInstance().getDisableAdsPurchased() == false) {
                    SupportProjectDialog.show(mContext, "from manual import");
                    return;
                }
                showExportDialog();
            }
        });
    }

    /**
     * Binds the status-panel views. Labels are filled at once only for a logged-in user; otherwise
     * they are filled later by performLogin or the sync-finished broadcast.
     */
    void initSyncAfterLogin() {
        mUserLogin = (TextView)mRootView.findViewById(NPFog.d(2145374637));
        mLastSyncTime = (TextView)mRootView.findViewById(NPFog.d(2145374641));
        mLastSyncDate = (TextView)mRootView.findViewById(NPFog.d(2145374640));
        mServerStateRead = (TextView)mRootView.findViewById(NPFog.d(2145374632));
        mServerStateFavorites = (TextView)mRootView.findViewById(NPFog.d(2145374635));

        mSyncNow = (Button)mRootView.findViewById(NPFog.d(2145374648));
        mSyncNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first time after login, once StoriesManager is initialized and before the
                // initial data is marked as sent, the current export data is saved into the sync
                // preferences. UpdateService is then started with action_send_sync on every click,
                // whether or not that snapshot was taken.
                if (StoriesManager.getInstance().isInitialized()) {
                    ClientServicePreferences.getInstance().init(getActivity());
                    if (!ClientServicePreferences.getInstance().getSyncPreferences().getInitialSyncDataSent()) {
                        String dataToSend = StoriesManager.getInstance().getExportData();
                        ClientServicePreferences.getInstance().init(getActivity());
                        ClientServicePreferences.getInstance().getSyncPreferences().setInitialSyncData(dataToSend);
                    }
                }

                getActivity().startService(new Intent(getActivity(), UpdateService.class).putExtra("action_send_sync", true));
            }
        });

        ClientServicePreferences.getInstance().init(getActivity());
        if (ClientServicePreferences.getInstance().getSyncPreferences().isUserLoggedIn()) {
            UpdateServerSyncLabels();
        }
    }

    /**
     * Passes every ExportImportManager result message to postMessage, so the result can arrive on
     * any thread. As a field initializer it exists before onAttach, but postMessage still needs
     * the mHandler that onAttach creates.
     */
    ExportImportManager.OnResultListener mOnResultListener = new ExportImportManager.OnResultListener() {
        @Override
        public void onResult(String message) {
            postMessage(message);
        }
    };

    /**
     * readStates is passed straight to ExportImportManager together with the backup directory and
     * file prefix.
     */
    void performExport(boolean readStates) {
        ExportImportManager.Export(getActivity(), readStates, ApplicationDir, Filename, mOnResultListener);
    }

    void performImport() {
        ExportImportManager.Import(getActivity(), ApplicationDir, mOnResultListener);
    }

    /**
     * Lists the export formats from the export_types array resource. The first item (position 0)
     * exports with readStates true, and any other item exports with it false.
     */
    void showExportDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.select_backup_format)
                .items(R.array.export_types)
                .titleGravity(GravityEnum.CENTER)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        performExport(position == 0);
                    }
                })
                .show();
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can update mSyncNow
     * directly. Sync start disables the button and shows the in-progress text. Sync finish
     * re-enables it, refreshes the labels from preferences and shows the sync_finished_message
     * extra only when it is present and not empty.
     */
    public class SyncBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_sync_started")) {
                Log.d("TAG", "Sync started");
                mSyncNow.setEnabled(false);
                mSyncNow.setText(R.string.in_progress);
            } else if (intent.getAction().equals("action_sync_finished")) {
                Log.d("TAG", "Sync finished");
                mSyncNow.setEnabled(true);
                mSyncNow.setText(R.string.sync_now);
                UpdateServerSyncLabels();
                String message = intent.getStringExtra("sync_finished_message");
                if (message != null && !message.isEmpty()) {
                    postMessage(message);
                }
            }
        }
    }
}
