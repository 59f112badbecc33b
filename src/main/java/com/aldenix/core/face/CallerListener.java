/*
 * Callback that reports either a typed response or a failure message, each paired with the caller
 * that produced it.
 */
package com.aldenix.core.face;

public interface CallerListener<CallerType, T> {
    void onSuccess(CallerType caller, T response);
    void onFailure(CallerType caller, String failure);
}
