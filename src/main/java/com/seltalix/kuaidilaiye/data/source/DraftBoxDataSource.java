/*
 * Contract for draft storage. Lookups come back as Observables, keyed by owner phone for the list
 * or by id for one draft, while save and delete calls return nothing.
 */
package com.seltalix.kuaidilaiye.data.source;

import android.support.annotation.NonNull;

import com.seltalix.kuaidilaiye.data.entity.DraftBox;

import io.reactivex.Observable;

import java.util.List;

/**
 * Store of DraftBox records, implemented by data.realm.DraftBoxRepository.
 */
public interface DraftBoxDataSource {

    Observable<List<DraftBox>> getDraftBoxes(String phone);

    void saveDraftBox(@NonNull DraftBox draft);

    Observable<DraftBox> getDraftBox(String id);

    void deleteDraftBox(@NonNull String id);

    void deleteAllDraftBoxes();
}
