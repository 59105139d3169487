/*
 * Exercises the phone-number scanning screen. Frames installs a fake camera and holds text,
 * barcode or blank frames in front of the preview until a condition holds, and rows are read from
 * the fragment's phoneAdapter. Scanned rows are saved to a draft with id "ocr_phones", read back
 * through DraftBoxRepository. The cases cover serial codes and repeats, waybill barcodes, blank
 * frames, the cloud engine, typed and spoken input, discard, handing the rows to the editor's
 * draft, torch and zoom, the crash-log prompt, and the OcrUtils helpers.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.baidu.speech.EventManager;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SmsPhone;
import com.seltalix.kuaidilaiye.data.realm.DraftBoxRepository;
import com.seltalix.kuaidilaiye.host.Frames;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.personal.login.LoginRegisterActivity;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity.PhoneOcrActivity;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.activity.PhoneOcrFragment;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.camera.CameraPreview;
import com.seltalix.kuaidilaiye.mvp.sms.edit.ocr.recog.OcrUtils;

import android.graphics.Rect;

import java.util.List;

import io.realm.RealmList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrTest {

    private final BackendServer server = Host.server();

    /** The scanning screen as the editor opens it, for the editor's draft. */
    private PhoneOcrActivity open(String draftId) {
        // The camera must be installed before the activity is built, so the screen finds it when
        // it starts.
        Frames.installCamera();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneOcrActivity.class);
        // DRAFT_BOX_ID names the editor's draft; completing the scan records it as the hand-over
        // draft's parent.
        intent.putExtra("DRAFT_BOX_ID", draftId);
        PhoneOcrActivity activity = Robolectric.buildActivity(PhoneOcrActivity.class, intent).setup().get();
        Host.idle();
        return activity;
    }

    /**
     * The scanning fragment is found by the view_pager id, and its adapter's data is the
     * newest-first row list.
     */
    private static List<SmsPhone> rows(Activity activity) {
        return ((PhoneOcrFragment) ((PhoneOcrActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.view_pager)).phoneAdapter.getData();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns only once one more row has appeared, so a repeated number must still add a row.
     */
    private static void scan(Activity activity, CameraPreview preview, String number) {
        int before = rows(activity).size();
        Frames.hold(preview, Frames.text(preview, number), () -> rows(activity).size() > before);
    }

    /**
     * Blocks until the repository emits the draft once.
     */
    private static DraftBox draft(String id) {
        return DraftBoxRepository.getInstance().getDraftBox(id).blockingFirst();
    }

    /**
     * Uses a standalone login screen, because the cloud engine and the log upload need a logged-in
     * user.
     */
    private void logIn(String phone) throws Exception {
        Activity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        Start.register(login, server, phone, "pw" + phone);
        Start.logIn(login, phone, "pw" + phone);
    }

    @Test
    public void scansNumbersWithSerialCodesAndFlagsARepeat() {
        PhoneOcrActivity activity = open("draft-scan");
        // Serial prefix "A" starting at 1: the three scans get A1, A2 and A3, and the counter
        // field moves on to 4.
        Host.type(activity, R.id.et_input_ocr_bianhao1, "A");
        Host.type(activity, R.id.et_input_ocr_bianhao2, "1");
        CameraPreview preview = Frames.startPreview(activity);

        scan(activity, preview, "138 0013 8001");
        scan(activity, preview, "139 0013 9002");
        scan(activity, preview, "138 0013 8001");

        List<SmsPhone> rows = rows(activity);
        assertEquals("138-0013-8001", rows.get(0).getMobileFormat());
        assertEquals("A3", rows.get(0).getCode());
        // Rows are newest first, so index 0 is the third scan; only that later copy of 138 0013
        // 8001 is flagged, and the first scan at index 2 is not.
        assertTrue(rows.get(0).isRepeate());
        assertEquals("13900139002", rows.get(1).getMobile());
        assertEquals("A2", rows.get(1).getCode());
        assertFalse(rows.get(1).isRepeate());
        assertEquals("A1", rows.get(2).getCode());
        assertFalse(rows.get(2).isRepeate());
        assertEquals("4", text(activity, R.id.et_input_ocr_bianhao2));
        assertEquals("共 3 条", text(activity, R.id.tv_ocr_count));
        assertTrue(Host.texts(activity).contains("重复"));
        // Every scan is saved straight to the ocr_phones draft.
        assertEquals(3, draft("ocr_phones").getList().size());
    }

    @Test
    public void aWaybillBarcodeGoesOnTheNewestRow() {
        PhoneOcrActivity activity = open("draft-waybill");
        CameraPreview preview = Frames.startPreview(activity);
        // Typed numbers become rows without a scan, so ...8004 is the newest row.
        Host.type(activity, R.id.et_ocr_input_phone, "13800138003");
        Host.type(activity, R.id.et_ocr_input_phone, "13800138004");
        // Switches the scanner to barcodes; the code read goes on the newest row only, and the
        // older row keeps a null courier number.
        Host.click(activity, R.id.ll_scan_waybill);

        Frames.hold(preview, Frames.barcode(preview, "YT1234567890123"),
                () -> rows(activity).get(0).getCourierNo() != null);

        assertEquals("YT1234567890123", rows(activity).get(0).getCourierNo());
        assertNull(rows(activity).get(1).getCourierNo());
        assertTrue(Host.texts(activity).contains("YT1234567890123"));
        assertEquals("YT1234567890123", draft("ocr_phones").getList().get(0).getCourierNo());
    }

    @Test
    public void aFrameWithNoNumberAddsNothing() {
        PhoneOcrActivity activity = open("draft-blank");
        CameraPreview preview = Frames.startPreview(activity);
        // The blank frame is held for two seconds of wall time and must add no row; a real scan
        // afterwards shows the screen still reads numbers.
        long until = System.currentTimeMillis() + 2000;
        Frames.hold(preview, Frames.blank(preview), () -> System.currentTimeMillis() > until);
        assertEquals(0, rows(activity).size());

        scan(activity, preview, "138 0013 8005");
        assertEquals("13800138005", rows(activity).get(0).getMobile());
    }

    @Test
    public void theCloudEngineReadsTheCapturedFrame() throws Exception {
        logIn("13960000001");
        PhoneOcrActivity activity = open("draft-cloud");
        CameraPreview preview = Frames.startPreview(activity);
        // Tapping the mode label toggles to the cloud engine, and fabCapture sends the held frame
        // to it.
        Host.click(activity, R.id.tv_ocr_mode);
        assertEquals("云端引擎", text(activity, R.id.tv_ocr_mode));

        Host.click(activity, R.id.fabCapture);
        scan(activity, preview, "139 6000 0002");

        assertEquals("13960000002", rows(activity).get(0).getMobile());
        // With no serial fields typed, the row's code is "0".
        assertEquals("0", rows(activity).get(0).getCode());
    }

    @Test
    public void aNumberIsTypedOrSpokenOnThisScreenToo() {
        // Granting the audio and storage permissions up front lets the voice button start
        // listening without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhoneOcrActivity activity = open("draft-voice");
        Host.type(activity, R.id.et_ocr_input_phone, "13800138010");
        // A typed number is taken as a row and the input field is cleared.
        assertEquals("", text(activity, R.id.et_ocr_input_phone));

        Host.click(activity, R.id.iv_voice_recognizer);
        // The spoken number comes back spaced; the screen stores it digits only as the newest row.
        EventManager.hear("138 0013 8011");
        Host.idle();

        assertEquals("13800138011", rows(activity).get(0).getMobile());
        assertEquals("13800138010", rows(activity).get(1).getMobile());
    }

    @Test
    public void retypingARowsOwnNumberIsNoRepeat() {
        PhoneOcrActivity activity = open("draft-retype");
        Host.type(activity, R.id.et_ocr_input_phone, "13800138012");
        EditText row = (EditText) Start.rowView(activity, R.id.rv_ocr_phones, 0, R.id.xedit_phone_ocr);
        row.requestFocus();
        // The row shows "138-0013-8012", 13 characters, so index 12 is the last digit; deleting
        // and retyping it leaves the row's own number, which must not count as a repeat of itself.
        row.getText().delete(12, 13);
        row.getText().append("2");
        assertFalse(rows(activity).get(0).isRepeate());
    }

    @Test
    public void discardAsksAndThrowsTheScannedRowsAway() {
        PhoneOcrActivity activity = open("draft-discard");
        Host.type(activity, R.id.et_ocr_input_phone, "13800138006");
        // A typed number is saved to the draft at once, before any completion.
        assertEquals(1, draft("ocr_phones").getList().size());

        Host.click(activity, R.id.iv_ocr_cancel);
        assertTrue(Start.dialogShowing("确定放弃所有已扫描的手机号？"));
        Start.button(DialogInterface.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        // A null id shows the ocr_phones draft is gone after the discard.
        assertNull(draft("ocr_phones").getId());
    }

    @Test
    public void completeHandsTheRowsToTheEditorsDraft() {
        DraftBox editorDraft = new DraftBox();
        editorDraft.setId("draft-editor");
        // Owner "" matches the getDraftBoxes("") read below, which is what makes the merge happen.
        editorDraft.setOwerphone("");
        editorDraft.setCtime("2024-01-01 08:00:00");
        RealmList<SmsPhone> typed = new RealmList<>();
        SmsPhone earlier = new SmsPhone();
        earlier.setMobile("13800138000");
        typed.add(earlier);
        editorDraft.setList(typed);
        DraftBoxRepository.getInstance().saveDraftBox(editorDraft);

        PhoneOcrActivity activity = open("draft-editor");
        Host.type(activity, R.id.et_ocr_input_phone, "13800138007");
        Host.type(activity, R.id.et_ocr_input_phone, "13800138008");
        Host.click(activity, R.id.iv_ocr_complete);

        // Completing returns RESULT_OK and leaves an ocr_phones draft that points at the editor's
        // draft and holds the two new rows.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        DraftBox handed = draft("ocr_phones");
        assertEquals("draft-editor", handed.getParentDraftId());
        assertEquals(2, handed.getList().size());

        // the editor merges the hand-over into its draft when it reads its drafts
        DraftBoxRepository.getInstance().getDraftBoxes("").blockingFirst();
        RealmList<SmsPhone> merged = draft("draft-editor").getList();
        assertEquals("13800138008", merged.get(0).getMobile());
        assertEquals("13800138007", merged.get(1).getMobile());
        assertEquals("13800138000", merged.get(2).getMobile());
        assertNull(draft("ocr_phones").getId());
    }

    @Test
    public void torchAndZoomReachTheCamera() {
        PhoneOcrActivity activity = open("draft-torch");
        CameraPreview preview = Frames.startPreview(activity);

        Host.click(activity, R.id.iv_flash_light);
        // Each tap on the flash icon toggles the camera between "torch" and "off".
        assertEquals("torch", preview.camera.getParameters().getFlashMode());
        Host.click(activity, R.id.iv_flash_light);
        assertEquals("off", preview.camera.getParameters().getFlashMode());

        ((android.widget.SeekBar) activity.findViewById(R.id.seekbar_vertical)).setProgress(50);
        int max = preview.camera.getParameters().getMaxZoom();
        // Zoom follows the seek bar as an integer share of the maximum: with a max of 30, progress
        // 50 gives 50 * 30 / 100 = 15.
        assertEquals(50 * max / 100, preview.camera.getParameters().getZoom());
    }

    @Test
    public void afterAnAbnormalEndTheLogIsSent() throws Exception {
        logIn("13960000003");
        // the preview writes its sizes to the day's log; the process then dies while scanning,
        // so the screen never pauses
        Frames.startPreview(open("draft-crash"));

        PhoneOcrActivity again = open("draft-crash");
        // The crash prompt appears after a delay, so the clock is moved 900 ms first.
        Host.idleFor(900);
        assertTrue(Start.dialogShowing("系统检测到您刚才扫描时可能闪退了，请发送日志帮助我们定位问题，从而提高您手机扫描的稳定性，谢谢。"));
        Start.button(DialogInterface.BUTTON_POSITIVE);
        Host.await(() -> "谢谢反馈！我们将尽快排查错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void formatMobileSplitsThreeFourFour() {
        // Eleven digits are split 3-4-4 with hyphens.
        assertEquals("138-1234-5678", OcrUtils.formatMobile("13812345678".toCharArray()));
    }

    @Test
    public void theScanBoxFollowsTheSurfaceAndTurnsIntoTheFrame() {
        PhoneOcrActivity activity = open("draft-crop");
        CameraPreview preview = Frames.startPreview(activity);
        int width = preview.getLayoutParams().width;
        int offset = width / 16;
        // The scan box is inset by width / 16 on three sides, with its bottom at 45% of the inset
        // width: for a width of 320, the offset is 20 and the box is (20, 20, 300, 280 * 45 / 100
        // = 126).
        assertEquals(new Rect(offset, offset, width - offset, (width - 2 * offset) * 45 / 100), OcrUtils.cropRect);
        // the preview's box stands upright; the camera's frame is turned a quarter
        assertEquals(new Rect(24, 23, 86, 215), OcrUtils.rotateRect(320, 240, 90, new Rect(24, 24, 216, 86)));
    }
}
