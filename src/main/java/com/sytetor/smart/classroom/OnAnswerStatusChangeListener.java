/*
 * Callback invoked when the status of an answer changes.
 */
package com.sytetor.smart.classroom;

/**
 * 答题状态变化回调
 */
public interface OnAnswerStatusChangeListener {
    void onAnswerStatusChanged();
}
