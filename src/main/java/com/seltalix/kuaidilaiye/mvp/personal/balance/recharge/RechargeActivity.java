/*
 * Hosts the recharge fragment in a container layout and attaches a presenter to it. The same
 * fragment instance is kept across recreation by storing it in the saved state. On back, the
 * activity posts a refresh event if the fragment reports a successful payment.
 */
package com.seltalix.kuaidilaiye.mvp.personal.balance.recharge;

import android.os.Bundle;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.MessageEvent;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class RechargeActivity extends BaseActivity {
    private RechargeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        // On recreation the fragment comes from the bundle under the key written in
        // onSaveInstanceState, so the two keys must stay identical.
        if (savedInstanceState != null) {
            fragment = (RechargeFragment) getSupportFragmentManager().getFragment(savedInstanceState, "RechargeFragment");
        } else {
            fragment = RechargeFragment.newInstance();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.view_pager, fragment).commit();
        // A new presenter is built for the fragment on every onCreate, including after recreation.
        new RechargePresenterImpl(fragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "RechargeFragment", fragment);
    }

    @Override
    public void onBackPressed() {
        //关闭充值页面时，只要有成功交易过，则通知外层刷新
        if (fragment.paid) {
            EventBus.getDefault().post(new MessageEvent(12, "刷新账户余额"));
        }
        super.onBackPressed();
    }
}
