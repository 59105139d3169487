/*
 * Drives the profile screens end to end against the backend from Host.server(). Each test logs a
 * fresh phone in through PersonalTest.loggedIn, opens the user-info screen from the main screen,
 * and acts on it there. Edits go to the server and come back into main.userInfo. Every check
 * therefore first waits with Host.await for that field, and only then reads the views of both
 * screens.
 */
package com.seltalix.kuaidilaiye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import backend.BackendServer;

import com.seltalix.kuaidilaiye.host.Host;
import com.seltalix.kuaidilaiye.mvp.main.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The profile: nickname and avatar, saved at the server and shown on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Each test logs in with its own phone number, so their users and data stay apart on the
     * server.
     */
    private final BackendServer server = Host.server();

    @Test
    public void changesTheNickname() throws Exception {
        MainActivity main = PersonalTest.loggedIn(server, "13930000031");
        Host.click(main, R.id.tv_personal_nick_name);
        Activity info = Host.next(main);
        // A new user's default nickname ends with the last four digits of its phone, as the first
        // check shows.
        assertTrue(Host.texts(info).contains("用户0031"));
        assertTrue(Host.texts(info).contains("13930000031"));

        Host.click(info, R.id.ll_nick_name_parent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_nick_name);
        assertEquals("用户0031", name.getText().toString());
        // An empty name is refused: OK leaves the dialog open and nothing is sent.
        name.setText("");
        dialog.findViewById(R.id.btn_nick_name_ok).performClick();
        assertTrue(dialog.isShowing());

        name.setText("快递小王");
        dialog.findViewById(R.id.btn_nick_name_ok).performClick();
        // Waits for the server round trip; the views are read only after the main screen's user
        // info holds the new name.
        Host.await(() -> "快递小王".equals(main.userInfo.getNickname()));
        assertEquals("快递小王", PersonalTest.text(info, R.id.tv_user_nick_name));
        assertEquals("快递小王", PersonalTest.text(main, R.id.tv_personal_nick_name));
    }

    @Test
    public void uploadsTheAvatarPickedAndServesItBack() throws Exception {
        MainActivity main = PersonalTest.loggedIn(server, "13930000032");
        Host.click(main, R.id.iv_edit_user_info);
        Activity info = Host.next(main);
        // Storage and camera are granted up front, and the tap is then expected to go straight to
        // the content picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        Host.click(info, R.id.ll_change_avater);
        Intent ask = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
        byte[] png = Start.png(0x43A047);
        File picked = File.createTempFile("avatar", ".png");
        Files.write(picked.toPath(), png);
        // The picked image comes back as a file URI and the app uploads its bytes; the check below
        // downloads them again and compares them byte for byte.
        shadowOf(info).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Host.await(() -> main.userInfo.getAvatar() != null);
        String avatar = main.userInfo.getAvatar();
        assertTrue(avatar, avatar.startsWith("https://app.example/files/user-avatar/avater_" + main.userInfo.getId()));
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
    }
}
