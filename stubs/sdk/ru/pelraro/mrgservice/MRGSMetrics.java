// Stand-in for the MRGS SDK's MRGSMetrics (service SDK): metrics recorded with the analytics.
package ru.pelraro.mrgservice;

public class MRGSMetrics {
    public static void addMetric(int userId, int level, int sessionId, int localId) {
        MRGService.record("addMetric", userId, level, sessionId, localId);
    }
}
