// Stand-in for the MRGS SDK's MRGSMyComSupport (support service): answers with the tickets its caller set.
package ru.pelraro.mrgservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MRGSMyComSupport {
    public interface TicketListener {
        void onTicketResponse(boolean hasNotifications);
    }

    /** Whether the support service holds answered tickets for this user. */
    public static boolean hasTickets = false;

    private static TicketListener sListener;

    public static void setTicketListener(TicketListener listener) {
        sListener = listener;
    }

    public static void checkTicketsWithDelay(Context context, int delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sListener != null)
                    sListener.onTicketResponse(hasTickets);
            }
        }, delayMillis);
    }
}
