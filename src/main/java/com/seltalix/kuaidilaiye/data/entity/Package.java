/*
 * Realm-stored package that is also the Gson target of the query reply. The @Expose fields come
 * from the reply. name, companyChineseName, timestamp, readable and pushable have no @Expose, so a
 * Gson that reads only exposed fields leaves them at their defaults, and only local code sets
 * them. number is the Realm primary key, so two packages with the same number are the same stored
 * record.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 快递包裹：kuaidi100 查询结果（单号、公司代码、状态、物流轨迹，最新的在前），以及本地保存的名称与标记
 */
public class Package extends RealmObject {

    /**
     * It must be set before the object is stored; Realm does not allow changing a primary key on a
     * managed object.
     */
    @PrimaryKey
    @Expose
    @SerializedName("nu")
    private String number;
    @Expose
    @SerializedName("com")
    private String company;
    /**
     * kuaidi100 的状态码字符串：0 在途，1 揽收，2 疑难，3 签收，4 退签，5 派件，6 退回
     */
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("data")
    private RealmList<PackageStatus> data;

    private String name;
    private String companyChineseName;
    private long timestamp;
    private boolean readable;
    private boolean pushable;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getState() {
        return state;
    }

    /**
     * The code is kept as a string, so callers compare it with strings such as "3", not ints.
     */
    public void setState(String state) {
        this.state = state;
    }

    public RealmList<PackageStatus> getData() {
        return data;
    }

    public void setData(RealmList<PackageStatus> data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyChineseName() {
        return companyChineseName;
    }

    public void setCompanyChineseName(String companyChineseName) {
        this.companyChineseName = companyChineseName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isPushable() {
        return pushable;
    }

    public void setPushable(boolean pushable) {
        this.pushable = pushable;
    }
}
