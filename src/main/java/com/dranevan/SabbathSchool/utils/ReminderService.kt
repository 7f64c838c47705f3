/*
 * Turns each received broadcast into a reminder by passing the context through startReminder to a
 * new ReminderScheduler's notifyReminder.
 */
package com.dranevan.sabbathschool.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import reminders.ReminderScheduler

class ReminderService : BroadcastReceiver() {
    protected fun startReminder(context: Context) {
        ReminderScheduler().notifyReminder(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The intent and its extras are ignored, so each delivery makes exactly one notifyReminder
        // call.
        startReminder(context)
    }
}
