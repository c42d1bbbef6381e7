package com.bravivio.androidsdk.callbacks;

import java.io.Serializable;

/**
 * Travels to WebViewActivity as an Intent extra, so it is Serializable.
 */
public interface ResultListener<T> extends Serializable {
    void callback(T result);
}
