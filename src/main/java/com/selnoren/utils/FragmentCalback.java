package com.selnoren.utils;

/**
 * A child screen tells its parent screen something (FragmentPlaceOrder → FragmentAddProducts: the cart changed).
 */
public interface FragmentCalback {
    void sendMessageToParent(boolean b);
}
