/*
 * Lets the user type several phone numbers as one text separated by the full-width comma "，". On
 * completion they are returned to the calling screen as the "BATCH_INPUT_PHONE" string list with
 * RESULT_OK.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;

import java.util.ArrayList;

/**
 *  @description: 批量输入框
 */
public class BatchInputPhoneActivity extends BaseActivity {

  @BindView(R.id.toolbar) Toolbar mToolbar;
  @BindView(R.id.et_batch_input_phone) AppCompatEditText et_batch_input_phone;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_batch_input);
    ButterKnife.bind(this);
    setupToolbar();
  }

  private void setupToolbar() {
    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @OnClick(R.id.btn_input_complete) public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_input_complete:
        if (TextUtils.isEmpty(et_batch_input_phone.getText().toString().trim())) {
          showToast("输入内容为空");
        } else {
          // The text is split only at the full-width comma, so "138，139" gives ["138", "139"],
          // while ASCII commas stay inside an entry; entries are neither trimmed nor checked.
          String[] batch_input_phone = et_batch_input_phone.getText().toString().trim().split("，");
          if (batch_input_phone.length > 0) {
            ArrayList<String > phoneList = new ArrayList<>();
            for(int i = 0; i < batch_input_phone.length; i ++) {
                 phoneList.add(batch_input_phone[i]);
            }
            // The launching intent is reused as the result, so its original extras go back along
            // with the list.
            Intent intent = getIntent();
            intent.putStringArrayListExtra("BATCH_INPUT_PHONE",phoneList);
            setResult(RESULT_OK,intent);
            finish();
          } else {
            showToast("输入内容无效");
          }
        }
        break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case android.R.id.home: {
        onBackPressed();
        break;
      }
    }

    // Returning true for every item consumes all menu selections, not only the home button.
    return true;
  }
}
