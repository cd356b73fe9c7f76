/*
 * Checks that the subscription screen, opened through the settings hub, reports an unpaid user
 * with a monthly price, and that pressing subscribe leaves the user unpaid.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsSubscriptionTest {

    @Test
    public void unpaidShowsNotSubscribedWithPriceAndSubscribingStaysUnpaid() {
        SettingsSubscription activity = SettingsHubTest.openScreen("Subscription", SettingsSubscription.class);
        // Drains the main looper so the status and price set by posted work are shown before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.NotSubscribed), activity.statusText.getText().toString());
        String price = activity.priceText.getText().toString();
        // The price must end with "/" plus the Month string; the message argument shows the price
        // text if it does not.
        assertTrue(price, price.endsWith("/" + activity.getString(R.string.Month)));

        // Pressing subscribe and draining the looper must leave the status, the button and UserDB
        // as they were, with no nextLicenseCheckInDays key.
        activity.subscribeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.NotSubscribed), activity.statusText.getText().toString());
        assertEquals(View.VISIBLE, activity.subscribeButton.getVisibility());
        assertFalse(activity.getSharedPreferences("UserDB", Context.MODE_PRIVATE).contains("nextLicenseCheckInDays"));
    }
}
