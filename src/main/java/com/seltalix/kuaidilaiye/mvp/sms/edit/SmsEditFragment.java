/*
 * Drives the screen for collecting recipient phone numbers, each with an optional pickup code, and
 * the SMS text sent to them; the list and text are kept in a DraftBox. Numbers arrive by typing,
 * through the base class's handlePhoneNumber hook, from the batch-input result, or from the
 * "ocr_phones" draft loaded on every resume. Each is inserted at the top of the adapter and tagged
 * with a code built from the serial fields, and in mode 0 the second serial field is then
 * advanced. Adding a number or merging a draft calls saveDraft, which copies view state into
 * draftBox and hands it to the presenter. The presenter must be set before the view is created,
 * because initView and onResume call it.
 */
package com.seltalix.kuaidilaiye.mvp.sms.edit;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.hubert.library.HighLight;
import com.app.hubert.library.OnGuideChangedListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.component.ResetSerialDialog;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SmsModel;
import com.seltalix.kuaidilaiye.data.entity.SmsPhone;
import com.seltalix.kuaidilaiye.listener.KeyboardHeightObserver;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity.PhoneOcrActivity;
import com.seltalix.kuaidilaiye.mvp.sms.model.SmsModelActivity;
import com.seltalix.kuaidilaiye.mvp.sms.send.SendConfirmActivity;
import com.seltalix.kuaidilaiye.util.AnimationUtil;
import com.seltalix.kuaidilaiye.util.DateUtils;
import com.seltalix.kuaidilaiye.util.DeviceInfo;
import com.seltalix.kuaidilaiye.util.DisplayUtils;
import com.seltalix.kuaidilaiye.util.NetworkUtils;
import com.socks.library.KLog;
import com.xw.repo.XEditText;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.parceler.Parcels;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功能描述：短信编辑界面，可以输入手机号、编号，发送短信
 */
public class SmsEditFragment extends BaseSpeechFragment implements SmsEditContract.View {

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.spinner_bianhao) Spinner mSpinner;
    /**
     * Phone entry field. initView groups its digits 3-4-4, so a complete 11-digit number plus two
     * separators is 13 characters, and it is consumed as soon as it reaches that length.
     */
    @BindView(R.id.et_input_phone) XEditText inputPhone;
    /**
     * First serial segment. In mode 2 it cannot take focus and is kept empty; its text is written
     * to preferences on every change.
     */
    @BindView(R.id.et_input_bianhao1) AppCompatEditText etSerialNo1;
    /**
     * Second serial segment, shown only in mode 0. It is the part that handlePhoneNumber advances
     * after each number and that confirmDeletePhone can roll back.
     */
    @BindView(R.id.et_input_bianhao2) AppCompatEditText etSerialNo2;
    @BindView(R.id.rv_phone_list) RecyclerView mRecyclerView;
    @BindView(R.id.et_edit_sms) EditText mSmsEdit;
    @BindView(R.id.tv_sms_counter) TextView tvCounter;
    @BindView(R.id.tv_count_phone) TextView tvCountPhone;
    @BindView(R.id.ll_input_header) LinearLayout inputHeader;
    @BindView(R.id.tv_serial_input_title) TextView tv_serial_input_title;
    @BindView(R.id.iv_phone_ocr) ImageButton iv_phone_ocr;
    @BindView(R.id.iv_select_model) ImageButton iv_select_model;
    @BindView(R.id.iv_drop_down) ImageButton dropDown;
    @BindView(R.id.iv_send_sms) ImageButton iv_send_sms;

    /**
     * Set through setPresenter. onCreateView (via initView), onResume and onDestroy call it
     * without a null check, so it must be set before the fragment is created.
     */
    private SmsEditContract.Presenter presenter;

    /**
     * Holds the phone rows with the newest first, because every add inserts at index 0.
     * syncDraftFromView and goToConfirm cast its data list to RealmList.
     */
    public SmsPhoneListAdapter smsPhoneAdapter;

    /**
     * Reused by every screen this fragment launches; it only carries the request being started.
     */
    private Intent intent;
    /**
     * Holds serial1's text while the spinner is in mode 2, so that leaving mode 2 can put it back.
     * It is cleared after each restore.
     */
    private String lastSerial1;

    /**
     * Spinner position, persisted as "last_serial_mode". 0 joins both serial segments into the
     * code, 1 uses only the first, and any other value sends numbers without a code.
     */
    private int serialMode = 0;
    /**
     * Row the adapter last reported for its context menu; -1 until then, which makes
     * onContextItemSelected ignore menu picks.
     */
    private int contextMenuPosition = -1;

    /**
     * Draft being edited. It comes from saved state, from the RESULT_DRAFT_IN extra, or is created
     * fresh with a random UUID id, and it is never null after initView.
     */
    public DraftBox draftBox;
    /**
     * Set only when the confirm screen returns result code 1, after the list is cleared and the
     * draft deleted.
     */
    public boolean sendCompleted = false;
    /**
     * Read from the SEND_VOICE_CALL extra, defaulting to true when the extra is absent.
     */
    private boolean sendVoiceCall;
    /**
     * Tells the delete dialog's dismiss listener whether one of its buttons removed the row, or
     * whether the dialog was closed without a choice.
     */
    private boolean deleteConfirmed;

    public static SmsEditFragment newInstance() {
        return new SmsEditFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only logged-in sessions snapshot the draft. The view state is synced first so the saved
     * parcel matches what is on screen, and onCreateView reads it back under the same key.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (isLoggedIn) {
            syncDraftFromView();
            outState.putParcelable("crash_save_draft_data", Parcels.wrap(draftBox));
        }
    }

    /**
     * The saved draft is unwrapped before initView runs, so initView sees it as restored. A
     * RESULT_DRAFT_IN extra on the activity intent still overrides it, because initView reads that
     * extra afterwards.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_edit, container, false);
        ButterKnife.bind(this, view);
        if (savedInstanceState != null) {
            draftBox = Parcels.unwrap(savedInstanceState.getParcelable("crash_save_draft_data"));
        }
        initView(view);
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Wires every widget, restores or creates the draft, and then either refills the SMS text from
     * a restored draft or, when logged in and nothing was restored, asks the presenter for the
     * default template.
     */
    public void initView(View view) {

        if (getActivity() != null) {
            if (getActivity().getIntent().hasExtra("RESULT_DRAFT_IN")) {
                draftBox = Parcels.unwrap(getActivity().getIntent().getParcelableExtra("RESULT_DRAFT_IN"));
            }
            sendVoiceCall = getActivity().getIntent().getBooleanExtra("SEND_VOICE_CALL", true);
        }

        // Captured before a fresh draft is created. It decides later whether the SMS text comes
        // from the draft or from presenter.loadModel().
        boolean restored = draftBox != null;
        if (draftBox == null) {
            draftBox = new DraftBox();
            draftBox.setId(UUID.randomUUID().toString());
        }

        // The host must be an SmsEditActivity; the cast and the action-bar setup fail with any
        // other host.
        SmsEditActivity activity = ((SmsEditActivity) getActivity());
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayAdapter<String> serialModeAdapter = new ArrayAdapter<>(getContext(),
                R.layout.layout_spinner_item,
                getResources().getStringArray(R.array.bianhao_items));
        mSpinner.setAdapter(serialModeAdapter);
        // Applies the chosen serial mode to the fields and persists it. Mode 0 shows the second
        // segment and hints "定" in the first; mode 2 makes the first segment unfocusable.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                serialMode = position;
                preferences.edit().putInt("last_serial_mode", serialMode).apply();
                etSerialNo2.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                etSerialNo1.setHint(position == 0 ? "定" : null);
                etSerialNo1.setFocusable(position != 2);
                etSerialNo1.setFocusableInTouchMode(position != 2);
                // Entering mode 2 stashes serial1's text and blanks the field; the text watcher
                // then also persists the blank value. Leaving mode 2 puts the stashed text back if
                // there was any.
                if (position == 2) {
                    if (!TextUtils.isEmpty(etSerialNo1.getText().toString())) {
                        lastSerial1 = etSerialNo1.getText().toString();
                    }
                    etSerialNo1.setText(null);
                } else {
                    if (!TextUtils.isEmpty(lastSerial1)) {
                        etSerialNo1.setText(lastSerial1);
                    }
                    lastSerial1 = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Group sizes 3, 4 and 4 make XEditText insert two separators, which is where the
        // 13-character length check below comes from.
        inputPhone.setPattern(new int[]{3, 4, 4});
        inputPhone.setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) return;
                // Only a full grouped number triggers a hand-off, for example "138 1234 5678" at
                // 13 characters after trimming. handlePhoneNumber returns true, so the field is
                // cleared, ready for the next number.
                if (s.toString().trim().length() == 13) {
                    if (handlePhoneNumber(s.toString().trim())) {
                        s.clear();
                    }
                }
            }
        });

        // One shared listener, so the serial title turns to the accent colour while either serial
        // field has focus.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateSerialTitle();
            }
        };

        etSerialNo1.setOnFocusChangeListener(focusChangeListener);
        etSerialNo2.setOnFocusChangeListener(focusChangeListener);

        etSerialNo1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Persists every change, including the blank that mode 2 writes, as
            // "last_serial1_str"; initSerialState reloads it on each resume.
            @Override
            public void afterTextChanged(Editable s) {
                // Save last input serial
                preferences.edit().putString("last_serial1_str", s.toString()).apply();
            }
        });

        etSerialNo2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save last input serial 2
                preferences.edit().putString("last_serial2_str", s.toString()).apply();
            }
        });

        mSmsEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty message shows no count rather than "0". The send icon is tinted dark
                // only when there is text to send.
                int len = s.length();
                tvCounter.setText(len > 0 ? String.valueOf(len) : "");

                iv_send_sms.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), s.length() > 0 ? R.color.colorPrimaryDark : R.color.colorSecondaryText)));
            }
        });

        mSmsEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the SMS field has focus the window resizes above the keyboard. When focus
                // leaves, the window goes back to panning and the keyboard is hidden.
                getActivity().getWindow().setSoftInputMode(hasFocus ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts empty unless the draft already carries a list, in which case the adapter is built
        // on the draft's list.
        RealmList<SmsPhone> list = new RealmList<>();
        if (draftBox != null && draftBox.getList() != null) {
            list = draftBox.getList();
        }
        smsPhoneAdapter = new SmsPhoneListAdapter(list, this);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(ContextCompat.getColor(getContext(), R.color.gray_4))
                .size(getResources().getDimensionPixelSize(R.dimen.recyle_divider_size)).build());
        // Binding gives the adapter a reference to the RecyclerView; BaseViewHolder lookups and
        // getViewByPosition in showDraft depend on it.
        smsPhoneAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(smsPhoneAdapter);

        // Hides the keyboard on any touch-down in the list, unless the touch lands on a row's
        // phone text, serial field or waybill field, so that editing those keeps the keyboard
        // open.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if (view != null) {
                        View textPhone = view.findViewById(R.id.tv_phone);
                        View textCode = view.findViewById(R.id.et_serial_no);
                        View textWaybill = view.findViewById(R.id.xedit_waybill);
                        if (textPhone != null || textCode != null || textWaybill != null) {
                            if (!DisplayUtils.isTouchInView(textPhone, motionEvent) && !DisplayUtils.isTouchInView(textCode, motionEvent) && !DisplayUtils.isTouchInView(textWaybill, motionEvent)) {
                                hideKeyboard(inputPhone);
                            }
                        } else {
                            hideKeyboard(inputPhone);
                        }
                    } else {
                        hideKeyboard(inputPhone);
                    }
                }
                // Returning false means the list never takes over the gesture; scrolling, swiping
                // and clicks still reach the rows.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        // Rows can be swiped either way to delete them; dragging is disabled, because onMove
        // always returns false.
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // A swipe can finish after the row has been rebound or removed, so stale or
                // out-of-range positions are ignored.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION || viewHolder.getAdapterPosition() < 0 || viewHolder.getAdapterPosition() >= smsPhoneAdapter.getData().size()) {
                    return;
                }

                final int position = viewHolder.getAdapterPosition();

                // The top row in mode 0 is the one whose code consumed the latest increment of
                // serial2, so deleting it goes through the dialog that can roll the counter back.
                if (position == 0 && serialMode == 0) {
                    confirmDeletePhone(position);
                } else {
                    removeSmsPhone(position);
                }
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (viewHolder != null) {
                    // Only the foreground ll_phone_layout_item_main view is moved, leaving the
                    // orange background with the remove icon or label showing underneath.
                    getDefaultUIUtil().onSelected(((BaseViewHolder) viewHolder).getView(R.id.ll_phone_layout_item_main));
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                    boolean isCurrentlyActive) {
                // A swipe to the right (dX > 0) shows the remove icon, and a swipe to the left
                // shows the remove text, both on a deep-orange background.
                getDefaultUIUtil().onDraw(c, recyclerView, ((BaseViewHolder) viewHolder).getView(R.id.ll_phone_layout_item_main), dX, dY,
                        actionState, isCurrentlyActive);
                if (dX > 0) {
                    ((BaseViewHolder) viewHolder).getView(R.id.rl_phone_layout_item).setBackgroundResource(R.color.deep_orange);
                    ((BaseViewHolder) viewHolder).getView(R.id.iv_phone_remove).setVisibility(View.VISIBLE);
                    ((BaseViewHolder) viewHolder).getView(R.id.tv_phone_remove).setVisibility(View.GONE);
                }
                if (dX < 0) {
                    ((BaseViewHolder) viewHolder).getView(R.id.rl_phone_layout_item).setBackgroundResource(R.color.deep_orange);
                    ((BaseViewHolder) viewHolder).getView(R.id.iv_phone_remove).setVisibility(View.GONE);
                    ((BaseViewHolder) viewHolder).getView(R.id.tv_phone_remove).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                        boolean isCurrentlyActive) {
                getDefaultUIUtil().onDrawOver(c, recyclerView, ((BaseViewHolder) viewHolder).getView(R.id.ll_phone_layout_item_main), dX, dY,
                        actionState, isCurrentlyActive);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Puts the foreground back and hides both remove hints, so a recycled row does not
                // keep them.
                getDefaultUIUtil().clearView(((BaseViewHolder) viewHolder).getView(R.id.ll_phone_layout_item_main));
                ((BaseViewHolder) viewHolder).getView(R.id.tv_phone_remove).setVisibility(View.GONE);
                ((BaseViewHolder) viewHolder).getView(R.id.iv_phone_remove).setVisibility(View.GONE);
            }
        });

        helper.attachToRecyclerView(mRecyclerView);

        updatePhoneCount();

        // When the keyboard opens while the SMS field has focus, the input header is hidden and a
        // drop-down button appears in its place; the drop-down's click hides the keyboard again.
        // Any other keyboard show or hide restores the header.
        KeyboardHeightObserver.attach(getActivity(), new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardShow(int height) {
                KLog.i("keyboard", "isShow");
                if (mSmsEdit.hasFocus()) {
                    inputHeader.setVisibility(View.GONE);
                    dropDown.setVisibility(View.VISIBLE);
                    inputHeader.setAnimation(AnimationUtil.hideAnimation());
                    dropDown.setAnimation(AnimationUtil.showAnimation());
                } else {
                    restoreInputHeader();
                }
            }

            @Override
            public void onKeyboardHide(int height) {
                KLog.i("keyboard", "isHide");
                restoreInputHeader();
            }
        });

        // 恢复状态
        if (restored) {
            // 恢复编辑的 SMS
            mSmsEdit.setText(draftBox.getContent());
        } else if (isLoggedIn) {
            // 非草稿时，读取默认模版
            presenter.loadModel();
        }

        // 新手指导界面
        if (preferences.getInt("is_sms_edit_guide", 0) == 0) {
            // Runs the four-step guide once, 500 ms after setup. showGuide sets
            // "is_sms_edit_guide" to 1 only after the last step closes, so a guide left unfinished
            // starts again on the next visit.
            mToolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide(0);
                }
            }, 500);

        }
    }

    /**
     * Called on every resume, so the persisted mode and both serial segments overwrite whatever
     * the fields held, and the cursor ends up at the end of serial1, which takes focus.
     */
    private void initSerialState() {
        // Restore last serial mode
        serialMode = preferences.getInt("last_serial_mode", 0);
        // Changing the spinner selection fires its listener, which applies the mode's visibility
        // and focus rules to the fields reloaded below.
        mSpinner.setSelection(serialMode);

        // Restore last input serial
        etSerialNo1.setText(preferences.getString("last_serial1_str", null));
        etSerialNo1.setSelection(etSerialNo1.getText().toString().length());
        etSerialNo1.requestFocus();

        // Restore last input serial2
        etSerialNo2.setText(preferences.getString("last_serial2_str", null));
    }

    /**
     * Templates without an id are ignored, leaving the current text in place.
     */
    @Override
    public void showModel(SmsModel model) {
        if (model == null || TextUtils.isEmpty(model.getId())) return;
        applySmsModel(model);
    }

    /**
     * Replaces the whole SMS text, puts the cursor at its end, and records the template's serial
     * position in the draft.
     */
    private void applySmsModel(SmsModel model) {
        mSmsEdit.setText(model.getContent());
        mSmsEdit.setSelection(mSmsEdit.getText().toString().length());
        draftBox.setSerialPosition(model.getSerialPosition());
    }

    private void updateSerialTitle() {
        if (etSerialNo1.hasFocus() || etSerialNo2.hasFocus()) {
            tv_serial_input_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        } else {
            tv_serial_input_title.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSecondaryText));
        }
    }

    /**
     * Each step's onRemoved starts the next, for steps 0 to 3. After step 3 the overflow menu is
     * opened and the done flag is stored. The step number picks the label, layout and target
     * through the three switch helpers below.
     */
    private void showGuide(final int step) {
        com.app.hubert.library.NewbieGuide.with(getActivity()).setLabel(getGuideTag(step))
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onRemoved(com.app.hubert.library.Controller controller) {
                        if (step < 3) {
                            showGuide(step + 1);
                        } else {
                            mToolbar.showOverflowMenu();
                            preferences.edit().putInt("is_sms_edit_guide", 1).apply();
                        }
                    }

                    @Override
                    public void onShowed(com.app.hubert.library.Controller controller) {
                    }
                })
                .addHighLight(getGuideTargetView(step), HighLight.Type.CIRCLE)
                .setLayoutRes(getGuideLayout(step), new int[0])
                .alwaysShow(true)
                .show();
    }

    /**
     * Only steps 0 to 3 occur; any other value yields 0.
     */
    private int getGuideLayout(int step) {
        int layout = 0;
        switch (step) {
            case 0:
                layout = R.layout.view_guide_phone_ocr;
                break;
            case 1:
                layout = R.layout.view_guide_select_model;
                break;
            case 2:
                layout = R.layout.view_guide_remove_duplicate;
                break;
            case 3:
                layout = R.layout.view_guide_auto_voice_phone;
                break;
            default:
                break;
        }
        return layout;
    }

    private String getGuideTag(int step) {
        String tag = "";
        switch (step) {
            case 0:
                tag = "guide_view_ocr";
                break;
            case 1:
                tag = "guide_view_sms_model";
                break;
            case 2:
                tag = "guide_view_remove_duplicate";
                break;
            case 3:
                tag = "guide_view_auto_phone_voice";
                break;
            default:
                break;
        }
        return tag;
    }

    /**
     * Steps 2 and 3 look inside the toolbar, so its menu must already be inflated when the guide
     * runs.
     */
    private View getGuideTargetView(int step) {
        View view = null;
        switch (step) {
            case 0:
                view = iv_phone_ocr;
                break;
            case 1:
                view = iv_select_model;
                break;
            case 2:
                view = mToolbar.findViewById(R.id.action_duplicate_remove_menu);
                break;
            case 3:
                // Takes the toolbar's last child as a ViewGroup and uses its last child; a
                // different toolbar layout would highlight some other view or fail the cast.
                ViewGroup lastMenu = (ViewGroup) mToolbar.getChildAt(mToolbar.getChildCount() - 1);
                view = lastMenu.getChildAt(lastMenu.getChildCount() - 1);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * Builds a row for one number, marks it as a repeat if an existing row has the same digits,
     * puts it at the top, and saves the draft.
     */
    private void addPhone(String phone, String code) {

        SmsPhone smsPhone = new SmsPhone();
        // A number with dashes keeps them for display, and the stored mobile drops them.
        if (phone.contains("-")) {
            smsPhone.setMobileFormat(phone);
            smsPhone.setMobile(phone.replaceAll("-", ""));
        } else {
            smsPhone.setMobile(phone);
            // A number without dashes must have at least 11 characters. For example "13812345678"
            // is displayed as "138-1234-5678".
            smsPhone.setMobileFormat(phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-" + phone.substring(7, 11));
        }
        // The check runs before insertion, so the first copy of a number is never flagged; only
        // later copies are, and a vibration marks them when a vibrator is available.
        boolean repeat = isRepeated(TextUtils.isEmpty(smsPhone.getMobileFormat()) ? smsPhone.getMobile() : smsPhone.getMobileFormat());
        smsPhone.setRepeate(repeat);
        if (smsPhone.isRepeate() && vibrator != null) {
            vibrator.vibrate(200);
        }
        smsPhone.setCode(code);
        smsPhone.setTemplateId("1");
        // Index 0 keeps the newest number at the top, which countSmsLength and the serial-rollback
        // rule rely on.
        smsPhoneAdapter.addData(0, smsPhone);
        mRecyclerView.smoothScrollToPosition(0);

        updatePhoneCount();

        saveDraft();
    }

    /**
     * Syncs the view into draftBox first, so the presenter always receives the current list, text
     * and owner.
     */
    private void saveDraft() {
        syncDraftFromView();
        presenter.saveDraft(draftBox);
    }

    /**
     * Refreshes owner, list, text and timestamp on the shared draftBox; the owner phone becomes ""
     * when there is no user info.
     */
    private void syncDraftFromView() {
        draftBox.setOwerphone(userInfo == null ? "" : userInfo.getPhone());
        // The cast holds only while the adapter's data is the RealmList given in initView or in
        // clearAllPhones.
        draftBox.setList((RealmList<SmsPhone>) smsPhoneAdapter.getData());
        draftBox.setContent(mSmsEdit.getText().toString());
        draftBox.setCtime(DateUtils.formatDate(new Date()));
    }

    /**
     * Merges the loaded draft's phones in at the top, saves the result, and shows the context-menu
     * guide once when rows were added. onResume requests the "ocr_phones" draft, and that id is
     * deleted at the end whether or not anything was merged.
     */
    @Override
    public void showDraft(DraftBox draftBox) {
        if (draftBox != null && draftBox.getList() != null && draftBox.getList().size() > 0) {
            smsPhoneAdapter.addData(0, draftBox.getList());
            mRecyclerView.smoothScrollToPosition(0);
            updatePhoneCount();

            saveDraft();

            // After 500 ms, the row at position 0 is looked up and used as the guide's target; the
            // lookup yields null if that row has no view.
            if (preferences.getInt("is_context_menu_guide", 0) == 0) {
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View targetView = smsPhoneAdapter.getViewByPosition(0, R.id.ll_phone_list_item);
                        showContextMenuGuide(targetView);
                    }
                }, 500);
            }
        }
        presenter.deleteDraft("ocr_phones");
    }

    /**
     * Highlights one row. When the guide closes it stores its done flag and opens that row's
     * context menu, so the menu is shown at least once.
     */
    private void showContextMenuGuide(final View target) {
        com.app.hubert.library.NewbieGuide.with(getActivity()).setLabel("guide_view_serial_context_menu")
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onRemoved(com.app.hubert.library.Controller controller) {
                        preferences.edit().putInt("is_context_menu_guide", 1).apply();
                        if (target != null) {
                            // API 24 and above can anchor the menu at a point, here the horizontal
                            // middle of the row; older versions use the plain call.
                            if (Build.VERSION.SDK_INT >= 24) {
                                target.showContextMenu(target.getWidth() / 2, target.getBottom() - target.getHeight() / 2);
                            } else {
                                target.showContextMenu();
                            }
                        }
                    }

                    @Override
                    public void onShowed(com.app.hubert.library.Controller controller) {
                    }
                })
                .addHighLight(target, HighLight.Type.RECTANGLE)
                .setLayoutRes(R.layout.view_guide_serial_context_menu, new int[0])
                .alwaysShow(true)
                .show();
    }

    /**
     * The row whose context menu is open; onContextItemSelected reads it and bounds-checks it
     * against the current list.
     */
    public void setContextMenuPosition(@IntRange(from = 0) int position) {
        contextMenuPosition = position;
    }

    /**
     * 判断号码是否已在列表中
     */
    private boolean isRepeated(String phone) {
        // Empty input is never a repeat. Dashes are stripped so that "138-1234-5678" matches a
        // stored "13812345678".
        if (TextUtils.isEmpty(phone)) return false;
        if (phone.contains("-")) {
            phone = phone.replaceAll("-", "");
        }
        for (int i = 0; i < smsPhoneAdapter.getData().size(); i++) {
            if (phone.equals(smsPhoneAdapter.getData().get(i).getMobile())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The label is "共N条", where N is the number of rows in the adapter.
     */
    private void updatePhoneCount() {
        tvCountPhone.setText("共" + smsPhoneAdapter.getData().size() + "条");
    }

    /**
     * Removes the row, plays the removal sound and updates the count; it does not save the draft.
     */
    private void removeSmsPhone(int position) {
        smsPhoneAdapter.remove(position);
        playRawResource(R.raw.movemenu);
        updatePhoneCount();
    }

    /**
     * Every entry that is not exactly 11 characters long is skipped. Valid ones are added as a
     * block at the top in their given order; when none are valid, nothing changes and no message
     * is shown.
     */
    private void addBatchPhones(List<String> phones) {
        if (phones.size() > 0) {
            List<SmsPhone> smsPhones = new ArrayList<>();
            boolean phonePartInvalid = false;
            for (int i = 0; i < phones.size(); i++) {
                String phone = phones.get(i);
                if (phone.length() != 11) {
                    phonePartInvalid = true;
                    continue;
                }

                SmsPhone smsPhone = new SmsPhone();
                smsPhone.setMobile(phone);
                smsPhone.setMobileFormat(phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-" + phone.substring(7, 11));
                boolean repeat = isRepeated(phone);
                smsPhone.setRepeate(repeat);
                smsPhone.setTemplateId("1");
                smsPhones.add(smsPhone);
            }

            // The "invalid numbers excluded" notice appears only when at least one number was
            // added and at least one was dropped.
            if (smsPhones.size() > 0) {
                if (phonePartInvalid) {
                    showToast("已自动排除非法号码");
                }

                smsPhoneAdapter.addData(0, smsPhones);
                mRecyclerView.smoothScrollToPosition(0);

                updatePhoneCount();
                playRawResource(R.raw.ding);

                saveDraft();
            }
        }

    }

    /**
     * Asks whether to also roll back the second serial segment. Either button removes the row;
     * backing out leaves it in place.
     */
    private void confirmDeletePhone(final int position) {
        deleteConfirmed = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("删除的同时是否回退一下递增位置的货码计数？");
        builder.setPositiveButton(
                "删除并回退",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteConfirmed = true;
                        removeSmsPhone(position);

                        // 成功删除
                        String incSerial = etSerialNo2.getText().toString().trim();
                        // Rollback applies only when serial2 has text and
                        // DeviceInfo.decrementPadded returns a non-empty value that parses to zero
                        // or more.
                        if (!TextUtils.isEmpty(incSerial)) {
                            String updateSerial = DeviceInfo.decrementPadded(String.valueOf(incSerial));
                            if (!TextUtils.isEmpty(updateSerial) && Integer.parseInt(updateSerial) >= 0) {
                                etSerialNo2.setText(updateSerial);
                            }
                        }
                    }
                });

        builder.setNegativeButton(
                "仅删除",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteConfirmed = true;
                        removeSmsPhone(position);
                    }
                });

        AlertDialog alertDialog = builder.create();
        // When the dialog closes without a button press, the row is rebound so that a swiped row
        // slides back into view.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!deleteConfirmed) {
                    smsPhoneAdapter.notifyItemChanged(position);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Only the bound buttons reach here. Send warns before going to the confirm screen when
     * countSmsLength exceeds 70, and voice input needs a network connection first.
     */
    @OnClick({R.id.iv_phone_ocr, R.id.iv_select_model, R.id.iv_drop_down, R.id.iv_voice_input, R.id.iv_send_sms, R.id.iv_batch_input})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_batch_input:
                intent = new Intent(getActivity(), BatchInputPhoneActivity.class);
                startActivityForResult(intent, 2);
                break;
            case R.id.iv_send_sms:
                int smsLen = countSmsLength();
                if (smsLen > 70) {
                    showLengthWarning(smsLen);
                } else {
                    goToConfirm();
                }
                break;
            case R.id.iv_voice_input:
                if (!NetworkUtils.isNetworkConnected(getActivity())) {
                    showToast("请检查手机网络连接");
                    return;
                }
                showVoiceDialog();
                break;
            case R.id.iv_select_model:
                openSmsModel();
                break;
            case R.id.iv_phone_ocr:
                goPhoneOcrActivity();
                break;
            case R.id.iv_drop_down:
                KLog.d("debug", "iv_drop_down");
                hideKeyboard(dropDown);
                break;
            default:
                break;
        }
    }

    /**
     * Estimates the message length as the text plus 6 fixed characters, plus 3 and the code's
     * length when the oldest row has a code. For example, 60 characters of text and code "A007"
     * gives 60+6+3+4 = 73, which triggers the warning.
     */
    private int countSmsLength() {
        int smsLen = mSmsEdit.getText().toString().length();
        smsLen += 6;// 固定附加字符
        List<SmsPhone> smsPhones = smsPhoneAdapter.getData();
        if (smsPhones.size() > 0) {
            // The last item is the oldest number, because new rows are inserted at index 0.
            SmsPhone lastPhone = smsPhones.get(smsPhones.size() - 1);
            if (lastPhone != null) {
                String code = lastPhone.getCode();
                if (!TextUtils.isEmpty(code)) {
                    smsLen += 3; // 货码前的附加字符
                    smsLen += code.length();
                }
            }
        }
        return smsLen;
    }

    /**
     * Copies the text, using "" when empty, and the current list into draftBox, and starts the
     * confirm screen as request 1.
     */
    private void goToConfirm() {
        intent = new Intent(getActivity(), SendConfirmActivity.class);

        draftBox.setContent(TextUtils.isEmpty(mSmsEdit.getText().toString()) ? "" : mSmsEdit.getText().toString());
        draftBox.setList((RealmList<SmsPhone>) smsPhoneAdapter.getData());

        intent.putExtra("SEND_SMS_CONFIRM", Parcels.wrap(draftBox));
        startActivityForResult(intent, 1);
    }

    /**
     * Shows the computed length through the notice_limit_sms format. "下一步" still continues to the
     * confirm screen; "再改改" just closes the dialog.
     */
    private void showLengthWarning(int smsLen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_msg, null);

        TextView tvMsg = view.findViewById(R.id.tv_dialog_msg);
        tvMsg.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSecondaryText));
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvMsg.setText(String.format(getResources().getString(R.string.notice_limit_sms), smsLen));

        builder.setTitle("温馨提示");
        builder.setView(view);
        builder.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                goToConfirm();
            }
        });

        builder.setNegativeButton(
                "再改改",
                null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The annotation ties this method to request code 4, so EasyPermissions calls it again once
     * both permissions are granted.
     */
    @AfterPermissionGranted(4)
    private void goPhoneOcrActivity() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            // The draft is saved and its id passed along before the OCR screen opens. That
            // screen's request 3 has no branch in onActivityResult; onResume loads "ocr_phones"
            // after it returns.
            saveDraft();
            intent = new Intent(getActivity(), PhoneOcrActivity.class);
            intent.putExtra("DRAFT_BOX_ID", draftBox.getId());
            startActivityForResult(intent, 3);
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_storage_camera),
                    4,
                    perms);
        }
    }

    private void openSmsModel() {
        startActivityForResult(new Intent(getActivity(), SmsModelActivity.class), 0);
    }

    /**
     * Request 0 applies a chosen template; request 1 handles the confirm screen's result; request
     * 2 adds batch-input numbers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            mSmsEdit.requestFocus();

            if (data != null) {
                if (data.hasExtra("SMS_MODEL_CONTENT")) {
                    SmsModel model = data.getParcelableExtra("SMS_MODEL_CONTENT");
                    if (model != null) {
                        applySmsModel(model);
                    }
                }
            }
        } else if (requestCode == 1) {
            // Result code 1 clears every number and the text, then deletes the stored draft.
            // Result code 2 only records the serial position it reports, -1 if none.
            if (resultCode == 1) {
                clearAllPhones();

                sendCompleted = true;
                presenter.deleteDraft(draftBox.getId());
            } else if (resultCode == 2 && data != null && draftBox != null) {
                draftBox.setSerialPosition(data.getIntExtra("SERIAL_POSITION", -1));
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("BATCH_INPUT_PHONE")) {
                List<String> phones = data.getStringArrayListExtra("BATCH_INPUT_PHONE");
                addBatchPhones(phones);
            }
        }
    }

    /**
     * Hiding works through the given view's window token, so any view attached to this window will
     * do.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Builds the code for the current mode, adds the number, and in mode 0 advances serial2. It
     * then plays a sound and, when the voice dialog is open and broadcast is on, reads the number
     * aloud.
     */
    @Override
    protected boolean handlePhoneNumber(String phone) {
        String code = etSerialNo1.getText().toString().trim();
        String serialNo2 = etSerialNo2.getText().toString().trim();
        // 模式0拼接两段编号，模式1仅用第一段，其余模式不带编号
        if (0 == serialMode) {
            // An empty second segment counts as "0", so mode 0 always produces a code with a
            // second part.
            if (TextUtils.isEmpty(serialNo2)) {
                serialNo2 = "0";
            }
            // For example, serial1 "A" and serial2 "007" give the code "A007"; then serial2 is
            // replaced with what DeviceInfo.incrementPadded returns for "007", if that is
            // non-empty.
            code += serialNo2;
        } else if (1 != serialMode) {
            code = null;
        }
        addPhone(phone, code);

        try {
            // 成功录入
            if (0 == serialMode) {
                // Any exception from the increment is printed, and the number stays added.
                if (!TextUtils.isEmpty(serialNo2)) {
                    String updateSerial = DeviceInfo.incrementPadded(String.valueOf(serialNo2));
                    if (!TextUtils.isEmpty(updateSerial)) {
                        etSerialNo2.setText(updateSerial);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        playRawResource(R.raw.ding);

        // recognizeEngine 0 uses speakWithIflytek and 1 uses speak, matching the engine chosen
        // from the menu.
        if (voiceDialog != null && voiceDialog.isShowing()) {
            if (preferences.getBoolean("should_phone_auto_voice", false)) {
                if (recognizeEngine == 0) {
                    speakWithIflytek(phone);
                } else if (recognizeEngine == 1) {
                    speak(phone);
                }
            }
        }

        // Always true, so the afterTextChanged caller in initView always clears the phone field.
        return true;
    }

    /**
     * The serialMode parameter hides the field of the same name, so the caller's mode decides
     * whether serial2 is written. The cursor goes to the end of a field only if that field has
     * focus.
     */
    public void setSerialNumbers(int serialMode, String serialNumber1, String serialNumber2) {
        etSerialNo1.setText(serialNumber1);
        if (etSerialNo1.hasFocus()) {
            etSerialNo1.setSelection(etSerialNo1.getText().toString().length());
        }
        if (0 == serialMode) {
            etSerialNo2.setText(serialNumber2);
            if (etSerialNo2.hasFocus()) {
                etSerialNo2.setSelection(etSerialNo2.getText().toString().length());
            }
        }
    }

    /**
     * updateCurrent is true for the "reset up" menu item and false for "reset down". Closing the
     * dialog hides the keyboard after 200 ms.
     */
    private void showResetSerialDialog(int position, boolean updateCurrent) {
        ResetSerialDialog resetSerialDialog = new ResetSerialDialog(getActivity(), this, position, updateCurrent);
        resetSerialDialog.setCancelable(true);
        resetSerialDialog.setCanceledOnTouchOutside(false);
        resetSerialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                inputPhone.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard(inputPhone);
                    }
                }, 200);
            }
        });
        resetSerialDialog.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Before any row has reported its position nothing is handled, and the menu system keeps
        // looking.
        if (item == null || contextMenuPosition < 0) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.action_copy_phone:
                if (contextMenuPosition >= 0 && contextMenuPosition < smsPhoneAdapter.getData().size()) {
                    String numberToCopy = smsPhoneAdapter.getData().get(contextMenuPosition).getMobileFormat();
                    copyToClipboard(numberToCopy);
                }
                break;
            case R.id.action_reset_serial_up:
                if (contextMenuPosition >= 0 && contextMenuPosition < smsPhoneAdapter.getData().size()) {
                    showResetSerialDialog(contextMenuPosition, true);
                }
                break;
            case R.id.action_reset_serial_down:
                if (contextMenuPosition >= 0 && contextMenuPosition < smsPhoneAdapter.getData().size()) {
                    showResetSerialDialog(contextMenuPosition, false);
                }
                break;
            case R.id.action_delete_phone:
                if (contextMenuPosition >= 0 && contextMenuPosition < smsPhoneAdapter.getData().size()) {
                    // Deleting the top row in mode 0 goes through the rollback dialog. In that
                    // case the row is still present when the emptiness check below runs.
                    if (contextMenuPosition == 0 && serialMode == 0) {
                        confirmDeletePhone(contextMenuPosition);
                    } else {
                        removeSmsPhone(contextMenuPosition);
                    }
                    if (smsPhoneAdapter.getData().size() == 0) {
                        inputPhone.requestFocus();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Copies the number with dashes as plain text and confirms with a snackbar on the SMS field;
     * nothing happens without a clipboard service.
     */
    private void copyToClipboard(String phone) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("text", phone);
            clipboard.setPrimaryClip(clip);
            Snackbar.make(mSmsEdit, R.string.phone_number_copied, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Changes each view only when its visibility differs, so repeated keyboard events do not
     * restart the animations.
     */
    synchronized private void restoreInputHeader() {
        if (inputHeader.getVisibility() != View.VISIBLE) {
            inputHeader.setVisibility(View.VISIBLE);
            inputHeader.setAnimation(AnimationUtil.showAnimation());
        }
        if (dropDown.getVisibility() != View.GONE) {
            dropDown.setVisibility(View.GONE);
            dropDown.setAnimation(AnimationUtil.hideAnimation());
        }
    }

    @Override
    public void setPresenter(SmsEditContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * On every resume: start the presenter, reload the persisted serial mode and segments, and
     * request the "ocr_phones" draft, which showDraft merges and then deletes.
     */
    @Override
    public void onResume() {
        super.onResume();

        presenter.start();
        initSerialState();
        presenter.loadDraft("ocr_phones");
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sms_edit_menu, menu);
    }

    /**
     * Updates the engine item's title and the broadcast check mark from the current engine and
     * preference each time the menu is prepared.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem engineItem = menu.findItem(R.id.action_change_engine);
        engineItem.setTitle(recognizeEngine == 0 ? R.string.voice_engine_0 : R.string.voice_engine_1);

        menu.findItem(R.id.action_voice_broadcast).setChecked(preferences.getBoolean("should_phone_auto_voice", false));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_change_engine:
                // Adding 1 and taking the remainder by 2 flips between engines 0 and 1. The choice
                // is stored as "key_recog_engine" before the recognizer and broadcast are set up
                // again.
                recognizeEngine = (recognizeEngine + 1);
                recognizeEngine %= 2;
                preferences.edit().putInt("key_recog_engine", recognizeEngine).apply();
                showToast(recognizeEngine == 0 ? "已切换为男声听写" : "已切换为女声听写");
                initRecognizer();
                initAutoVoice();
                break;
            case R.id.action_voice_broadcast:
                // Flips the stored flag and reads it back for the message; onPrepareOptionsMenu
                // shows the new state the next time the menu is prepared.
                preferences.edit().putBoolean("should_phone_auto_voice", !preferences.getBoolean("should_phone_auto_voice", false)).apply();
                showToast(preferences.getBoolean("should_phone_auto_voice", false) ? "已开启号码录入播报" : "已关闭号码录入播报");
                initAutoVoice();
                break;
            case R.id.action_delete_all_menu:
                if (smsPhoneAdapter.getData().size() > 0) {
                    showClearAllDialog();
                }
                break;
            case R.id.action_duplicate_remove_menu:
                if (smsPhoneAdapter.getData().size() > 0) {
                    showRemoveDuplicateDialog();
                }
                break;
            default:
                break;
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    /**
     * Removes every row flagged as a repeat when it was added, keeping the first copy of each
     * number.
     */
    private void showRemoveDuplicateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("一键去除所有重复号码？");
        builder.setPositiveButton(
                "确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        removeDuplicates();
                    }
                });

        builder.setNegativeButton(
                "取消",
                null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showClearAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定清空所有已输入号码？");
        builder.setPositiveButton(
                "确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearAllPhones();
                    }
                });

        builder.setNegativeButton(
                "取消",
                null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void removeDuplicates() {
        // Example: flags [no, yes, yes, no]. At i = 1 a row is removed and i steps back, so i = 1
        // is checked again and the next repeat goes too, leaving two rows.
        for (int i = 0; i < smsPhoneAdapter.getData().size(); i++) {
            if (smsPhoneAdapter.getData().get(i).isRepeate()) {
                smsPhoneAdapter.remove(i);
                // 删除后下一项前移到当前位置，需重新检查
                i--;
            }
        }
        updatePhoneCount();
        playRawResource(R.raw.movemenu);
    }

    /**
     * Replaces the adapter's data with a new empty RealmList and clears the SMS text as well; the
     * stored draft itself is not written here.
     */
    private void clearAllPhones() {
        smsPhoneAdapter.setNewData(new RealmList<SmsPhone>());
        mSmsEdit.setText(null);
        updatePhoneCount();
        playRawResource(R.raw.clear);
    }

    /**
     * Clears the animations left on the header and drop-down, and lets the presenter release its
     * subscriptions.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dropDown.clearAnimation();
        inputHeader.clearAnimation();

        presenter.clearDisposables();
    }
}
