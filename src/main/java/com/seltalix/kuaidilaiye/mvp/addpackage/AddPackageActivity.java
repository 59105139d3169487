package com.seltalix.kuaidilaiye.mvp.addpackage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seltalix.kuaidilaiye.R;
import com.seltalix.kuaidilaiye.data.entity.Company;
import com.seltalix.kuaidilaiye.data.entity.CompanyRecognition;
import com.seltalix.kuaidilaiye.data.entity.Package;
import com.seltalix.kuaidilaiye.data.entity.PackageStatus;
import com.seltalix.kuaidilaiye.data.realm.ApiClientFactory;
import com.seltalix.kuaidilaiye.data.realm.PackageRepository;
import com.seltalix.kuaidilaiye.data.source.CompanyRepository;
import com.seltalix.kuaidilaiye.mvp.base.BaseActivity;
import com.seltalix.kuaidilaiye.retrofit.KuaidiApi;
import com.seltalix.kuaidilaiye.retrofit.RetrofitClient;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmList;

/**
 * 添加快递：输入单号，识别快递公司，查询物流状态，保存到本地包裹库
 */
public class AddPackageActivity extends BaseActivity {

    private EditText numberEdit;
    private EditText nameEdit;
    private TextView companyText;
    private TextView statusText;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_package);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        numberEdit = findViewById(R.id.et_package_number);
        nameEdit = findViewById(R.id.et_package_name);
        companyText = findViewById(R.id.tv_package_company);
        statusText = findViewById(R.id.tv_package_status);
        findViewById(R.id.btn_add_package).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPackage();
            }
        });
    }

    private void addPackage() {
        final String number = numberEdit.getText().toString().trim();
        final String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            showToast("请输入快递单号");
            return;
        }
        showProgress(true, "正在查询...");
        final KuaidiApi api = RetrofitClient.getRetrofit().create(KuaidiApi.class);
        // 先识别公司，再按公司和单号查询；查询不到轨迹的包裹也保存，之后可再刷新
        DisposableObserver<Package> observer = api.recognizeCompany(number)
                .flatMap(new Function<CompanyRecognition, ObservableSource<Package>>() {
                    @Override
                    public ObservableSource<Package> apply(CompanyRecognition recognition) {
                        if (recognition.getAuto() == null || recognition.getAuto().isEmpty()) {
                            return Observable.error(new IllegalArgumentException("无法识别该单号的快递公司"));
                        }
                        final String company = recognition.getAuto().get(0).getCompanyCode();
                        return api.queryExpress(company, number).map(new Function<Package, Package>() {
                            @Override
                            public Package apply(Package pkg) {
                                pkg.setCompany(company);
                                return savePackage(pkg, number, name);
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Package>() {
                    @Override
                    public void onNext(Package pkg) {
                        showPackage(pkg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showProgress(false, null);
                        showToast(e instanceof IllegalArgumentException ? e.getMessage() : "查询失败，请稍后重试");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        disposables.add(observer);
    }

    private Package savePackage(Package pkg, String number, String name) {
        Company company = CompanyRepository.getInstance(ApiClientFactory.getInstance())
                .getCompany(pkg.getCompany())
                .onErrorReturnItem(new Company())
                .blockingFirst();
        pkg.setNumber(number);
        pkg.setCompanyChineseName(company.getName() == null ? pkg.getCompany() : company.getName());
        pkg.setName(TextUtils.isEmpty(name) ? pkg.getCompanyChineseName() + " " + number : name);
        if (TextUtils.isEmpty(pkg.getState())) {
            pkg.setState("0");
        }
        if (pkg.getData() == null) {
            pkg.setData(new RealmList<PackageStatus>());
        }
        pkg.setTimestamp(System.currentTimeMillis());
        pkg.setReadable(true);
        PackageRepository.getInstance().savePackage(pkg);
        return pkg;
    }

    private void showPackage(Package pkg) {
        showProgress(false, null);
        companyText.setText(pkg.getCompanyChineseName());
        if (pkg.getData().isEmpty()) {
            statusText.setText(R.string.add_package_no_status);
        } else {
            String[] statusTexts = getResources().getStringArray(R.array.package_status);
            statusText.setText(statusTexts[Integer.parseInt(pkg.getState())] + " - " + pkg.getData().get(0).getContext());
        }
        showToast("已添加：" + pkg.getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }
}
