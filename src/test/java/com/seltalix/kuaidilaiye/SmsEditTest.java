/*
 * Tests SmsEditActivity, the SMS editor. Numbers come in by typing, batch paste and two voice
 * engines, each with a serial code, a repeat check and list editing. It also covers saving and
 * restoring drafts, the long-message warning and the first-run guide. rows reads the phone list
 * straight from the RecyclerView's adapter and text reads any TextView; both are static so
 * SendConfirmTest can reuse them. Row 0 holds the newest number.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.baidu.speech.EventManager;
import com.iflytek.cloud.SpeechRecognizer;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SmsPhone;
import com.seltalix.kuaidilaiye.data.realm.DraftBoxRepository;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.sms.edit.SmsEditActivity;
import com.seltalix.kuaidilaiye.util.DeviceInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsEditTest {

    private final BackendServer server = Host.server();

    static List<SmsPhone> rows(Activity editor) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter) ((RecyclerView) editor.findViewById(R.id.rv_phone_list)).getAdapter()).getData();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void typesNumbersInEachSerialModeAndEditsTheList() throws Exception {
        Activity editor = Start.openEditor(server, "13950000001");
        // Prefix "A" and number "09": in mode 0 each number gets prefix plus number, and the
        // number then steps up, keeping its width.
        Host.type(editor, R.id.et_input_bianhao1, "A");
        Host.type(editor, R.id.et_input_bianhao2, "09");
        Start.typePhone(editor, "13812345678");
        Start.typePhone(editor, "13812345679");
        // The two numbers typed in mode 0 took A09 and A10, leaving the field at 11.
        assertEquals("11", text(editor, R.id.et_input_bianhao2));
        // Mode 1 attaches the prefix alone and mode 2 no code at all, as rows 1 and 0 show.
        Start.serialMode(editor, 1);
        Start.typePhone(editor, "13812345670");
        Start.serialMode(editor, 2);
        Start.typePhone(editor, "13812345678");
        List<SmsPhone> rows = rows(editor);
        assertEquals("共4条", text(editor, R.id.tv_count_phone));
        assertEquals("138-1234-5678", rows.get(0).getMobileFormat());
        assertNull(rows.get(0).getCode());
        assertEquals("A", rows.get(1).getCode());
        assertEquals("A10", rows.get(2).getCode());
        assertEquals("A09", rows.get(3).getCode());
        // a repeat is flagged and the phone vibrates
        assertTrue(rows.get(0).isRepeate());
        // Only the later copy is flagged: row 0 repeats row 3, and row 3 stays unflagged.
        assertFalse(rows.get(3).isRepeate());
        assertEquals(200, shadowOf((Vibrator) editor.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // the draft is saved as numbers come in
        DraftBox saved = DraftBoxRepository.getInstance().getDraftBoxes("13950000001").blockingFirst().get(0);
        assertEquals(4, saved.getList().size());

        Start.serialMode(editor, 0);
        Start.contextMenu(editor, 3, "复制号码");
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("138-1234-5678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // numbered again from the oldest row up: the serial fields go on after the newest
        Start.contextMenu(editor, 3, "从此条向上重新编号");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_reset_serial_number)).setText("005");
        // Starting from 005 at row 3 and going up gives 005, 006, 007 and 008 for rows 3 to 0, and
        // the serial field continues at 009.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reset_serial).performClick();
        Host.idle();
        assertEquals("A008", rows.get(0).getCode());
        assertEquals("A005", rows.get(3).getCode());
        assertEquals("009", text(editor, R.id.et_input_bianhao2));

        // swiping the newest row away in mode 0 asks to step the serial back
        Start.swipe(editor, R.id.rv_phone_list, 0);
        // The removed row held the newest code, so confirming steps the field back from 009 to
        // 008.
        assertTrue(Start.dialogShowing("删除的同时是否回退一下递增位置的货码计数？"));
        Start.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("008", text(editor, R.id.et_input_bianhao2));
        assertEquals("共3条", text(editor, R.id.tv_count_phone));

        // This number is already in the list, so duplicate removal below has exactly one row to
        // drop, bringing the count back to 3.
        Start.typePhone(editor, "13812345679");
        Start.menu(editor, R.id.action_duplicate_remove_menu);
        Start.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, rows(editor).size());
        Start.menu(editor, R.id.action_delete_all_menu);
        Start.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows(editor).size());
        assertEquals("共0条", text(editor, R.id.tv_count_phone));
    }

    @Test
    public void pastesABatchAndDropsTheInvalidNumbers() throws Exception {
        Activity editor = Start.openEditor(server, "13950000002");
        Host.click(editor, R.id.iv_batch_input);
        Activity batch = Host.next(editor);
        // The numbers are split on full-width commas. The seven-digit one is dropped with a toast,
        // and the two valid ones keep their pasted order.
        Host.type(batch, R.id.et_batch_input_phone, "13811112222，1381111，13811113333");
        Host.click(batch, R.id.btn_input_complete);
        Start.returnResult(batch, editor);
        assertEquals("已自动排除非法号码", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(editor).size());
        assertEquals("138-1111-2222", rows(editor).get(0).getMobileFormat());
    }

    @Test
    public void theDraftComesBackWhenTheEditorOpensIt() throws Exception {
        Activity editor = Start.openEditor(server, "13950000003");
        Host.type(editor, R.id.et_edit_sms, "快递到了");
        Start.typePhone(editor, "13812340001");
        // Leaving the editor returns result code 18 with the draft parceled under
        // RESULT_DRAFT_OUT, owned by the courier's phone.
        editor.onBackPressed();
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(18, shadowOf(editor).getResultCode());
        DraftBox draft = Parcels.unwrap(result.getParcelableExtra("RESULT_DRAFT_OUT"));
        assertEquals("13950000003", draft.getOwerphone());

        // Passing the draft back in under RESULT_DRAFT_IN restores its text and numbers.
        Activity again = Robolectric.buildActivity(SmsEditActivity.class,
                new Intent().putExtra("RESULT_DRAFT_IN", Parcels.wrap(draft))).setup().get();
        Host.idle();
        assertEquals("快递到了", text(again, R.id.et_edit_sms));
        assertEquals("138-1234-0001", rows(again).get(0).getMobileFormat());
    }

    @Test
    public void aNewMessageStartsFromTheLatestTemplateAndARetypedNumberIsNoRepeat() throws Exception {
        // SmsModelTest.mine stores one of the courier's own templates. A new editor fills the
        // message from it asynchronously, hence the await.
        SmsModelTest.mine("m11", "13950000012", "快递到了，请来取", "2019-01-02 08:00:00");
        Activity editor = Start.openEditor(server, "13950000012");
        Host.await(() -> "快递到了，请来取".equals(text(editor, R.id.et_edit_sms)));

        Start.typePhone(editor, "13812340011");
        EditText row = (EditText) Start.rowView(editor, R.id.rv_phone_list, 0, R.id.tv_phone);
        row.requestFocus();
        // The shown number has dashes and 13 characters. Deleting the last digit and typing it
        // again gives the same number, which must not be flagged as a repeat of itself.
        row.getText().delete(12, 13);
        row.getText().append("1");
        assertFalse(rows(editor).get(0).isRepeate());
    }

    @Test
    public void serialsStepWithTheirZeroPadding() {
        // Stepping keeps the zero-padded width and widens only on overflow, 999 to 1000; stepping
        // down keeps the width too.
        assertEquals("010", DeviceInfo.incrementPadded("009"));
        assertEquals("1000", DeviceInfo.incrementPadded("999"));
        assertEquals("009", DeviceInfo.decrementPadded("010"));
    }

    @Test
    public void aLongMessageIsWarnedOfBeforeConfirming() throws Exception {
        Activity editor = Start.openEditor(server, "13950000004");
        Start.serialMode(editor, 2);
        Start.typePhone(editor, "13812340002");
        // 64 characters and the 6 of the signature make 70: straight to confirmation
        Host.type(editor, R.id.et_edit_sms, new String(new char[64]).replace('\0', '好'));
        // Drains activities started earlier so the next intent read is the one the send button
        // starts.
        while (shadowOf(editor).getNextStartedActivity() != null) {
            // what the main screen asked for before
        }
        Host.click(editor, R.id.iv_send_sms);
        assertEquals("SendConfirmActivity", shadowOf(editor).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // 65 characters plus the signature pass 70, so a warning dialog shows and no activity is
        // started.
        Host.type(editor, R.id.et_edit_sms, new String(new char[65]).replace('\0', '好'));
        Host.click(editor, R.id.iv_send_sms);
        assertTrue(Start.dialogShowing("温馨提示"));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void speaksNumbersAndHearsThemReadBack() throws Exception {
        Activity editor = Start.openEditor(server, "13950000005");
        Start.serialMode(editor, 2);
        // With broadcast on, every number taken by voice is read back through the speech
        // synthesizer.
        Start.menu(editor, R.id.action_voice_broadcast);
        assertEquals("已开启号码录入播报", ShadowToast.getTextOfLatestToast());
        Start.openVoiceInput(editor);
        // EventManager.hear feeds a recognition result. Spaces are dropped, and the 11 digits
        // become a new row that is spoken back.
        EventManager.hear("138 1234 5678");
        Host.idle();
        assertEquals("138-1234-5678", rows(editor).get(0).getMobileFormat());
        assertEquals("13812345678", com.baidu.tts.client.SpeechSynthesizer.lastSpoken());
        // eleven digits may come in two pieces, and no more than eleven
        EventManager.hear("139 8765");
        Host.idle();
        // Seven digits are kept and the user is asked to go on; the next four complete an
        // eleven-digit number.
        assertEquals("请继续说~", ShadowToast.getTextOfLatestToast());
        EventManager.hear("4321");
        Host.idle();
        assertEquals("139-8765-4321", rows(editor).get(0).getMobileFormat());
        EventManager.hear("1398765432101");
        Host.idle();
        // Thirteen digits are refused with a prompt to speak again and no row is added, so two
        // rows remain.
        assertEquals("请靠近麦克风，再说一遍～", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(editor).size());

        // the other engine
        ShadowDialog.getLatestDialog().cancel();
        Start.menu(editor, R.id.action_change_engine);
        assertEquals("已切换为男声听写", ShadowToast.getTextOfLatestToast());
        Start.openVoiceInput(editor);
        SpeechRecognizer.hear("13612345678");
        Host.idle();
        assertEquals("136-1234-5678", rows(editor).get(0).getMobileFormat());
        assertEquals("13612345678", com.iflytek.cloud.SpeechSynthesizer.lastSpoken());
    }

    @Test
    public void theGuideWalksThroughTheEditorOnce() throws Exception {
        Activity editor = Start.openEditor(server, "13950000009");
        // The guide starts after a delay, so 500 ms pass before its first hint is read.
        Host.idleFor(500);
        for (String hint : new String[]{"点这里用相机扫描号码", "点这里选择短信模板", "点这里一键去除重复号码",
                "更多里可切换听写引擎、开启号码播报"}) {
            // Each hint is the last text on screen and a tap moves to the next. After the fourth,
            // the guide is stored as shown in default shared preferences.
            assertEquals(hint, Host.texts(editor).get(Host.texts(editor).size() - 1));
            Start.tapGuide(editor);
        }
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(editor).getInt("is_sms_edit_guide", 0));
    }
}
