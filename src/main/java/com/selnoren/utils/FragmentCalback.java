package com.selnoren.utils;

/**
 * A child screen tells its parent screen something (FragmentPlaceOrder → FragmentAddProducts: the cart changed); the
 * same callback as FragmentCallback under the name the order screens use.
 */
public interface FragmentCalback extends FragmentCallback {
}
