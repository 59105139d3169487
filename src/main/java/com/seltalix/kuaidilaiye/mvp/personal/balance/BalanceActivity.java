/*
 * Shows the account balance and how many SMS messages it would buy, and lets the user pull to
 * refresh, open the recharge screen or open the bill list. Refreshing does not fetch anything
 * here. It posts an event with code 12 on the default EventBus, and the spinner stops only when an
 * event with code 16 or 17 comes back. On 16 the balance is re-read from the locally stored
 * UserInfo. The subscription is made in onCreate after the views are bound and removed in
 * onDestroy.
 */
package com.seltalix.kuaidilaiye.mvp.personal.balance;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.MessageEvent;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;
import com.seltalix.kuaidilaiye.mvp.personal.balance.recharge.RechargeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @category 财务账户明细展示
 */
public class BalanceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Snapshot of the stored user data, reloaded each time the balance text is redrawn.
     */
    private UserInfo userInfo;
    private Intent intent;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_balance_num)
    TextView tv_balance_num;
    @BindView(R.id.refresh_money)
    SwipeRefreshLayout refreshMoney;
    @BindView(R.id.tv_caluate_count)
    TextView tv_caluate_count;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        ButterKnife.bind(this);
        initView();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both codes stop the spinner, but only 16 redraws the figures, so a 17 leaves the old balance
     * on screen.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event.code == 16) {
            showRefreshing(false);
            refreshBalanceText();
        } else if (event.code == 17) {
            showRefreshing(false);
        }
    }

    /**
     * Reads the stored UserInfo rather than anything carried by the event, so whatever answers the
     * refresh must save the new balance before posting code 16.
     */
    private void refreshBalanceText() {
        userInfo = UserInfo.getUserInfo(this);
        tv_balance_num.setText(String.valueOf(userInfo.getMoney()));

        if (userInfo.getSmsPrice() > 0) {
            // Whole messages only: the cast truncates, so money 12 with price 5 gives 2. A price
            // of zero or less skips this block and leaves the count text as it was.
            int smsCount = (int) (userInfo.getMoney() / userInfo.getSmsPrice());
            String count_text = "折合短信可发送：" + smsCount + " 条";
            SpannableStringBuilder text = new SpannableStringBuilder(count_text);
            // The span starts just after the full-width colon and stops before the trailing " 条",
            // so only the number is styled, e.g. "25" in "…：25 条".
            text.setSpan(new TextAppearanceSpan(this, R.style.styleText1), count_text.indexOf("：") + 1,
                    count_text.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_caluate_count.setText(text);
        }
    }

    private void initView() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refreshMoney.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        refreshMoney.setOnRefreshListener(this);
        refreshBalanceText();
    }

    @Override
    public void onRefresh() {
        EventBus.getDefault().post(new MessageEvent(12, "刷新账户余额"));
    }

    public void showRefreshing(final boolean refreshing) {
        refreshMoney.post(new Runnable() {
            @Override
            public void run() {
                refreshMoney.setRefreshing(refreshing);
            }
        });
    }

    @OnClick({R.id.rl_go_recharge})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_go_recharge: {
                intent = new Intent(this, RechargeActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.balance_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_balance_detail) {
            intent = new Intent(this, BillActivity.class);//账户流水
            startActivity(intent);
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

}
