package com.seltalix.kuaidilaiye.mvp.companies;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.component.FastScrollRecyclerView;
import com.seltalix.kuaidilaiye.data.entity.Company;
import com.seltalix.kuaidilaiye.listener.ItemClickListener;
import com.seltalix.kuaidilaiye.mvp.companydetails.CompanyDetailActivity;

import java.util.List;

/**
 * The courier companies in alphabet order with a letter header on each group; a row opens the
 * company's details.
 */
public class CompaniesFragment extends Fragment implements CompaniesContract.View {

    private FastScrollRecyclerView recyclerView;
    private CompaniesContract.Presenter presenter;

    public static CompaniesFragment newInstance() {
        return new CompaniesFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_companies, container, false);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return true;
    }

    @Override
    public void setPresenter(@NonNull CompaniesContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showCompanies(final List<Company> companies) {
        CompaniesAdapter adapter = new CompaniesAdapter(getContext(), companies);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), CompanyDetailActivity.class);
                intent.putExtra("COMPANY_ID", companies.get(position).getId());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
