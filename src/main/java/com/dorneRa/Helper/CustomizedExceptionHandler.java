/*
 * Crash handler that keeps the default uncaught-exception handler present when it is constructed.
 * For each uncaught exception it renders the stack trace to text and may save it as a timestamped
 * file under Crash_Reports in external storage. It then passes the exception on to the handler it
 * kept.
 */
package com.dorneRa.Helper;

import android.os.Environment;
import android.util.Log;

import com.dorneRa.utils.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler{


        private Thread.UncaughtExceptionHandler defaultUEH;

        private String localPath;

        public CustomizedExceptionHandler(String localPath) {

            this.localPath = localPath;

            // Captured at construction, so whichever handler was default at that moment receives
            // every exception after this one.
            this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

        }




        @Override
        public void uncaughtException(Thread t, Throwable e) {

                final StringWriter result = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(result);
                e.printStackTrace(printWriter);
                String stacktrace = result.toString();
                printWriter.close();
                // Writing happens only when a path was supplied and Logger reports debug mode.
                if (localPath != null && Logger.isDebug()) {
                    writeToFile(stacktrace);
                }

                // Called after writing, so the previous handler still sees the exception.
                defaultUEH.uncaughtException(t, e);


        }

        private void writeToFile(String currentStacktrace) {
            try {
                File f = new File(Environment.getExternalStorageDirectory(), "Crash_Reports");
                if (!f.exists()) {
                    f.mkdirs();
                }

                // The timestamp goes down to the second, so two crashes in the same second share a
                // file name and FileWriter replaces the earlier file.
                SimpleDateFormat sd = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                String dateTimeStamp = sd.format(new Date());
                String path = dateTimeStamp + ".txt";

                File f1 = new File(f, path);
                FileWriter fw = new FileWriter(f1);
                fw.append(currentStacktrace);
                fw.flush();
                fw.close();


            } catch (Exception e) {
                // Write errors are caught here, so forwarding to the previous handler still
                // happens.
                Log.e("ExceptionHandler", e.getMessage());
            }
        }


    }
