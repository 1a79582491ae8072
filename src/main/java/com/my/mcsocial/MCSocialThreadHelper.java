/*
 * Lets the host decide which thread runs the callbacks that the library posts to native code.
 */
package com.my.mcsocial;

public interface MCSocialThreadHelper {

    void runOnNecessaryThread(final Runnable r);
}
