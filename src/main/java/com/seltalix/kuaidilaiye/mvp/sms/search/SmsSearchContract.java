/*
 * Defines the two sides of the SMS search screen: the view shows results, loading, toasts and
 * single-row updates, while the presenter runs searches and pick-status changes and reports back
 * through those view methods.
 */
package com.seltalix.kuaidilaiye.mvp.sms.search;

import com.seltalix.kuaidilaiye.data.entity.SectionSmsRecord;
import com.seltalix.kuaidilaiye.data.entity.SmsRecord;
import com.seltalix.kuaidilaiye.mvp.BasePresenter;
import com.seltalix.kuaidilaiye.mvp.BaseView;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface SmsSearchContract {

    interface View extends BaseView<Presenter> {
        //查询结果
        void showResults(List<SectionSmsRecord> results);

        //显示loading
        void showLoading(boolean active, String msg);

        //显示Toast
        void showToast(String msg);

        //更新item
        void updateRecord(int position, SmsRecord smsRecord);
    }

    interface Presenter extends BasePresenter {
        /**
         * queryMode is the fragment's mode number 0–4 as a decimal string.
         */
        void search(String queryMode, String queryText);

        //代签
        void pickPackage(int id, int position, int pickStatus);
    }
}
