/*
 * Hosts the bonus-record screen by putting a RecommendBonusFragment into the container layout and
 * attaching a new presenter to it on every creation. After the activity is recreated, it reuses
 * the fragment instance that was saved.
 */
package com.seltalix.kuaidilaiye.mvp.main.recommond.bonus;

import android.os.Bundle;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

public class RecommendBonusActivity extends BaseActivity {
    private RecommendBonusFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container);
        if (savedInstanceState != null) {//Activity异常销毁重建
            //重新绑定fragment
            fragment = (RecommendBonusFragment) getSupportFragmentManager().getFragment(savedInstanceState, "RecommendBonusFragment");
        } else {
            fragment = RecommendBonusFragment.newInstance();
        }

        // The commit runs asynchronously, so the presenter built on the next line is attached
        // before the fragment creates its view and calls loadRecords.
        getSupportFragmentManager().beginTransaction().replace(R.id.view_pager,fragment).commit();
        new RecommendBonusPresenter(fragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back after recreation.
        getSupportFragmentManager().putFragment(outState, "RecommendBonusFragment", fragment);
    }
}
