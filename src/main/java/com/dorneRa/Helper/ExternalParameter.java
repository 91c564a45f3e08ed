/*
 * Resolves the backend base URL once per process. On first use, getserverURL calls
 * ExternalParameter(), which scans the EscortParameter folder on external storage for a file whose
 * name contains "appBaseURL". It parses that file's text as JSON and takes the "URL" value and the
 * optional "Automation" flag. If the folder or file is absent, or reading or parsing throws, the
 * built-in default URL is returned and automation keeps its previous value.
 */
package com.dorneRa.Helper;

import android.os.Environment;

import com.dorneRa.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class ExternalParameter {
    public static  String TAG = ExternalParameter.class.getSimpleName();
    /**
     * Set after the first lookup, so later getserverURL calls return the cached serverUrl without
     * touching storage.
     */
    public static boolean init;
    public static String serverUrl = "";
    public static boolean automation;

    public static String ExternalParameter() {
        String configfile = "";
        String newURL = "https://backend.example/api/3.0/";
        try {
            File sdcard = new File(Environment.getExternalStorageDirectory().toString()+"/EscortParameter/");
            if (sdcard.exists()) {
                File fileListarr[] = sdcard.listFiles();
                // Only the first matching file is used; the loop breaks once that file has been
                // read and parsed.
                for (int i = 0; i < fileListarr.length; i++) {
                    File file = fileListarr[i];
                    String fileNamestring = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1);
                    if (fileNamestring.contains("appBaseURL")) {
                        StringBuffer txt = readfile(file.getPath());
                        if (txt != null) {
                            configfile = txt.toString();
                            // Text that is not valid JSON throws here and falls to the catch,
                            // leaving newURL at its default.
                            JSONObject jsonObject = new JSONObject(configfile);
                            if (jsonObject.has("URL")) {
                                newURL = jsonObject.getString("URL");
                            }
                            if (jsonObject.has("Automation")) {
                                automation = jsonObject.getBoolean("Automation");
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "Error "+e.getMessage().toString());
        }
        return newURL;
    }

    //read text file
    public static StringBuffer readfile(String path) {
        // Reads in 1024-character chunks until read yields no more characters. On IOException it
        // returns whatever was read so far, possibly empty, and never null.
        StringBuffer txt = new StringBuffer();
        try {
            BufferedReader in = new BufferedReader(new FileReader(path));
            int charRead = 0;
            char[] inputBuffer = new char[1024];
            while ((charRead = in.read(inputBuffer)) > 0) {
                txt.append(inputBuffer, 0, charRead);
            }
            return txt;
        } catch (IOException ioe) {
            return txt ;
        }
    }

    public static String getserverURL() {
        if (!init) {
            serverUrl = ExternalParameter.ExternalParameter();
            init=true;
        }

        Logger.d(TAG,serverUrl);
        return serverUrl;
    }
}
