/*
 * Receives the single outcome of a NetWorkHelper request: the 2xx body, or a failure text.
 */
package com.calbetor.lib.base;

/**
 * Result of a NetWorkHelper request.
 */
public interface NetWorkListener {
    void onSuccess(String response);

    void onFailure(String error);
}
