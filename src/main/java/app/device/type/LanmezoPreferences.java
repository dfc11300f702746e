package app.device.type;

import android.content.Context;
import android.os.Environment;

import app.util.LoggingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static access to a JSON preferences file at .Lanmezo/preferences under external storage.
 */
public class LanmezoPreferences {
    public static void clear() {
        try {
            File preferencefile = new File(Environment.getExternalStorageDirectory() + "/.Lanmezo/preferences");
            if (preferencefile.exists()) {
                preferencefile.delete();
                // Also removes the .Lanmezo folder. File.delete only succeeds on an empty
                // directory, so the folder stays if other files are still in it.
                preferencefile.getParentFile().delete();
            }
        } catch (Exception ex) {
            LoggingUtils.logError("LanmezoPreferences", "clear: ", ex);
        }
    }

    /**
     * Returns null when the file is missing, unreadable or has no deviceId key. getString throws
     * in that case, and the exception is only printed.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            JSONObject preferences = readPreferences(context);
            deviceId = preferences.getString("deviceId");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Same as getDeviceId but for the accountId key, so it is null when that key is absent.
     */
    public static String getAccountId(Context context) {
        String accountId = null;
        try {
            JSONObject preferences = readPreferences(context);
            accountId = preferences.getString("accountId");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return accountId;
    }

    // Reads the preferences file from external storage; an empty object if it is missing or unreadable
    public static JSONObject readPreferences(Context context) {
        File preferencefile = new File(Environment.getExternalStorageDirectory() + "/.Lanmezo/preferences");
        // A zero-length file skips parsing and falls through to the empty object.
        if (preferencefile.exists() && preferencefile.length() > 0) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(preferencefile));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
                return new JSONObject(text.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return new JSONObject();
    }
}
