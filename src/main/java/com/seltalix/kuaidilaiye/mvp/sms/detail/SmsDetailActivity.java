/*
 * Hosts the SMS detail fragment in a plain container and keeps the same fragment instance across
 * recreation. On back it returns the fragment's last sent reply to the caller.
 */
package com.seltalix.kuaidilaiye.mvp.sms.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

public class SmsDetailActivity extends BaseActivity {
    private SmsDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);

        if (savedInstanceState != null) {
            // After recreation, the fragment saved in onSaveInstanceState under the same key is
            // reused, so its state survives.
            detailFragment = (SmsDetailFragment) getSupportFragmentManager().getFragment(savedInstanceState,
                    "SmsDetailFragment");
        } else {
            detailFragment = SmsDetailFragment.newInstance();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.view_pager, detailFragment).commit();
        // A new presenter is built on every onCreate and given the fragment as its view.
        new SmsDetailPresenterImpl(detailFragment);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "SmsDetailFragment", detailFragment);
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // The launching intent is reused as the result. The reply content is null when nothing was
        // cleared by scrollToBottom on this screen.
        intent.putExtra("SMS_REPLY_CONTENT", detailFragment.getReplyContent());
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }
}
