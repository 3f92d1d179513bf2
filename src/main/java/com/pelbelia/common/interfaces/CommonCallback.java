/*
 * Generic single-method callback that delivers one value of type T.
 */
package com.pelbelia.common.interfaces;

/**
 * 通用回调
 */
public abstract class CommonCallback<T> {

    public abstract void callback(T bean);
}
