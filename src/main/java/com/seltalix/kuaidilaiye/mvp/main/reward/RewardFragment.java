/*
 * Shows the reward list with pull-to-refresh and forwards row button taps to the presenter.
 * refreshData turns the indicator on and asks for rewards, and the presenter answers through
 * showRewards and setRefreshing. A successful claim or exchange reloads the list and posts an
 * EventBus event with code 15, and an incoming event with code 14 also reloads. The presenter must
 * be set before the view is created, because setupViews starts the first load. EventBus
 * registration lasts from onCreate to onDestroy.
 */
package com.seltalix.kuaidilaiye.mvp.main.reward;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.MessageEvent;
import com.seltalix.kuaidilaiye.data.entity.Reward;
import com.seltalix.kuaidilaiye.mvp.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RewardFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RewardContract.View {

    /**
     * Set by the RewardPresenter constructor through setPresenter, and used from setupViews
     * onward.
     */
    private RewardContract.Presenter presenter;
    private RewardListAdapter adapter;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.refresh_rewards_list)
    SwipeRefreshLayout refresh_rewards_list;
    @BindView(R.id.recycler_rewards_list)
    RecyclerView recycler_rewards_list;

    public static RewardFragment newInstance() {
        return new RewardFragment();
    }

    /**
     * With EventBus's default thread mode this runs on the poster's thread.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        // Code 14 comes with a reward push: the open list loads again.
        if (messageEvent.code == 14) {
            refreshData();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_list, container, false);
        // Must come before setupViews, which uses the three bound fields.
        ButterKnife.bind(this, view);
        setupViews(view);
        // Without this the fragment gets no options callbacks, and the home arrow would not reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        return view;
    }

    public void setupViews(View view) {
        // The cast requires the host to be RewardActivity. The toolbar becomes its action bar, and
        // the home arrow enabled here is handled in onOptionsItemSelected.
        RewardActivity activity = (RewardActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refresh_rewards_list.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        refresh_rewards_list.setOnRefreshListener(this);
        recycler_rewards_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty, and showRewards swaps in each loaded list.
        adapter = new RewardListAdapter(new ArrayList<Reward>());
        recycler_rewards_list.setAdapter(adapter);
        // The callback's adapter parameter hides the field, hence RewardFragment.this.adapter. The
        // position indexes the adapter's current list, so a tap on the third row reads get(2).
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_reward_rule) {
                    showRuleDialog(RewardFragment.this.adapter.getData().get(position).getSpec());
                } else if (view.getId() == R.id.btn_get_reward) {
                    Reward reward = RewardFragment.this.adapter.getData().get(position);
                    // An "sms" reward is claimed by its id, a "point" reward calls exchangePoints
                    // with no id, and any other type does nothing. The adapter shows the button
                    // only for these two types.
                    if ("sms".equals(reward.getAwardType())) {//领取短信
                        presenter.claimReward(reward.getId());
                    } else if ("point".equals(reward.getAwardType())) {//兑换积分
                        presenter.exchangePoints();
                    }
                }
            }
        });

        // The first load starts as soon as the views exist.
        refreshData();
    }


    @Override
    public void onRewardSuccess() {
        // The reload brings the button states up to date from the server. The code 15 event
        // carries the message to other subscribers.
        refreshData();
        EventBus.getDefault().post(new MessageEvent(15, "奖励领取成功"));
    }

    @Override
    public void onPointSuccess() {
        refreshData();
        EventBus.getDefault().post(new MessageEvent(15, "积分兑换成功"));
    }

    private void showRuleDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(content);
        builder.setPositiveButton("", null);
        builder.create().show();
    }

    /**
     * Loads started in code do not show the indicator on their own, so it is turned on here. A
     * swipe shows it itself, which is why onRefresh skips this step.
     */
    private void refreshData() {
        setRefreshing(true);
        presenter.loadRewards();
    }

    @Override
    public void onResume() {
        super.onResume();
        // RewardPresenter.start does nothing, so loads come only from refreshData and onRefresh.
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the indicator when the screen is left. A response that arrives later also turns it
        // off.
        setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Disposes requests still in flight, so their callbacks no longer reach this fragment.
        presenter.unsubscribe();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 左上角返回键响应
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
        // Returns true for every item, so every selection counts as handled, including ids with no
        // case.
        return true;
    }

    @Override
    public void setPresenter(RewardContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading(boolean isShow, String msg) {
        showProgress(isShow, msg);
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        // post queues the change on the view's UI message queue, so callers on any thread can use
        // this, and it applies after pending layout.
        refresh_rewards_list.post(new Runnable() {
            @Override
            public void run() {
                refresh_rewards_list.setRefreshing(refreshing);
            }
        });
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void onRefresh() {
        // The swipe gesture has already shown the indicator, so only the load is needed.
        presenter.loadRewards();
    }

    @Override
    public void showRewards(List<Reward> rewards) {
        // A null list leaves the current rows in place, and an empty list clears them.
        if (rewards != null) {
            adapter.setNewData(rewards);
        }
    }
}
