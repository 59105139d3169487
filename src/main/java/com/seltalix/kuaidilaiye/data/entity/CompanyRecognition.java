/*
 * Gson model of a tracking-number recognition reply: a list of Auto entries, each holding only the
 * company code read from "comCode".
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * kuaidi100 单号识别结果：可能的快递公司，最可能的在前；无法识别时为空
 */
public class CompanyRecognition {

    /**
     * May be null as well as empty when the reply lacks the key, since Gson leaves missing fields
     * unset.
     */
    @Expose
    @SerializedName("auto")
    private List<Auto> auto;

    public List<Auto> getAuto() {
        return auto;
    }

    public static class Auto {
        @Expose
        @SerializedName("comCode")
        private String companyCode;

        public String getCompanyCode() {
            return companyCode;
        }
    }
}
