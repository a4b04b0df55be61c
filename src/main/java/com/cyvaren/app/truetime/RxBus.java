package com.cyvaren.app.truetime;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * App-wide event bus: the app posts activity start events and the world time of each server
 * reply; the home screens listen to check the device clock.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    /**
     * Subscribers get only events sent after they subscribe; nothing is replayed. A PublishSubject
     * is not serialized, so sends should not overlap across threads.
     */
    private final PublishSubject<Object> bus = PublishSubject.create();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObserverable() {
        return bus;
    }
}
