/*
 * Error with code -1 for a required field left empty; the message names it as Class.field.
 */
package com.my.mcsocial;

public class MCSIncompleteDataException extends MCSocialException {
    MCSIncompleteDataException(String className, String field) {
        super(-1, String.format("Не заполнено обязательное поле %s.%s", className, field));
    }
}
