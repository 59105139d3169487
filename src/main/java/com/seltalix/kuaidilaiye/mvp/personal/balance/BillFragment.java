/*
 * Shows a paginated bill list with a type filter. Choosing a filter or pulling down asks the
 * presenter for page 1, and scrolling to the end asks for the next page. currentPage and billWay
 * hold the request state shared by these paths. The presenter's answers come back through the
 * BillView methods, which replace the list, append to it or end loading. Pull-to-refresh and
 * load-more are switched off against each other while one of them runs, and setPresenter must be
 * called before onResume or any request.
 */
package com.seltalix.kuaidilaiye.mvp.personal.balance;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.BaseListResponse;
import com.seltalix.kuaidilaiye.data.entity.Bill;
import com.seltalix.kuaidilaiye.mvp.base.BaseFragment;
import com.socks.library.KLog;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class BillFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener,
        BillContract.BillView {

    private BillContract.BillPresenter presenter;
    private BillAdapter adapter;

    /**
     * Last page asked for; onLoadFailed steps it back by one.
     */
    private int currentPage = 1;
    private int billWay = 0;// 1 收入   -1 支出

    @BindView(R.id.spinner_bill_type)
    Spinner mSpinner;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.refresh_bill_record)
    SwipeRefreshLayout refresh_bill_record;
    @BindView(R.id.recyclerBill)
    RecyclerView recyclerBill;
    @BindView(R.id.billrecord_emptyView)
    LinearLayout billrecord_emptyView;

    public static BillFragment newInstance() {
        return new BillFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bill, container, false);
        ButterKnife.bind(this, root);
        initView(root);
        setHasOptionsMenu(true);
        return root;
    }

    /**
     * Casts the host to BillActivity, so this fragment works only inside that activity.
     */
    public void initView(View root) {
        final BillActivity activity = (BillActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_display_style, R.id.txtvwSpinner,
                getResources().getStringArray(R.array.bill_type_items));

        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_style);
        mSpinner.setAdapter(spinnerAdapter);
        // A Spinner reports its first selection once it is laid out, so this listener also makes
        // the first request: page 1 with all bills. Each change resets to page 1 and keeps
        // load-more off until showRefreshing(false) runs.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KLog.d("kdly", "onItemSelected" + position);
                currentPage = 1;
                adapter.setEnableLoadMore(false);
                // Positions map to the presenter's way values: 0 is all, 1 is expense (-1) and 2
                // is income (1). Any other position keeps the previous filter.
                if (position == 0) {
                    billWay = 0;
                } else if (position == 1) {
                    billWay = -1;
                } else if (position == 2) {
                    billWay = 1;
                }
                showRefreshing(true);
                requestBills(currentPage, billWay);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Posted so the blank title is applied on a later pass, after the toolbar has been handed
        // to the action bar.
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                mToolbar.setTitle("");
            }
        });

        refresh_bill_record.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        refresh_bill_record.setOnRefreshListener(this);

        recyclerBill.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerBill.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(ContextCompat.getColor(getContext(), R.color.gray_4))
                .size(getResources().getDimensionPixelSize(R.dimen.recyle_divider_size))
                .build());
        adapter = new BillAdapter(new ArrayList<Bill>());
        // The adapter calls onLoadMoreRequested when the list scrolls to its end while load-more
        // is enabled.
        adapter.setOnLoadMoreListener(this, recyclerBill);//加载更多监听
        recyclerBill.setAdapter(adapter);

    }

    private void requestBills(int page, int wayType) {
        presenter.loadRecords(page, wayType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return true;
    }

    @Override
    public void setPresenter(BillContract.BillPresenter presenter) {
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
        // Stops a spinner left running by an unanswered request; through showRefreshing this also
        // turns load-more back on.
        showRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's pending requests, so their callbacks no longer reach this
        // destroyed fragment.
        presenter.unsubscribe();
    }

    @Override
    public void showRefreshing(final boolean refreshing) {
        // Posted to the layout's queue so the spinner and the load-more switch change on the UI
        // thread. Ending a refresh is the only place that turns load-more back on.
        refresh_bill_record.post(new Runnable() {
            @Override
            public void run() {
                refresh_bill_record.setRefreshing(refreshing);
                if (!refreshing) {//下拉加载正常结束
                    adapter.setEnableLoadMore(true);//加载更多可用
                }
            }
        });
    }

    @Override
    public void showEmptyView(boolean show) {
        if (show) {
            recyclerBill.setVisibility(View.INVISIBLE);
            billrecord_emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerBill.setVisibility(View.VISIBLE);
            billrecord_emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showBills(BaseListResponse<Bill> response) {
        // Page 1 replaces the list and later pages append to it. Once the list holds at least
        // total rows, load-more is ended. For example, with total 23 and a page size of 10, the
        // list holds 23 rows after page 3 and stops asking for more.
        int total = response.getTotal();
        if (response.getCurrentPage() == 1) {//首页replace
            adapter.setNewData(response.getList());
        } else {//下页追记信息
            adapter.addData(response.getList());
        }
        if (adapter.getData().size() >= total) {//数据全部加载完毕
            adapter.loadMoreEnd();
        }
    }

    @Override
    public void onLoadComplete() {
        adapter.loadMoreComplete();//加载更多正常结束
        refresh_bill_record.setEnabled(true);//下拉刷新可用
    }

    @Override
    public void onLoadFailed() {
        // Steps back so the next load-more asks for the same page again. From page 2, a failed
        // request for page 3 leaves currentPage at 2, and the retry asks for 3 again.
        currentPage--;
        adapter.loadMoreFail();//加载更多失败
        refresh_bill_record.setEnabled(true);//下拉刷新可用
    }

    @Override
    public void onRefresh() {
        KLog.i("kdly", "onRefresh");
        // Load-more stays off until the refresh ends, so a next-page answer cannot be appended to
        // a list that page 1 is about to replace.
        adapter.setEnableLoadMore(false);//此时设置加载更多不可用
        currentPage = 1;
        requestBills(currentPage, billWay);
    }

    @Override
    public void onLoadMoreRequested() {
        KLog.i("kdly", "onLoadMoreRequested");
        // Pull-down stays blocked until onLoadComplete or onLoadFailed turns it back on. The page
        // counter is raised before the request is sent.
        refresh_bill_record.setEnabled(false);//上拉加载更多时不可用下拉刷新
        presenter.loadRecords(++currentPage, billWay);
    }
}
