/*
 * Drives a customer manager view whose toolbar has a search field and an add-order action.
 * onCreateView binds mToolbar, wires up-navigation and asks for an options menu.
 * onCreateOptionsMenu then stores the menu, the search view and its text field, and the navigation
 * listener and onOptionsItemSelected use them later. Choosing search hides the add action. The
 * navigation button closes an open search and shows that action again, or else finishes the
 * activity. The presenter arrives through setPresenter, is subscribed in onResume and is
 * unsubscribed in onDestroy.
 */
package com.seltalix.kuaidilaiye.mvp.discovery.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.base.BaseFragment;

import core.app.module.presentation.discovery.customer.CustomerManagerPresenter;
import core.app.module.presentation.discovery.customer.CustomerManagerView;

import java.lang.reflect.Method;

public class CustomerManagerFragment extends BaseFragment implements CustomerManagerView, SearchView.OnQueryTextListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private SearchView.SearchAutoComplete searchText;
    private SearchView searchView;
    private Menu menu;
    private CustomerManagerPresenter presenter;

    public static CustomerManagerFragment newInstance() {
        return new CustomerManagerFragment();
    }

    /**
     * The cast needs the host to be CustomerManagerActivity; any other activity throws
     * ClassCastException. mToolbar must already be bound, which onCreateView ensures by binding
     * before it calls this method.
     */
    public void setupToolbar(View v) {
        AppCompatActivity activity = (CustomerManagerActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchText is assigned only in onCreateOptionsMenu, so this branch relies on the
                // menu having been created before the first navigation click.
                if (searchText.isShown()) {
                    try {
                        searchText.setText("");
                        // onCloseClicked is a private SearchView method, reached by reflection to
                        // collapse the field as its close button would. Any failure is only
                        // printed, and the add action below is still shown again.
                        Method method = searchView.getClass().getDeclaredMethod("onCloseClicked");
                        method.setAccessible(true);
                        method.invoke(searchView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 搜索框展开时先关闭搜索框，再重新显示之前隐藏的菜单项
                    menu.findItem(R.id.action_add_order).setVisible(true);
                } else {
                    getActivity().finish();
                }
            }
        });
    }


    /**
     * This is the only place presenter is assigned. onResume and onDestroy call it with no null
     * check, so it must be set before the fragment resumes.
     */
    @Override
    public void setPresenter(CustomerManagerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_customer_manager, menu);
        this.menu = menu;
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        // 获取searchText用来改变输入文字和提示文字的颜色
        searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setHintTextColor(getResources().getColor(R.color.white_with_alpha));
        searchText.setTextColor(getResources().getColor(android.R.color.white));
        // Expanding and then iconifying leaves the search collapsed to its icon until the user
        // taps it.
        searchView.onActionViewExpanded();
        searchView.setIconified(true);
        // 去掉边距
        LinearLayout searchFrame = searchView.findViewById(R.id.search_edit_frame);
        // The edit frame's left and right margins are set to 0 by changing its layout params and
        // setting them back.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) searchFrame.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        searchFrame.setLayoutParams(layoutParams);
        searchView.setOnQueryTextListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_manager, container, false);
        ButterKnife.bind(this, view);
        setupToolbar(view);
        // Without this call the framework never calls onCreateOptionsMenu, and menu, searchView
        // and searchText stay null.
        this.setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unsubscribe();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            // 点下搜索后隐藏添加按钮
            menu.findItem(R.id.action_add_order).setVisible(false);
        }
        // Returns true for every item, so no selection is passed on to the activity.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; this class does
        // no filtering of its own.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.subscribe();
    }
}
