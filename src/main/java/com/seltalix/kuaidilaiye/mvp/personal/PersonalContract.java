/*
 * Pairs the personal screen's view and presenter types; neither adds members to its base
 * interface.
 */
package com.seltalix.kuaidilaiye.mvp.personal;

import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

public interface PersonalContract {

    interface PersonalView extends BaseView<PersonalPresenter> {
    }

    interface PersonalPresenter extends BasePresenter {
    }
}
