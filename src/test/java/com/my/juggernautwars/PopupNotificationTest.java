/*
 * Exercises PopupNotificationActivity, the quick-reply screen for a chat push, against the
 * engine's recorded calls. The methods run in name order so the engine-not-loaded case sorts
 * first, before any other test builds JuggernautWars. Without the engine, the popup forwards to
 * the game as a notification click. With the engine loaded, it shows a reply field whose send
 * button passes the text and the push params to onQuickReply, cancels the notification and
 * finishes.
 */
package com.my.juggernautwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import engine.NativeCalls;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.mrgservice.MRGServiceCpp;

/** Quick reply to a chat push. The engine-not-loaded case runs first: a game activity loads it for the JVM. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PopupNotificationTest {
    /**
     * The push payload is expected back verbatim as the second onQuickReply argument.
     */
    private static final String PARAMS = "{\"type\":\"chatMessage\",\"from\":7}";

    @Test
    public void engineNotLoadedStartsGameAsClickOnNotification14() {
        // With no push data and no engine, the popup starts the game activity instead of showing
        // the reply screen, putting notification id 14 in the MRGSNotificationId extra.
        PopupNotificationActivity popup = Robolectric.buildActivity(PopupNotificationActivity.class).setup().get();
        Intent started = shadowOf(popup).getNextStartedActivity();
        assertEquals(JuggernautWars.class.getName(), started.getComponent().getClassName());
        assertEquals(14, started.getIntExtra("MRGSNotificationId", 0));

        // Starting the game with that intent reports nothing by itself; the click is reported,
        // with the id from the extra, only once MRGServiceCpp.initPush runs.
        Robolectric.buildActivity(JuggernautWars.class, started).setup();
        assertNull(NativeCalls.last("onClickOnNotification"));
        MRGServiceCpp.initPush();
        assertEquals(14, NativeCalls.last("onClickOnNotification").arg(0));
    }

    @Test
    public void quickReplyReachesTheEngine() {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        Bundle push = new Bundle();
        push.putString("params", PARAMS);
        PopupNotificationActivity.setData(push);
        NotificationManager notifications = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting a notification under id 14 lets the test check below that sending a reply
        // cancels it.
        notifications.notify(14, new Notification());

        PopupNotificationActivity popup = Robolectric.buildActivity(PopupNotificationActivity.class).setup().get();
        // With the engine loaded, the popup starts no other activity.
        assertNull(shadowOf(popup).getNextStartedActivity());
        ((EditText) popup.findViewById(R.id.reply_input)).setText("on my way");
        popup.findViewById(R.id.reply_send).performClick();
        assertEquals(Arrays.asList("on my way", PARAMS), NativeCalls.last("onQuickReply").args);
        assertNull(shadowOf(notifications).getNotification(14));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void quickReplyWithoutPushDataStillReachesTheEngine() {
        Robolectric.buildActivity(JuggernautWars.class).setup();
        // With null push data the reply is still sent, with an empty string in place of the
        // params.
        PopupNotificationActivity.setData(null);
        PopupNotificationActivity popup = Robolectric.buildActivity(PopupNotificationActivity.class).setup().get();
        ((EditText) popup.findViewById(R.id.reply_input)).setText("ok");
        popup.findViewById(R.id.reply_send).performClick();
        assertEquals(Arrays.asList("ok", ""), NativeCalls.last("onQuickReply").args);
        assertTrue(popup.isFinishing());
    }
}
