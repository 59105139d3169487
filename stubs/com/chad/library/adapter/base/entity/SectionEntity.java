// Stand-in for SectionEntity of BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no registry serves for the support library: one row of a sectioned list, either a header or an item t.
package com.chad.library.adapter.base.entity;

public abstract class SectionEntity<T> {

    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.t = t;
    }
}
