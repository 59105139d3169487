/*
 * Defines both sides of the personal-info screen. The view learns the outcome of avatar uploads
 * and saves; the presenter uploads a Base64 avatar, saves the user record with an operate code and
 * clears cached picture files.
 */
package com.seltalix.kuaidilaiye.mvp.personal.info;

import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

/**
 * 个人信息
 */

public class PersonalInfoContract {
    interface PersonalInfoView extends BaseView<PersonalInfoPresenter> {
        void onAvatarUploaded(String result);
        /**
         * operate comes back unchanged from saveUserInfo; the fragment passes 0 after an avatar
         * upload and 1 after a nickname change.
         */
        void onUserInfoSaved(int operate);
        void showMessage(String msg);
        void showLoading(boolean isShow,String msg);
    }

    interface PersonalInfoPresenter extends BasePresenter {
        void uploadAvatar(String encodeBase64, String key);
        void saveUserInfo(UserInfo userInfo, int operate);
        void clearCache();
    }
}
