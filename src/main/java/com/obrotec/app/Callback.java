package com.obrotec.app;

/**
 * Called once a piece of work finishes, with its result.
 */
public interface Callback<T> {

    /**
     * Log-in gets null when refused; a Void result always gets null.
     */
    void onCall(T pValue);
}
