package com.android.internal.util;

/**
 * Stand-in for Android's hidden Predicate interface, which Fresco's image pipeline uses and the
 * SDK 35 platform no longer has.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
