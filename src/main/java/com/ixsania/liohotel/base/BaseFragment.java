/*
 * Base fragment that inflates the subclass's layout, hands the result to onBindView, and turns
 * back presses into press-twice-to-exit.
 */
package com.ixsania.liohotel.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixsania.liohotel.R;

import me.yokeyword.fragmentation.SupportFragment;

public abstract class BaseFragment extends SupportFragment {

    /**
     * 传入布局id
     */
    protected abstract int getLayoutId();

    private static final long WAIT_TIME = 2000L;
    private long TOUCH_TIME = 0L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // A layout id of 0 skips both inflation and onBindView, and the fragment gets a null view.
        if (getLayoutId() != 0) {
            view = inflater.inflate(getLayoutId(), container, false);
            onBindView(view);
        }
        return view;
    }

    public abstract void onBindView(View view);

    @Override
    public boolean onBackPressedSupport() {
        // TOUCH_TIME starts at 0, so the first press shows the toast; presses at t and t+1500 ms
        // finish the activity, while a second press at t+2500 ms restarts the wait.
        if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
            _mActivity.finish();
        } else {
            TOUCH_TIME = System.currentTimeMillis();
            Toast.makeText(_mActivity, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
