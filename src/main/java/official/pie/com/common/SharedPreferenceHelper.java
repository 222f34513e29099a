package official.pie.com.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. A key that was never saved reads "N/A".
 */
public class SharedPreferenceHelper {
    private SharedPreferences sharedPreferences;

    public SharedPreferenceHelper(Context context) {
        sharedPreferences = context.getSharedPreferences("pie_official", Context.MODE_PRIVATE);
    }

    public void saveSharedValue(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public String getSharedValue(String key) {
        return sharedPreferences.getString(key, "N/A");
    }
}
