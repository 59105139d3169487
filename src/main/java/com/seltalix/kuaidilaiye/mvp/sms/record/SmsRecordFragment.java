/*
 * Shows a signed-in user's sent SMS records and their local drafts in two tabs, and passes every
 * load and change to a presenter through the view contract. The last query (type code, start date,
 * end date, page) lives in fields, so pull-to-refresh and load-more repeat whatever applyFilter
 * last set, whether it came from the today cards, the filter popup or a search result.
 * Long-pressing a record starts a select mode whose checked rows become a new draft for the
 * editor. Editor, detail, search and camera results return through onActivityResult, and
 * SharedPreferences flags chain the first-run guides.
 */
package com.seltalix.kuaidilaiye.mvp.sms.record;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.hubert.library.HighLight;
import com.app.hubert.library.NewbieGuide;
import com.app.hubert.library.OnGuideChangedListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.listener.SmsRecordListener;
import com.seltalix.kuaidilaiye.component.swipeitem.SwipeItemLayout;
import com.seltalix.kuaidilaiye.component.swipeitem.SwipeMenuRecyclerView;
import com.seltalix.kuaidilaiye.data.constant.StoragePaths;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SectionSmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsPhone;
import com.seltalix.kuaidilaiye.data.entity.SmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsRecordResponse;
import com.seltalix.kuaidilaiye.data.entity.TodayStatistics;
import com.seltalix.kuaidilaiye.util.DateUtils;
import com.seltalix.kuaidilaiye.util.FileEncoder;
import com.seltalix.kuaidilaiye.mvp.base.BaseFragment;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;
import com.seltalix.kuaidilaiye.mvp.sms.detail.SmsDetailActivity;
import com.seltalix.kuaidilaiye.mvp.sms.edit.SmsEditActivity;
import com.seltalix.kuaidilaiye.mvp.sms.search.SmsSearchActivity;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.socks.library.KLog;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.realm.RealmList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.parceler.Parcels;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 短信记录Frag
 */
public class SmsRecordFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener,
        SmsRecordListener, SmsRecordContract.SmsRecordView, SmsSelectMenuPopup.OnSelectListener, EasyPermissions.PermissionCallbacks {
    /**
     * Compared against the result code, not the request code, when the editor returns: only a
     * result of 18 for SMS_RECORD_REQUEST_CODE carries a draft or a send-complete flag.
     */
    private static final int REQUEST_DRAFT_OUT = 18;
    /**
     * Request code for the detail screen; its RESULT_OK reply carries the row position and any
     * reply text, so the row can be patched in place without reloading the page.
     */
    private static final int ITEM_REFRESH = 18;
    /**
     * Request code shared by every editor launch: the floating button, a tapped draft and batch
     * output all come back through the same branch of onActivityResult.
     */
    private static final int SMS_RECORD_REQUEST_CODE = 17;
    private static final int SMS_SEARCH_REQUEST_CODE = 19;
    @BindView(R.id.fab_edit_sms)
    FloatingActionButton fab_edit_sms;
    @BindView(R.id.refresh_sms_record)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.tab_sms_type)
    TabLayout tab_sms_type;
    @BindView(R.id.recyclerSmsRecord)
    SwipeMenuRecyclerView mRecyclerView;
    /**
     * Sectioned adapter holding header rows and record rows in one list; positions passed around
     * this class index that list, so they count headers as well as records.
     */
    private SmsRecordAdapter smsRecordAdapter;
    @BindView(R.id.tv_no_record_notice)
    TextView tv_no_record_notice;
    @BindView(R.id.smsrecord_emptyView)
    LinearLayout smsrecord_emptyView;
    @BindView(R.id.tv_select_mode_notice)
    TextView tv_select_mode_notice;
    @BindView(R.id.smsrecord_root_view)
    CoordinatorLayout smsrecord_root_view;
    @BindView(R.id.ll_record_header)
    LinearLayout ll_record_header;
    @BindView(R.id.ll_select_desc_parent)
    LinearLayout ll_select_desc_parent;



    @BindView(R.id.ll_today_total)
    LinearLayout ll_today_total;
    @BindView(R.id.ll_today_sending)
    LinearLayout ll_today_sending;
    @BindView(R.id.ll_today_reviced)
    LinearLayout ll_today_reviced;
    @BindView(R.id.ll_today_fail)
    LinearLayout ll_today_fail;
    @BindView(R.id.ll_today_reply)
    LinearLayout ll_today_reply;

    @BindView(R.id.tv_today_total_count)
    TextView tv_today_total_count;

    @BindView(R.id.tv_today_sending_count)
    TextView tv_today_sending_count;

    @BindView(R.id.tv_today_recived_count)
    TextView tv_today_recived_count;

    @BindView(R.id.tv_today_fail_count)
    TextView tv_today_fail_count;

    @BindView(R.id.tv_today_reply_count)
    TextView tv_today_reply_count;
    @BindView(R.id.tv_select_desc)
    TextView tv_select_desc;
    @BindView(R.id.fl_sms_record)
    FrameLayout fl_sms_record;
    //短信草稿
    @BindView(R.id.recyclerSmsDraft)
    RecyclerView recyclerSmsDraft;
    @BindView(R.id.fl_sms_draft)
    FrameLayout fl_sms_draft;
    @BindView(R.id.ll_no_draft_parent)
    LinearLayout ll_no_draft_parent;

    /**
     * Reused for each launched screen; it is only read right after it is built, so sharing one
     * field carries no state from one launch to the next.
     */
    private Intent intent;
    /**
     * Page asked of the presenter; reset to 1 by applyFilter and onRefresh, raised by load-more
     * and lowered again by onLoadMoreFailed.
     */
    private int pageNumber = 1;

    private SmsRecordContract.SmsRecordPresenter presenter;
    /**
     * Status code sent to loadRecords; -1 means no status filter. The codes come from the today
     * cards (0, 1, 2, 4) or from onSelect's index mapping.
     */
    private int filterType = -1;
    /**
     * Formatted start and end of the date range; an empty string sends no bound on that side, and
     * onSelect can send a start with an empty end.
     */
    private String filterStartDate = "";
    private String filterEndDate = "";
    /**
     * Set from the editor result; when the records tab is selected while it is true, the tab
     * listener calls showSmsTab to clear filters and reload, then resets it to false.
     */
    private boolean sendCompleted;
    private DraftBoxAdapter draftBoxAdapter;
    /**
     * Running count of raw records loaded so far (header rows not included), compared with the
     * server total in showRecords to decide when paging ends.
     */
    private int loadedCount = 0;
    /**
     * True while tab 0 (records) is selected; updateMenuVisibility uses it to choose between
     * record actions and the clear-all-drafts action.
     */
    private boolean isRecordTab = true;

    public static SmsRecordFragment newInstance() {
        return new SmsRecordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Menu kept from onCreateOptionsMenu so edit-mode and tab changes can show or hide items
     * later; it stays null until the menu is created, and each user checks for that.
     */
    private Menu optionsMenu;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order below matters: views must be bound before initViews touches them, and
        // sharedPreferences must be set before initViews calls updateLoginState, which reads the
        // login flag.
        View root = inflater.inflate(R.layout.fragment_smsrecord, container, false);

        ButterKnife.bind(SmsRecordFragment.this, root);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        initViews(root);
        setHasOptionsMenu(true);

        return root;
    }

    /**
     * The five today cards act as toggles. A tap on an unselected card selects it and loads that
     * status for today only, and a second tap on the same card clears both the status and the date
     * filter. Card taps are ignored in select mode so the checked rows are not reloaded away.
     */
    @OnClick({R.id.fab_edit_sms, R.id.tv_no_record_notice, R.id.tv_select_desc,
            R.id.ll_today_total, R.id.ll_today_reply, R.id.ll_today_sending, R.id.ll_today_reviced, R.id.ll_today_fail})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_today_total: {
                if(!smsRecordAdapter.isSelectMode()) {
                    // Passes the inverted state so the card toggles; updateFilterTabs then clears
                    // every other card, and the isSelected() read just below already sees the new
                    // state.
                    updateFilterTabs(FILER_ALL, !ll_today_total.isSelected());
                    boolean timeFilter = ll_today_total.isSelected();
                    // Keeps the label and the popup's stored selection in step with the card. Time
                    // index 1 is the one onSelect turns into today's bounds, and status index 0
                    // means all statuses.
                    tv_select_desc.setText(SmsSelectMenuPopup.timeOptions[timeFilter?1:0] + " | " + SmsSelectMenuPopup.statusOptions[0]);
                    getFilterHelper().setSelection(timeFilter?1:0, 0);
                    // The total card filters by date only, so it always sends type -1; when
                    // selected it sends today's start and end, otherwise both are empty.
                    applyFilter(-1, ll_today_total.isSelected() ? DateUtils.formatDate(DateUtils.startOfToday()) : "", ll_today_total.isSelected() ? DateUtils.formatDate(DateUtils.endOfToday()) : "");
                }
                break;
            }
            case R.id.ll_today_sending: {
                if(!smsRecordAdapter.isSelectMode()) {

                    // Trace for the sending card: first tap calls updateFilterTabs(1, true), sets
                    // the label to timeOptions[1] | statusOptions[1], sets the popup to (1, 1) and
                    // calls applyFilter(0, today start, today end). A second tap calls
                    // updateFilterTabs(1, false), sets the popup to (0, 0) and calls
                    // applyFilter(-1, "", "").
                    updateFilterTabs(FILER_SRNDING, !ll_today_sending.isSelected());
                    boolean timeFilter = ll_today_sending.isSelected();
                    tv_select_desc.setText(SmsSelectMenuPopup.timeOptions[timeFilter?1:0] + " | " + SmsSelectMenuPopup.statusOptions[ll_today_sending.isSelected()?1:0]);
                    getFilterHelper().setSelection(timeFilter?1:0, ll_today_sending.isSelected()?1:0);
                    applyFilter(ll_today_sending.isSelected() ? 0 : -1, ll_today_sending.isSelected() ? DateUtils.formatDate(DateUtils.startOfToday()) : "", ll_today_sending.isSelected() ? DateUtils.formatDate(DateUtils.endOfToday()) : "");
                }
                break;
            }
            case R.id.ll_today_reviced: {
                if(!smsRecordAdapter.isSelectMode()) {

                    // Popup status index FILER_SUCCESS (2) pairs with type code 1 here; in
                    // onSelect, index 2 also becomes 2 - 1 = 1, so a card and the same popup
                    // choice send the same query.
                    updateFilterTabs(FILER_SUCCESS, !ll_today_reviced.isSelected());
                    boolean timeFilter = ll_today_reviced.isSelected();
                    tv_select_desc.setText(SmsSelectMenuPopup.timeOptions[timeFilter?1:0] + " | " + SmsSelectMenuPopup.statusOptions[ll_today_reviced.isSelected()?FILER_SUCCESS:0]);
                    getFilterHelper().setSelection(timeFilter?1:0, ll_today_reviced.isSelected()?FILER_SUCCESS:0);
                    applyFilter(ll_today_reviced.isSelected() ? 1 : -1, ll_today_reviced.isSelected() ? DateUtils.formatDate(DateUtils.startOfToday()) : "", ll_today_reviced.isSelected() ? DateUtils.formatDate(DateUtils.endOfToday()) : "");
                }
                break;
            }
            case R.id.ll_today_fail: {
                if(!smsRecordAdapter.isSelectMode()) {

                    updateFilterTabs(FILER_FAIL, !ll_today_fail.isSelected());
                    boolean timeFilter = ll_today_fail.isSelected();
                    // Fail card: status index 3 pairs with type code 2, again index minus one.
                    tv_select_desc.setText(SmsSelectMenuPopup.timeOptions[timeFilter?1:0] + " | " + SmsSelectMenuPopup.statusOptions[ll_today_fail.isSelected()?FILER_FAIL:0]);
                    getFilterHelper().setSelection(timeFilter?1:0, ll_today_fail.isSelected()?FILER_FAIL:0);
                    applyFilter(ll_today_fail.isSelected() ? 2 : -1, ll_today_fail.isSelected() ? DateUtils.formatDate(DateUtils.startOfToday()) : "", ll_today_fail.isSelected() ? DateUtils.formatDate(DateUtils.endOfToday()) : "");
                }
                break;
            }
            case R.id.ll_today_reply: {
                if(!smsRecordAdapter.isSelectMode()) {

                    updateFilterTabs(FILER_REPLY, !ll_today_reply.isSelected());
                    boolean timeFilter = ll_today_reply.isSelected();
                    // Reply card: index 4 pairs with code 4, the one index that onSelect passes
                    // through unchanged.
                    tv_select_desc.setText(SmsSelectMenuPopup.timeOptions[timeFilter?1:0] + " | " + SmsSelectMenuPopup.statusOptions[ll_today_reply.isSelected()?FILER_REPLY:0]);
                    getFilterHelper().setSelection(timeFilter?1:0, ll_today_reply.isSelected()?FILER_REPLY:0);
                    applyFilter(ll_today_reply.isSelected() ? 4 : -1, ll_today_reply.isSelected() ? DateUtils.formatDate(DateUtils.startOfToday()) : "", ll_today_reply.isSelected() ? DateUtils.formatDate(DateUtils.endOfToday()) : "");
                }
                break;
            }
            case R.id.tv_select_desc: {
                // The label under the tabs opens the same popup as the toolbar filter item.
                openFilterMenu();
                break;
            }
            case R.id.tv_no_record_notice: {
                // The empty-state text holds the login prompt only while logged out (see
                // updateLoginState), so this check makes a tap on it open the login screen then
                // and do nothing once logged in.
                if (!TextUtils.isEmpty(tv_no_record_notice.getText().toString()) && tv_no_record_notice.getText().toString().contains("登录")) {
                    ((MainActivity) getActivity()).openLogin();
                }
                break;
            }
            case R.id.fab_edit_sms: {
                intent = new Intent(getContext(), SmsEditActivity.class);
                // Passes the current voice-call choice kept by toggleSendVoiceCall to the editor.
                intent.putExtra("SEND_VOICE_CALL", sendVoiceCall);
                startActivityForResult(intent, SMS_RECORD_REQUEST_CODE);
                break;
            }
        }
    }
    /**
     * Card indices; they match the popup's status indices, which lets onSelect pass its status
     * index straight to updateFilterTabs.
     */
    private static final int FILER_ALL = 0;
    private static final int FILER_SRNDING = 1;
    private static final int FILER_SUCCESS = 2;
    private static final int FILER_FAIL = 3;
    private static final int FILER_REPLY = 4;
    /**
     * Keeps at most one today card selected and highlighted. activeIndex -1 clears all five. Any
     * card index sets that card to 'selected', giving it the hover background when true and white
     * when false, and clears the other four. Indices outside -1 to 4 leave every card unchanged.
     */
    private void updateFilterTabs(int activeIndex, boolean selected) {
        switch (activeIndex) {
            case -1: {
                ll_today_total.setSelected(false);
                ll_today_sending.setSelected(false);
                ll_today_reviced.setSelected(false);
                ll_today_fail.setSelected(false);
                ll_today_reply.setSelected(false);
                ll_today_total.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_sending.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_reviced.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_fail.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_reply.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            }
            case FILER_SRNDING: {
                ll_today_sending.setSelected(selected);
                ll_today_sending.setBackgroundColor(ContextCompat.getColor(getActivity(), ll_today_sending.isSelected() ? R.color.hover_bg : R.color.white));

                ll_today_total.setSelected(false);
                ll_today_reviced.setSelected(false);
                ll_today_fail.setSelected(false);
                ll_today_reply.setSelected(false);
                ll_today_total.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_reviced.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_fail.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_reply.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            }
            case FILER_ALL: {
                ll_today_total.setSelected(selected);
                ll_today_total.setBackgroundColor(ContextCompat.getColor(getActivity(), ll_today_total.isSelected() ? R.color.hover_bg : R.color.white));

                ll_today_sending.setSelected(false);
                ll_today_reviced.setSelected(false);
                ll_today_fail.setSelected(false);
                ll_today_reply.setSelected(false);
                ll_today_sending.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_reviced.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_fail.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_reply.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            }
            case FILER_SUCCESS: {
                ll_today_reviced.setSelected(selected);
                ll_today_reviced.setBackgroundColor(ContextCompat.getColor(getActivity(), ll_today_reviced.isSelected() ? R.color.hover_bg : R.color.white));

                ll_today_total.setSelected(false);
                ll_today_sending.setSelected(false);
                ll_today_fail.setSelected(false);
                ll_today_reply.setSelected(false);
                ll_today_total.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_sending.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_fail.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_reply.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            }
            case FILER_FAIL: {
                ll_today_fail.setSelected(selected);
                ll_today_fail.setBackgroundColor(ContextCompat.getColor(getActivity(), ll_today_fail.isSelected() ? R.color.hover_bg : R.color.white));

                ll_today_total.setSelected(false);
                ll_today_sending.setSelected(false);
                ll_today_reviced.setSelected(false);
                ll_today_reply.setSelected(false);
                ll_today_total.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_sending.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_reviced.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_reply.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            }
            case FILER_REPLY: {
                ll_today_reply.setSelected(selected);
                ll_today_reply.setBackgroundColor(ContextCompat.getColor(getActivity(), ll_today_reply.isSelected() ? R.color.hover_bg : R.color.white));

                ll_today_total.setSelected(false);
                ll_today_sending.setSelected(false);
                ll_today_reviced.setSelected(false);
                ll_today_fail.setSelected(false);
                ll_today_total.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_sending.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_reviced.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                ll_today_fail.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                break;
            }
        }
    }
    /**
     * Dispatches on request and result code pairs. The editor branch also relies on the tab
     * listener: selecting a tab loads drafts or resets filters, so each branch either switches tab
     * or does that work itself when the tab is already shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SMS_RECORD_REQUEST_CODE && resultCode == REQUEST_DRAFT_OUT) {
            // Read before the draft check because both branches use it, and the tab listener reads
            // it again when the records tab is selected.
            sendCompleted = data.getBooleanExtra("SEND_COMPLETE_STATE", false);
            // A draft came back: save it through the presenter, then show the draft tab.
            if(data.hasExtra("RESULT_DRAFT_OUT") && data.getParcelableExtra("RESULT_DRAFT_OUT") != null) {
                DraftBox result = Parcels.unwrap(data.getParcelableExtra("RESULT_DRAFT_OUT"));
                presenter.saveDraft(result);
                // 根据draftClickPosition更新DraftBox
                int draftClickPosition = data.getIntExtra("DRAFT_CLICK_POSITION", -1);
                // The bounds check covers a new message (position -1) and a list that changed size
                // while the editor was open; only the returned serial position is copied onto the
                // existing row.
                if(draftClickPosition >= 0 && draftClickPosition<draftBoxAdapter.getData().size()) {
                    draftBoxAdapter.getData().get(draftClickPosition).setSerialPosition(result.getSerialPosition());
                    draftBoxAdapter.notifyItemChanged(draftClickPosition);
                }
                // 显示草稿箱
                if (tab_sms_type.getSelectedTabPosition() != 1) {
                    // Selecting tab 1 fires the tab listener, which loads drafts itself; the else
                    // branch loads them directly because reselecting an already selected tab does
                    // not call onTabSelected.
                    tab_sms_type.getTabAt(1).select();
                } else {
                    // 加载草稿
                    presenter.loadDrafts(((MainActivity) getActivity()).userInfo == null ? "" : ((MainActivity) getActivity()).userInfo.getPhone());
                }
            } else {
                // Sent without a draft: go back to the records tab unfiltered. Switching tabs lets
                // the listener call showSmsTab; if records are already shown it is called
                // directly.
                if(sendCompleted) {
                    if (tab_sms_type.getSelectedTabPosition() != 0) {
                        tab_sms_type.getTabAt(0).select();
                    } else {
                        showSmsTab();
                    }
                } else {
                    // Neither a draft nor a finished send: reload drafts only when they are on
                    // screen.
                    if (tab_sms_type.getSelectedTabPosition() == 1) {
                        presenter.loadDrafts(((MainActivity) getActivity()).userInfo == null ? "" : ((MainActivity) getActivity()).userInfo.getPhone());
                    }
                }
            }
        } else if (requestCode == ITEM_REFRESH && resultCode == Activity.RESULT_OK) {
           // The detail screen reports which row it showed; the row must still be a record row at
           // that index, and a header or a stale index is skipped.
           if(data != null) {
               int position = data.getIntExtra("SMS_RECORD_POSITION", -1);
               if(position>=0 && position<smsRecordAdapter.getData().size()) {
                   SectionSmsRecord recordItem = smsRecordAdapter.getData().get(position);
                   if (recordItem == null || recordItem.isHeader || recordItem.t==null) return;
                   SmsRecord currentRecord = recordItem.t;
                   // Opening the detail counts as reading it, so the unread marker is cleared
                   // locally without refetching.
                   currentRecord.setUnread(0);
                   String replyContent = data.getStringExtra("SMS_REPLY_CONTENT");
                   if(!TextUtils.isEmpty(replyContent)) {
                       // A reply typed in the detail screen replaces the shown content, with
                       // content type 0 set alongside it.
                       currentRecord.setContentType(0);
                       currentRecord.setContent(replyContent);
                   }
                   smsRecordAdapter.notifyItemChanged(position);
               }
           }

        } else if (requestCode == SMS_SEARCH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only a changed sign state from search forces a reload; the cards are cleared and
            // every filter is dropped.
            if(data!= null && data.getBooleanExtra("SIGN_STATE_CHANGE", false)) {
                updateFilterTabs(-1, true);
                applyFilter(-1, "", "");
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Only the first picked item is used, matching the single-selection model from
            // createCameraModel. It is kept in selectedMedia so its path can be cleared from the
            // cache after upload.
            if(selectList.size()>0) {
                selectedMedia = selectList.get(0);
                int mediaType = selectedMedia.getMimeType();
                String imagePath;
                // Path choice: cropped but not compressed uses the crop path, any compressed
                // result uses the compress path, and otherwise the original path is used.
                if (selectedMedia.isCut() && !selectedMedia.isCompressed()) {
                    // 裁剪过
                    imagePath = selectedMedia.getCutPath();
                } else if (selectedMedia.isCompressed() || (selectedMedia.isCut() && selectedMedia.isCompressed())) {
                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    imagePath = selectedMedia.getCompressPath();
                } else {
                    // 原图
                    imagePath = selectedMedia.getPath();
                }
                // Only images are uploaded. The file is Base64-encoded and given a data URL prefix
                // if it lacks one, e.g. "data:image/" + cFileExtension + ";base64," + payload.
                if (mediaType == PictureMimeType.ofImage()) {
                    try {
                        String cFileExtension = FileEncoder.getFileExtension(imagePath);
                        String base64String = FileEncoder.encodeFileBase64(imagePath);
                        if (!base64String.startsWith("data:image")) {
                            base64String = "data:image/"+cFileExtension+";base64," + base64String;
                        }
                        // The upload name is built from the id of the record at picturePosition,
                        // which was stored when the row was long-pressed. An exception from
                        // encoding or upload setup is printed and dropped, so nothing is uploaded
                        // and no message is shown.
                        presenter.uploadWaybillPicture(base64String,  "pic_waybill_"+smsRecordAdapter.getData().get(picturePosition).t.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    public void onWaybillPictureUploaded(String imagePath) {
        // Second step of the photo flow: after the upload gives a path, the record's waybill URL
        // is updated, then the local copy of the original picture is cleared.
        presenter.updateWaybillUrl(smsRecordAdapter.getData().get(picturePosition).t.getId(), imagePath);
        presenter.clearPictureCache(selectedMedia== null?"":selectedMedia.getPath());
    }

    @Override
    public void onWaybillUrlUpdated(String imageUrl) {
        // Last step: the row shows the new image, and after 500 ms its swipe menu 2 is reopened so
        // the photo action the user started from is visible again.
        smsRecordAdapter.updateImageUrl(picturePosition, imageUrl);
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                SwipeItemLayout swipeItemLayout = (SwipeItemLayout) smsRecordAdapter.getViewByPosition(picturePosition, R.id.sms_list_swipe);
                if (swipeItemLayout != null) {
                    swipeItemLayout.setCurrentMenu(2);
                    swipeItemLayout.open();
                }
            }
        }, 500);
        showToast("上传成功");
    }

    /**
     * Returns the records list to its unfiltered state and sends command 1 to the hosting
     * MainActivity; an exception from that call is printed and ignored.
     */
    private void showSmsTab() {
        updateFilterTabs(-1, true);
        applyFilter(-1, "", "");
        try {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).dispatchCommand(1);
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * isQuit true only acts when the user is logged out, hiding the list and disabling refresh;
     * isQuit false makes the list and refresh follow the login flag either way. The notice text is
     * always updated to match the flag.
     */
    public void updateLoginState(boolean isQuit) {
        boolean is_login = sharedPreferences.getBoolean("is_login", false);
        if(isQuit) {
            if(!is_login) {
                setRecordsEmpty(true);
                refreshLayout.setEnabled(false);
            }
        } else {
            setRecordsEmpty(!is_login);
            refreshLayout.setEnabled(is_login);
        }
        if(!is_login) {
            // Characters 3 to 5 of the prompt are the two characters between the spaces; they get
            // the accent colour and 16 dp size, and those are the characters the onClick check
            // looks for.
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder("请先 登录 再刷新");
            spanBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(new AbsoluteSizeSpan(16, true), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_no_record_notice.setText(spanBuilder);
        }else {
            tv_no_record_notice.setText(getResources().getString(R.string.to_edit_sms));
            // The first load after login waits 500 ms; the select guide is then offered only while
            // its flag is 0 and the login dialog from MainActivity is not showing.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyFilter(-1, "", "");
                    if (!((MainActivity)getActivity()).loginDialogShowing && sharedPreferences.getInt("is_sms_record_select_guide", 0) == 0) {
                        showSelectGuide();
                    }
                }
            }, 500);
        }
    }

    /**
     * The single entry point for a new query: it stores the filter so refresh and load-more reuse
     * it, restarts at page 1 and shows the spinner until the presenter calls setRefreshing(false).
     */
    private void applyFilter(int type, String formatStartDate, String formatEndDate) {
        setRefreshing(true);
        pageNumber = 1;
        filterType = type;
        filterStartDate = formatStartDate;
        filterEndDate = formatEndDate;
        presenter.loadRecords(pageNumber, filterType, filterStartDate, filterEndDate);
    }

    @Override
    public void onRefresh() {
        KLog.i("kdly", "onRefresh");
        // Load-more is disabled while a pull refresh runs; setRefreshing(false) turns it back on
        // when the presenter finishes.
        smsRecordAdapter.setEnableLoadMore(false);
        pageNumber = 1;
        presenter.loadRecords(pageNumber, filterType, filterStartDate, filterEndDate);
    }

    @Override
    public void onLoadMoreRequested() {
        // The reverse guard: pull-to-refresh is off while a page is appended, and is turned back
        // on in onLoadMoreComplete or onLoadMoreFailed.
        refreshLayout.setEnabled(false);
        pageNumber ++;
        presenter.loadRecords(pageNumber, filterType, filterStartDate, filterEndDate);
    }

    public void initViews(View root) {
        // Tab 0 shows records and tab 1 shows drafts. Both frames stay in the layout and are
        // toggled between VISIBLE and INVISIBLE rather than rebuilt.
        tab_sms_type.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Set first so updateMenuVisibility sees the new tab.
                isRecordTab = tab.getPosition()==0?true:false;
                updateMenuVisibility();
                tv_select_desc.setVisibility(tab.getPosition()==0?View.VISIBLE:View.INVISIBLE);
                fl_sms_record.setVisibility(tab.getPosition()==0?View.VISIBLE:View.INVISIBLE);
                fl_sms_draft.setVisibility(tab.getPosition()==0?View.INVISIBLE:View.VISIBLE);
                // Pull-to-refresh only refreshes records, so it is off on the draft tab and on the
                // records tab only while logged in.
                if (tab.getPosition() == 1) {
                    refreshLayout.setEnabled(false);
                } else {
                    refreshLayout.setEnabled(sharedPreferences.getBoolean("is_login", false));
                }
                // Drafts are loaded for the logged-in phone, or for an empty phone when
                // MainActivity has no userInfo.
                if (tab.getPosition() == 1) {
                    presenter.loadDrafts(((MainActivity) getActivity()).userInfo == null ? "" : ((MainActivity) getActivity()).userInfo.getPhone());
                } else if(tab.getPosition() == 0){
                    if(sendCompleted) {
                        showSmsTab();
                    }
                    // Cleared after use so a later manual switch to records does not reset the
                    // filters again.
                    sendCompleted = false;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(ContextCompat.getColor(getContext(), R.color.gray_4))
                .size(getResources().getDimensionPixelSize(R.dimen.recyle_divider_size))
                .build());
        // The fragment is passed twice: once as the first argument and once as the listener for
        // onItemClick and onItemLongClick below.
        smsRecordAdapter = new SmsRecordAdapter(this, R.layout.layout_swipe_sms_list, R.layout.layout_sms_header, new ArrayList<>(), this);
        // Load-more is attached to the RecyclerView here; select mode detaches it and exitEditMode
        // attaches it again.
        smsRecordAdapter.setOnLoadMoreListener(this, mRecyclerView);
        smsRecordAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Each child click first checks select mode: in select mode record rows and
                // avatars toggle their check, otherwise they open the detail screen or change the
                // pick status.
                if (view.getId() == R.id.rl_sms_list_item) {
                    if(!smsRecordAdapter.isSelectMode()) {
                        SectionSmsRecord recordItem = smsRecordAdapter.getData().get(position);
                        if (recordItem == null || recordItem.isHeader || recordItem.t == null) return;
                        SmsRecord currentRecord = recordItem.t;
                        intent = new Intent(getContext(), SmsDetailActivity.class);
                        intent.putExtra("SMS_RECORD_ITEM", Parcels.wrap(currentRecord));
                        // The position goes out with the record so the ITEM_REFRESH result can
                        // find the same row.
                        intent.putExtra("SMS_RECORD_POSITION", position);
                        startActivityForResult(intent, ITEM_REFRESH);
                    } else {
                        selectRecord(position);
                    }
                } else if (view.getId() == R.id.rl_avater) {
                    if(!smsRecordAdapter.isSelectMode()) {
                        SectionSmsRecord recordItem = smsRecordAdapter.getData().get(position);
                        if (recordItem == null || recordItem.isHeader || recordItem.t == null) return;
                        // Avatar tap: pick status 1 asks before going to 0, any other status goes
                        // straight to 1 with no dialog, e.g. 0 → 1 and 2 → 1.
                        if (recordItem.t.getPickStatus() == 1) {
                            showPickConfirmDialog(recordItem.t, position, false);
                        } else {
                            presenter.updatePickStatus(recordItem.t.getId(), position, recordItem.t.getPickStatus() == 1 ? 0 : 1);
                        }
                    } else {
                        selectRecord(position);
                    }
                } else if (view.getId() == R.id.cb_sms_record){
                    selectRecord(position);
                } else if (view.getId() == R.id.rl_sms_record_header) {
                    // Header rows and their checkboxes act only in select mode, where selectGroup
                    // toggles every record under that header.
                    if(smsRecordAdapter.isSelectMode()) {
                        selectGroup(position);
                    }
                } else if (view.getId() == R.id.cb_sms_record_header) {
                    if(smsRecordAdapter.isSelectMode()) {
                        selectGroup(position);
                    }
                } else if (view.getId() == R.id.iv_waybill_picture) {
                    SectionSmsRecord recordItem = smsRecordAdapter.getData().get(position);
                    if (recordItem == null || recordItem.isHeader || recordItem.t == null) return;
                    SmsRecord currentRecord = recordItem.t;
                    // A row without an image URL ignores the tap; otherwise the URL is previewed
                    // as a one-item list, with downloads going to StoragePaths.downloadDirPath.
                    if(!TextUtils.isEmpty(currentRecord.getImageUrl())) {
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(currentRecord.getImageUrl());
                        List<LocalMedia> localMedias = new ArrayList<>();
                        localMedias.add(localMedia);
                        PictureSelector.create(SmsRecordFragment.this).externalPicturePreview(0, StoragePaths.downloadDirPath, localMedias);
                    }
                }
            }
        });
        // Long-pressing a record row enters select mode with that row checked; returning false
        // reports the long click as not consumed.
        smsRecordAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.rl_sms_list_item) {
                    enterEditModeAt(position);
                }
                return false;
            }
        });
        mRecyclerView.setAdapter(smsRecordAdapter);

        // Sets the first state before any login change is reported: a logged-out user sees the
        // prompt, and a logged-in user's list stays as it is until an explicit update.
        updateLoginState(true);
        // 短信草稿
        recyclerSmsDraft.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerSmsDraft.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(ContextCompat.getColor(getContext(), R.color.gray_4))
                .size(getResources().getDimensionPixelSize(R.dimen.recyle_divider_size))
                .build());
        draftBoxAdapter = new DraftBoxAdapter(new ArrayList<>());
        // A tapped draft opens the editor with that draft and its position; the result returns
        // through the SMS_RECORD_REQUEST_CODE branch, which writes the new serial position back to
        // that row.
        draftBoxAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.rl_sms_draft_item) {
                    intent = new Intent(getContext(), SmsEditActivity.class);
                    intent.putExtra("RESULT_DRAFT_IN", Parcels.wrap(draftBoxAdapter.getData().get(position)));
                    intent.putExtra("DRAFT_CLICK_POSITION", position);
                    startActivityForResult(intent, SMS_RECORD_REQUEST_CODE);
                }
            }
        });
        recyclerSmsDraft.setAdapter(draftBoxAdapter);
        // Swipe in either direction asks to delete a draft. Drag reordering is off because onMove
        // returns false.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                // The position is checked because the holder may no longer be bound or the list
                // may have shrunk during the swipe.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < draftBoxAdapter.getData().size()) {
                    deleteDraft(holder.getAdapterPosition());
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                // The default UI helper moves only the front layout, so the background with the
                // remove icon and text stays still underneath; both are hidden again when the
                // swipe ends or is cancelled.
                BaseViewHolder vholder = (BaseViewHolder) holder;
                getDefaultUIUtil().clearView(vholder.getView(R.id.ll_draft_layout_item_main));
                vholder.getView(R.id.tv_draft_remove).setVisibility(View.GONE);
                vholder.getView(R.id.iv_draft_remove).setVisibility(View.GONE);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                if (holder != null) {
                    BaseViewHolder vholder = (BaseViewHolder) holder;
                    getDefaultUIUtil().onSelected(vholder.getView(R.id.ll_draft_layout_item_main));
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                BaseViewHolder vholder = (BaseViewHolder) holder;
                getDefaultUIUtil().onDraw(c, recyclerView, vholder.getView(R.id.ll_draft_layout_item_main), dX, dY, actionState, isCurrentlyActive);
                // A right swipe (dX > 0) shows the remove icon and a left swipe (dX < 0) shows the
                // remove text, both on the deep orange background. At dX 0 the visibility is left
                // as it was.
                if(dX>0) {
                    vholder.getView(R.id.rl_draft_layout_item).setBackgroundResource(R.color.deep_orange);
                    vholder.getView(R.id.iv_draft_remove).setVisibility(View.VISIBLE);
                    vholder.getView(R.id.tv_draft_remove).setVisibility(View.GONE);
                }
                if (dX<0) {
                    vholder.getView(R.id.rl_draft_layout_item).setBackgroundResource(R.color.deep_orange);
                    vholder.getView(R.id.iv_draft_remove).setVisibility(View.GONE);
                    vholder.getView(R.id.tv_draft_remove).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                BaseViewHolder vholder = (BaseViewHolder) holder;
                getDefaultUIUtil().onDrawOver(c, recyclerView, vholder.getView(R.id.ll_draft_layout_item_main),  dX, dY, actionState, isCurrentlyActive);
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerSmsDraft);
    }
    /**
     * Flag sent to the editor as SEND_VOICE_CALL, starting true.
     */
    private boolean sendVoiceCall = true;
    /**
     * Makes the flag follow the status: 0 leaves or makes it true, 1 leaves or makes it false. Any
     * other status value flips it, e.g. 2 turns true into false and false into true.
     */
    public void toggleSendVoiceCall(int smsReplayStatus) {
        if (sendVoiceCall && smsReplayStatus == 0 || !sendVoiceCall && smsReplayStatus == 1) {
            return;
        }
        sendVoiceCall = !sendVoiceCall;
    }

    @Override
    public void onItemClick(SmsRecord item, int position) {
        // The record's own click path from the adapter: status 0 goes straight to 2, and statuses
        // 1 and 2 ask first through showPickConfirmDialog with toChecked true.
        if (item.getPickStatus() == 0) {
            presenter.updatePickStatus(item.getId(), position, 2);
        } else {
            showPickConfirmDialog(item, position, true);
        }
    }

    /**
     * The last picked camera result, kept for the path choice in onActivityResult and for the
     * cache clear in onWaybillPictureUploaded.
     */
    private LocalMedia selectedMedia;
    /**
     * Built once on first use and then reused; it opens the camera for a single image with
     * compression on and a minimum compress size of 100.
     */
    private void createCameraModel() {
        pictureSelectionModel = PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .minSelectNum(1)// 最少选择几张
                .selectionMode(PictureConfig.SINGLE)//多选 or 单选
                .isCamera(true)// 是否显示拍照按钮
                .setOutputCameraPath("/kuaidilaiye/CameraImage/")// 自定义拍照保存路径
                .compress(true)// 是否压缩
                .minimumCompressSize(100);
    }
    /**
     * Long click from the adapter starts the photo flow for that row. picturePosition must be set
     * before takePicture because the upload and its callbacks read it.
     */
    @Override
    public void onItemLongClick(SmsRecord item, int position) {
        // 拍照
        if (pictureSelectionModel == null) {
            createCameraModel();
        }
        picturePosition = position;
        takePicture();
    }
    private  PictureSelectionModel pictureSelectionModel;
    /**
     * Adapter position of the row whose waybill photo is in progress; it stays -1 until the first
     * long click and is used across three callbacks.
     */
    private int picturePosition = -1;
    /**
     * Code 1 matches the request below, so EasyPermissions calls this method again once both
     * permissions have been granted.
     */
    @AfterPermissionGranted(1)
    private void takePicture() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Both storage write and camera are needed; the picker opens only when both are held,
        // otherwise they are requested together with the rationale string.
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            pictureSelectionModel.forResult(PictureConfig.CHOOSE_REQUEST);
        } else {
            // Ask for both permissions
           EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage_camera), 1, perms);
        }
    }

    /**
     * Does nothing if already selecting. Refresh and load-more are switched off so the list cannot
     * be replaced or grown while rows are checked. recalcGroups runs before select mode so every
     * row has its group position and count. Then the pressed row is checked and the toolbar and
     * count are updated.
     */
    private void enterEditModeAt(int pickPosition) {
        if (!smsRecordAdapter.isSelectMode()) {
            refreshLayout.setEnabled(false);
            smsRecordAdapter.setOnLoadMoreListener(null, mRecyclerView);
            recalcGroups();
            smsRecordAdapter.setSelectMode(true);
            smsRecordAdapter.notifyDataSetChanged();
            selectRecord(pickPosition);
            enterEditMode();
            updateSelectCount();
        }
    }

    /**
     * Only record rows can be checked; headers and empty entries are skipped. Each call refreshes
     * the count, which can leave select mode.
     */
    private void selectRecord(int pickPosition) {
        SectionSmsRecord recordItem = smsRecordAdapter.getData().get(pickPosition);
        if (recordItem == null || recordItem.isHeader || recordItem.t == null) return;
        smsRecordAdapter.toggleItemCheck(pickPosition);
        updateSelectCount();
    }

    /**
     * Only header rows can toggle a group; the adapter toggles the group at that position and the
     * count is refreshed.
     */
    private void selectGroup(int pickPosition) {
        SectionSmsRecord recordItem = smsRecordAdapter.getData().get(pickPosition);
        if (recordItem == null || !recordItem.isHeader) return;
        smsRecordAdapter.toggleGroupCheck(pickPosition);
        updateSelectCount();
    }

    /**
     * Counts checked record rows only, so headers never add to the count.
     */
    private int getSelectCount() {
        int count = 0;
        for (SectionSmsRecord smsRecord : smsRecordAdapter.getData()) {
            if (smsRecord == null || smsRecord.isHeader || smsRecord.t == null || !smsRecord.t.isCheck()) continue;
            count ++;
        }
        return count;
    }

    /**
     * The count drives leaving select mode: unchecking the last row, or clearing all through
     * toggleAllSelect, calls exitEditMode.
     */
    private void updateSelectCount() {
        int count = getSelectCount();
        tv_select_mode_notice.setText("已选择 " + count + " 项");
        if(count == 0) {
            exitEditMode();
        }
    }
    /**
     * Shows either the normal chrome (tabs, filter label, floating button, filter and search
     * items) or the selection chrome (count notice, select-all and batch-output items), never
     * both.
     */
    private void setEditModeUi(boolean editMode) {
        tab_sms_type.setVisibility(editMode?View.INVISIBLE:View.VISIBLE);
        ll_select_desc_parent.setVisibility(editMode?View.INVISIBLE:View.VISIBLE);
        tv_select_mode_notice.setVisibility(editMode?View.VISIBLE:View.GONE);
        fab_edit_sms.setVisibility(editMode?View.GONE:View.VISIBLE);
        if (optionsMenu != null) {
            MenuItem actionFilter = optionsMenu.findItem(R.id.action_menu_selector);
            if (actionFilter != null) {
                actionFilter.setVisible(!editMode);
            }
            MenuItem searchMenu = optionsMenu.findItem(R.id.action_search);
            if (searchMenu != null) {
                searchMenu.setVisible(!editMode);
            }

            MenuItem allSelectMenu = optionsMenu.findItem(R.id.action_menu_all_select);
            if (allSelectMenu != null) {
                allSelectMenu.setVisible(editMode);
            }

            MenuItem actionBatchOutputSms = optionsMenu.findItem(R.id.action_menu_batch_output);
            if (actionBatchOutputSms != null) {
                actionBatchOutputSms.setVisible(editMode);
            }
        }
    }

    private Drawable navigationIcon;
    /**
     * Saves the current navigation icon so exitEditMode can put it back, then makes the navigation
     * button close select mode; if select mode has already ended, the same button opens the
     * drawer. The bottom navigation is hidden while selecting.
     */
    private void enterEditMode() {
        setEditModeUi(true);
        Toolbar toolbar = ((MainActivity) getActivity()).getToolbar();
        navigationIcon = toolbar.getNavigationIcon();
        toolbar.setNavigationIcon(R.drawable.ic_navigation_close_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (smsRecordAdapter.isSelectMode()) {
                    exitEditMode();
                } else {
                    ((MainActivity) getActivity()).toggleDrawer();
                }
            }
        });
        toolbar.setTitle("编辑模式");
        ((MainActivity)getActivity()).setBottomNavVisible(false);
    }

    /**
     * Walks the list once, giving each row the position of the header above it and writing the
     * running count into that header. Example: [H, a, b, H, c] gives a and b group 0 and header 0
     * a count of 2, and c group 3 with header 3 a count of 1. Rows before any header are grouped
     * under position 0.
     */
    private void recalcGroups() {
        List<SectionSmsRecord> smsRecords = smsRecordAdapter.getData();
        int currentCount = 0, currentHeader = 0;
        for (int currentPosition = 0; currentPosition < smsRecords.size(); currentPosition++) {
            SectionSmsRecord recordItem = smsRecords.get(currentPosition);
            if (recordItem.isHeader) {
                currentCount = 0;
                currentHeader = currentPosition;
            } else {
                currentCount ++;
            }
            recordItem.setGroupPosition(currentHeader);
            // The header's count is rewritten on every row, so after the loop it holds the number
            // of records in its group; a header with no records keeps 0.
            smsRecords.get(currentHeader).setGroupCount(currentCount);
        }
    }

    /**
     * Undoes enterEditMode: restores the normal chrome, pull-to-refresh and load-more, clears
     * every check, puts back the saved icon if there was one, and points the navigation button at
     * the drawer again.
     */
    public void exitEditMode() {
        Toolbar toolbar = ((MainActivity) getActivity()).getToolbar();
        setEditModeUi(false);
        refreshLayout.setEnabled(true);
        smsRecordAdapter.setOnLoadMoreListener(this, mRecyclerView);
        smsRecordAdapter.clearChecks();
        smsRecordAdapter.notifyDataSetChanged();
        if(navigationIcon!=null) {
            toolbar.setNavigationIcon(navigationIcon);
        }
        toolbar.setTitle(null);
        ((MainActivity)getActivity()).setBottomNavVisible(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).toggleDrawer();
            }
        });
    }

    /**
     * toChecked true comes from a record click and moves status 1 → 2 and any other status → 0.
     * toChecked false comes from an avatar tap and moves 1 → 0 and any other status → 1. The
     * message is left empty when toChecked is true and the status is neither 1 nor 2.
     */
    private void showPickConfirmDialog(SmsRecord item, int position, boolean toChecked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = "";
        if (toChecked) {
            if (item.getPickStatus() == 1){
                message = "该包裹已标记为已取件，确定再标记成已代签？";
            } else if(item.getPickStatus() == 2){
                message = "该包裹已标记为已代签，确定取消代签？";
            }
        } else {
            message = "该包裹已标记为已取件，确定再标记成未取件？";
        }

        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(toChecked) {
                    presenter.updatePickStatus(item.getId(), position, item.getPickStatus() == 1 ? 2 : 0);
                } else {
                    presenter.updatePickStatus(item.getId(), position, item.getPickStatus() == 1 ? 0 : 1);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
    @Override
    public void showLoading(boolean visible, String message) {
        showProgress(visible, message);
    }

    /**
     * The presenter sends back the changed record; only its pick status and pick time are copied
     * into the row, and an invalid position or a null record is ignored.
     */
    @Override
    public void updateRecord(int position, SmsRecord record) {
        if (position < 0 || position >= smsRecordAdapter.getData().size() || record == null) return;
        SectionSmsRecord recordItem = smsRecordAdapter.getData().get(position);
        if (recordItem == null || recordItem.t == null) return;
        recordItem.t.setPickStatus(record.getPickStatus());
        recordItem.t.setPickTime(record.getPickTime());
        smsRecordAdapter.notifyItemChanged(position);
    }

    /**
     * Asks before deleting a swiped draft. The swiped row has already slid off screen, so if the
     * dialog closes without confirming, the dismiss listener rebinds the row to bring it back.
     */
    private void deleteDraft(final int position) {
        draftRemovedFlag = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定删除该条草稿吗？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                draftRemovedFlag = true;
                // The draft is stored in currentDraft so the snackbar's undo can save it again;
                // only drafts with a non-empty id are deleted through the presenter and offered an
                // undo.
                currentDraft = draftBoxAdapter.getData().get(position);
                if(currentDraft !=null && !TextUtils.isEmpty(currentDraft.getId())) {
                    presenter.deleteDraft(currentDraft.getId());
                    showUndoSnackbar(position);
                }
                // The row is removed from the adapter whether or not it had an id.
                draftBoxAdapter.remove(position);
            }
        });
        builder.setNegativeButton("取消", null);

        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // onDismiss also runs after the positive button, so the flag keeps a confirmed
                // deletion from rebinding the row.
                if(!draftRemovedFlag) {
                    draftBoxAdapter.notifyItemChanged(position);
                }
            }
        });
        dialog.show();
    }

    private void showSelectGuide() {
        // First-run guide that circles the toolbar filter item; showing is forced each time, so
        // its SharedPreferences flag is what decides whether it appears.
        NewbieGuide.with(getActivity())
                .setLabel("guide_view_select_menu")
                .setOnGuideChangedListener( new OnGuideChangedListener() {

                    @Override
                    public void onRemoved(com.app.hubert.library.Controller controller) {
                        // Once onRemoved runs the flag becomes 1, which stops updateLoginState from
                        // offering this guide again and lets the list guides in showRecords start.
                        sharedPreferences.edit().putInt("is_sms_record_select_guide", 1).apply();
                        // Opening the filter menu is posted so it runs after the guide overlay has
                        // been removed.
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                 openFilterMenu();
                            }
                        });
                    }

                    @Override
                    public void onShowed(com.app.hubert.library.Controller controller) {
                    }
                }).addHighLight(((MainActivity)getActivity()).getToolbar().findViewById(R.id.action_menu_selector), HighLight.Type.CIRCLE)
                .setLayoutRes(R.layout.view_guide_select_sms_menu, new int[0])
                .alwaysShow(true).show();
    }

    /**
     * The last confirmed deleted draft; a later deletion replaces it, so undo always restores the
     * most recent one.
     */
    private DraftBox currentDraft;
    public void showUndoSnackbar(int position) {
        // Shows the position counted from one, e.g. position 0 appears as draft number 1.
        String message = "第 " + (position + 1)+ " 个草稿" + getString(R.string.package_removed_msg);
        Snackbar.make(smsrecord_root_view, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo saves the stored draft again and reloads the list, since the
                        // adapter row was removed locally.
                        if(currentDraft!=null) {
                            presenter.saveDraft(currentDraft);
                        }
                        presenter.loadDrafts(((MainActivity) getActivity()).userInfo == null ? "" : ((MainActivity) getActivity()).userInfo.getPhone());
                    }
                })
                .show();
    }

    /**
     * Empty shows the no-draft notice instead of the list; both stay in the layout.
     */
    @Override
    public void setDraftsEmpty(boolean empty) {
        if(empty) {
            recyclerSmsDraft.setVisibility(View.INVISIBLE);
            ll_no_draft_parent.setVisibility(View.VISIBLE);
        } else {
            recyclerSmsDraft.setVisibility(View.VISIBLE);
            ll_no_draft_parent.setVisibility(View.INVISIBLE);
        }
    }
    private boolean draftRemovedFlag;
    @Override
    public void showDrafts(List<DraftBox> draftBoxs) {
        // Replaces the whole draft list, so positions sent to the editor refer to this list.
        draftBoxAdapter.setNewData(draftBoxs);
    }

    private SharedPreferences sharedPreferences;
    @Override
    public void onResume() {
        super.onResume();
        // The presenter is restarted on every resume, not only the first one.
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner when leaving; setRefreshing(false) also turns load-more back on.
        setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the presenter so later callbacks do not reach this destroyed fragment.
        presenter.detach();
    }

    /**
     * Menu rules: filter and search only on the records tab outside select mode, clear all drafts
     * only on the drafts tab outside select mode, select-all and batch output only on the records
     * tab inside select mode. Missing items are skipped.
     */
    private void updateMenuVisibility() {
        if (optionsMenu != null) {
            MenuItem actionFilter = optionsMenu.findItem(R.id.action_menu_selector);
            if (actionFilter != null) {
                actionFilter.setVisible(isRecordTab && !isEditMode());
            }

            MenuItem searchMenu = optionsMenu.findItem(R.id.action_search);
            if (searchMenu != null) {
                searchMenu.setVisible(isRecordTab && !isEditMode());
            }
            MenuItem action_menu_delete_all_draft = optionsMenu.findItem(R.id.action_menu_delete_all_draft);
            if (action_menu_delete_all_draft != null) {
                action_menu_delete_all_draft.setVisible(!isRecordTab && !isEditMode());
            }
            MenuItem allSelectItem = optionsMenu.findItem(R.id.action_menu_all_select);
            if (allSelectItem != null) {
                allSelectItem.setVisible(isRecordTab && isEditMode());
            }
            MenuItem menuBatchOuput = optionsMenu.findItem(R.id.action_menu_batch_output);
            if (menuBatchOuput != null) {
                menuBatchOuput.setVisible(isRecordTab && isEditMode());
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sms_record_menu, menu);
        // Stored before updateMenuVisibility so the new menu follows the current tab and mode
        // right away.
        optionsMenu = menu;
        updateMenuVisibility();
    }

    /**
     * Returns true for every item, including ones not listed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                intent = new Intent(getActivity(), SmsSearchActivity.class);
                startActivityForResult(intent, SMS_SEARCH_REQUEST_CODE);
                break;
            case R.id.action_menu_selector:
                openFilterMenu();
                break;
            case R.id.action_menu_all_select:
                toggleAllSelect();
                break;
            case R.id.action_menu_batch_output:
                batchOutput();
                break;
            case R.id.action_menu_delete_all_draft:
                showDeleteAllDraftDialog();
                break;
            default:
        }
        return true;
    }

    /**
     * Clears every draft through the presenter after confirmation, then reloads the list for the
     * current phone.
     */
    private void showDeleteAllDraftDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("确定清空所有草稿吗？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.clearDrafts();
                presenter.loadDrafts(((MainActivity) getActivity()).userInfo == null ? "" : ((MainActivity) getActivity()).userInfo.getPhone());
            }
        });
        builder.setNegativeButton("取消", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Turns the checked records into a new draft and opens it in the editor. The draft gets a
     * random UUID id, the user's phone (or empty) and the current time, and one SmsPhone per
     * checked record.
     */
    private void batchOutput() {
        DraftBox draftBox = new DraftBox();
        draftBox.setId(UUID.randomUUID().toString());
        draftBox.setOwerphone(((MainActivity) getActivity()).userInfo == null ? "" : ((MainActivity) getActivity()).userInfo.getPhone());
        draftBox.setCtime(DateUtils.formatDate(new Date()));

        RealmList<SmsPhone> smsPhones = new RealmList<>();
        String content = "";
        for (int currentPosition = 0; currentPosition < smsRecordAdapter.getData().size(); currentPosition++) {
            SectionSmsRecord recordItem = smsRecordAdapter.getData().get(currentPosition);
            // Rows are read in list order, so the first checked record with a title decides the
            // content.
            if (recordItem == null || recordItem.isHeader || recordItem.t == null || !recordItem.t.isCheck()) continue;
            SmsRecord smsRecord = recordItem.t;
            SmsPhone smsPhone = new SmsPhone();
            String mobile = smsRecord.getMobile();
            smsPhone.setMobile(mobile);
            // Splits the number into 3-4-4 groups, e.g. 13812345678 becomes 138-1234-5678; the
            // split reads characters up to index 11.
            smsPhone.setMobileFormat(mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + mobile.substring(7, 11));
            smsPhone.setCode(smsRecord.getCode());
            // Every forwarded number gets template id "1".
            smsPhone.setTemplateId("1");
            smsPhone.setCourierNo(smsRecord.getCourierNo());
            smsPhones.add(smsPhone);
            // Content is taken from the first checked record whose title is not empty. Both
            // replaceAll calls take regex patterns, so the code is matched as a pattern.
            if (TextUtils.isEmpty(content)) {
                content = smsRecord.getTitel();
                if (!TextUtils.isEmpty(content)) {
                    // Example: title "请凭取货码 A12 取件" with code A12 first loses the label and then
                    // A12, giving "请凭  取件" with the blank spaces kept.
                    if (content.contains("取货码")) {
                        content = content.replaceAll("取货码", "");
                    }
                    if (!TextUtils.isEmpty(smsRecord.getCode()) && content.contains(smsRecord.getCode())) {
                        content = content.replaceAll(smsRecord.getCode(), "");
                    }
                }
            }
        }
        // Nothing checked: a toast is shown and select mode stays on.
        if(smsPhones.size()==0) {
            showToast("请勾选待转发的号码");
            return;
        }

        draftBox.setList(smsPhones);
        draftBox.setContent(content);
        intent = new Intent(getContext(), SmsEditActivity.class);
        intent.putExtra("RESULT_DRAFT_IN", Parcels.wrap(draftBox));
        startActivityForResult(intent, SMS_RECORD_REQUEST_CODE);
        // Select mode ends after the editor is launched; the draft already holds the numbers it
        // needs.
        exitEditMode();
    }

    /**
     * Last state of the select-all toggle, set by toggleAllSelect and worked out again by
     * updateAllSelectIcon.
     */
    private boolean allSelected;
    /**
     * Flips the select-all state and its icon, then applies it to every row. Turning it off
     * unchecks all, which brings the count to 0 and leaves select mode.
     */
    private void toggleAllSelect() {
        if (optionsMenu != null) {
            MenuItem allSelectItem = optionsMenu.findItem(R.id.action_menu_all_select);
            if (allSelectItem != null) {
                allSelected = !allSelected;
                allSelectItem.setIcon(allSelected ? R.drawable.ic_all_select_24dp : R.drawable.ic_not_all_select_24dp);
                applySelectAll();
            }
        }
    }

    /**
     * Sets the select-all icon from the data: it is on only when no record row is unchecked, e.g.
     * one unchecked row turns it off. Every non-header row must carry a record.
     */
    public void updateAllSelectIcon() {
        boolean someUnSelected = false;
        for (int currentPosition = 0; currentPosition < smsRecordAdapter.getData().size(); currentPosition++) {
            SectionSmsRecord recordItem = smsRecordAdapter.getData().get(currentPosition);
            if (!recordItem.isHeader && !recordItem.t.isCheck()) {
                someUnSelected = true;
                break;
            }
        }
        if (optionsMenu != null) {
            MenuItem allSelectItem = optionsMenu.findItem(R.id.action_menu_all_select);
            if (allSelectItem != null) {
                allSelected = !someUnSelected;
                allSelectItem.setIcon(allSelected ? R.drawable.ic_all_select_24dp : R.drawable.ic_not_all_select_24dp);
            }
        }
    }
    /**
     * Sets the same check on every header and every record, then redraws all rows and refreshes
     * the count.
     */
    private void applySelectAll() {
        for (int currentPosition = 0; currentPosition < smsRecordAdapter.getData().size(); currentPosition++) {
            SectionSmsRecord recordItem = smsRecordAdapter.getData().get(currentPosition);
            if(recordItem.isHeader){
                recordItem.setCheck(allSelected);
            } else{
                recordItem.t.setCheck(allSelected);
            }
        }
        smsRecordAdapter.notifyDataSetChanged();
        updateSelectCount();
    }

    public boolean isEditMode() {
        return smsRecordAdapter.isSelectMode();
    }

    private SmsSelectMenuPopup filterHelper;
    /**
     * The popup is shown under the app bar of MainActivity, and only if it is not already showing.
     */
    private void openFilterMenu() {
        if (!getFilterHelper().isShowing()) {
            getFilterHelper().showPopupWindow(((MainActivity) getActivity()).getAppBarLayout());
        }
    }

    /**
     * Created once and reused, so the time and status chosen last stay set; setSelection from the
     * today cards relies on this same instance.
     */
    private SmsSelectMenuPopup getFilterHelper() {
        if (filterHelper == null) {
            filterHelper = new SmsSelectMenuPopup(getActivity());
            filterHelper.setOnSelectListener(this);
        }
        return filterHelper;
    }

    @Override
    public void onSelect(int time, int status) {
        String message = SmsSelectMenuPopup.timeOptions[time] + " | " + SmsSelectMenuPopup.statusOptions[status];
        tv_select_desc.setText(message);

        // For the today time option the status index is also the card index, e.g. time 1 with
        // status 3 highlights the fail card and sends type 2 for today. Any other time clears
        // every card.
        updateFilterTabs(time==1?status:-1, true);
        // Turns the popup choice into a query. Status index 0 to 3 shifts down by one and 4 stays,
        // so 0→-1 (no status filter), 1→0, 2→1, 3→2, 4→4. These are the same codes the today cards
        // send. Time index 0 sends no dates. Indices 1 and 2 send a start and an end (today,
        // yesterday). Indices 3 to 6 send only a start, startOfDay(addDays(now, -2, -6, -13 or -29)),
        // with an empty end.
        applyFilter(status<4?status-1:status, time==0?"":(time==1?DateUtils.formatDate(DateUtils.startOfToday()):(time==2?DateUtils.formatDate(DateUtils.startOfYesterday()):(time==3?DateUtils.formatDate(DateUtils.startOfDay(DateUtils.addDays(new Date(), -2))):(time==4?DateUtils.formatDate(DateUtils.startOfDay(DateUtils.addDays(new Date(), -6))):(time==5?DateUtils.formatDate(DateUtils.startOfDay(DateUtils.addDays(new Date(), -13))):(time==6?DateUtils.formatDate(DateUtils.startOfDay(DateUtils.addDays(new Date(), -29))):""))))))
                ,time==0?"":(time==1?DateUtils.formatDate(DateUtils.endOfToday()):(time==2?DateUtils.formatDate(DateUtils.endOfYesterday()):"")));
    }

    @Override
    public void setPresenter(SmsRecordContract.SmsRecordPresenter presenter) {
        // Set from outside; presenter is used throughout this class and is expected to be set
        // before the view loads.
        this.presenter = presenter;
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        // Posted to the layout so the call runs on its queue even if it comes during layout.
        // Ending a refresh is also what turns load-more back on after onRefresh switched it off.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
                if (!refreshing) {
                    smsRecordAdapter.setEnableLoadMore(true);
                }
            }
        });
    }

    /**
     * Empty shows the empty view with its notice; the RecyclerView is kept but made invisible.
     */
    @Override
    public void setRecordsEmpty(boolean isEmpty) {
        if (isEmpty) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            smsrecord_emptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            smsrecord_emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    /**
     * Page 1 replaces the list and scrolls to the top; later pages append. Paging ends when
     * loadedCount reaches the server total, e.g. with a total of 45 and 20 records a page the
     * counts run 20, 40, 45 and the third page ends paging.
     */
    @Override
    public void showRecords(SmsRecordResponse smsRecordResponse) {
        int total = smsRecordResponse.getTotal();
        if (smsRecordResponse.getCurrentPage() == 1) {
            smsRecordAdapter.setNewData(smsRecordResponse.getSectionData());
            mRecyclerView.scrollToPosition(0);
            // getList() counts the raw records, while getSectionData() also holds the header rows,
            // so the count against the total leaves headers out.
            loadedCount = smsRecordResponse.getList().size();
        } else {
            smsRecordAdapter.addData(smsRecordResponse.getSectionData());
            loadedCount += smsRecordResponse.getList().size();
        }
        if (loadedCount >= total) {
            smsRecordAdapter.loadMoreEnd();
        }
        // The today header appears once any page arrives; a null statistics object leaves the
        // counts shown earlier.
        ll_record_header.setVisibility(View.VISIBLE);
        showTodayStatistics(smsRecordResponse.getTodayStatistics());
        // At most one list guide runs per page-1 load, in order: multi-select, then right swipe,
        // then left swipe, each once its own flag is 0. All need the select guide done and at
        // least two rows, because they point at position 1.
        if(smsRecordResponse.getCurrentPage() == 1
                && smsRecordAdapter.getData().size()>1
                && sharedPreferences.getInt("is_sms_record_select_guide", 0) == 1
                && sharedPreferences.getInt("is_sms_record_multi_select_guide", 0) == 0) {
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide(0);
                }
            }, 500);
        }else if(smsRecordResponse.getCurrentPage() == 1
                && smsRecordAdapter.getData().size()>1
                && sharedPreferences.getInt("is_sms_record_select_guide", 0) == 1
                && sharedPreferences.getInt("is_sms_swipe_guide", 0) == 0) {
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRightSwipeGuide();
                }
            }, 500);
        }else if(smsRecordResponse.getCurrentPage() == 1
                && smsRecordAdapter.getData().size()>1
                && sharedPreferences.getInt("is_sms_record_select_guide", 0) == 1
                && sharedPreferences.getInt("is_sms_take_photo_guide", 0) == 0) {
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLeftSwipeGuide();
                }
            }, 500);
        }
    }

    /**
     * Guide that highlights the row at position 1 and, once dismissed, opens that row's swipe menu
     * 1.
     */
    private void showRightSwipeGuide() {
        if(getActivity() == null || getActivity().isFinishing()) return;
        NewbieGuide.with(getActivity())
                .setLabel("guide_view_right_swipe_sms")
                .setOnGuideChangedListener( new OnGuideChangedListener() {

                    @Override
                    public void onRemoved(com.app.hubert.library.Controller controller) {
                        // The flag is written as soon as onRemoved runs, so this guide is not offered
                        // again even if no row can be opened.
                        sharedPreferences.edit().putInt("is_sms_swipe_guide", 1).apply();
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The row view is looked up when the post runs; if it is not on
                                // screen nothing opens.
                                SwipeItemLayout swipeItemLayout = (SwipeItemLayout) smsRecordAdapter.getViewByPosition(1, R.id.sms_list_swipe);
                                if (swipeItemLayout != null) {
                                    swipeItemLayout.setCurrentMenu(1);
                                    swipeItemLayout.open();
                                }
                            }
                        });
                    }

                    @Override
                    public void onShowed(com.app.hubert.library.Controller controller) {
                    }
                }).addHighLight(smsRecordAdapter.getViewByPosition(1, R.id.rl_sms_list_item), HighLight.Type.RECTANGLE)
                .setLayoutRes(R.layout.view_guide_swipe_right_sms, new int[0])
                .alwaysShow(true).show();
    }

    /**
     * Same as the right swipe guide, but it sets the take-photo flag and opens swipe menu 2, the
     * menu that onWaybillUrlUpdated also reopens.
     */
    private void showLeftSwipeGuide() {
        if(getActivity() == null || getActivity().isFinishing()) return;
        NewbieGuide.with(getActivity())
                .setLabel("guide_view_left_swipe_sms")
                .setOnGuideChangedListener( new OnGuideChangedListener() {

                    @Override
                    public void onRemoved(com.app.hubert.library.Controller controller) {
                        // Written as soon as onRemoved runs, so this guide is not offered again
                        // even if no row opens.
                        sharedPreferences.edit().putInt("is_sms_take_photo_guide", 1).apply();
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                SwipeItemLayout swipeItemLayout = (SwipeItemLayout) smsRecordAdapter.getViewByPosition(1, R.id.sms_list_swipe);
                                if (swipeItemLayout != null) {
                                    swipeItemLayout.setCurrentMenu(2);
                                    swipeItemLayout.open();
                                }
                            }
                        });
                    }

                    @Override
                    public void onShowed(com.app.hubert.library.Controller controller) {
                    }
                }).addHighLight(smsRecordAdapter.getViewByPosition(1, R.id.rl_sms_list_item), HighLight.Type.RECTANGLE)
                .setLayoutRes(R.layout.view_guide_swipe_left_sms, new int[0])
                .alwaysShow(true).show();
    }
    /**
     * Runs the four-step select guide. Each step's label, target, highlight shape and layout come
     * from the helpers below, and removing one step shows the next.
     */
    private void showGuide(final int step) {
        if(getActivity() == null || getActivity().isFinishing()) return;
        NewbieGuide.with(getActivity())
                .setLabel(getGuideKey(step))
                .setOnGuideChangedListener( new OnGuideChangedListener() {

                    @Override
                    public void onRemoved(com.app.hubert.library.Controller controller) {
                        // Step 0 needs a record at position 1: it then enters select mode on that
                        // row so the next steps can point at the select-mode toolbar items. If
                        // position 1 is a header the guide stops and its flag is set.
                        if (step == 0) {
                            SectionSmsRecord recordItem = smsRecordAdapter.getData().get(1);
                            if(!recordItem.isHeader) {
                                enterEditModeAt(1);
                                showGuide(1);
                            } else {
                                sharedPreferences.edit().putInt("is_sms_record_multi_select_guide", 1).apply();
                            }
                        } else if (step == 1) {
                            showGuide(2);
                        } else if (step == 2) {
                            showGuide(3);
                        } else if (step == 3) {
                            // The flag is set only after the last step, so a guide left before
                            // step 3 is offered again on a later page-1 load.
                            sharedPreferences.edit().putInt("is_sms_record_multi_select_guide", 1).apply();
                        }
                    }

                    @Override
                    public void onShowed(com.app.hubert.library.Controller controller) {
                    }
                }).addHighLight(getGuideTarget(step), getHighlightType(step))
                .setLayoutRes(getGuideLayout(step), new int[0])
                .alwaysShow(true).show();
    }

    /**
     * Step 0 highlights a row with a rectangle; steps 1 to 3 and any other step use a circle.
     */
    private HighLight.Type getHighlightType(int step) {
        HighLight.Type type = HighLight.Type.CIRCLE;
        switch (step) {
            case 0: {
                type = HighLight.Type.RECTANGLE;
                break;
            }
            case 1:
            case 2:
            case 3: {
                type = HighLight.Type.CIRCLE;
                break;
            }
        }
        return type;
    }

    /**
     * Step 0 targets the row at position 1, steps 1 and 2 the select-mode toolbar items, step 3
     * the toolbar's navigation button; any other step returns null.
     */
    private View getGuideTarget(int step) {
        View target = null;
        switch (step) {
            case 0: {
                target = smsRecordAdapter.getViewByPosition(1, R.id.rl_sms_list_item);
                break;
            }
            case 1: {
                target = ((MainActivity) getActivity()).getToolbar().findViewById(R.id.action_menu_all_select);
                break;
            }
            case 2: {
                target = ((MainActivity) getActivity()).getToolbar().findViewById(R.id.action_menu_batch_output);
                break;
            }
            case 3: {
                target = findNavButton();
                break;
            }
        }
        return target;
    }

    /**
     * Reads the toolbar's private field mNavButtonView through reflection, since getDeclaredField
     * only finds fields declared on the exact runtime class. Any failure is printed and null is
     * returned.
     */
    private ImageButton findNavButton() {
        ImageButton navButt = null;
        try {
            Toolbar view = ((MainActivity) getActivity()).getToolbar();
            Field f = view.getClass().getDeclaredField("mNavButtonView");
            f.setAccessible(true);
            navButt = (ImageButton) f.get(view);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return navButt;
    }

    /**
     * Fills the five today counters; success goes to the received card's text view.
     */
    private void showTodayStatistics(TodayStatistics todayStatistics) {
        if(todayStatistics==null) return;
        tv_today_total_count.setText(String.valueOf(todayStatistics.getTotalCount()));
        tv_today_sending_count.setText(String.valueOf(todayStatistics.getSending()));
        tv_today_fail_count.setText(String.valueOf(todayStatistics.getFail()));
        tv_today_recived_count.setText(String.valueOf(todayStatistics.getSuccess()));
        tv_today_reply_count.setText(String.valueOf(todayStatistics.getReply()));
    }

    @Override
    public void onLoadMoreComplete() {
        smsRecordAdapter.loadMoreComplete();
        refreshLayout.setEnabled(true);
    }

    @Override
    public void onLoadMoreFailed() {
        // The failed page is asked for again on the next load-more.
        pageNumber --;
        // The adapter shows its failed-load state, and pull-to-refresh is turned back on as in
        // onLoadMoreComplete.
        smsRecordAdapter.loadMoreFail();
        refreshLayout.setEnabled(true);
    }

    /**
     * Forwarded to EasyPermissions so it can call the callbacks below and rerun takePicture once
     * both permissions are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * A plain denial does nothing more; only a permanent denial of a permission shows a toast and
     * the app-settings dialog, since asking again would not show the system prompt.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        KLog.d("debug", "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showToast("请开启相机和访问存储权限");
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Layout shown for each guide step; any step outside 0 to 3 gets 0.
     */
    private int getGuideLayout(int step) {
        int viewLayoutId = 0;
        switch (step) {
            case 0: {
                viewLayoutId = R.layout.view_guide_multi_select;
                break;
            }
            case 1: {
                viewLayoutId = R.layout.view_guide_multi_all_select;
                break;
            }
            case 2: {
                viewLayoutId = R.layout.view_guide_batch_output;
                break;
            }
            case 3: {
                viewLayoutId = R.layout.view_guide_revert_edit_mode;
                break;
            }
        }
        return viewLayoutId;
    }

    /**
     * Label passed to the guide library for each step; any step outside 0 to 3 gets an empty
     * label.
     */
    private String getGuideKey(int step) {
        String guideKey = "";
        switch (step) {
            case 0:
                guideKey = "guide_view_multi_select_holder";
                break;
            case 1:
                guideKey = "guide_view_all_select";
                break;
            case 2:
                guideKey = "guide_view_batch_output";
                break;
            case 3:
                guideKey = "guide_view_revert_edit_mode";
                break;
        }
        return guideKey;
    }
}
