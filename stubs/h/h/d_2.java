package h.h;

/**
 * Stand-in for RxJava 1's Func1 under its obfuscated name.
 */
public interface d_2<T, R> {
    R call(T value);
}
