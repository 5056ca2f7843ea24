// Stand-in for com.yuki312:backoff-rxjava2 (RxBackoff, not served): a retryWhen handler that waits as the Backoff says.
package com.yuki312.backoff.rxjava2;

import com.yuki312.backoff.core.Backoff;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public class RxBackoff {
    private final Backoff backoff;
    private Predicate<Throwable> filter = new Predicate<Throwable>() {
        @Override
        public boolean test(Throwable throwable) {
            return true;
        }
    };

    public RxBackoff(Backoff backoff) {
        this.backoff = backoff;
    }

    /** Only errors the predicate accepts are retried; the others are passed on at once. */
    public RxBackoff filter(Predicate<Throwable> predicate) {
        this.filter = predicate;
        return this;
    }

    /** For {@code Observable.retryWhen(...)}. */
    public Function<Observable<Throwable>, ObservableSource<?>> observable() {
        return new Function<Observable<Throwable>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Observable<Throwable> errors) {
                final long start = System.currentTimeMillis();
                final int[] retries = {0};
                return errors.flatMap(new Function<Throwable, ObservableSource<Long>>() {
                    @Override
                    public ObservableSource<Long> apply(Throwable error) throws Exception {
                        if (!filter.test(error)) {
                            return Observable.error(error);
                        }
                        long delay = backoff.interval(retries[0]++, System.currentTimeMillis() - start);
                        if (delay == Backoff.ABORT) {
                            return Observable.error(error);
                        }
                        return Observable.timer(delay, TimeUnit.MILLISECONDS);
                    }
                });
            }
        };
    }
}
