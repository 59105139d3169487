/*
 * Shows the user's bonus records as a paged list with pull-to-refresh and load-more. The fragment
 * asks the presenter for a page, and the presenter reports back through setRefreshing,
 * showEmptyView, showBonusList, finishLoadMore or failLoadMore. The page field is the state the
 * two gestures share: refresh resets it to 1, load more raises it, and a failed load more lowers
 * it again. Each gesture disables the other until its result arrives, so page is never changed by
 * both at once.
 */
package com.seltalix.kuaidilaiye.mvp.main.recommond.bonus;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.BaseListResponse;
import com.seltalix.kuaidilaiye.data.entity.Bonus;
import com.seltalix.kuaidilaiye.mvp.base.BaseFragment;
import com.socks.library.KLog;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class RecommendBonusFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, RecommendBonusContract.View {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.recyclerBonus)
    RecyclerView recyclerBonus;
    @BindView(R.id.refresh_bonus_record)
    SwipeRefreshLayout refresh_bonus_record;
    @BindView(R.id.bonusrecord_emptyView)
    LinearLayout bonusrecord_emptyView;

    private RecommendBonusContract.Presenter presenter;
    private BonusAdapter adapter;
    /**
     * Last page requested; it starts at 1 so the first load in initView fetches page 1.
     */
    private int page = 1;

    public static RecommendBonusFragment newInstance() {
        return new RecommendBonusFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_recommend_bonus, container, false);
        ButterKnife.bind(this, mView);
        initView(mView);
        setHasOptionsMenu(true);
        return mView;
    }

    public void initView(View view) {
        // The cast requires this fragment to be hosted by RecommendBonusActivity.
        RecommendBonusActivity activity = (RecommendBonusActivity) getActivity();
        activity.setSupportActionBar(mToolbar);

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refresh_bonus_record.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        refresh_bonus_record.setOnRefreshListener(this);

        recyclerBonus.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerBonus.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(ContextCompat.getColor(getContext(), R.color.gray_4))
                .size(getResources().getDimensionPixelSize(R.dimen.recyle_divider_size))
                .build());

        // Starts empty; the first page arrives through showBonusList.
        adapter = new BonusAdapter(new ArrayList());
        // 必须添加这句话才能实现监听
        adapter.setOnLoadMoreListener(this, recyclerBonus);

        recyclerBonus.setAdapter(adapter);

        setRefreshing(true);
        // The presenter must already be set through setPresenter, which RecommendBonusActivity
        // arranges; otherwise this throws NullPointerException.
        presenter.loadRecords(page);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
        }
        // Every menu item is reported as handled, not only Up.
        return true;
    }

    @Override
    public void setPresenter(RecommendBonusContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending requests so their callbacks no longer reach this fragment's views.
        presenter.dispose();
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        // Posted to the layout's message queue, so the change runs after the current pass instead
        // of immediately.
        refresh_bonus_record.post(new Runnable() {
            @Override
            public void run() {
                refresh_bonus_record.setRefreshing(refreshing);
                if (!refreshing) {
                    // Re-enables load more, which onRefresh switches off while page 1 is loading.
                    adapter.setEnableLoadMore(true);
                }
            }
        });
    }

    @Override
    public void showEmptyView(boolean show) {
        if (show) {
            recyclerBonus.setVisibility(View.INVISIBLE);
            bonusrecord_emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerBonus.setVisibility(View.VISIBLE);
            bonusrecord_emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showBonusList(BaseListResponse<Bonus> data) {
        int totals = data.getTotal();

        // Page 1 replaces the rows and later pages append; once the row count reaches the server
        // total, load more is ended. With a total of 23 and pages of 10, page 3 brings the count
        // to 23 and stops further requests.
        if (data.getCurrentPage() == 1) {
            adapter.setNewData(data.getList());
        } else {
            adapter.addData(data.getList());
        }
        if (adapter.getData().size() >= totals) {
            adapter.loadMoreEnd();
        }
    }

    @Override
    public void finishLoadMore() {
        adapter.loadMoreComplete();
        refresh_bonus_record.setEnabled(true);
    }

    @Override
    public void failLoadMore() {
        // Rolls back the increment from onLoadMoreRequested so the retry asks for the same page.
        // For example, page goes from 2 to 3, the request fails, page returns to 2, and the retry
        // requests 3 again.
        page--;
        adapter.loadMoreFail();
        refresh_bonus_record.setEnabled(true);
    }

    @Override
    public void onRefresh() {
        KLog.i("kdly", "onRefresh");
        // Load more stays off until setRefreshing(false), so a scroll cannot advance page while
        // page 1 is loading.
        adapter.setEnableLoadMore(false);

        page = 1;
        presenter.loadRecords(page);
    }

    @Override
    public void onLoadMoreRequested() {
        KLog.i("kdly", "onLoadMoreRequested");
        // Swipe refresh stays off until finishLoadMore or failLoadMore turns it back on, so a
        // refresh cannot reset page in the middle of a load.
        refresh_bonus_record.setEnabled(false);
        page++;
        presenter.loadRecords(page);
    }
}
