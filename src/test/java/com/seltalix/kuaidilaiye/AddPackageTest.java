/*
 * Robolectric tests of adding a package by its number. Each test starts the backend through
 * Host.server(), seeds scan events where it needs them, types a number into the add screen and
 * taps add. It then checks the company and status shown and what PackageRepository saved.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import backend.BackendServer;

import com.seltalix.kuaidilaiye.data.entity.Package;
import com.seltalix.kuaidilaiye.data.realm.ApiClientFactory;
import com.seltalix.kuaidilaiye.data.realm.PackageRepository;
import com.seltalix.kuaidilaiye.data.source.CompanyRepository;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.addpackage.AddPackageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddPackageTest {

    /**
     * The field initializer runs before each test method, so the backend, the proxy properties and
     * a fresh event bus are in place before any activity is built.
     */
    private final BackendServer server = Host.server();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity add(String number) {
        CompanyRepository.getInstance(ApiClientFactory.getInstance()).initCompanies();
        Activity add = Robolectric.buildActivity(AddPackageActivity.class).setup().get();
        Host.type(add, R.id.et_package_number, number);
        Host.click(add, R.id.btn_add_package);
        return add;
    }

    @Test
    public void aScannedPackageIsAddedWithItsCompanyAndLatestStatus() {
        // Two scan events for the same number, with states "1" then "5". The later one is expected
        // both as the shown status and as the saved state.
        server.kuaidi.scan("zhongtong", "731234567894", "1", "【杭州市】中通快递 已揽收");
        server.kuaidi.scan("zhongtong", "731234567894", "5", "【杭州市】快件派送中，派件员 13800000000");
        Activity add = add("731234567894");
        // The lookup finishes off the main thread, so the test waits until the status text is no
        // longer empty.
        Host.await(() -> text(add, R.id.tv_package_status).length() > 0);
        assertEquals("中通快递", text(add, R.id.tv_package_company));
        assertEquals("派件 - 【杭州市】快件派送中，派件员 13800000000", text(add, R.id.tv_package_status));

        Package saved = PackageRepository.getInstance().getPackage("731234567894").blockingFirst();
        assertEquals("5", saved.getState());
        // Both events are saved. The first entry carries the phone number from the later event, so
        // the newest event comes first.
        assertEquals(2, saved.getData().size());
        assertEquals("13800000000", saved.getData().get(0).getPhone());
    }

    @Test
    public void aPackageNobodyScannedIsKeptWithoutStatusAndAnUnknownNumberIsRefused() {
        // No scans are seeded for this number, yet the screen still shows a company matched from
        // the number and a no-information status, and the package is saved with state "0".
        Activity add = add("YT9876543210987");
        Host.await(() -> text(add, R.id.tv_package_status).length() > 0);
        assertEquals("圆通速递", text(add, R.id.tv_package_company));
        assertEquals("暂无物流信息", text(add, R.id.tv_package_status));
        assertEquals("0", PackageRepository.getInstance().getPackage("YT9876543210987").blockingFirst().getState());

        add("ABC123");
        // A number with no matching company only produces a toast, checked through the text of the
        // latest toast, and nothing is saved.
        Host.await(() -> "无法识别该单号的快递公司".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PackageRepository.getInstance().hasPackage("ABC123"));
    }
}
