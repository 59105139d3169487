/*
 * Singleton facade over a DraftBoxDataSource: each method forwards one call unchanged, with no
 * caching or checks. The store given on the first getInstance call is kept for the life of the
 * process, and stores passed later are ignored.
 */
package com.seltalix.kuaidilaiye.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.seltalix.kuaidilaiye.data.entity.DraftBox;

import io.reactivex.Observable;

import java.util.List;

/**
 * The drafts the record and OCR screens read and write, kept in the draft store it is given.
 */
public class DraftRepository {

    @Nullable
    private static DraftRepository instance;

    @NonNull
    private final DraftBoxDataSource draftStore;

    private DraftRepository(@NonNull DraftBoxDataSource draftStore) {
        this.draftStore = draftStore;
    }

    public static DraftRepository getInstance(@NonNull DraftBoxDataSource draftStore) {
        if (instance == null) {
            instance = new DraftRepository(draftStore);
        }
        return instance;
    }

    /**
     * The drafts of one owner phone, newest first.
     */
    public Observable<List<DraftBox>> queryDrafts(String phone) {
        return draftStore.getDraftBoxes(phone);
    }

    public void saveDraft(@NonNull DraftBox draft) {
        draftStore.saveDraftBox(draft);
    }

    public void deleteDraft(@NonNull String id) {
        draftStore.deleteDraftBox(id);
    }

    /**
     * Forwards to deleteAllDraftBoxes, which takes no phone, so it is not limited to one owner's
     * drafts.
     */
    public void clearDrafts() {
        draftStore.deleteAllDraftBoxes();
    }
}
