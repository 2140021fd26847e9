package h.l;

import rx.subjects.PublishSubject;

/**
 * Stand-in for the app's obfuscated result subject: a stream (h.b) that the poster feeds; it hands
 * on to RxJava 1's PublishSubject.
 */
public class a<T> extends h.b<T> {
    private final PublishSubject<T> subject;

    private a(PublishSubject<T> subject) {
        super(subject);
        this.subject = subject;
    }

    public static <T> a<T> k() {
        return new a<>(PublishSubject.<T>create());
    }

    public void postResult(T value) {
        subject.onNext(value);
    }

    public void complete() {
        subject.onCompleted();
    }
}
