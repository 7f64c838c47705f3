/*
 * Reschedules the reminder timer whenever a broadcast it is registered for arrives.
 */
package com.dranevan.SabbathSchool.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ReminderService.setupTimer(context);
    }
}
