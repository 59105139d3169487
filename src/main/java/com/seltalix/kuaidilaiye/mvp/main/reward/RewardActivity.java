/*
 * Hosts the reward screen. It creates or restores the single RewardFragment, puts it into the
 * container layout and attaches a new RewardPresenter to it. The fragment is saved under a fixed
 * key, so after recreation the same instance gets the new presenter.
 */
package com.seltalix.kuaidilaiye.mvp.main.reward;

import android.os.Bundle;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

public class RewardActivity extends BaseActivity {
    private RewardFragment rewardFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container);
        // On recreation, take back the fragment that onSaveInstanceState stored under the same
        // "RewardFragment" key.
        if (savedInstanceState != null) {
            rewardFragment = (RewardFragment) getSupportFragmentManager().getFragment(
                    savedInstanceState, "RewardFragment");
        } else {
            rewardFragment = RewardFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.view_pager, rewardFragment).commit();

        // The constructor hands itself to the fragment through setPresenter, so no reference is
        // kept here. commit() is asynchronous, so this runs before the fragment's view is built
        // and starts its first load.
        new RewardPresenter(rewardFragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the key that onCreate reads back.
        getSupportFragmentManager().putFragment(outState, "RewardFragment", rewardFragment);
    }
}
