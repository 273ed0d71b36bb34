/*
 * Threading helpers for RxJava Flowables: subscribe on the io pool and deliver on the main thread,
 * optionally under a loading dialog, while failure codes go to one app-wide handler. errorHandler
 * is a static field the app assigns at start; while it is null, catchError answers false for every
 * code.
 */
package com.calvemex.common.base.net.rx;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.calvemex.common.base.mvp.BaseView;
import com.calvemex.widget.R;
import com.calvemex.widget.view.LoadingDialog;

import java.util.function.Predicate;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NetWorkUtils {

    /**
     * The app's handler of error codes; catchError hands each failure code to it.
     */
    public static Predicate<String> errorHandler;

    /**
     * Raw, so that it composes onto any Flowable whatever the type argument given.
     */
    public static <T> FlowableTransformer ioUiObservable() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Flowable<T> ioUiObservable(Flowable<T> flowable) {
        return flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Like ioUiObservable, with a loading dialog over the view's screen until the request ends.
     */
    public static FlowableTransformer netWorkLoadingScheduler(BaseView view) {
        // view must be an Activity or a Fragment currently attached to one; the dialog is built
        // now, at call time, so each transformer owns one dialog.
        Activity activity = view instanceof Fragment ? ((Fragment) view).getActivity() : (Activity) view;
        LoadingDialog dialog = new LoadingDialog(activity, activity.getString(R.string.loading), false);
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(s -> dialog.show())
                .doFinally(dialog::dismiss);
    }

    /**
     * True when the code was handled globally, so the caller shows nothing of its own.
     */
    public static boolean catchError(String code) {
        return errorHandler != null && errorHandler.test(code);
    }
}
