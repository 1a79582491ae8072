/*
 * Error with code -1 whose message names the kind of object and the id that was not found.
 */
package com.my.mcsocial;

public class MCSNotFoundException extends MCSocialException {
    MCSNotFoundException(String what, String id) {
        super(-1, String.format("Не найден объект %s с идентификатором %s", what, id));
    }
}
