/*
 * Shows the user's SMS templates in two tabs and hands a tapped template back to the calling
 * activity as its result. The selected tab position is passed as the load type to the presenter,
 * whose showModels callback fills either the list or the shared empty/login panel. Tab 0 is shown
 * only when the "is_login" preference is true, and it is refreshed when an EventBus event with
 * code 10 arrives. On tab 0 a horizontal swipe deletes a template through the presenter and offers
 * an undo snackbar that saves it back and reloads. The presenter must be set through setPresenter
 * before the view is created, because setupViews may already call loadModels(0).
 */
package com.seltalix.kuaidilaiye.mvp.sms.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.listener.KeyboardHeightObserver;
import com.seltalix.kuaidilaiye.data.entity.MessageEvent;
import com.seltalix.kuaidilaiye.data.entity.SmsModel;
import com.seltalix.kuaidilaiye.util.DisplayUtils;
import com.seltalix.kuaidilaiye.mvp.personal.login.LoginRegisterActivity;
import com.socks.library.KLog;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SmsModelFragment extends Fragment implements SmsModelContract.SmsModelView {

    /**
     * Mirrors the "is_login" preference as read in refreshLoginState; tab 0 uses it to choose
     * between the list and the login prompt.
     */
    public boolean loggedIn;
    private Menu optionsMenu;
    /**
     * Position of the selected tab, 0 or 1; swipe handling, the sync menu item and undo reloads
     * act only while it is 0.
     */
    private int currentTab = 0;
    @BindView(R.id.recycler_model)
    RecyclerView mRecyclerView;

    @BindView(R.id.tab_model_type)
    TabLayout tab_model_type;

    @BindView(R.id.rl_no_login_parent)
    RelativeLayout rl_no_login_parent;

    @BindView(R.id.rl_model_view_parent)
    RelativeLayout rl_model_view_parent;

    @BindView(R.id.tv_no_login_notice)
    AppCompatTextView tv_no_login_notice;

    /**
     * Set through setPresenter; every load, delete and restore goes through it.
     */
    private SmsModelContract.ModelPresenter presenter;
    private SmsModelAdapter adapter;
    /**
     * Template taken out by the most recent swipe; undo saves this one, so a second swipe before
     * tapping undo replaces it.
     */
    private SmsModel lastRemovedModel;
    /** The login prompt, put back whenever tab 0 asks for a login (showModels may replace it). */
    private CharSequence loginNotice;

    public static SmsModelFragment newInstance() {
        return new SmsModelFragment();
    }

    /**
     * Registration here is paired with the unregister call in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_model, container, false);
        // Binding fills the @BindView fields that setupViews reads right after.
        ButterKnife.bind(this, view);
        setupViews(view);
        // Lets the host call onCreateOptionsMenu, which is where optionsMenu is captured.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Builds the toolbar, tabs, list, swipe and touch handling, and the login prompt, then applies
     * the stored login state. The host activity must be a SmsModelActivity or the cast fails.
     */
    public void setupViews(View view) {
        //绑定toolbar
        SmsModelActivity appCompatActivity = (SmsModelActivity) getActivity();
        appCompatActivity.setSupportActionBar(view.findViewById(R.id.toolbar));
        //显示返回键
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each selection hides the keyboard and records the tab; tab 0 loads only when logged in,
        // while tab 1 always shows the list area and loads type 1. Reselecting or leaving a tab
        // does nothing.
        tab_model_type.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                hideKeyboard(tab_model_type);
                currentTab = tab.getPosition();
                if (tab.getPosition() == 0) {
                    showContent(loggedIn);
                    if (loggedIn) {
                        presenter.loadModels(0);
                    }
                } else if (tab.getPosition() == 1) {
                    showContent(true);
                    presenter.loadModels(1);
                }
                // The sync item follows the tab and is visible only on tab 0.
                updateSyncMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with an empty list; showModels later replaces the data.
        adapter = new SmsModelAdapter(this, new ArrayList<SmsModel>());
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a template's content area puts the chosen SmsModel into the activity's
                // own launch intent under "SMS_MODEL_CONTENT", returns RESULT_OK and closes the
                // screen.
                if (view.getId() == R.id.rl_sms_model_content) {
                    Intent intent = getActivity().getIntent();
                    intent.putExtra("SMS_MODEL_CONTENT", SmsModelFragment.this.adapter.getData().get(position));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });

        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(ContextCompat.getColor(getContext(), R.color.gray_4)).size(getResources().getDimensionPixelSize(R.dimen.recyle_divider_size)).build());
        mRecyclerView.setAdapter(adapter);

        // Watches touches without consuming them, since it always returns false, so list items and
        // edit fields still get every event.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getActionMasked();
                switch (action) {
                    // On a press, the keyboard is hidden unless the press lands inside the item's
                    // et_model_title field, so tapping elsewhere in an item or in empty space
                    // below the items dismisses it.
                    case MotionEvent.ACTION_DOWN:
                        View view = rv.findChildViewUnder(e.getX(), e.getY());
                        if (view == null) {
                            hideKeyboard(tab_model_type);
                            return false;
                        }
                        View et_model_title = view.findViewById(R.id.et_model_title);
                        if (et_model_title == null) {
                            hideKeyboard(tab_model_type);
                            return false;
                        }
                        if (!DisplayUtils.isTouchInView(et_model_title, e)) {
                            hideKeyboard(tab_model_type);
                        }
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // Allows swipes in both directions and no drag. Only the inner
        // ll_sms_model_layout_item_main view is moved, so the outer rl_sms_model_layout_item stays
        // in place and its background shows behind the item.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (currentTab == 0) {
                    // The position is bounds-checked against the adapter's data, so a holder that
                    // is already detached or out of range is ignored.
                    if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION && viewHolder.getAdapterPosition() >= 0 && viewHolder.getAdapterPosition() < adapter.getData().size()) {
                        lastRemovedModel = adapter.getData().get(viewHolder.getAdapterPosition());
                        // Only a model with a non-empty id is deleted from storage and offered for
                        // undo; any other model is just dropped from the list. The snackbar gets
                        // the position before the removal below.
                        if (lastRemovedModel != null && !TextUtils.isEmpty(lastRemovedModel.getId())) {
                            presenter.deleteModel(lastRemovedModel.getId());
                            showRemovedSnackbar(viewHolder.getAdapterPosition());
                        }
                        // Removing from the adapter keeps the list in step with the delete without
                        // a reload.
                        adapter.remove(viewHolder.getAdapterPosition());
                    }
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // After a swipe ends or is cancelled, this resets the moved view and hides both
                // remove hints so a recycled holder looks normal.
                if (currentTab == 0) {
                    getDefaultUIUtil().clearView(((BaseViewHolder) viewHolder).getView(R.id.ll_sms_model_layout_item_main));
                    ((BaseViewHolder) viewHolder).getView(R.id.tv_sms_model_remove).setVisibility(View.GONE);
                    ((BaseViewHolder) viewHolder).getView(R.id.iv_sms_model_remove).setVisibility(View.GONE);
                }
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (currentTab == 0) {
                    if (viewHolder != null) {
                        getDefaultUIUtil().onSelected(((BaseViewHolder) viewHolder).getView(R.id.ll_sms_model_layout_item_main));
                    }
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (currentTab == 0) {
                    getDefaultUIUtil().onDraw(c, recyclerView, ((BaseViewHolder) viewHolder).getView(R.id.ll_sms_model_layout_item_main), dX, dY, actionState, isCurrentlyActive);
                    // A right swipe (positive dX) shows the icon hint and a left swipe shows the
                    // text hint, both on the deep orange background; a dX of 0 leaves them as they
                    // were.
                    if (dX > 0) {
                        ((BaseViewHolder) viewHolder).getView(R.id.rl_sms_model_layout_item).setBackgroundResource(R.color.deep_orange);
                        ((BaseViewHolder) viewHolder).getView(R.id.iv_sms_model_remove).setVisibility(View.VISIBLE);
                        ((BaseViewHolder) viewHolder).getView(R.id.tv_sms_model_remove).setVisibility(View.GONE);
                    }
                    if (dX < 0) {
                        ((BaseViewHolder) viewHolder).getView(R.id.rl_sms_model_layout_item).setBackgroundResource(R.color.deep_orange);
                        ((BaseViewHolder) viewHolder).getView(R.id.iv_sms_model_remove).setVisibility(View.GONE);
                        ((BaseViewHolder) viewHolder).getView(R.id.tv_sms_model_remove).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (currentTab == 0) {
                    getDefaultUIUtil().onDrawOver(c, recyclerView, ((BaseViewHolder) viewHolder).getView(R.id.ll_sms_model_layout_item_main), dX, dY, actionState, isCurrentlyActive);
                }
            }
        };
        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(mRecyclerView);

        // When the keyboard hides, focus moves to the parent layout, taking it away from any
        // focused title field.
        KeyboardHeightObserver.attach(getActivity(), new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                KLog.i("keyboard", "isShow");
            }

            @Override
            public void onKeyboardHide(int keyboardHeight) {
                KLog.i("keyboard", "isHide");
                rl_model_view_parent.requestFocus();
            }
        });

        // Characters 3 up to 5 (exclusive) of the prompt are the two-character word "登录" between
        // the spaces; both spans below color that word with the accent color and set it to 16dp.
        SpannableStringBuilder builder = new SpannableStringBuilder("请先 登录 再查看");
        ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent));
        builder.setSpan(redSpan, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
        builder.setSpan(sizeSpan, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Kept so showContent can restore the prompt after showModels writes its empty-list text
        // into the same view.
        loginNotice = builder;
        tv_no_login_notice.setText(builder);
        // Runs last so the prompt text and the bound views exist before the login state decides
        // what to show.
        refreshLoginState();
    }

    /**
     * Passes the model straight to the presenter to be saved back.
     */
    public void restoreModel(SmsModel model) {
        presenter.restoreModel(model);
    }

    /**
     * Any view in the window works here, since only its window token is used.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The position shown is one-based: a swipe at index 0 gives "我的第 1 个模板" followed by the
     * removed-message string.
     */
    public void showRemovedSnackbar(int index) {
        String str = "我的第 " + (index + 1) + " 个模板";
        str += getString(R.string.package_removed_msg);
        Snackbar.make(mRecyclerView, str, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo reloads tab 0 while it is shown, even when no model was kept to
                        // restore.
                        if (SmsModelFragment.this.lastRemovedModel != null) {
                            presenter.restoreModel(SmsModelFragment.this.lastRemovedModel);
                        }
                        if (currentTab == 0) {
                            presenter.loadModels(0);
                        }
                    }
                }).show();
    }

    /**
     * Switches between the list and the panel using INVISIBLE, so both keep their layout space;
     * when logged out, the login prompt is put back into the notice.
     */
    private void showContent(boolean isLogged) {
        mRecyclerView.setVisibility(isLogged ? View.VISIBLE : View.INVISIBLE);
        rl_no_login_parent.setVisibility(!isLogged ? View.VISIBLE : View.INVISIBLE);
        if (!isLogged) {
            tv_no_login_notice.setText(loginNotice);
        }
    }

    /**
     * Reads the login flag again on each call, defaulting to false when the key is absent.
     */
    private void refreshLoginState() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        loggedIn = sharedPreferences.getBoolean("is_login", false);
        // Tab 1 needs no login: it stays as it is, and tab 0 reads the flag when selected again.
        if (currentTab != 0) {
            return;
        }
        showContent(loggedIn);
        if (loggedIn) {
            presenter.loadModels(0);
        }
    }

    /**
     * Opens the login screen only while the notice text contains "登录", so tapping the empty-list
     * text "暂无数据~" in the same view does nothing.
     */
    @OnClick({R.id.tv_no_login_notice})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_no_login_notice:
                if (!TextUtils.isEmpty(tv_no_login_notice.getText().toString())) {
                    if (tv_no_login_notice.getText().toString().contains("登录")) {
                        Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        switch (event.code) {
            // Code 10 re-reads the login state and, while tab 0 is shown, reloads it if logged in;
            // other codes are ignored.
            case 10:
                refreshLoginState();
                break;
            default:
                break;
        }
    }

    /**
     * presenter.start runs on every resume; tab content itself is loaded by tab selection,
     * refreshLoginState and undo.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Unregisters from EventBus and clears the presenter's pending loads, so no load result is
     * delivered after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.unsubscribe();
    }

    /**
     * optionsMenu stays null until this runs, and updateSyncMenu checks for that.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sms_model_menu, menu);
        optionsMenu = menu;
    }

    /**
     * The null checks cover a tab change before the menu exists, or a menu without the sync item.
     */
    private void updateSyncMenu() {
        if (optionsMenu != null) {
            MenuItem syncItem = optionsMenu.findItem(R.id.action_sync_model);
            if (syncItem != null) {
                syncItem.setVisible(this.currentTab == 0);
            }
        }
    }

    /**
     * Returns true for any item, so every menu click counts as handled here; home acts like the
     * back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_sync_model:
                break;
        }
        return true;
    }

    @Override
    public void setPresenter(SmsModelContract.ModelPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Replaces the whole list with the result for whichever type was last loaded. An empty result
     * reuses the login panel to show "暂无数据~", and showContent later restores the login prompt
     * there if needed.
     */
    @Override
    public void showModels(List<SmsModel> models) {
        adapter.setNewData(models);
        if (adapter.getData().size() == 0) {
            tv_no_login_notice.setText("暂无数据~");
            rl_no_login_parent.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            rl_no_login_parent.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
