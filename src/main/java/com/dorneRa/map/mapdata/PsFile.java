/*
 * Saves and loads one Java-serialized object per app-private file. read returns null when the file
 * is missing or unreadable, or when it holds an unknown class. write replaces the file's contents.
 * Both methods log failures with the file name as the log tag.
 */
package com.dorneRa.map.mapdata;

import android.content.Context;

import com.dorneRa.utils.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PsFile {

    public static Object read(Context context, String file) {
        Object object = null;
        try {
            FileInputStream fis;
            fis = context.openFileInput(file);
            ObjectInputStream is = new ObjectInputStream(fis);
            object = is.readObject();
            is.close();
        } catch (IOException e) {
            Logger.d(file, "READ1 - " + e.getMessage());
        } catch (ClassNotFoundException e) {
            Logger.d(file, "READ2 - " + e.getMessage());
        }
        return object;
    }

    public static void write(Context context, String file, Object object) {
        try {
            // Mode 0 is Context.MODE_PRIVATE, so the file is overwritten rather than appended and
            // is private to this app.
            FileOutputStream fos = context.openFileOutput(file, 0);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(object);
            os.close();
        } catch (Exception e) {
            Logger.d(file, "WRITE - " + e.getMessage());
        }
    }

  }
