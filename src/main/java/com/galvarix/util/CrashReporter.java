/*
 * Catches uncaught exceptions for threads without their own handler and opens a mail draft to
 * feedbackEmail, with the installed title as subject and device lines, app version and stack trace
 * as body. install sets the reporter as default handler once; the handler it replaced is kept and
 * called after the mail is launched.
 */
package com.galvarix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.galvarix.util.text.ListJoiner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

public final class CrashReporter implements Thread.UncaughtExceptionHandler
{
    private CrashReporter(Context context)
    {
        this.context = context;
        // Read before install swaps in this object, so it is the previous default handler,
        // possibly null.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private static String getAppVersion(Context context)
    {
        // Returned when the package manager cannot find this package.
        String version = "1.5";
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo info;
            info = pm.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        }
        catch (PackageManager.NameNotFoundException ex) { }
        return version;
    }
    private static volatile boolean installed;

    public static synchronized void install(Context context,String apptitle)
    {
        // The flag plus synchronized make later calls no-ops, so the reporter never wraps itself.
        if (!installed)
        {
            installed = true;
            appTitle = apptitle;
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(context.getApplicationContext()));
        }
    }

    private static void sendCrashReport(Context context, String appname, String body)
    {
        ArrayList deviceProperties = new ArrayList(10);
        deviceProperties.add("version: " + Build.VERSION.RELEASE);
        deviceProperties.add("Brand: " + Build.BRAND);
        deviceProperties.add("Device: " + Build.MODEL);
        deviceProperties.add("kung Ver:" + getAppVersion(context));
        final String subject = appname;
        final String deviceInfo = ListJoiner.join(deviceProperties.iterator());
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
        // Required because the context is the application context, and starting an activity from a
        // non-activity context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null body sends the device lines alone; otherwise they lead, then a newline and the
        // body.
        intent.putExtra(Intent.EXTRA_TEXT, (body != null) ? deviceInfo + "\n" + body : deviceInfo);
        try
        {
        	context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
        	e.printStackTrace();
        }
    }

    @Override
	public final void uncaughtException(Thread thread, Throwable ex)
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ex.printStackTrace(new PrintStream(byteOut));
        sendCrashReport(context, appTitle, byteOut.toString());
        // With no earlier handler, nothing runs after the mail is launched.
        if (defaultHandler != null)
        {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
    static String appTitle = null;
    static String feedbackEmail = "support@studio.example";

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
}
