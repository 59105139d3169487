package com.seltalix.kuaidilaiye.mvp.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.component.PNavigationView;
import com.seltalix.kuaidilaiye.data.entity.MessageEvent;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.data.realm.DraftBoxRepository;
import com.seltalix.kuaidilaiye.data.source.DraftRepository;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;
import com.seltalix.kuaidilaiye.mvp.main.MainContract.MainPresenterContract;
import com.seltalix.kuaidilaiye.mvp.main.recommond.RecommondActivity;
import com.seltalix.kuaidilaiye.mvp.main.reward.RewardActivity;
import com.seltalix.kuaidilaiye.mvp.personal.PersonalFragment;
import com.seltalix.kuaidilaiye.mvp.personal.PersonalPresenterImpl;
import com.seltalix.kuaidilaiye.mvp.personal.login.LoginRegisterActivity;
import com.seltalix.kuaidilaiye.mvp.sms.record.SmsRecordFragment;
import com.seltalix.kuaidilaiye.mvp.sms.record.SmsRecordPresenter;
import com.seltalix.kuaidilaiye.ui.PrefsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页：抽屉菜单与底部导航
 */
public class MainActivity extends BaseActivity implements MainContract.MainViewContract,
        NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    BottomNavigationViewEx bnve_toolbar;
    PNavigationView navigationView;
    DrawerLayout drawer;
    BottomNavigationViewEx bottomNavigationView;
    AppBarLayout app_bar_main;

    public UserInfo userInfo;
    public boolean loginDialogShowing;
    private MainPresenterContract presenter;
    private PersonalFragment personalFragment;
    private SmsRecordFragment smsRecordFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView.enableAnimation(false);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);
        bottomNavigationView.setTextVisibility(true);
        bottomNavigationView.setIconVisibility(true);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showTab(item.getItemId());
                return true;
            }
        });
        showTab(bottomNavigationView.getSelectedItemId());
        presenter = new MainPresenter(this);
        EventBus.getDefault().register(this);
        loadUser();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 重新登录后回到主页
        if (intent.getIntExtra("QUIT_FLAG", 0) == 1) {
            loadUser();
        }
    }

    private void loadUser() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_login", false)) {
            userInfo = UserInfo.getUserInfo(this);
            showUser();
            dispatchCommand(0);
        } else {
            userInfo = null;
            showUser();
            if (smsRecordShown()) {
                smsRecordFragment.updateLoginState(false);
            }
            showLoginDialog();
        }
    }

    // 底部导航：在 main_container 中显示对应页面
    private void showTab(int itemId) {
        switch (itemId) {
            case R.id.navigation_sms_record:
                if (smsRecordFragment == null) {
                    smsRecordFragment = SmsRecordFragment.newInstance();
                    new SmsRecordPresenter(smsRecordFragment, DraftRepository.getInstance(DraftBoxRepository.getInstance()));
                }
                showPage(smsRecordFragment);
                break;
            case R.id.navigation_personal:
                if (personalFragment == null) {
                    personalFragment = PersonalFragment.newInstance();
                    new PersonalPresenterImpl(personalFragment);
                }
                showPage(personalFragment);
                break;
        }
    }

    // 页面切换时保留其他页面，只隐藏
    private void showPage(Fragment page) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment shown : getSupportFragmentManager().getFragments()) {
            if (shown != page && shown.getId() == R.id.main_container) {
                transaction.hide(shown);
            }
        }
        if (page.isAdded()) {
            transaction.show(page);
        } else {
            transaction.add(R.id.main_container, page);
        }
        transaction.commit();
    }

    private boolean smsRecordShown() {
        return smsRecordFragment != null && smsRecordFragment.getView() != null;
    }

    private boolean personalShown() {
        return personalFragment != null && personalFragment.getView() != null;
    }

    private void showLoginDialog() {
        if (loginDialogShowing) {
            return;
        }
        loginDialogShowing = true;
        new AlertDialog.Builder(this)
                .setMessage("登录后才能发送和查看短信记录")
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLogin();
                    }
                })
                .setNegativeButton("稍后", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loginDialogShowing = false;
                    }
                })
                .show();
    }

    private void showUser() {
        View header = navigationView.getHeaderView(0);
        TextView name = header.findViewById(R.id.tv_nav_nickname);
        TextView phone = header.findViewById(R.id.tv_nav_phone);
        name.setText(userInfo == null ? "未登录" : userInfo.getNickname());
        phone.setText(userInfo == null ? "点击登录" : userInfo.getPhone());
        header.setOnClickListener(userInfo == null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        } : null);
        if (personalShown()) {
            personalFragment.updateLoginState();
        }
    }

    public void openLogin() {
        startActivity(new Intent(this, LoginRegisterActivity.class));
    }

    public void dispatchCommand(int command) {
        presenter.loadUserInfo(command);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public AppBarLayout getAppBarLayout() {
        return app_bar_main;
    }

    public void toggleDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    public void setBottomNavVisible(boolean visible) {
        bottomNavigationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        if (userInfo == null) {
            openLogin();
            return false;
        }
        switch (item.getItemId()) {
            case R.id.nav_sign_in:
                presenter.signIn();
                break;
            case R.id.nav_bind_code:
                showBindDialog();
                break;
            case R.id.nav_settings:
                startActivity(new Intent(this, PrefsActivity.class).putExtra("EXTRA_FLAG", 0));
                break;
            case R.id.nav_about:
                startActivity(new Intent(this, PrefsActivity.class).putExtra("EXTRA_FLAG", 1));
                break;
            case R.id.nav_recommond:
                startActivity(new Intent(this, RecommondActivity.class));
                break;
            case R.id.nav_reward:
                startActivity(new Intent(this, RewardActivity.class));
                break;
        }
        return false;
    }

    private void showBindDialog() {
        final EditText input = new EditText(this);
        input.setHint("请输入邀请码");
        new AlertDialog.Builder(this)
                .setTitle("绑定邀请码")
                .setView(input)
                .setPositiveButton("绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = input.getText().toString().trim();
                        if (TextUtils.isEmpty(code)) {
                            showToast("请输入邀请码");
                        } else {
                            presenter.bindReferralCode(code);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.code == 10) {
            loadUser();
        } else if (event.code == 11) {
            // 个人信息已保存
            userInfo = UserInfo.getUserInfo(this);
            showUser();
        } else if (event.code == 12) {
            // 余额页请求刷新，结果以 16 / 17 通知
            dispatchCommand(12);
        }
        // 领取奖励或兑换积分后刷新用户信息
        if (event.code == 15) {
            dispatchCommand(0);
        }
    }

    @Override
    public void onRequestSucceeded(int actionId) {
        userInfo = UserInfo.getUserInfo(this);
        showUser();
        // 用户信息刷新后（启动、登录）加载短信记录
        if (actionId == 0 && smsRecordShown()) {
            smsRecordFragment.updateLoginState(false);
        }
        finishRequest(actionId, true);
    }

    @Override
    public void onRequestFailed(int actionId) {
        finishRequest(actionId, false);
    }

    private void finishRequest(int actionId, boolean success) {
        if (actionId == 2 && personalShown()) {
            personalFragment.onLoadingFinished(success);
            if (success) {
                // 刷新成功：收起下拉刷新
                ((SmartRefreshLayout) personalFragment.getView().findViewById(R.id.refreshLayout)).finishRefresh();
            }
        } else if (actionId == 12) {
            EventBus.getDefault().post(new MessageEvent(success ? 16 : 17));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从余额页返回：显示其间刷新保存的用户信息
        if (requestCode == 1) {
            userInfo = UserInfo.getUserInfo(this);
            showUser();
        }
    }

    @Override
    public void showLoading(boolean show, String message) {
        showProgress(show, message);
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void onReferralBound() {
        dispatchCommand(0);
    }

    @Override
    public void onSignedIn() {
        dispatchCommand(0);
    }

    @Override
    public void setPresenter(MainPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.stop();
    }
}
