package com.selnoren.utils;

/**
 * How a screen opened over another (the signature pad) tells the screen below that it is done.
 */
public interface FragmentCallback {
    /**
     * Called by the child screen on its parent once it is done.
     */
    void sendMessageToParent(boolean isSuccess);
}
