package com.seltalix.kuaidilaiye.mvp;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
