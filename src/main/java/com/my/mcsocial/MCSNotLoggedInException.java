/*
 * Error with code -1 for an operation that needs a logged-in user.
 */
package com.my.mcsocial;

public class MCSNotLoggedInException extends MCSocialException {
    MCSNotLoggedInException() {
        super(-1, "Пользователь не вошёл в соцсеть");
    }
}
