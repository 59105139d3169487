/*
 * Hosts the bill list. It places a BillFragment in the container and creates a BillPresenterImpl
 * for it, whose constructor hands itself to the fragment. The fragment instance is saved in the
 * state bundle under "BillFragment" and taken back from there, so a recreated activity reuses it
 * instead of building a new one.
 */
package com.seltalix.kuaidilaiye.mvp.personal.balance;

import android.os.Bundle;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

/**
 * 账户流水
 */
public class BillActivity extends BaseActivity {

    private BillFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //创建View视图
        setContentView(R.layout.container);
        //回收时重新赋值  新建：需要对fragment初始化得到实例
        if (savedInstanceState != null) {
            fragment = (BillFragment) getSupportFragmentManager().getFragment(savedInstanceState, "BillFragment");
        } else {
            fragment = BillFragment.newInstance();
        }

        //Fragment添加到R.id.view_pager中
        getSupportFragmentManager().beginTransaction().replace(R.id.view_pager, fragment).commit();
        //presenter关联view：创建对象时完成初始化
        new BillPresenterImpl(fragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        getSupportFragmentManager().putFragment(outState, "BillFragment", fragment);
    }
}
