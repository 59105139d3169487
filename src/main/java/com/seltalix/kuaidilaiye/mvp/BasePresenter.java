/*
 * All eight hooks are Java 8 default methods with empty bodies, so implementing classes need no
 * stub overrides and views can call any hook on any presenter.
 */
package com.seltalix.kuaidilaiye.mvp;

/**
 * Lifecycle calls that views make on their presenters. Each presenter overrides the ones it
 * needs; the rest do nothing.
 */
public interface BasePresenter {

    default void start() {}

    default void stop() {}

    default void subscribe() {}

    default void unsubscribe() {}

    default void detach() {}

    default void dispose() {}

    default void onDestroy() {}

    default void clearRequests() {}
}
