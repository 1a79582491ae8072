// Stand-in for the MRGS SDK's MRGSJson (service SDK): maps written as JSON.
package ru.pelraro.mrgservice;

import org.json.JSONObject;

public class MRGSJson {
    public static String stringWithMap(MRGSMap map) {
        return new JSONObject(map).toString();
    }
}
