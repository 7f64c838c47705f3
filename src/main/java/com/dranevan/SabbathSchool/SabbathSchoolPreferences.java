/*
 * Shows the settings screen built from the preferences XML and adds two custom click handlers: one
 * opens a 24-hour time picker and stores the reminder time as minutes after midnight, the other
 * prompts for the Bible reader. While the screen is in the foreground it listens for changes to
 * the reminder switch or time and re-arms the reminder alarm, so the stored preferences and the
 * alarm stay in step.
 */
package com.dranevan.SabbathSchool;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.TimePicker;

import com.dranevan.SabbathSchool.model.BibleReference;
import com.dranevan.SabbathSchool.state.LessonColors;
import com.dranevan.SabbathSchool.utils.ReminderService;

/**
 * Settings: night mode, font size, the daily reminder and its time, and the Bible reader.
 */
public class SabbathSchoolPreferences extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        findPreference("reminder_time").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Minutes after midnight, split below into hour and minute for the picker.
                int time = getReminderTime();
                new TimePickerDialog(SabbathSchoolPreferences.this, new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                    {
                        // Stored as minutes after midnight, so 21:45 becomes 21 * 60 + 45 = 1305;
                        // commit writes synchronously, so showReminderTime reads the new value,
                        // and the change listener re-arms the alarm.
                        MyApplication.getSharedPreferences(SabbathSchoolPreferences.this).edit()
                                .putInt("reminder_time", hourOfDay * 60 + minute)
                                .commit();
                        showReminderTime();
                    }
                }, time / 60, time % 60, true).show();
                return true;
            }
        });
        findPreference("bible").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // A grey LessonColors is passed because this screen has no lesson of its own whose
                // colours could be used.
                BibleReference.BibleApp.promptAndSave(SabbathSchoolPreferences.this, new LessonColors(Color.GRAY));
                return true;
            }
        });
        // Fills in the summary on opening, before any change.
        showReminderTime();
    }

    private int getReminderTime()
    {
        // With nothing stored the default is 8 * 60 = 480, that is 08:00.
        return MyApplication.getSharedPreferences(this).getInt("reminder_time", 8 * 60);
    }

    @SuppressWarnings("deprecation")
    private void showReminderTime()
    {
        int time = getReminderTime();
        // Zero-padded, so 480 shows as "08:00" and 1305 as "21:45".
        findPreference("reminder_time").setSummary(String.format("%02d:%02d", time / 60, time % 60));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered only while resumed and removed in onPause, so changes made elsewhere while
        // this screen is hidden do not re-arm the timer from here.
        MyApplication.getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause()
    {
        MyApplication.getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {
        // Only the switch and the time affect the alarm; other keys, such as font size, are
        // ignored.
        if ("reminder".equals(key) || "reminder_time".equals(key)) {
            ReminderService.setupTimer(this);
        }
    }
}
