/*
 * Hosts the fragment stack and loads MainFragment as the root into the window's content view.
 */
package com.ixsania.liohotel.activity;

import android.os.Bundle;

import com.ixsania.liohotel.fragment.MainFragment;

import me.yokeyword.fragmentation.SupportActivity;

public class MainActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips the load when a restored MainFragment already exists, so a recreated activity does
        // not get a second root.
        if (findFragment(MainFragment.class) == null) {
            loadRootFragment(android.R.id.content, MainFragment.newInstance());
        }
    }
}
