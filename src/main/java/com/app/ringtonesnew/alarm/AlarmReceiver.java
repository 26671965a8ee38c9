/*
 * Handles two broadcasts: device boot, which re-arms the reminder alarm, and the alarm's own
 * broadcast, whose action is the package name. A counter stored under "Brojac" in the shared
 * preferences limits the reminders, and once it passes MELODIES_COUNT - 1 every broadcast is
 * ignored. On each alarm the receiver shows a notification that opens MainActivity and adds one to
 * the counter. While the counter is still under the limit it schedules the next alarm through
 * AlarmService, and it then saves the counter.
 */
package com.app.ringtonesnew.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.app.ringtonesnew.MainActivity;
import com.app.ringtonesnew.R;
import com.app.ringtonesnew.helpers.UIApplication;

/**
 * 
 * AlarmReceiver re-arms the alarm after boot and, when the alarm fires,
 * shows a notification and schedules the next one.
 */

public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Reloaded from preferences at the start of every onReceive.
	 */
	int brojacNotifikacija;

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	// Until first saved, the counter starts at MELODIES_COUNT - FIRST_LOCKED_INDEX, so at most
    	// FIRST_LOCKED_INDEX notifications appear: with 30 and 10 it runs from 20 to 29.
    	brojacNotifikacija = UIApplication.prefs.getInt("Brojac", UIApplication.MELODIES_COUNT - UIApplication.FIRST_LOCKED_INDEX);
    	
    	if(brojacNotifikacija <= UIApplication.MELODIES_COUNT -1)
        {
	    		if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equalsIgnoreCase(context.getPackageName()))
	    		{
			        if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
			        {
				        if(brojacNotifikacija <= UIApplication.MELODIES_COUNT -1)
				        {
					        AlarmService al = new AlarmService(context);
					        // Alarms do not survive a reboot, so the alarm is cancelled and set
					        // again, counting from now.
					        al.stopAlarm();
					        al.startAlarm();	    		            
						}
				        
			        }
			        
			        else if(intent.getAction().equalsIgnoreCase(context.getPackageName()))
			        {
			        	Intent resultIntent = new Intent(context, MainActivity.class);
			    		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			    		// The same PendingIntent serves both the notification tap and its action
			    		// button, and FLAG_UPDATE_CURRENT keeps a single PendingIntent for request
			    		// code 0.
			    		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			    		NotificationManager mNM = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
			    		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			        				.setSmallIcon(R.drawable.ic_launcher)
			        				.setContentTitle(context.getString(R.string.notif_title))
			        				.setContentText(context.getString(R.string.notif_text))
			        				.setAutoCancel(true)
			        				.setDefaults(Notification.DEFAULT_ALL);
			        		builder.setContentIntent(resultPendingIntent);

			        		builder.addAction(R.drawable.ic_launcher, context.getString(R.string.notif_icon_text), resultPendingIntent);

			        		// The fixed id makes each new reminder replace an earlier one that is
			        		// still shown.
			        		mNM.notify(1250, builder.build());
			        		
			        		AlarmService al = new AlarmService(context);
					        brojacNotifikacija++;
					        // Checked after the increment so the last notification schedules no
					        // further alarm: with MELODIES_COUNT 30, a counter of 29 becomes 30
					        // and no alarm is set.
					        if(brojacNotifikacija <= UIApplication.MELODIES_COUNT -1)
						        {
					        		al.stopAlarm();
							        al.startAlarm();	    		            
								}
						    UIApplication.editor.putInt("Brojac", brojacNotifikacija);
						    UIApplication.editor.commit();
						    UIApplication.editor.apply();
			        }
	    		}
        }
    }
}
