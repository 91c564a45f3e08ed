/*
 * Stores one serialized object per named file in the app's private storage and loads it back. Both
 * read and write catch their failures and log them with the file name as the tag.
 */
package com.ralroren.iradar.map.mapdata;

import android.content.Context;

import com.ralroren.iradar.utils.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PsFile {
    public static Object read(Context aContext, String aName) {
        Object object = null;

        try {
            FileInputStream fis = aContext.openFileInput(aName);
            ObjectInputStream in = new ObjectInputStream(fis);
            // The method returns null when the file is missing or unreadable or the stored class
            // cannot be found, so callers must cast the result and handle null.
            object = (Object) in.readObject();
            in.close();

        } catch (IOException ex) {
            Logger.d(aName, "READ1 - " + ex.getMessage());

        } catch (ClassNotFoundException ex) {
            Logger.d(aName, "READ2 - " + ex.getMessage());
        }

        return object;
    }

    public static void write(Context aContext, String aName, Object aObject) {
        try {
            // MODE_PRIVATE replaces any existing file of that name rather than appending to it.
            FileOutputStream fos = aContext.openFileOutput(aName, Context.MODE_PRIVATE);
            
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(aObject);
            out.close();
        } catch (Exception ex) {
            Logger.d(aName, "WRITE - " + ex.getMessage());
        }
    }
}
