package reminders

import android.content.Context
import android.content.Intent
import com.dranevan.SabbathSchool.utils.ReminderService

/**
 * Schedules and shows reminders through the app's reminder service.
 */
class ReminderScheduler {
    fun scheduleReminders(context: Context) {
        ReminderService.setupTimer(context)
    }

    fun notifyReminder(context: Context) {
        context.startService(Intent(context, ReminderService::class.java))
    }
}
