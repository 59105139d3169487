/*
 * Hosts the SMS send-confirmation fragment in the container layout and attaches a
 * SendConfirmPresenter to it. On back, it returns result 1 if the send succeeded. Otherwise it
 * returns result 2 and puts the draft's chosen serial position under SERIAL_POSITION.
 */
package com.seltalix.kuaidilaiye.mvp.sms.send;

import android.content.Intent;
import android.os.Bundle;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

public class SendConfirmActivity extends BaseActivity {

    private SendConfirmFragment fragment;
    public boolean sendSucceeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        // After recreation, reuse the instance saved below under the same key, so the presenter is
        // built around the fragment actually on screen rather than a new one.
        if(savedInstanceState!=null){
            fragment= (SendConfirmFragment) getSupportFragmentManager().getFragment(savedInstanceState,"SendConfirmFragment");
        }else {
            fragment=SendConfirmFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.view_pager, fragment).commit();
        new SendConfirmPresenter(fragment);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState,"SendConfirmFragment",fragment);
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // The fragment sets sendSucceeded just before calling this after its success dialog
        // closes; any other exit reports code 2 with the serial position.
        if (!sendSucceeded) {
            intent.putExtra("SERIAL_POSITION", fragment.getDraft().getSerialPosition());
            setResult(2, intent);
        } else {
            setResult(1);
        }
        super.onBackPressed();
    }
}
