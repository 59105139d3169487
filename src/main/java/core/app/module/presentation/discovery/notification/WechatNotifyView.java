/*
 * Callbacks the WeChat-notification screen implements so its presenter can report a save: storing
 * the user the server accepted and showing the outcome.
 */
package core.app.module.presentation.discovery.notification;

public interface WechatNotifyView {

    /**
     * Stores the user the server accepted.
     */
    void saveUserInfo();

    void showMessage(String msg);

    void showResult(boolean success, String desc);
}
