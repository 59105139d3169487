/*
 * Receives the intent WeChat sends back after a payment, lets the WeChat SDK decode it, and relays
 * only pay results to subscribers through EventBus before closing. The event carries no payment
 * status or order data, so whichever screen subscribes must ask the server for the outcome.
 */
package com.seltalix.kuaidilaiye.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.seltalix.kuaidilaiye.data.entity.MessageEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat hands its pay answer to this activity. A pay response posts event 13, on which the
 * recharge screen polls the order as after an Alipay "9000"; the server tells whether it was paid.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new IWXAPI on each launch; handleIntent calls onReq or onResp on this activity when
        // the intent holds a request or response.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new MessageEvent(13, "微信支付返回"));
        }
        // Runs after every response type, so the activity does not stay on screen once WeChat has
        // answered.
        finish();
    }
}
