package h.h;

/**
 * Stand-in for RxJava 1's Action1 under its obfuscated name.
 */
public interface b<T> {
    void call(T value);
}
