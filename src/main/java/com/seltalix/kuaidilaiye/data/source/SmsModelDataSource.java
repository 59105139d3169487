/*
 * Contract for SMS templates: lists and the latest template are chosen by an int type, single
 * deletes use a String id, and seedSmsModels takes no arguments.
 */
package com.seltalix.kuaidilaiye.data.source;

import com.seltalix.kuaidilaiye.data.entity.SmsModel;

import io.reactivex.Observable;

import java.util.List;

/**
 * Store of SMS templates (SmsModel), implemented by data.realm.SmsModelRepository.
 */
public interface SmsModelDataSource {

    Observable<List<SmsModel>> getSmsModels(int type);

    Observable<SmsModel> getLatestSmsModel(int type);

    void seedSmsModels();

    void saveSmsModel(SmsModel smsModel);

    void deleteSmsModel(String id);
}
