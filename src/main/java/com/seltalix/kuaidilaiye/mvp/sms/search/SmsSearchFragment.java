/*
 * Drives the SMS search screen: the user picks one of five query modes, types text and submits,
 * and the presenter's results fill a sectioned list of date headers and SMS records. The chosen
 * mode is kept in default SharedPreferences so it survives restarts. A tap on a row opens its
 * detail screen, while the avatar and the adapter's item click send pick-status changes through
 * the presenter, whose reply comes back into updateRecord. Any applied change sets dataChanged,
 * which the hosting activity returns to its caller on back.
 */
package com.seltalix.kuaidilaiye.mvp.sms.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.listener.SmsRecordListener;
import com.seltalix.kuaidilaiye.component.swipeitem.SwipeMenuRecyclerView;
import com.seltalix.kuaidilaiye.data.entity.SectionSmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsRecord;
import com.seltalix.kuaidilaiye.mvp.base.BaseFragment;
import com.seltalix.kuaidilaiye.mvp.sms.detail.SmsDetailActivity;
import com.seltalix.kuaidilaiye.mvp.sms.record.SmsRecordAdapter;
import com.socks.library.KLog;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

public class SmsSearchFragment extends BaseFragment implements SmsRecordListener, SmsSearchContract.View {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.searchView)
    SearchView searchView;

    @BindView(R.id.recycler_sms_search)
    SwipeMenuRecyclerView recyclerView;

    @BindView(R.id.rg_query_mode)
    RadioGroup rg_query_mode;

    @BindView(R.id.query_result_emptyView)
    LinearLayout query_result_emptyView;

    private SmsSearchContract.Presenter presenter;
    private SmsRecordAdapter adapter;

    /**
     * Set once any pick-status update has been applied; never reset here, and read by
     * SmsSearchActivity.onBackPressed.
     */
    public boolean dataChanged = false;
    /**
     * Current query mode 0–4; restored from and saved to the key_search_pref preference, and sent
     * to the presenter as a string.
     */
    private int queryMode = 0;

    private SharedPreferences preferences;

    public static SmsSearchFragment newInstance() {
        return new SmsSearchFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_sms, container, false);

        // Must run before initViews, which reads the bound fields.
        ButterKnife.bind(this, view);

        //获取SharedPreferences对象
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // preferences has to be set first because initViews reads the stored mode from it.
        initViews(view);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on every resume; relies on SmsSearchActivity having set the presenter through
        // setPresenter.
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes all in-flight requests so their callbacks no longer reach this destroyed view.
        presenter.detach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's up arrow is handled; every item, handled or not, is reported as
        // consumed by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                hideKeyboard();
                // Goes through the activity's onBackPressed so the SIGN_STATE_CHANGE result is
                // set.
                getActivity().onBackPressed();
        }
        return true;
    }

    public void initViews(View view) {

        // Precondition: the fragment is hosted by SmsSearchActivity, otherwise this cast throws.
        final SmsSearchActivity activity = (SmsSearchActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Expands the search field at once instead of showing only the search icon.
        searchView.setIconified(false);
        searchView.setSubmitButtonEnabled(true);

        // search_go_btn is the submit button inside the support SearchView; its icon is replaced
        // here.
        ImageView goBtn = searchView.findViewById(R.id.search_go_btn);
        goBtn.setImageResource(R.drawable.ic_search_white_24dp);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String queryText) {
                KLog.e("query", "onQueryTextSubmit");

                // modes 0 and 3 only search with exactly four characters
                if (queryMode == 0 || queryMode == 3) {
                    // For example, mode 3 with a four-character query sends "3" and the text; any
                    // other length only shows a toast and sends nothing.
                    if (queryText.length() == 4)
                        presenter.search(queryMode + "", queryText);
                    else
                        showToast((queryMode == 0 ? "" : "") + "");

                } else {
                    // Modes 1, 2 and 4 send the text as typed, with no length check.
                    presenter.search(queryMode + "", queryText);
                }

                // Returning true tells SearchView the submit was handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                KLog.e("query", "onQueryTextChange");

                return true;
            }
        });

        // Fallback button if the stored mode is outside 0–4; queryMode itself keeps the stored
        // value in that case.
        int checkedId = R.id.rb_query_mode1;
        queryMode = preferences.getInt("key_search_pref", 0);
        // Modes 0 and 2 get a phone keypad, modes 1, 3 and 4 a text keyboard; each mode has its
        // own hint.
        switch (queryMode) {
            case 0:
                checkedId = R.id.rb_query_mode1;
                searchView.setInputType(InputType.TYPE_CLASS_PHONE);
                searchView.setQueryHint(getResources().getString(R.string.search_sms_hint_1));
                break;
            case 1:
                checkedId = R.id.rb_query_mode2;
                searchView.setInputType(InputType.TYPE_CLASS_TEXT);
                searchView.setQueryHint(getResources().getString(R.string.search_sms_hint_2));
                break;
            case 2:
                checkedId = R.id.rb_query_mode3;
                searchView.setInputType(InputType.TYPE_CLASS_PHONE);
                searchView.setQueryHint(getResources().getString(R.string.search_sms_hint_3));
                break;
            case 3:
                checkedId = R.id.rb_query_mode4;
                searchView.setInputType(InputType.TYPE_CLASS_TEXT);
                searchView.setQueryHint(getResources().getString(R.string.search_sms_hint_4));
                break;
            case 4:
                checkedId = R.id.rb_query_mode5;
                searchView.setInputType(InputType.TYPE_CLASS_TEXT);
                searchView.setQueryHint(getResources().getString(R.string.search_sms_hint_5));
                break;
        }

        // Done before the listener below is attached, so restoring the saved button does not run
        // the listener or rewrite the preference.
        rg_query_mode.check(checkedId);

        rg_query_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Mirrors the mapping above in reverse: button rb_query_modeN sets mode N−1 with
                // the same input type and hint.
                switch (checkedId) {
                    case R.id.rb_query_mode1:
                        queryMode = 0;
                        searchView.setInputType(InputType.TYPE_CLASS_PHONE);
                        searchView.setQueryHint(getResources().getString(R.string.search_sms_hint_1));
                        break;
                    case R.id.rb_query_mode2:
                        queryMode = 1;
                        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
                        searchView.setQueryHint(getResources().getString(R.string.search_sms_hint_2));
                        break;
                    case R.id.rb_query_mode3:
                        queryMode = 2;
                        searchView.setInputType(InputType.TYPE_CLASS_PHONE);
                        searchView.setQueryHint(getResources().getString(R.string.search_sms_hint_3));
                        break;
                    case R.id.rb_query_mode4:
                        queryMode = 3;
                        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
                        searchView.setQueryHint(getResources().getString(R.string.search_sms_hint_4));
                        break;
                    case R.id.rb_query_mode5:
                        queryMode = 4;
                        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
                        searchView.setQueryHint(getResources().getString(R.string.search_sms_hint_5));
                        break;
                }

                // apply() writes asynchronously; the next submit already uses the new mode through
                // queryMode.
                preferences.edit().putInt("key_search_pref", queryMode).apply();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(ContextCompat.getColor(getContext(), R.color.gray_4))
                .size(getResources().getDimensionPixelSize(R.dimen.recyle_divider_size)).build());

        // Starts with an empty list that showResults later replaces; the fragment itself is passed
        // as the SmsRecordListener.
        adapter = new SmsRecordAdapter(null,
                R.layout.layout_swipe_sms_list,
                R.layout.layout_sms_header,
                new ArrayList<SectionSmsRecord>(),
                this);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Row clicks on a record open SmsDetailActivity with the record wrapped by
                // Parceler under SMS_RECORD_ITEM; header rows and rows without a record are
                // ignored.
                if (view.getId() == R.id.rl_sms_list_item) {
                    SectionSmsRecord sectionItem = SmsSearchFragment.this.adapter.getData().get(position);
                    if (sectionItem != null && !sectionItem.isHeader && sectionItem.t != null) {
                        SmsRecord item = sectionItem.t;
                        Intent intent = new Intent(getContext(), SmsDetailActivity.class);
                        intent.putExtra("SMS_RECORD_ITEM", Parcels.wrap(item));

                        SmsSearchFragment.this.startActivity(intent);
                    }
                } else if (view.getId() == R.id.rl_avater) {
                    // Avatar clicks toggle between not picked up (0) and picked up (1): status 1
                    // asks for confirmation before going back to 0, any other status, including 2,
                    // is sent straight as 1.
                    SectionSmsRecord sectionItem = SmsSearchFragment.this.adapter.getData().get(position);
                    if (sectionItem != null && !sectionItem.isHeader && sectionItem.t != null) {
                        if (sectionItem.t.getPickStatus() == 1) {//1已取件
                            SmsSearchFragment.this.showPickConfirm(sectionItem.t, position, false);
                        } else {
                            presenter.pickPackage(sectionItem.t.getId(), position, sectionItem.t.getPickStatus() != 1 ? 1 : 0);
                        }
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // Any touch on the list hides the keyboard; returning false leaves the event to the list
        // so scrolling and clicks still work.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }

    @Override
    public void onItemClick(SmsRecord item, int position) {
        // Status 0 (not picked up) is set straight to 2 (signed for on behalf); statuses 1 and 2
        // go through a confirmation dialog first.
        if (item.getPickStatus() != 0) {
            showPickConfirm(item, position, true);
        } else {
            presenter.pickPackage(item.getId(), position, 2);
        }
    }

    /**
     * alreadyPicked selects the branch: true comes from onItemClick and turns status 1 into 2 or
     * status 2 into 0; false comes from the avatar click, where the status is 1, and turns it into
     * 0. Nothing is sent until the positive button is pressed; the negative button only closes the
     * dialog.
     */
    private void showPickConfirm(final SmsRecord item, final int position, final boolean alreadyPicked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = "";
        if (alreadyPicked) {
            if (item.getPickStatus() == 1) {
                message = "该包裹已标记为已取件，确定再标记成已代签？";
            } else if (item.getPickStatus() == 2) {
                message = "该包裹已标记为已代签，确定取消代签？";
            }
        } else {
            message = "该包裹已标记为已取件，确定再标记成未取件？";
        }
        builder.setMessage(message);
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (alreadyPicked) {
                    presenter.pickPackage(item.getId(), position,
                            item.getPickStatus() == 1 ? 2 : 0);
                } else {
                    presenter.pickPackage(item.getId(), position,
                            item.getPickStatus() != 1 ? 1 : 0);
                }
            }
        });
        builder.setNegativeButton("", null);
        builder.create().show();
    }

    /**
     * Long clicks from the adapter do nothing on this screen.
     */
    @Override
    public void onItemLongClick(SmsRecord item, int position) {
    }

    @Override
    public void updateRecord(int position, SmsRecord record) {
        // position is the adapter index captured when pickPackage was called; responses whose
        // index no longer exists in the current list are dropped.
        if (position < 0 || position >= adapter.getData().size()) return;

        if (record == null) return;

        SectionSmsRecord sectionItem = adapter.getData().get(position);
        if (sectionItem != null && sectionItem.t != null) {
            // Only pickStatus and pickTime are copied onto the record already in the list, so the
            // row keeps its other fields, such as its avatar colour.
            sectionItem.t.setPickStatus(record.getPickStatus());
            sectionItem.t.setPickTime(record.getPickTime());

            // Redraws only this row instead of the whole list.
            adapter.notifyItemChanged(position);

            dataChanged = true;
        }
    }

    /**
     * Presenter
     */

    @Override
    public void setPresenter(@NonNull SmsSearchContract.Presenter presenter) {
        // Called from the SmsSearchPresenter constructor.
        this.presenter = presenter;
    }

    @Override
    public void showLoading(boolean active, String msg) {
        showProgress(active, msg);
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    @Override
    public void showResults(List<SectionSmsRecord> searchResults) {
        // Replaces the whole list, so positions from earlier results no longer apply.
        adapter.setNewData(searchResults);

        // An empty result hides the list and shows the empty view instead; INVISIBLE keeps the
        // list's layout space.
        recyclerView.setVisibility(searchResults.size() != 0 ? View.VISIBLE : View.INVISIBLE);
        query_result_emptyView.setVisibility(searchResults.size() != 0 ? View.INVISIBLE : View.VISIBLE);

        hideKeyboard();
    }

    private void hideKeyboard() {
        // The search field's window token identifies the window whose keyboard is hidden; the call
        // is skipped when the input method is not active.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }
}
