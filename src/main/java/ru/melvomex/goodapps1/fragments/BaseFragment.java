/*
 * Base fragment that removes itself when the stories data was still loading, or not yet
 * initialized, at attach time. onAttach records that state through checkIsReloading. If it was
 * set, onResume posts a removal transaction 10 ms later and shows a toast when the removal throws.
 */
package ru.melvomex.goodapps1.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import ru.melvomex.goodapps1.data.StoriesManager;

public class BaseFragment extends Fragment {
    Context mContext;
    protected boolean mIsReloading;
    private BaseFragment mCurrentFragment;

    protected boolean checkIsReloading()    {
        // Counts as reloading while StoriesManager is loading or has not been initialized.
        mIsReloading = StoriesManager.getInstance().isLoading() || !StoriesManager.getInstance().isInitialized();
        return mIsReloading;
    }

    protected boolean isReloading()   {
        return mIsReloading;
    }

    @Override
    public void onAttach(Activity activity) {
        mContext = activity;
        checkIsReloading();
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
      super.onResume();

        if(isReloading()) {
            mCurrentFragment = this;
            // Posting with a 10 ms delay runs the transaction after onResume has returned, outside
            // the lifecycle callback.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try   {
                        getActivity().getSupportFragmentManager().beginTransaction()
                            .remove(mCurrentFragment)
                            .commit();
                    } catch (Exception e)   {
                        try {
                            // Reached when the removal throws, for example when getActivity() is
                            // null after detach; the toast shows a string resource instead.
                            Toast.makeText(mContext, getString(np.NPFog.d(2144981071)), Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {    }
                    }
                }
            }, 10L);
        }
    }
}
