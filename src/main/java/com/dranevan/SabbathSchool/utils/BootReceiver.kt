/*
 * Reschedules reminders when a broadcast arrives by handing the context to a new
 * ReminderScheduler.
 */
package com.dranevan.sabbathschool.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import reminders.ReminderScheduler

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // This runs for any intent delivered here, because the intent's action is never checked.
        ReminderScheduler().scheduleReminders(context)
    }
}
