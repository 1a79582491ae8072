package com.my.mcsocial;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Запрос на публикацию действия Open Graph (Facebook): namespace, action и свойства объекта.
 */
public class MCSOpenGraphRequest {
    public String namespace;
    public String action;
    public final Map<String, String> params = new LinkedHashMap<String, String>();

    String requestId;

    public String getRequestId() {
        return requestId;
    }
}
