/*
 * Opens the donation page in a browser and supplies the text that invites donations, both read
 * from string resources.
 */
package com.dranevan.SabbathSchool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Donations are taken on the donation page, opened in the browser.
 */
public class DonationHelper
{
    public static void StartDonation(Context context)
    {
        Uri uri = Uri.parse(context.getString(R.string.donation_url));
        // FLAG_ACTIVITY_NEW_TASK allows this to be started from a context that is not an activity,
        // such as the application.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static String GetDonationMessage(Context context)
    {
        return context.getString(R.string.donation_message);
    }
}
