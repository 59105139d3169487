/*
 * Shows the SMS conversation for the record passed in the launching intent under SMS_RECORD_ITEM.
 * The user can type and send a reply, preview the waybill picture, and dial the recipient.
 * onCreateView binds the views, and initViews reads the record and user, sets up the toolbar,
 * input counter, list and keyboard handling, then schedules the first load 200 ms later. The
 * presenter, set through setPresenter, performs loading and sending, and this class exposes
 * showSessions, setLoading, setSending and scrollToBottom for it. scrollToBottom keeps the sent
 * text as replyContent, which the hosting activity returns on back.
 */
package com.seltalix.kuaidilaiye.mvp.sms.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.constant.StoragePaths;
import com.seltalix.kuaidilaiye.data.entity.SmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsSession;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.listener.KeyboardHeightObserver;
import com.seltalix.kuaidilaiye.mvp.base.BaseFragment;
import com.seltalix.kuaidilaiye.util.DisplayUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class SmsDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SmsDetailContract.SmsDetailView {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.recycler_sms_detail)
    RecyclerView recycler_sms_detail;
    @BindView(R.id.refresh_sms_details)
    SwipeRefreshLayout refresh_sms_details;
    @BindView(R.id.et_edit_sms_detail)
    AppCompatEditText et_edit_sms_detail;
    @BindView(R.id.tv_counter_sms_detail)
    TextView tv_counter_sms_detail;
    @BindView(R.id.iv_send_sms_detail)
    ImageButton iv_send_sms_detail;
    @BindView(R.id.rl_waybill_pic)
    RelativeLayout rl_waybill_pic;
    @BindView(R.id.iv_waybill_pic)
    ImageView iv_waybill_pic;
    @BindView(R.id.iv_avater_waybill)
    ImageView iv_avater_waybill;
    @BindView(R.id.rl_pick_time_parent)
    RelativeLayout rl_pick_time_parent;
    @BindView(R.id.tv_pick_time)
    TextView tv_pick_time;

    /**
     * The record being viewed. Every load uses its id, and onClick writes the reply text into it
     * before sending.
     */
    public SmsRecord smsRecord;

    public UserInfo userInfo;

    /**
     * Text of the last message cleared by scrollToBottom, or null until then; SmsDetailActivity
     * reads it on back.
     */
    private String replyContent;

    private SmsDetailListAdapter adapter;
    private SmsDetailContract.SmsDetailPresenter presenter;
    /**
     * The pending delayed reload, if any, kept so a newer request or onDestroy can cancel it.
     */
    private Runnable scrollRunnable;

    public static SmsDetailFragment newInstance() {
        return new SmsDetailFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sms_detail, container, false);
        ButterKnife.bind(this, root);
        initViews(root);
        setHasOptionsMenu(true);

        return root;
    }

    public void initViews(View root) {
        // The cast assumes this fragment is hosted only by SmsDetailActivity.
        SmsDetailActivity activity = (SmsDetailActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The record arrives as a Parceler-wrapped extra. Later steps here dereference it without
        // a null check, so the extra must be present.
        smsRecord = Parcels.unwrap(getActivity().getIntent().getParcelableExtra("SMS_RECORD_ITEM"));
        userInfo = UserInfo.getUserInfo(getActivity());
        // The title is set in a posted runnable, after the toolbar has become the action bar. It
        // shows the code and mobile joined by " | ", or just the mobile when there is no code.
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                mToolbar.setTitle(TextUtils.isEmpty(smsRecord.getCode()) ? smsRecord.getMobile() :
                        smsRecord.getCode() + " | " + smsRecord.getMobile());
            }
        });

        rl_pick_time_parent.setVisibility(smsRecord.getPickStatus() == 1 ? View.VISIBLE : View.GONE);
        if (smsRecord.getPickStatus() == 1 && !TextUtils.isEmpty(smsRecord.getPickTime())) {
            // Keeps characters 5 to 15 of the pickup time, so a "yyyy-MM-dd HH:mm:ss" value
            // becomes "MM-dd HH:mm". The string must be at least 16 characters long or substring
            // throws.
            String pickTime = "取件时间：" + smsRecord.getPickTime().substring(5,16);
            tv_pick_time.setText(pickTime);
        }
        rl_waybill_pic.setVisibility(TextUtils.isEmpty(smsRecord.getImageUrl()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(smsRecord.getImageUrl())) {
            // The waybill block, with the user's avatar and the picture, is shown and loaded only
            // when the record has an image URL.
            loadAvatar(userInfo.getAvatar(), iv_avater_waybill);
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // Glide caches both the source and the transformed image on disk, and shows the
            // placeholder while loading or on failure.
            Glide.with(this).load(smsRecord.getImageUrl()).apply(options).into(iv_waybill_pic);
        }

        et_edit_sms_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current character count and is hidden for empty input. The
                // send button is tinted active only while there is text.
                int length = s.length();
                if (length > 0) {
                    tv_counter_sms_detail.setVisibility(View.VISIBLE);
                    tv_counter_sms_detail.setText(String.valueOf(length));
                } else {
                    tv_counter_sms_detail.setVisibility(View.GONE);
                    tv_counter_sms_detail.setText("");
                }

                iv_send_sms_detail.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                        s.length() > 0 ? R.color.colorPrimaryDark : R.color.colorSecondaryText)));
            }
        });

        refresh_sms_details.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        refresh_sms_details.setOnRefreshListener(this);

        recycler_sms_detail.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty and is filled by showSessions. The footer is a 20 dp blank spacer, so the
        // last message is not flush with the input bar.
        adapter = new SmsDetailListAdapter(new ArrayList<SmsSession>(), this);
        adapter.addFooterView(createFooterView());
        recycler_sms_detail.setAdapter(adapter);

        // Touching the list hides the keyboard; returning false lets the list still scroll.
        recycler_sms_detail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(et_edit_sms_detail);
                return false;
            }
        });
        KeyboardHeightObserver.attach(getActivity(), new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardShow(int height) {
                KLog.i("keyboard", "isShow");
                // Scrolls to the last adapter row, which is the footer, so the newest message
                // stays visible above the keyboard.
                recycler_sms_detail.scrollToPosition(adapter.getItemCount() - 1);
            }

            @Override
            public void onKeyboardHide(int height) {
                KLog.i("keyboard", "isHide");
            }
        });

        // The first load does not force a scroll to the bottom.
        scheduleLoad(false);
    }

    private View createFooterView() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(getActivity(), 20.0F));
        linearLayout.setLayoutParams(lp);
        return linearLayout;
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @OnClick({R.id.iv_send_sms_detail, R.id.iv_waybill_pic})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_send_sms_detail:
                // Sends only non-empty text. The text is written into smsRecord, and the whole
                // record is handed to the presenter.
                if (smsRecord != null && !TextUtils.isEmpty(et_edit_sms_detail.getText().toString())) {
                    hideKeyboard(et_edit_sms_detail);
                    smsRecord.setContent(et_edit_sms_detail.getText().toString());
                    presenter.sendRecord(smsRecord);
                }
                break;
            case R.id.iv_waybill_pic:
                // Previews the waybill image full screen from a one-item list, starting at index
                // 0, and passes the download directory path to the picture library.
                if (!TextUtils.isEmpty(smsRecord.getImageUrl())) {
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPath(smsRecord.getImageUrl());
                    List<LocalMedia> list = new ArrayList<>();
                    list.add(localMedia);

                    PictureSelector.create(this)
                            .externalPicturePreview(0, StoragePaths.downloadDirPath, list);
                }
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads without scrolling to the bottom.
        presenter.loadRecords(smsRecord.getId(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh spinner when leaving the screen.
        setLoading(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending reload so it does not reach the presenter after destruction.
        if (scrollRunnable != null) {
            recycler_sms_detail.removeCallbacks(scrollRunnable);
            scrollRunnable = null;
        }
        presenter.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sms_detail_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes through onBackPressed, so the activity still returns the reply
        // content.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        } else if (item.getItemId() == R.id.action_tel_phone) {
            if (smsRecord != null && !TextUtils.isEmpty(smsRecord.getMobile())) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + smsRecord.getMobile()));
                getActivity().startActivity(intent);
            }
        }

        // Every item is reported as handled.
        return true;
    }

    @Override
    public void setPresenter(SmsDetailContract.SmsDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setLoading(final boolean loading) {
        // Posted to the layout's message queue, so the change runs on the UI thread after any
        // pending layout pass.
        refresh_sms_details.post(new Runnable() {
            @Override
            public void run() {
                refresh_sms_details.setRefreshing(loading);
            }
        });
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showSessions(List<SmsSession> sessions, boolean needReScrollBottom) {
        // A null list is ignored and leaves the current sessions shown.
        if (sessions != null) {
            adapter.setNewData(sessions);

            if (needReScrollBottom) {
                recycler_sms_detail.scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void setSending(boolean sending, String message) {
        showProgress(sending, message);
    }

    @Override
    public void scrollToBottom() {
        // Saves the text before clearing the field, then reloads and scrolls to the newest
        // message.
        replyContent = et_edit_sms_detail.getText().toString();
        et_edit_sms_detail.setText(null);
        scheduleLoad(true);
    }

    // Reloads the session list shortly after, optionally scrolling to the newest message
    private void scheduleLoad(final boolean needReScrollBottom) {
        // An earlier pending reload is cancelled, so calls in quick succession lead to a single
        // load 200 ms after the last call.
        if (scrollRunnable != null) {
            recycler_sms_detail.removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Shows the spinner, then asks the presenter for this record's sessions. The
                // presenter must already be set when this runs.
                setLoading(true);
                presenter.loadRecords(smsRecord.getId(), needReScrollBottom);
            }
        };
        recycler_sms_detail.postDelayed(scrollRunnable, 200);
    }

    public String getReplyContent() {
        return replyContent;
    }
}
