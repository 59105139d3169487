/*
 * Robolectric tests of the SMS template picker, reached both from the message editor and by
 * opening SmsModelActivity directly. Each test puts templates into the SmsModelRepository
 * singleton, opens the screen and checks the list through the adapter's data rather than through
 * drawn rows. Type 0 templates belong to a phone, and type 1 is the shared set that seedSmsModels
 * fills. A pick is checked by the text it leaves in the editor's et_edit_sms field, and edits and
 * deletes are checked by reading the repository back.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import backend.BackendServer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.seltalix.kuaidilaiye.data.entity.SmsModel;
import com.seltalix.kuaidilaiye.data.realm.SmsModelRepository;
import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.personal.login.LoginRegisterActivity;
import com.seltalix.kuaidilaiye.mvp.sms.model.SmsModelActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsModelTest {

    private final BackendServer server = Host.server();

    /**
     * Saves a type 0 template, which the list shows only to the phone it belongs to. The first
     * test relies on ctime to set the newest-first order.
     */
    static void mine(String id, String phone, String content, String ctime) {
        SmsModel model = new SmsModel();
        model.setId(id);
        model.setPhone(phone);
        model.setContent(content);
        model.setCtime(ctime);
        model.setType(0);
        SmsModelRepository.getInstance().saveSmsModel(model);
    }

    /**
     * Returns the rows the adapter holds, which exist whether or not they have been drawn. A list
     * whose adapter is not a BaseQuickAdapter fails the cast.
     */
    static List<SmsModel> shown(Activity models) {
        RecyclerView list = models.findViewById(R.id.recycler_model);
        return ((BaseQuickAdapter) list.getAdapter()).getData();
    }

    @Test
    public void picksOneOfMineAndASystemTemplate() throws Exception {
        SmsModelRepository.getInstance().seedSmsModels();
        mine("m1", "13950000006", "旧的模板", "2019-01-02 08:00:00");
        mine("m2", "13950000006", "新的模板", "2019-03-04 08:00:00");
        mine("m3", "13950000099", "别人的模板", "2019-05-06 08:00:00");
        // Three templates were saved, but only m1 and m2 belong to 13950000006, so the list below
        // must hold two of them.
        Activity editor = Start.openEditor(server, "13950000006");

        Host.click(editor, R.id.iv_select_model);
        Activity models = Host.next(editor);
        Host.await(() -> shown(models).size() == 2);
        // m2 has the later ctime and so comes first. Its shown time keeps only the month, day,
        // hour and minute, so 2019-03-04 08:00:00 becomes 03-04 08:00.
        assertEquals("新的模板", shown(models).get(0).getContent());
        assertEquals("03-04 08:00", ((TextView) ((RecyclerView) models.findViewById(R.id.recycler_model))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_model_time)).getText().toString());
        // Row 1 is m1, the older template, so its content is what must land in the editor.
        Start.pickTemplate(models, 1, editor);
        assertEquals("旧的模板", SmsEditTest.text(editor, R.id.et_edit_sms));

        Host.click(editor, R.id.iv_select_model);
        Activity system = Host.next(editor);
        Host.await(() -> shown(system).size() == 2);
        ((android.support.design.widget.TabLayout) system.findViewById(R.id.tab_model_type)).getTabAt(1).select();
        // Tab 1 lists the type 1 templates that seedSmsModels put in; the test waits until all 20
        // are loaded before picking one.
        Host.await(() -> shown(system).size() == 20);
        Start.pickTemplate(system, 0, editor);
        assertEquals(shown(system).get(0).getContent(), SmsEditTest.text(editor, R.id.et_edit_sms));
    }

    @Test
    public void deletesOneOfMineWithUndoAndSavesItsTitle() throws Exception {
        mine("m4", "13950000010", "我的模板", "2019-01-02 08:00:00");
        Activity editor = Start.openEditor(server, "13950000010");
        Host.click(editor, R.id.iv_select_model);
        Activity models = Host.next(editor);
        Host.await(() -> shown(models).size() == 1);
        RecyclerView list = models.findViewById(R.id.recycler_model);
        ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_model_title)).setText("门卫");
        // The title is read back from the repository right after setText, so the row must write
        // each edit through without any separate save step.
        assertEquals("门卫", SmsModelRepository.getInstance().getSmsModels(0).blockingFirst().get(0).getTitle());

        // Swiping row 0 removes the template from the repository at once, before undo is offered.
        Start.swipe(models, R.id.recycler_model, 0);
        assertEquals(0, SmsModelRepository.getInstance().getSmsModels(0).blockingFirst().size());
        // The first Button found in the window is taken as the undo action. Pressing it and then
        // idling lets the template come back, so the count returns to 1.
        Host.first(models.getWindow().getDecorView(), Button.class).performClick();
        Host.idle();
        assertEquals(1, SmsModelRepository.getInstance().getSmsModels(0).blockingFirst().size());
    }

    @Test
    public void loggedOutTabZeroAsksForALoginAfterAnEmptyTabOne() {
        // no system templates yet (the first-run guide seeds them)
        for (SmsModel model : SmsModelRepository.getInstance().getSmsModels(1).blockingFirst()) {
            SmsModelRepository.getInstance().deleteSmsModel(model.getId());
        }
        // The finally block seeds the type 1 templates again even when an assertion fails, so the
        // repository is not left without them.
        try {
            // The screen is opened on its own, without openEditor, so no user is logged in.
            Activity models = Robolectric.buildActivity(SmsModelActivity.class).setup().get();
            TabLayout tabs = models.findViewById(R.id.tab_model_type);
            tabs.getTabAt(1).select();
            Host.await(() -> "暂无数据~".equals(RecordsTest.text(models, R.id.tv_no_login_notice)));
            // With no login, tab 0 reuses the same notice view for a login prompt, and a click on
            // that view must start LoginRegisterActivity.
            tabs.getTabAt(0).select();
            assertEquals("请先 登录 再查看", RecordsTest.text(models, R.id.tv_no_login_notice));
            Host.click(models, R.id.tv_no_login_notice);
            assertEquals(LoginRegisterActivity.class.getName(), shadowOf(models).getNextStartedActivity().getComponent().getClassName());
        } finally {
            SmsModelRepository.getInstance().seedSmsModels();
        }
    }
}
