/*
 * Gson model of one page of a list reply. list and total come from the JSON. With a Gson that
 * reads only @Expose fields, currentPage is skipped both ways, so it stays 0 until the caller sets
 * it after parsing.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a list reply: the items of the page and the total count over all pages.
 */
public class BaseListResponse<T> {

    @Expose
    @SerializedName("list")
    private List<T> list;
    @Expose
    @SerializedName("total")
    private int total;
    /**
     * Not in the JSON: the caller stamps the page it asked for.
     */
    @Expose(serialize = false, deserialize = false)
    private int currentPage;

    public List<T> getList() {
        // Null when the reply has no "list" key, since Gson leaves missing fields unset.
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
