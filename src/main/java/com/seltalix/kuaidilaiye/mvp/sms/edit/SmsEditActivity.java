/*
 * Hosts the SMS edit screen and keeps the display on while it is open. It creates or restores the
 * edit fragment in the container, then links a presenter to it with the model and draft
 * repositories. On back, a logged-in user's phone list and message text are packed into a draft.
 * That draft goes back to the caller along with the send-completed flag.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.realm.SmsModelRepository;
import com.seltalix.kuaidilaiye.data.realm.DraftBoxRepository;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;
import com.seltalix.kuaidilaiye.util.DateUtils;

import io.realm.RealmList;

import org.parceler.Parcels;

import java.util.Date;
import java.util.UUID;

public class SmsEditActivity extends BaseActivity {

    private SmsEditFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On re-creation the fragment is fetched from the saved state under the same key that
        // onSaveInstanceState stores it with. The existing instance is reused instead of a new one
        // being built.
        if (savedInstanceState != null) {
            //检查是否为activity被回收时重建
            fragment = (SmsEditFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "SmsEditFragment");
        } else {
            fragment = SmsEditFragment.newInstance();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.view_pager, fragment).commit();

        // The presenter is not held here. Its constructor passes itself to the fragment through
        // setPresenter, and that reference keeps it in use.
        new SmsEditPresenter(fragment,
                SmsModelRepository.getInstance(),
                DraftBoxRepository.getInstance());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState,
                "SmsEditFragment", fragment);
    }

    @Override
    public void onBackPressed() {
        // When the user is not logged in, no result is set, so the caller gets the default result.
        if(fragment.isLoggedIn){
            Intent intent = getIntent();
            // A draft is attached only when at least one phone row exists. With an empty list,
            // only the send-completed flag is returned.
            if(fragment.smsPhoneAdapter.getData().size() > 0){
                //要保存到草稿箱里的数据
                DraftBox draft;
                // If the screen was opened from a draft, that draft and its id are reused.
                // Otherwise a new draft gets a random UUID string as its id.
                if(fragment.draftBox != null){
                    draft = fragment.draftBox;
                }else{
                    draft = new DraftBox();
                    draft.setId(UUID.randomUUID().toString());
                }
                draft.setOwerphone(fragment.userInfo == null ? "" : fragment.userInfo.getPhone());
                // The cast relies on the adapter's data being the RealmList the adapter was built
                // with.
                draft.setList((RealmList) fragment.smsPhoneAdapter.getData());
                draft.setContent(fragment.mSmsEdit.getText().toString());
                draft.setCtime(DateUtils.formatDate(new Date()));
                intent.putExtra("RESULT_DRAFT_OUT", Parcels.wrap(draft));
            }
            intent.putExtra("SEND_COMPLETE_STATE",fragment.sendCompleted);
            setResult(18, intent);
        }
        super.onBackPressed();
    }
}
