package com.ralsalor.common.lang;

/**
 * A function applied to each element of a collection (see GeneralUtil.map).
 */
public interface MapRunnable<T, S> {
	S run(T value);
}
