/*
 * A single-method receiver of an asynchronous result. Since it is an abstract class, callers
 * subclass it rather than pass lambdas.
 */
package com.pelbelia.common.interfaces;

public abstract class CommonCallback<T> {
    public abstract void callback(T bean);
}
