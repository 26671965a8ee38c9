/*
 * Wraps AlarmManager to set and cancel the one-shot broadcast to AlarmReceiver. startAlarm and
 * stopAlarm build the same intent, with AlarmReceiver as target, the package name as action and
 * request code 0. Because they match, the PendingIntent cancelled in stopAlarm is the one set in
 * startAlarm, and callers stop before they start.
 */
package com.app.ringtonesnew.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

/**
 * 
 * AlarmService schedules the alarm that shows the reminder notification,
 * 14 to 34 hours ahead depending on the current hour.
 */

public class AlarmService {
    public AlarmManager am;
    
    public Context context;
    public PendingIntent mAlarmSender;

    public AlarmService(Context context) {
        this.context = context;

    }

    public void startAlarm() {
        Calendar c = Calendar.getInstance();
        // The hour is taken one minute ahead, so 9:59 already counts as 10 and gets the 24-hour
        // delay.
        c.add(Calendar.MINUTE, 1);
        
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(context.getPackageName());
        mAlarmSender = PendingIntent.getBroadcast(context, 0, intent, 0);
        am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);

        int sati = c.get(Calendar.HOUR_OF_DAY);
        int sati2 = 0;
        
        if (sati < 10)
        {
        	sati2 = 34;
        }
        else if (sati < 20 )
        {
        	sati2 = 24;
        }
        else if (sati < 24)
        {
        	sati2 = 14;
        }
        
        // ELAPSED_REALTIME counts from boot and does not wake the device. At 21:00 the delay is 14
        // * 3,600,000 = 50,400,000 ms, and even the 34-hour delay fits in an int.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + sati2 * 60 * 60 * 1000, mAlarmSender);
    }

    public void stopAlarm() {
        AlarmManager alarm = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(context.getPackageName());
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarm.cancel(pending);
    }
}
