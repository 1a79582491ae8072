/*
 * Error for an operation the user cancelled: code -1, or built around the exception that caused
 * the cancel.
 */
package com.my.mcsocial;

public class MCSUserCancelException extends MCSocialException {
    MCSUserCancelException() {
        super(-1, "Операция отменена пользователем");
    }

    MCSUserCancelException(Exception reason) {
        super("Операция отменена пользователем", reason);
    }
}
