package com.my.mcsocial;

final class MCSThreadUtil {
    private MCSThreadUtil() {
    }

    /**
     * Выполняет runnable в отдельном фоновом потоке.
     */
    static void invokeInBackground(Runnable runnable) {
        new Thread(runnable, "MCSocial-background").start();
    }
}
