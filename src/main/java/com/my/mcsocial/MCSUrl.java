/*
 * Builds URLs with query parameters: addParam appends name/value pairs in order, and build joins
 * them to the base, URL-encoding each name and value as UTF-8. getAllParams hands out a copy, so
 * callers can reorder parameters without changing the URL.
 */
package com.my.mcsocial;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * URL с параметрами запроса. Параметры хранятся в порядке добавления и кодируются в build().
 */
class MCSUrl {
    private final String mBase;
    private final List<Parameter> mParams = new ArrayList<Parameter>();

    MCSUrl(String base) {
        mBase = base;
    }

    MCSUrl addParam(String name, String value) {
        // A null value becomes empty, so the parameter is still sent, as 'name='.
        mParams.add(new Parameter(name, value != null ? value : ""));
        return this;
    }

    /**
     * @return копия списка параметров (её можно сортировать)
     */
    List<Parameter> getAllParams() {
        return new ArrayList<Parameter>(mParams);
    }

    String build() {
        StringBuilder builder = new StringBuilder(mBase);
        char separator = mBase.indexOf('?') < 0 ? '?' : '&';
        for (Parameter p : mParams) {
            builder.append(separator)
                    .append(URLEncoder.encode(p.name, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(p.value, StandardCharsets.UTF_8));
            separator = '&';
        }
        return builder.toString();
    }

    static final class Parameter {
        final String name;
        final String value;

        Parameter(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
