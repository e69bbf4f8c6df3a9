/*
 * Stand-in for me.shaohui.advancedluban (not served by the registry): the listener Luban.launch reports to.
 */
package me.shaohui.advancedluban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
