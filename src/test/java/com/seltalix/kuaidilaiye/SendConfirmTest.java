/*
 * Tests the confirmation screen reached from the SMS editor and the backend's pricing, sending and
 * charging. The UI tests type into the editor opened by Start.openEditor and read the preview.
 * theServerPricesSendsAndCharges skips the UI: it prices drafts built by draft with Start.affirm
 * and sends them by send id with Start.createSession. It then checks the backend's SMS and money
 * records.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.GridView;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SendConfirmResponse;
import com.seltalix.kuaidilaiye.data.entity.SmsPhone;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.retrofit.ApiService;
import com.seltalix.kuaidilaiye.retrofit.RequestBuilder;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;

import io.realm.RealmList;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendConfirmTest {

    private final BackendServer server = Host.server();

    @Test
    public void showsTheSignatureAtFrontAndBackAndTheChosenSerialPosition() throws Exception {
        Activity editor = Start.openEditor(server, "13950000007");
        // A serial prefix "B" in the first field makes the code marker appear in the preview.
        Host.type(editor, R.id.et_input_bianhao1, "B");
        Start.typePhone(editor, "13812340007");
        Host.type(editor, R.id.et_edit_sms, "请来取件");
        Host.click(editor, R.id.iv_send_sms);
        Activity confirm = Host.next(editor);
        assertEquals("将给 1 个号码发送以下内容：(货码自动替换)", SmsEditTest.text(confirm, R.id.tv_send_confirm_header));
        // the marker (an image) stands where the code goes
        assertEquals("【快递来也】请来取件\uFFFC ", SmsEditTest.text(confirm, R.id.tv_send_confirm_content));
        // Moving the signature to the back also opens a warning dialog about carriers, which must
        // be dismissed before the next tap.
        Start.menu(confirm, R.id.action_sign_position);
        assertEquals("请来取件\uFFFC 【快递来也】", SmsEditTest.text(confirm, R.id.tv_send_confirm_content));
        assertTrue(Start.dialogShowing("由于运营商限制，部分移动号码即使设置后置签名但实际接收到的仍是前置的。"));
        Start.button(DialogInterface.BUTTON_POSITIVE);
        Host.click(confirm, R.id.tv_send_confirm_content);
        GridView grid = Host.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        // Picking position 2 in the grid puts the marker after the first two characters. Pressing
        // back returns that position to the editor under SERIAL_POSITION.
        grid.performItemClick(null, 2, 2);
        Host.idle();
        assertEquals("请来\uFFFC 取件【快递来也】", SmsEditTest.text(confirm, R.id.tv_send_confirm_content));
        // the pricing never came (its type adapters name blank classes), so the order is not confirmed
        Host.click(confirm, R.id.btn_send_now);
        assertEquals("订单未确认！", ShadowToast.getTextOfLatestToast());
        confirm.onBackPressed();
        assertEquals(2, shadowOf(confirm).getResultIntent().getIntExtra("SERIAL_POSITION", -1));
    }

    @Test
    public void previewsTheTextAsTypedAndEndsItsLoading() throws Exception {
        Activity editor = Start.openEditor(server, "13950000011");
        Start.typePhone(editor, "13812340011");
        // The text mixes an ampersand, angle brackets, a newline and an img tag, and the preview
        // must show it literally rather than as markup.
        Host.type(editor, R.id.et_edit_sms, "A&B <东门>\n<img src='x'>");
        Host.click(editor, R.id.iv_send_sms);
        Activity confirm = Host.next(editor);
        assertEquals("【快递来也】A&B <东门>\n<img src='x'>\uFFFC ", SmsEditTest.text(confirm, R.id.tv_send_confirm_content));
        // the pricing fails (its type adapters name blank classes): its loading indicator goes
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds an unsaved DraftBox in which every phone gets code "A1", so each sent text ends with
     * that code.
     */
    static DraftBox draft(String content, String... phones) {
        DraftBox draft = new DraftBox();
        draft.setContent(content);
        RealmList<SmsPhone> list = new RealmList<>();
        for (String phone : phones) {
            SmsPhone smsPhone = new SmsPhone();
            smsPhone.setMobile(phone);
            smsPhone.setCode("A1");
            list.add(smsPhone);
        }
        draft.setList(list);
        return draft;
    }

    @Test
    public void theServerPricesSendsAndCharges() throws Exception {
        // a new courier has 10 free messages and no money
        Start.openEditor(server, "13950000008");
        // One of the three numbers has only seven digits. It comes back in errorPhones, only the
        // two valid ones are priced (both free), and the send is refused until the bad number is
        // removed.
        SendConfirmResponse priced = Start.affirm(draft("请来取件", "13812340001", "13812340002", "1381234")).getResult();
        assertArrayEquals(new String[]{"1381234"}, priced.getErrorPhones());
        assertEquals(2, priced.getTotal());
        assertEquals(2, priced.getFreeCurrent());
        assertEquals(0, priced.getFeeCount());
        assertEquals("请剔除非法号码后再发送", Start.createSession(priced.getSendId()).getMsg());

        priced = Start.affirm(draft("请来取件", "13812340001", "13812340002")).getResult();
        assertTrue(Start.createSession(priced.getSendId()).isOk());
        // The backend lists sent messages by the courier's phone, in draft order, with the code
        // appended to each text.
        List<JsonObject> sent = server.sms.sent("13950000008");
        assertEquals(2, sent.size());
        assertEquals("请来取件取货码A1", sent.get(0).get("titel").getAsString());
        assertEquals("13812340002", sent.get(1).get("mobile").getAsString());

        // 65 characters with the code and the signature take two messages
        String longText = new String(new char[60]).replace('\0', '好');
        // With code and signature added, the 60-character text costs two messages for a single
        // recipient.
        assertEquals(2, Start.affirm(draft(longText, "13812340003")).getResult().getTotal());
        // eight free messages are left: nine cost one more, which no money pays for
        priced = Start.affirm(draft("请来取件", "13812340001", "13812340002", "13812340003", "13812340004",
                "13812340005", "13812340006", "13812340007", "13812340008", "13812340009")).getResult();
        assertEquals(8, priced.getFreeCurrent());
        assertEquals(1, priced.getFeeCount());
        assertEquals(1, priced.getArrearage());
        assertEquals(0.05, priced.getArrearageAmount(), 1e-9);
        assertEquals("余额不足", Start.createSession(priced.getSendId()).getMsg());

        // with 55 yuan recharged (50 and the promotion's 5) the message is paid for and billed
        server.money.paid(PersonalTest.order(50));
        assertTrue(Start.createSession(priced.getSendId()).isOk());
        assertEquals(11, server.sms.sent("13950000008").size());
        // The user is reloaded through the app's own Retrofit client to see the charge: 55 - 0.05
        // = 54.95, and no free messages left.
        UserInfo user = RetrofitClient.getRetrofit().create(ApiService.class).refreshUserInfo(
                RetrofitClient.jsonBody(RequestBuilder.buildRequest("userService&queryUser", new JsonObject())))
                .blockingFirst().getResult();
        assertEquals(54.95, user.getMoney(), 1e-9);
        assertEquals(0, user.getSmsFree());
    }
}
