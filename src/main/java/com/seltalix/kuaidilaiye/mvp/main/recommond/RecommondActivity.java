/*
 * Hosts the referral screen in a container layout, reusing the saved RecommondFragment after
 * recreation, and attaches a fresh presenter to it on every create.
 */
package com.seltalix.kuaidilaiye.mvp.main.recommond;

import android.os.Bundle;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

public class RecommondActivity extends BaseActivity {
    private RecommondFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);
        if (savedInstanceState != null) {
            fragment = (RecommondFragment) getSupportFragmentManager().getFragment(savedInstanceState,
                    "RecommondFragment");
        } else {
            fragment = RecommondFragment.newInstance();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.view_pager, fragment).commit();
        // The presenter's constructor calls setPresenter on the fragment, so the fragment has it
        // before its onResume runs.
        new RecommondPresenterImpl(fragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back after recreation.
        getSupportFragmentManager().putFragment(outState, "RecommondFragment", fragment);
    }
}
