/*
 * One app-wide event bus: post hands any object to current subscribers, and each subscriber picks
 * events by class.
 */
package com.calvemex.common.base.component;

import com.calvemex.common.base.net.rx.NetWorkUtils;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

public class RxBus{
    private  final FlowableProcessor<Object> bus ;
    private static class RxBusHolder {
        private static final RxBus sInstance = new RxBus();
    }

    private RxBus() {
        // A publish processor replays nothing, so events posted before a subscription are lost;
        // serializing lets post be called from several threads.
        bus =PublishProcessor.create().toSerialized() ;
    }

    public static RxBus getDefault() {
        return RxBusHolder.sInstance;
    }

    public  void post(Object object) {
         bus.onNext(object);
    }

    public <T> Flowable<T> toFlowable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    /**
     * Filters by type, applies the shared NetWorkUtils transformer, and returns the Disposable the
     * caller disposes to stop receiving.
     */
    public <T> Disposable toDefaultFlowable(Class<T> eventType, Consumer<T> consumer) {
      return  bus.ofType(eventType)
            .compose(NetWorkUtils.ioUiObservable())
            .subscribe(consumer);
    }


}
