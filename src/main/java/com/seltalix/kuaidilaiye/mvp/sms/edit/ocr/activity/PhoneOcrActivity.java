/*
 * Hosts PhoneOcrFragment in a plain container layout, keeps the screen on while capturing, and
 * wires a new PhoneOcrPresenter with the draft repository on every creation. Back presses are
 * intercepted so that pending recognized rows prompt a discard dialog instead of closing at once.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.source.DraftRepository;
import com.seltalix.kuaidilaiye.data.realm.DraftBoxRepository;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

/**
 * 手机号码OCR识别
 */

public class PhoneOcrActivity extends BaseActivity {

    private PhoneOcrFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On recreation the fragment saved by onSaveInstanceState is reused instead of a second
        // one being created. The presenter is not saved, so a new one is built and attached each
        // time.
        if (savedInstanceState != null) {
            fragment = (PhoneOcrFragment) getSupportFragmentManager().getFragment(savedInstanceState, "PhoneOcrFragment");
        } else {
            fragment = PhoneOcrFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.view_pager, fragment).commit();
        new PhoneOcrPresenter(fragment, DraftRepository.getInstance(DraftBoxRepository.getInstance()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "PhoneOcrFragment", fragment);
    }

    @Override
    public void onBackPressed() {
        // Any row in the fragment's adapter sends the back press to the discard dialog; only an
        // empty list lets the activity close normally.
        if (fragment.phoneAdapter.getData().size() > 0) {
            fragment.showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }
}
