/*
 * Keeps message templates (SmsModel) in Realm, grouped by an integer type. Each method opens and
 * closes its own Realm from RealmFactory and returns detached copies that stay usable afterwards.
 * For type 0, reads are limited to records whose phone equals the current user's phone from
 * UserInfo; other types are read without a phone filter. seedSmsModels writes twenty fixed type-1
 * templates, and saving, deleting and seeding each use a single transaction.
 */
package com.seltalix.kuaidilaiye.data.realm;

import android.support.annotation.Nullable;

import com.seltalix.kuaidilaiye.app.App;
import com.seltalix.kuaidilaiye.data.source.SmsModelDataSource;
import com.seltalix.kuaidilaiye.data.entity.SmsModel;
import com.seltalix.kuaidilaiye.data.entity.UserInfo;
import com.seltalix.kuaidilaiye.db.RealmFactory;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public class SmsModelRepository implements SmsModelDataSource {

    @Nullable
    public static SmsModelRepository instance;

    private SmsModelRepository() {
        // Prevent from instantiation.
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static SmsModelRepository getInstance() {
        if (instance == null) {
            instance = new SmsModelRepository();
        }
        return instance;
    }

    @Override
    public Observable<List<SmsModel>> getSmsModels(int type) {
        Realm realm = RealmFactory.createRealm();
        // The query is built in steps, and each further equalTo call on rq narrows the match with
        // AND.
        RealmQuery<SmsModel> rq = realm.where(SmsModel.class);
        rq.equalTo("type", type);
        // Type 0 is further filtered by the current user's phone
        if (type == 0) {
            // The phone comes from UserInfo through the application context, so another user's
            // type-0 models are not returned.
            rq.equalTo("phone", UserInfo.getUserInfo(App.getAppContext()).getPhone());
        }
        // Newest ctime first; copyFromRealm detaches the results so they remain readable after
        // close.
        RealmResults<SmsModel> realmResults = rq.sort("ctime", Sort.DESCENDING).findAll();
        List<SmsModel> smsModels = realm.copyFromRealm(realmResults);
        realm.close();
        return Observable.fromIterable(smsModels).toList().toObservable();
    }

    /**
     * 当前类型的最新内容
     */
    @Override
    public Observable<SmsModel> getLatestSmsModel(int type) {
        Realm realm = RealmFactory.createRealm();
        RealmQuery<SmsModel> rq = realm.where(SmsModel.class);
        rq.equalTo("type", type);
        // The same filter as getSmsModels is applied, so the latest model comes from the same set
        // the list shows.
        if (type == 0) {
            rq.equalTo("phone", UserInfo.getUserInfo(App.getAppContext()).getPhone());
        }
        // The whole sorted result is copied, and only its first element is used below.
        List<SmsModel> smsModels = realm.copyFromRealm(rq.sort("ctime", Sort.DESCENDING).findAll());
        realm.close();
        // When nothing matches, a new empty SmsModel is emitted, so a subscriber gets exactly one
        // item either way.
        return Observable.just(smsModels.size() > 0 ? smsModels.get(0) : new SmsModel());
    }

    @Override
    public void seedSmsModels() {
        Realm realm = RealmFactory.createRealm();
        // All twenty templates are written in one transaction and commit together.
        realm.beginTransaction();
        //seed
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0001','title':'传达室','content':'你好！你的快递已经放在传达室，请抽空去取件，谢谢！','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0002','title':'门卫','content':'你好！包裹已放门卫处，请取件！','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0003','title':'校园快递店','content':'你好！我快递，请最迟下午5点到校门口取件。若过时未取请到校园快递店自行领取，单号#','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0004','title':'校门口','content':'你好！你的快递已到，我只在校门口等你10分钟，过时不候，快取，谢谢！','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0005','title':'某某地方','content':'您有圆通快递包裹，放在某某地方，请尽快来拿，晚19:00统一代签。13800000000','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0006','title':'代收点','content':'您的韵达快递 单号 已到校园打印店，请今天内自取，逾期将退回','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0007','title':'自取代签','content':'您的申通快递已到某某地方，请今日16:00前自取，代签请回复姓名','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0008','title':'校门口取件','content':'请在18:00之前到学校门口取件，谢谢。过时不候，取件码#','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0009','title':'加2元','content':'申通快递已到某某地方，请及时自取，加2元送件到门，微信加***********','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0010','title':'取件地址','content':'您的申通包裹到了，取件请报手机号码后四位，地址**','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0011','title':'校园楼','content':'某某快递 , 麻烦14:00前到四号楼自取 , 14:00之后全部需要到代收点(某某路某某店)自取，3日不取退回。','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0012','title':'超市','content':'请到家属院超市领取中通快递，取货码#','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0013','title':'身份证、学生证','content':'您有中通快递需要到某某地方领取，请注意携带身份证、学生证。','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0014','title':'快递延迟','content':'由于节假日放假，所有申通快递延迟到节后派送，急件请联系138********','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0015','title':'代收款','content':'您的申通快递单号需要需要付运费8元，代收款18元，请准备好到某某地方领取','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0016','title':'预计派送','content':'您的包裹预计今日上午派送，请注意签收。如有问题，联系13800000000','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0017','title':'退件','content':'您的申通快递多日未取，即将退件，请尽快到某某地址取件或联系13800000000','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0018','title':'校门口代签','content':'您的顺丰包裹单号已到校门口并代签，请在30分钟内来自取，谢谢！','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0019','title':'报手机号','content':'您的申通包裹到了，取件请报手机号码后四位，地址**','type':1,'phone':'','ctime':''}");
        realm.createOrUpdateObjectFromJson(SmsModel.class, "{'id':'0020','title':'准备派送','content':'您的中通快递已准备派送，单号单号 ，请准备收件','type':1,'phone':'','ctime':''}");
        realm.commitTransaction();
        realm.close();
    }

    @Override
    public void saveSmsModel(SmsModel smsModel) {
        Realm realm = RealmFactory.createRealm();
        realm.beginTransaction();
        // copyToRealmOrUpdate replaces any stored model sharing the same primary key, otherwise it
        // inserts a new one.
        realm.copyToRealmOrUpdate(smsModel);
        realm.commitTransaction();
        realm.close();
    }

    @Override
    public void deleteSmsModel(String id) {
        Realm realm = RealmFactory.createRealm();
        SmsModel smsModel = realm.where(SmsModel.class).equalTo("id", id).findFirst();
        // An unknown id leaves the store unchanged.
        if (smsModel != null) {
            realm.beginTransaction();
            smsModel.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();
    }
}
