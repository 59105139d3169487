/*
 * Checks the courier-company list and its detail screen. One test loads the companies through the
 * repository, checks the letter headers, taps a company, and builds the detail screen from the
 * captured intent to check the dial intent, the copied website and the share text. The other
 * builds the adapter directly on five hand-made companies to pin down how headers are assigned.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.seltalix.kuaidilaiye.data.entity.Company;
import com.seltalix.kuaidilaiye.data.realm.ApiClientFactory;
import com.seltalix.kuaidilaiye.data.source.CompanyRepository;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.companies.CompaniesActivity;
import com.seltalix.kuaidilaiye.mvp.companies.CompaniesAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompaniesTest {

    /**
     * Walks every adapter position and keeps the section name of those whose view type is 1, so
     * the result lists the headers in display order.
     */
    private static List<String> headers(CompaniesAdapter adapter) {
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 1) {
                headers.add(adapter.getSectionName(i));
            }
        }
        return headers;
    }

    private static Company company(String alphabet) {
        Company company = new Company();
        company.setAlphabet(alphabet);
        return company;
    }

    @Test
    public void theListGroupsCompaniesByLetterAndACompanyCanBeDialledCopiedAndShared() {
        // The company data is set up before the activity is built, and the await then waits for
        // the list to show a known company before the adapter is read.
        CompanyRepository.getInstance(ApiClientFactory.getInstance()).initCompanies();
        Activity list = Robolectric.buildActivity(CompaniesActivity.class).setup().get();
        Host.await(() -> Host.texts(list).contains("百世快递"));
        CompaniesAdapter adapter = (CompaniesAdapter) ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
        assertEquals(Arrays.asList("B", "D", "E", "J", "S", "T", "Y", "Z"), headers(adapter));

        Start.tapText(list, "顺丰速运");
        // Robolectric records the started intent instead of launching it, so the detail activity
        // is built by hand from the intent carrying COMPANY_ID.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("shunfeng", open.getStringExtra("COMPANY_ID"));
        Activity details = Robolectric.buildActivity(
                com.seltalix.kuaidilaiye.mvp.companydetails.CompanyDetailActivity.class, open).setup().get();
        Host.await(() -> Host.texts(details).contains("公司名称\n顺丰速运"));
        Host.click(details, R.id.textViewCompanyPhoneNumber);
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95338", dial.getDataString());
        // Tapping the website copies it rather than opening it, so the check reads the first item
        // of the primary clip.
        Host.click(details, R.id.textViewCompanyWebsite);
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.sf-express.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Host.click(details, R.id.fab);
        // The started intent carries the real share intent in EXTRA_INTENT, and the service phone
        // is read from its text.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("客服电话\n95338"));
    }

    @Test
    public void digitsShareTheHashHeaderAndEachNewInitialStartsAGroup() {
        // Only the alphabet field is set, since that is all the headers use.
        CompaniesAdapter adapter = new CompaniesAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                company("1st"), company("2nd"), company("sf"), company("sto"), company("Sz")));
        // Four headers for five companies: the digit initials each open a group that shows as "#",
        // while the two "S" groups show that a lowercase and an uppercase initial are kept apart.
        assertEquals(Arrays.asList("#", "#", "S", "S"), headers(adapter));
        // Position 3 does not need to be a header to report a section name.
        assertEquals("S", adapter.getSectionName(3));
    }
}
