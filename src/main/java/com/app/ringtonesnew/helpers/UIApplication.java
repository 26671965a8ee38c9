package com.app.ringtonesnew.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.app.ringtonesnew.R;
import com.app.ringtonesnew.RingtoneItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The application: shared preferences, the melodies shipped in assets/melodies, the grid's row
 * size, the typefaces, and the permission check and copy that setting a tone runs through.
 */
public class UIApplication extends Application {

    public static final String MELODIES_FOLDER = "melodies";
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public static int MELODIES_COUNT;
    /**
     * How many melodies are locked at first; each reminder unlocks one more.
     */
    public static final int FIRST_LOCKED_INDEX = 3;
    public static String[] arrayOfMelodyNames, arrayOfMelodyResources, arrayOfRingtoneSize;
    public static float PADDING;
    public static int ITEM_WIDTH, ITEM_HEIGHT;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("ringtonesnew", Context.MODE_PRIVATE);
        editor = prefs.edit();
        getMelodiesFromAssets(this);
        ITEM_WIDTH = getResources().getDisplayMetrics().widthPixels / getResources().getInteger(R.integer.columns);
        ITEM_HEIGHT = ITEM_WIDTH / 2;
        PADDING = ITEM_WIDTH * 0.04f;
    }

    /**
     * Lists the melody assets in name order; names keep ".mp3", sizes are in KB.
     */
    public static void getMelodiesFromAssets(Context context) {
        AssetManager assets = context.getAssets();
        String[] files;
        try {
            files = assets.list(MELODIES_FOLDER);
        } catch (IOException e) {
            files = new String[0];
        }
        Arrays.sort(files);
        MELODIES_COUNT = files.length;
        arrayOfMelodyNames = new String[files.length];
        arrayOfMelodyResources = new String[files.length];
        arrayOfRingtoneSize = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            String path = MELODIES_FOLDER + "/" + files[i];
            long kilobytes = 0;
            try (AssetFileDescriptor descriptor = assets.openFd(path)) {
                kilobytes = descriptor.getLength() / 1024;
            } catch (IOException e) {
                e.printStackTrace();
            }
            RingtoneItem item = new RingtoneItem(files[i], String.valueOf(kilobytes), path, RingtoneItem.State.UNLOCKED);
            arrayOfMelodyNames[i] = item.getTitle();
            arrayOfMelodyResources[i] = item.getResource();
            arrayOfRingtoneSize[i] = item.getSize();
        }
    }

    /**
     * 1 is the title face, any other the text face.
     */
    public static Typeface getTypeface(Context context, int type) {
        return type == 1 ? Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD) : Typeface.SANS_SERIF;
    }

    /**
     * True when the melody file and the default tone may be written. Otherwise it asks for the
     * storage permission (102) or opens the write-settings screen (103) and returns false.
     */
    public static boolean checkPermissionAndRun(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            return false;
        }
        if (!Settings.System.canWrite(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 103);
            return false;
        }
        return true;
    }

    /**
     * Copies the melody named name (as in arrayOfMelodyNames) to getExternalFilesDir(null)/name.
     */
    public static void doCopy(Activity activity, String name) throws IOException {
        int index = Arrays.asList(arrayOfMelodyNames).indexOf(name);
        if (index < 0)
            throw new FileNotFoundException(name);
        File target = new File(activity.getExternalFilesDir(null), name);
        try (InputStream in = activity.getAssets().open(arrayOfMelodyResources[index]);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        }
    }
}
