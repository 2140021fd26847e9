package h;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Stand-in for the app's obfuscated reactive stream (RxJava 1's Observable under another name); it
 * hands everything on to io.reactivex:rxjava.
 */
public class b<T> {
    final Observable<T> observable;

    protected b(Observable<T> observable) {
        this.observable = observable;
    }

    /**
     * A stream of the one value.
     */
    public static <T> b<T> c(T value) {
        return new b<>(Observable.just(value));
    }

    /**
     * flatMap.
     */
    public <R> b<R> a(final h.h.d_2<? super T, ? extends b<? extends R>> func) {
        return new b<R>(observable.flatMap(new Func1<T, Observable<? extends R>>() {
            @Override
            public Observable<? extends R> call(T value) {
                return func.call(value).observable;
            }
        }));
    }

    /**
     * subscribe.
     */
    public Subscription f(final h.h.b<? super T> action) {
        return observable.subscribe(new Action1<T>() {
            @Override
            public void call(T value) {
                action.call(value);
            }
        });
    }
}
