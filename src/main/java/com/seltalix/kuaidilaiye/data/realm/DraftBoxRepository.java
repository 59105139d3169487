/*
 * Stores drafts in Realm. Each public method opens its own Realm from RealmFactory, does one query
 * or write, and closes it before returning, so drafts handed out are unmanaged copies that stay
 * usable after close. Listing drafts first runs the merge step. That step moves the phones of the
 * draft with id "ocr_phones" into the draft its parent id names, then deletes it, so the listing
 * already sees the parent holding those phones.
 */
package com.seltalix.kuaidilaiye.data.realm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.seltalix.kuaidilaiye.data.source.DraftBoxDataSource;
import com.seltalix.kuaidilaiye.data.entity.DraftBox;
import com.seltalix.kuaidilaiye.data.entity.SmsPhone;
import com.seltalix.kuaidilaiye.db.RealmFactory;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public class DraftBoxRepository implements DraftBoxDataSource {

    @Nullable
    public static DraftBoxRepository instance;

    private DraftBoxRepository() {
        // Prevent from instantiation.
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static DraftBoxRepository getInstance() {
        if (instance == null) {
            instance = new DraftBoxRepository();
        }
        return instance;
    }

    @Override
    public Observable<List<DraftBox>> getDraftBoxes(String phone) {
        //1.从OCR文件夹 合并草稿到正文件夹
        mergeOcrDraft();

        Realm realm = RealmFactory.createRealm();
        // Only drafts whose "owerphone" equals the given phone are kept, newest ctime first;
        // copyFromRealm detaches them so they stay readable after realm.close().
        RealmResults<DraftBox> realmResults = realm.where(DraftBox.class).equalTo("owerphone", phone).sort("ctime", Sort.DESCENDING).findAll();
        List<DraftBox> draftBoxes = realm.copyFromRealm(realmResults);
        realm.close();
        // The whole list is emitted as a single item.
        return Observable.fromIterable(draftBoxes).toList().toObservable();
    }

    public void mergeOcrDraft() {
        Realm realm = RealmFactory.createRealm();
        DraftBox ocrPhones = realm.where(DraftBox.class).equalTo("id", "ocr_phones").findFirst();
        if (ocrPhones == null) {
            realm.close();
            return;
        }
        // Unmanaged copy for reading; the managed object is deleted below
        DraftBox ocrDraft = realm.copyFromRealm(ocrPhones);

        String parentId = ocrDraft.getParentDraftId();
        // The merge is skipped and the ocr draft stays in place when it has no parent id or no
        // phones, for example an ocr draft with an empty list.
        if (TextUtils.isEmpty(parentId) || ocrDraft.getList() == null || ocrDraft.getList().size() <= 0) {
            realm.close();
            return;
        }
        DraftBox parent = realm.where(DraftBox.class).equalTo("id", parentId).findFirst();
        if (parent == null) {
            realm.close();
            return;
        }
        // The parent is detached so its list can be edited outside a transaction before it is
        // written back.
        parent = realm.copyFromRealm(parent);

        RealmList<SmsPhone> total = parent.getList();
        if (total == null) {
            total = new RealmList<>();
        }
        // OCR phones go in at index 0, ahead of the parent's own: parent [A,B] with ocr [C]
        // becomes [C,A,B].
        total.addAll(0, ocrDraft.getList());

        parent.setList(total);

        realm.beginTransaction();
        // copyToRealmOrUpdate matches the parent by primary key and overwrites the stored record
        // with the merged list.
        realm.copyToRealmOrUpdate(parent);
        realm.commitTransaction();

        // The ocr draft is deleted only after the merged parent has been committed.
        realm.beginTransaction();
        ocrPhones.deleteFromRealm();
        realm.commitTransaction();

        realm.close();
    }

    @Override
    public void saveDraftBox(@NonNull DraftBox draft) {
        Realm realm = RealmFactory.createRealm();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(draft);
        realm.commitTransaction();
        realm.close();
    }

    @Override
    public Observable<DraftBox> getDraftBox(String id) {
        Realm realm = RealmFactory.createRealm();
        DraftBox draftBox = realm.where(DraftBox.class).equalTo("id", id).findFirst();
        // An unknown id yields a new empty DraftBox rather than an empty stream.
        draftBox = draftBox == null ? new DraftBox() : realm.copyFromRealm(draftBox);
        realm.close();
        return Observable.just(draftBox);
    }

    @Override
    public void deleteDraftBox(@NonNull String id) {
        Realm realm = RealmFactory.createRealm();
        DraftBox draftBox = realm.where(DraftBox.class).equalTo("id", id).findFirst();
        // An unknown id leaves the store unchanged.
        if (draftBox != null) {
            realm.beginTransaction();
            draftBox.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }

    @Override
    public void deleteAllDraftBoxes() {
        Realm realm = RealmFactory.createRealm();
        List<DraftBox> draftBoxs = realm.where(DraftBox.class).findAll();
        if (draftBoxs != null && draftBoxs.size() > 0) {
            for (DraftBox draftBox : draftBoxs) {
                // Each draft is deleted in its own transaction.
                realm.beginTransaction();
                draftBox.deleteFromRealm();
                realm.commitTransaction();
            }
        }
        realm.close();
    }
}
