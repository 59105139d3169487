/*
 * Checks that seeding the system SMS templates and the courier companies can run twice without
 * duplicating rows. After two rounds there are still 20 templates and 14 companies, and the
 * company under key "shunfeng" is the expected one. Every query is read with blockingFirst, so it
 * finishes before its assertion.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltalix.kuaidilaiye.data.entity.Company;
import com.seltalix.kuaidilaiye.data.entity.SmsModel;
import com.seltalix.kuaidilaiye.data.realm.ApiClientFactory;
import com.seltalix.kuaidilaiye.data.realm.SmsModelRepository;
import com.seltalix.kuaidilaiye.data.source.CompanyRepository;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeedingTest {

    @Test
    public void seedingFillsTheSystemTemplatesAndTheCompaniesOnce() {
        // Two passes: a second seeding that added rows again would push the counts above 20 and
        // 14.
        for (int i = 0; i < 2; i++) {
            SmsModelRepository.getInstance().seedSmsModels();
            CompanyRepository.getInstance(ApiClientFactory.getInstance()).initCompanies();
        }

        List<SmsModel> templates = SmsModelRepository.getInstance().getSmsModels(1).blockingFirst();
        assertEquals(20, templates.size());
        List<Company> companies = CompanyRepository.getInstance(ApiClientFactory.getInstance())
                .getCompanies().blockingFirst();
        assertEquals(14, companies.size());
        assertTrue(CompanyRepository.getInstance(ApiClientFactory.getInstance())
                .getCompany("shunfeng").blockingFirst().getName().contains("顺丰"));
    }
}
