/*
 * Base observer for the app's requests, which sorts failures before they reach subclasses. A
 * ResponeThrowable with code "403" opens a re-login dialog. Other errors reach handleError, and a
 * foreign throwable is first wrapped as UNKNOWN. Subclasses supply handleError and the Activity
 * that hosts the dialog.
 */
package com.seltalix.kuaidilaiye.retrofit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.seltalix.kuaidilaiye.data.entity.ExceptionHandle;
import com.seltalix.kuaidilaiye.mvp.personal.login.LoginRegisterActivity;
import com.socks.library.KLog;

import io.reactivex.observers.DisposableObserver;

public abstract class BaseObserver<T> extends DisposableObserver<T> {

    @Override
    public void onError(Throwable e) {
        KLog.e("onError", e.getMessage());

        if (e instanceof ExceptionHandle.ResponeThrowable) {
            ExceptionHandle.ResponeThrowable ex = (ExceptionHandle.ResponeThrowable) e;
            // The code is compared as a string; a numeric-looking code stored any other way does
            // not match.
            if ("403".equals(ex.code)) {
                // A disposed observer shows no dialog and calls no handleError, so a 403 that
                // arrives after clearSubscriptions is silently dropped.
                if (!isDisposed()) {
                    showReLoginDialog(ex);
                }
            } else {
                handleError(ex);
            }
        } else {
            // Wrapping keeps the original throwable as the cause, so subclasses always receive a
            // ResponeThrowable and never a raw exception.
            handleError(new ExceptionHandle.ResponeThrowable(e, ExceptionHandle.ERROR.UNKNOWN, e.getMessage()));
        }
    }

    protected void showReLoginDialog(final ExceptionHandle.ResponeThrowable ex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button does not call handleError, so the subclass never clears its
                // own state on this path; the new task replaces the screen instead.
                Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
                intent.putExtra("QUIT_FLAG", 1);
                // NEW_TASK together with CLEAR_TASK removes every existing activity in the task,
                // so back cannot return to the screen that got the 403.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
            }
        });

        // Back-button cancellation is the only path that hands the 403 to handleError, since
        // canceling by an outside touch is turned off below.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handleError(ex);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public abstract void handleError(ExceptionHandle.ResponeThrowable e);

    public abstract Activity getActivity();
}
