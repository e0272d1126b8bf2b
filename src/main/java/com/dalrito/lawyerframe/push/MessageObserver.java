package com.dalrito.lawyerframe.push;

/**
 * Told when the pending message ids of MessageSubject change.
 */
public interface MessageObserver {
    void update();
}
