/*
 * Renders one company's name, phone and website, each as a bold label line followed by the value,
 * and offers three actions. Tapping the phone opens the dialer, tapping the website copies it to
 * the clipboard, and the floating button shares all three texts. The presenter is injected through
 * setPresenter before the fragment resumes; onResume starts loading and onDestroy stops it, and
 * data arrives through the show methods. The phone and website values are cached in fields for the
 * click handlers.
 */
package com.seltalix.kuaidilaiye.mvp.companydetails;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.mvp.companydetails.CompanyDetailContract.CompanyDetailPresenterContract;
import com.seltalix.kuaidilaiye.mvp.companydetails.CompanyDetailContract.CompanyDetailViewContract;
import com.seltalix.kuaidilaiye.util.ClipboardUtils;

public class CompanyDetailFragment extends Fragment implements CompanyDetailViewContract {


    private AppCompatTextView companyNameView;
    private AppCompatTextView phoneView;
    private AppCompatTextView websiteView;
    private FloatingActionButton fab;

    /**
     * Filled by showPhoneNumber and showWebsite; both stay null until the first load delivers
     * data, which is why the click handlers check for null.
     */
    private String phoneNumber;
    private String website;


    /**
     * Set by the presenter's constructor through setPresenter; onResume and onDestroy dereference
     * it, so the presenter must exist before the fragment resumes.
     */
    private CompanyDetailPresenterContract presenter;

    public static CompanyDetailFragment newInstance() {
        return new CompanyDetailFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_details, container, false);
        initViews(view);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareCompanyInfo();
            }
        });
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty number starts the dial intent; ACTION_DIAL opens the dialer
                // with the number filled in rather than placing the call.
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    getActivity().startActivity(intent);
                }
            }
        });

        websiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only null, before the first load, is skipped here; an empty string is copied as
                // is.
                if (website != null) {
                    ClipboardUtils.copyText(getContext(), website);
                }
            }
        });
        // Required for onOptionsItemSelected to receive the toolbar's up button.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen fetches the company again.
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every subscription the presenter added, including those from repeated resumes.
        presenter.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        // Every item, not only home, is reported as handled.
        return true;
    }

    /**
     * Casts the host to CompanyDetailActivity, so this fragment only works inside that activity;
     * the layout's toolbar becomes the action bar with its up arrow shown.
     */
    public void initViews(View view) {
        CompanyDetailActivity activity = (CompanyDetailActivity) getActivity();
        activity.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fab = view.findViewById(R.id.fab);
        companyNameView = view.findViewById(R.id.textViewCompany);
        phoneView = view.findViewById(R.id.textViewCompanyPhoneNumber);
        websiteView = view.findViewById(R.id.textViewCompanyWebsite);
    }

    @Override
    public void setPresenter(@NonNull CompanyDetailPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showCompanyName(String companyName) {
        // Null becomes an empty string so the span offsets can be computed. For example, with
        // label "Name" and value "ABC" the result "Name\nABC" has length 8, so the bold span
        // covers 0 to 4 (8-3-1, the label), the newline at index 4 has no span, and the normal
        // span covers 5 to 8.
        if (companyName == null) companyName = "";
        String result = getString(R.string.company_name) + "\n" + companyName;
        Spannable spannableCompanyName = new SpannableStringBuilder(result);
        spannableCompanyName.setSpan(new StyleSpan(Typeface.BOLD),
                0, result.length() - companyName.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableCompanyName.setSpan(new StyleSpan(Typeface.NORMAL),
                result.length() - companyName.length(), result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        companyNameView.setText(spannableCompanyName);
    }

    @Override
    public void showPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) phoneNumber = "";
        this.phoneNumber = phoneNumber;
        String result = getString(R.string.phone_number) + "\n" + phoneNumber;
        Spannable spannablePhone = new SpannableStringBuilder(result);
        spannablePhone.setSpan(new StyleSpan(Typeface.BOLD),
                0, result.length() - phoneNumber.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The value range gets a URLSpan whose URL is the raw number, and the label keeps the same
        // bold range as in showCompanyName.
        spannablePhone.setSpan(new URLSpan(phoneNumber),
                result.length() - phoneNumber.length(), result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneView.setText(spannablePhone);
    }

    @Override
    public void showWebsite(String website) {
        if (website == null) website = "";
        // Cached for the website click handler.
        this.website = website;
        String result = getString(R.string.official_website) + "\n" + website;
        Spannable spannableWebsite = new SpannableStringBuilder(result);
        spannableWebsite.setSpan(new StyleSpan(Typeface.BOLD),
                0, result.length() - website.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableWebsite.setSpan(new URLSpan(website),
                result.length() - website.length(), result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        websiteView.setText(spannableWebsite);
    }

    @Override
    public void showError() {
        Snackbar.make(fab, R.string.something_wrong, Snackbar.LENGTH_SHORT).show();
    }

    public void shareCompanyInfo() {
        // Reads what the text views show, so each shared line includes its label and value.
        String company = companyNameView.getText().toString();
        String phone = phoneView.getText().toString();
        String website = websiteView.getText().toString();
        String message = company + "\n" + phone + "\n" + website;

        try {
            Intent share = new Intent().setAction(Intent.ACTION_SEND).setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, message);
            // If no app can take the chooser intent, the same error snackbar as showError appears.
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        } catch (ActivityNotFoundException ex) {
            Snackbar.make(fab, R.string.something_wrong, Snackbar.LENGTH_SHORT).show();
        }
    }
}
