/*
 * Builds the path of a database file inside the app's files directory and creates the file there
 * if it is missing, using the Context stored by setCurrentContext; that setter must run before
 * CreateDbFile, which reads currentContext without a null check.
 */
package com.dorneRa.db;

import android.content.Context;

import com.dorneRa.utils.Logger;

import java.io.File;

public class DbAppService {
    public static final String LOG_TAG = "ESCORT_database";
    public static Context currentContext;

    public synchronized static void setCurrentContext(Context context) {
        currentContext = context;
    }

    /* Create DB file in the app files directory if it does not exist yet */
    public static String CreateDbFile(String filename) {
        String path = null;
        try {
            String foldername = String.format("%s%s", currentContext.getFilesDir(), "");
            File dir = new File(foldername);

            boolean result = false;
            if (!dir.exists())
                result = dir.mkdirs();
            else
                result = true;

            if (result) {
                path = String.format("%s%s/%s", currentContext.getFilesDir(), "", filename);

                if (new File(path).exists()) {
                    return path;
                }
                currentContext.openFileOutput(path, 0);
            }
        } catch (Exception ex) {
            Logger.e(LOG_TAG, ex.getMessage());
        }
        // path stays null when mkdirs fails or getFilesDir throws first; otherwise the built path
        // is returned even if a later step threw, because exceptions are only logged.
        return path;
    }
}
