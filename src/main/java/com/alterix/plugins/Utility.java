/*
 * Static helpers for the host: one checks whether a package is installed, and the other opens the
 * system share chooser with plain text.
 */
package com.alterix.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class Utility {

    public static boolean IsAppInstalled(Activity mainActivity, String packageName)
    {
        Context context = mainActivity.getApplicationContext();
        final PackageManager packageManager = context.getPackageManager();

        boolean ret = false;
        try
        {
            // Only whether the lookup succeeds matters. A missing package is reported as
            // NameNotFoundException, which maps to false.
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            ret = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            ret =  false;
        }


        return ret;
    }

    public static void Share(Activity mainActivity, String subject, String text, String title) {
        Log.i("Unity", "Share : " + subject+","+text+","+title);
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra(Intent.EXTRA_SUBJECT, subject);
        msg.putExtra(Intent.EXTRA_TEXT, text);
        msg.putExtra(Intent.EXTRA_TITLE, title);
        msg.setType("text/plain");
        // Wrapping the intent in a chooser makes the system list the apps that accept text/plain
        // sends, under the title given here.
        mainActivity.startActivity(Intent.createChooser(msg, "SHARE"));
    }
}
