/*
 * Shows either a profile panel or a login prompt, chosen by the "is_login" flag in the default
 * SharedPreferences. The profile's nickname, free SMS count, points, balance and avatar come from
 * the host MainActivity's userInfo. Login state is read when the view is created and again
 * whenever updateLoginState is called from outside, and the cached flag guards the bill and
 * balance screens. Pull-to-refresh is enabled only while logged in and is forwarded to
 * MainActivity, which must host this fragment because several methods cast getActivity() to it.
 * The presenter starts on every resume and stops on destroy.
 */
package com.seltalix.kuaidilaiye.mvp.personal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.mvp.base.BaseFragment;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;
import com.seltalix.kuaidilaiye.mvp.personal.balance.BalanceActivity;
import com.seltalix.kuaidilaiye.mvp.personal.balance.BillActivity;
import com.seltalix.kuaidilaiye.mvp.personal.info.PersonalInfoActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class PersonalFragment extends BaseFragment implements PersonalContract.PersonalView {

    @BindView(R.id.tv_personal_nick_name)
    TextView tv_personal_nick_name;

    @BindView(R.id.tv_total_money)
    TextView tv_total_money;

    @BindView(R.id.rl_personal_info_parent)
    RelativeLayout rl_personal_info_parent;

    @BindView(R.id.rl_personal_advise_login)
    RelativeLayout rl_personal_advise_login;

    @BindView(R.id.tv_free_sms)
    TextView tv_free_sms;

    @BindView(R.id.tv_jifen)
    TextView tv_jifen;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    @BindView(R.id.iv_personal_avater)
    ImageView iv_personal_avater;

    /**
     * Snapshot of the preference taken by updateLoginState; the bill and balance entries check it
     * before opening.
     */
    private boolean isLoggedIn;
    private PersonalContract.PersonalPresenter presenter;
    private Intent intent;

    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_personal, container, false);
        // Binding must come before initViews, which touches refreshLayout and the two panels.
        ButterKnife.bind(this, root);
        initViews(root);
        return root;
    }

    @OnClick({R.id.btn_go_login, R.id.iv_edit_user_info, R.id.iv_personal_avater, R.id.tv_personal_nick_name,
            R.id.ll_bill, R.id.ll_balance})
    public void onClick(View view) {
        switch (view.getId()) {
            // Avatar, edit icon and nickname all open PersonalInfoActivity without a login check.
            case R.id.iv_personal_avater:
            case R.id.iv_edit_user_info:
            case R.id.tv_personal_nick_name: {
                intent = new Intent(getActivity(), PersonalInfoActivity.class);
                getActivity().startActivity(intent);
                break;
            }
            case R.id.btn_go_login:
                ((MainActivity) getActivity()).openLogin();
                break;
            case R.id.ll_bill: {
                if (!isLoggedIn) {
                    showToast("请先登录");
                    return;
                }
                intent = new Intent(getActivity(), BillActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.ll_balance: {
                if (!isLoggedIn) {
                    showToast("请先登录");
                    return;
                }
                intent = new Intent(getActivity(), BalanceActivity.class);
                // Started through the activity, so the result for request code 1 arrives in the
                // activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent, 1);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // presenter must have been set through setPresenter before the first resume.
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    public void updateLoginState() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Counts as logged out when the key was never written.
        isLoggedIn = preferences.getBoolean("is_login", false);

        if (isLoggedIn) {
            rl_personal_info_parent.setVisibility(View.VISIBLE);
            rl_personal_advise_login.setVisibility(View.GONE);

            updateUserInfo();
        } else {
            rl_personal_info_parent.setVisibility(View.GONE);
            rl_personal_advise_login.setVisibility(View.VISIBLE);
        }

        // Pull-to-refresh is offered only while logged in.
        refreshLayout.setEnableRefresh(isLoggedIn);
    }

    public void updateUserInfo() {
        final UserInfo userInfo = ((MainActivity) getActivity()).userInfo;
        // With no user info on the host, the fields keep their previous text.
        if (userInfo != null) {
            // TextUtils.isEmpty treats null and "" alike, so the name is shown whenever the
            // nickname is missing.
            tv_personal_nick_name.setText(TextUtils.isEmpty(userInfo.getNickname()) ? userInfo.getName() : userInfo.getNickname());
            // Counts are shown with a unit suffix appended, e.g. 5 becomes "5条".
            tv_free_sms.setText(userInfo.getSmsFree() + "条");
            tv_jifen.setText(userInfo.getPoint() + "分");

            showTotalMoney(userInfo);

            loadAvatar(userInfo.getAvatar(), iv_personal_avater);
        }
    }

    public void showTotalMoney(UserInfo userInfo) {
        tv_total_money.setText(userInfo.getMoney() + " 元");
    }

    public void initViews(View view) {
        updateLoginState();

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ((MainActivity) getActivity()).dispatchCommand(2);
            }
        });
    }

    @Override
    public void setPresenter(PersonalContract.PersonalPresenter presenter) {
        this.presenter = presenter;
    }

    public void onLoadingFinished(boolean success) {
        // Only a failed load stops the refresh animation here; the null check covers calls made
        // before the view is bound.
        if (refreshLayout != null && !success) {
            refreshLayout.finishRefresh();
        }
    }
}
