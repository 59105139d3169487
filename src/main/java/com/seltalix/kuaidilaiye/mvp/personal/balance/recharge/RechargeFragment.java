/*
 * Lets a user enter an amount, pick one of two payment channels, pay through the Alipay or WeChat
 * SDK, and then polls the server for the outcome. The presenter returns order data to onPayInfo,
 * which stores it in payInfo and launches the chosen SDK. A 9000 Alipay status arriving through
 * the handler, or a MessageEvent with code 13, starts polling with payInfo's recordId. onPayResult
 * then shows success or failure, or retries every 3 seconds. Reward tiers delivered through
 * showActivityInfo drive the live price notice under the amount field, and paid tells the hosting
 * activity that a payment succeeded.
 */
package com.seltalix.kuaidilaiye.mvp.personal.balance.recharge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.Award;
import com.seltalix.kuaidilaiye.data.entity.MessageEvent;
import com.seltalix.kuaidilaiye.data.entity.RechargeActivityResponse;
import com.seltalix.kuaidilaiye.data.entity.Reward;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.mvp.base.BaseFragment;
import com.seltalix.kuaidilaiye.mvp.main.recommond.RecommondActivity;
import com.socks.library.KLog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xw.repo.XEditText;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RechargeFragment extends BaseFragment implements RechargeContract.RechargeView {

    /**
     * Restarts polling with a zero retry count. payInfo must already be set by onPayInfo,
     * otherwise the recordId lookup throws.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        if (messageEvent.code == 13) {
            pollCount = 0;
            showLoading(true, "正在查询支付结果...");
            presenter.queryPayResult(payInfo.get("recordId").getAsInt());
        }
    }

    public static RechargeFragment newInstance() {
        return new RechargeFragment();
    }

    private RechargeContract.RechargePresenter presenter;

    /**
     * The msg.what value that marks an Alipay result map for the handler.
     */
    private static final int SDK_PAY_FLAG = 1;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private IWXAPI wxApi;

    private SharedPreferences preferences;
    private UserInfo userInfo;
    @BindView(R.id.radio_recharge_zhifubao)
    AppCompatImageView radio_recharge_zhifubao;
    @BindView(R.id.radio_recharge_weixin)
    AppCompatImageView radio_recharge_weixin;
    @BindView(R.id.et_input_money)
    XEditText et_input_money;
    @BindView(R.id.tv_reward_notice)
    TextView tv_reward_notice;
    @BindView(R.id.recharge_flowLayout)
    TagFlowLayout recharge_flowLayout;
    @BindView(R.id.ll_price_notice_parent)
    LinearLayout ll_price_notice_parent;
    @BindView(R.id.tv_price_notice)
    TextView tv_price_notice;
    @BindView(R.id.ll_reward_notice_parent)
    LinearLayout ll_reward_notice_parent;
    @BindView(R.id.tv_go_recommend)
    TextView tv_go_recommend;

    /**
     * Reward tiers from the last showActivityInfo call. This stays null until then, and
     * updatePriceNotice then applies no reward.
     */
    private List<Reward> rewards;
    /**
     * Formats the per-message price with at most two decimals, rounding half up.
     */
    private NumberFormat moneyFormat;
    /**
     * The order response whose recordId is polled. It is set only when a payment is actually
     * launched.
     */
    private JsonObject payInfo;
    /**
     * Non-null only while a retry is waiting; the retry clears it when it runs.
     */
    private Runnable pollRunnable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");

        moneyFormat = NumberFormat.getNumberInstance();
        // 设置精确到小数点后2位
        moneyFormat.setMaximumFractionDigits(2);
        moneyFormat.setRoundingMode(RoundingMode.HALF_UP);
        // Registration lasts from onCreate to onDestroy, so code-13 events are handled even while
        // the fragment is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.clearRequests();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge, container, false);
        ButterKnife.bind(this, view);
        // The presenter must already be set at this point, because initViews calls loadRewardList.
        initViews(view);
        setHasOptionsMenu(true);
        return view;
    }

    public void initViews(View view) {
        // The cast assumes the host is RechargeActivity.
        RechargeActivity activity = (RechargeActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userInfo = UserInfo.getUserInfo(getActivity());

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The channel choice is stored per user id and defaults to 1. Both radio images are
        // derived from this one value, so 1 checks the first radio and 2 checks the second.
        int way = preferences.getInt("recharge_way_prefs_" + userInfo.getId(), 1);
        radio_recharge_zhifubao.setImageResource(way == 1 ? R.drawable.ic_radio_checked_24dp : R.drawable.ic_radio_default_24dp);
        radio_recharge_weixin.setImageResource(way == 2 ? R.drawable.ic_radio_checked_24dp : R.drawable.ic_radio_default_24dp);

        // Returning false leaves the touch unconsumed, so children still get it after the keyboard
        // is hidden.
        ll_reward_notice_parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(et_input_money);
                return false;
            }
        });

        et_input_money.setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit recomputes the notice. Empty text, or text that Double.parseDouble
                // rejects (such as "."), clears the notice so stale figures are not shown.
                String s = editable.toString().trim();
                if (!TextUtils.isEmpty(s)) {
                    try {
                        double money = Double.parseDouble(editable.toString().trim());
                        updatePriceNotice(money);
                    } catch (Exception e) {
                        e.printStackTrace();
                        tv_price_notice.setText(null);
                    }
                } else {
                    tv_price_notice.setText(null);
                }
            }
        });

        presenter.loadRewardList();
    }

    /**
     * Scans rewards from the last entry backwards and takes the first award whose conditionMin is
     * at most money, adding its amount to the total. The per-message price is then scaled by
     * money/totalMoney and shown times 100. Example: money 100, rewards [min 50 +5, min 100 +15],
     * SMS price 0.05. The scan picks +15, giving a total of 115 and a price of 0.05×100/115 ≈
     * 0.04348, shown as "可得金额115元，折合4.35分/条". With no qualifying award, the total equals money and
     * the price is unchanged.
     */
    private void updatePriceNotice(double money) {
        boolean hasReward = false;
        double totalMoney = money;
        double smsPrice = userInfo.getSmsPrice();
        if (rewards != null && rewards.size() > 0) {
            for (int i = rewards.size() - 1; i >= 0; i--) {
                Award award = rewards.get(i).getAward();
                if (award != null && money >= award.getConditionMin()) {
                    hasReward = true;
                    totalMoney = money + award.getAmount();
                    break;
                }
            }
        }

        // The totalMoney > 0 check prevents division by zero when the typed amount is 0 or
        // negative.
        if (hasReward && totalMoney > 0) {
            smsPrice = userInfo.getSmsPrice() * money / totalMoney;
        }
        // The total uses the default locale NumberFormat, while the price uses the two-decimal
        // HALF_UP formatter.
        tv_price_notice.setText("可得金额" + NumberFormat.getInstance().format(totalMoney) + "元，折合" + moneyFormat.format((smsPrice * 100)) + "分/条");
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * One handler serves the four ids wired up by the view binding.
     */
    @OnClick({R.id.btn_recharge_next, R.id.rl_recharge_zhifubao, R.id.rl_recharge_weixin, R.id.tv_go_recommend})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_recharge_zhifubao:
                radio_recharge_zhifubao.setImageResource(R.drawable.ic_radio_checked_24dp);
                radio_recharge_weixin.setImageResource(R.drawable.ic_radio_default_24dp);
                // The choice is saved at once so that the next visit restores it and
                // btn_recharge_next reads it.
                preferences.edit().putInt("recharge_way_prefs_" + userInfo.getId(), 1).apply();
                break;
            case R.id.rl_recharge_weixin:
                radio_recharge_zhifubao.setImageResource(R.drawable.ic_radio_default_24dp);
                radio_recharge_weixin.setImageResource(R.drawable.ic_radio_checked_24dp);
                preferences.edit().putInt("recharge_way_prefs_" + userInfo.getId(), 2).apply();
                break;
            case R.id.btn_recharge_next:
                // Checks run in order: empty text, then a value of zero or less. Unparsable text
                // is reported by the catch block using the exception message.
                String s = et_input_money.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    showToast("请输入充值金额");
                    return;
                }
                try {
                    double money = Double.parseDouble(s);
                    if (money <= 0) {
                        showToast("充值金额最小不能低于0.01元");
                        return;
                    }
                    // Orders are created with the saved channel, defaulting to 1, and the
                    // presenter answers through onPayInfo.
                    presenter.createRechargeOrder(money, preferences.getInt("recharge_way_prefs_" + userInfo.getId(), 1));
                } catch (Exception e) {
                    showToast(e.getMessage());
                }
                break;
            case R.id.tv_go_recommend:
                // Opening the recommend screen requires the is_login flag in the default
                // preferences.
                boolean isLogin = preferences.getBoolean("is_login", false);
                if (!isLogin) {
                    showMessage("请先登录");
                    return;
                }
                startActivity(new Intent(getActivity(), RecommondActivity.class));
                break;
        }
    }

    /**
     * Counts the retries already made for the current query. It is reset to 0 whenever polling
     * starts.
     */
    private int pollCount = 0;

    @Override
    public void onPayResult(final JsonObject result) {
        int status = result.get("status").getAsInt();
        if (status == 1) {
            showLoading(false, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("支付成功！本次充值：" + result.get("amount").getAsDouble() + "元");
            builder.setPositiveButton("确定", null);
            builder.create().show();

            // Clears the amount and sets paid, which RechargeActivity reads on back.
            et_input_money.setText(null);
            paid = true;
        } else if (status == 2) {
            showLoading(false, null);
            showToast("充值失败");
        } else {
            if (pollCount < 3) {
                pollRunnable = new Runnable() {
                    @Override
                    public void run() {
                        pollRunnable = null;
                        pollCount++;
                        // Retries query with the response's own "id" rather than payInfo's
                        // recordId.
                        presenter.queryPayResult(result.get("id").getAsInt());
                    }
                };
                // Only the latest retry is held in pollRunnable; onPause cancels it and onResume
                // posts it again.
                handler.postDelayed(pollRunnable, 3000);
            } else {
                showLoading(false, null);
                showToast("支付结果未知，请稍后重试");
            }
        }
    }

    @Override
    public void onPayInfo(JsonObject result, int way) {
        if (way == 1) {
            String aliPayInfo = result.get("aliPayInfo") instanceof JsonPrimitive ? result.get("aliPayInfo").getAsString() : null;
            if (!TextUtils.isEmpty(aliPayInfo)) {
                payInfo = result;
                startAliPay(aliPayInfo);
            }
        } else if (way == 2) {
            JsonObject wechatPayInfo = result.get("wechatPayInfo") instanceof JsonObject ? result.getAsJsonObject("wechatPayInfo") : null;
            if (wechatPayInfo != null) {
                payInfo = result;
                startWeChatPay(wechatPayInfo);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    KLog.e("pay", payResult.toString());
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Polling starts here just as in onEvent, with a zero retry count and
                        // payInfo's recordId.
                        pollCount = 0;
                        showLoading(true, "正在查询支付结果...");
                        presenter.queryPayResult(payInfo.get("recordId").getAsInt());
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        showToast("" + payResult.getMemo());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * payV2 runs on a new thread, and its result map is posted back through the handler as
     * SDK_PAY_FLAG. All UI work happens in handleMessage.
     */
    public void startAliPay(final String orderInfo) {
        KLog.e("pay", orderInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        new Thread(payRunnable).start();
    }

    /**
     * Copies seven fields from the JSON into the request. Every key must be present: Gson's get
     * returns null for a missing key, and getAsString then throws. checkArgs is only logged, and
     * the request is sent either way.
     */
    private void startWeChatPay(JsonObject json) {
        PayReq req = new PayReq();
        req.appId = json.get("appid").getAsString();
        req.partnerId = json.get("partnerid").getAsString();
        req.prepayId = json.get("prepayid").getAsString();
        req.nonceStr = json.get("noncestr").getAsString();
        req.timeStamp = json.get("timestamp").getAsString();
        req.packageValue = json.get("package").getAsString();
        req.sign = json.get("sign").getAsString();
        KLog.e("pay", "checkArgs:--->" + req.checkArgs());
        wxApi.sendReq(req);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through the activity's onBackPressed, so the paid check there runs
        // too. The method returns true for every item.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return true;
    }

    @Override
    public void setPresenter(RechargeContract.RechargePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter's start runs on every resume, not just the first.
        presenter.start();
        if (pollRunnable != null) {
            // A reposted retry waits the full 3 seconds again, counted from the resume.
            handler.postDelayed(pollRunnable, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pollRunnable != null && handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showLoading(boolean loading, String message) {
        showProgress(loading, message);
    }

    @Override
    public void showActivityInfo(RechargeActivityResponse response) {
        // A null response leaves the views as they are, and an empty list hides the price notice.
        // Non-empty notes reveal the recommend link, which nothing here hides again.
        if (response != null) {
            if (response.getList() != null && response.getList().size() > 0) {
                ll_price_notice_parent.setVisibility(View.VISIBLE);
                showRewards(response.getList());
            } else {
                ll_price_notice_parent.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(response.getNotes())) {
                tv_reward_notice.setText(response.getNotes());
                tv_go_recommend.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showRewards(final List<Reward> rewardList) {
        // Stored for updatePriceNotice; an amount already typed is not recalculated until the text
        // changes.
        rewards = rewardList;
        TagAdapter<Reward> adapter = new TagAdapter<Reward>(rewardList) {

            @Override
            public View getView(FlowLayout parent, int position, Reward reward) {
                TextView tagView = (TextView) getLayoutInflater().inflate(R.layout.layout_recharge_item, recharge_flowLayout, false);
                tagView.setText(reward.getName());
                return tagView;
            }
        };

        recharge_flowLayout.setAdapter(adapter);

        recharge_flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (position >= 0 && position < rewardList.size()) {
                    Award award = rewardList.get(position).getAward();
                    if (award != null) {
                        // The int cast drops any fraction, so 99.9 becomes "99". Setting the text
                        // fires afterTextChanged, which updates the notice, and the cursor is then
                        // moved to the end.
                        et_input_money.setText(String.valueOf((int) award.getConditionMin()));
                        et_input_money.setSelection(et_input_money.getText().toString().length());
                    }
                }
                return true;
            }
        });
    }

    /**
     * Set to true after a success result and never reset; RechargeActivity.onBackPressed reads it.
     */
    public boolean paid = false;
}
