/*
 * Contract the WeChat-notification screen uses to save its pick-up details; results come back
 * asynchronously through WechatNotifyView rather than as a return value.
 */
package core.app.module.presentation.discovery.notification;

import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;

public interface WechatNotifyPresenter extends BasePresenter {

    /**
     * Sends the user's pick-up address and contact phone to the server.
     */
    void updateUserInfo(UserInfo userInfo);
}
