/*
 * Sends the launcher's saved favorites and display settings out in one broadcast when the service
 * is created, then stops. Binding is refused, so the service is used only by starting it.
 */
package net.teltara.launcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class ExportService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Intent i = new Intent("com.example.sflauncher.EXPORT");
        SharedPreferences favorites = getSharedPreferences("favs3", Context.MODE_PRIVATE);
        String currentData = favorites.getString("favs", "");
        i.putExtra("favorites", currentData);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        i.putExtra("theme", prefs.getString("theme", "Light"));
        i.putExtra("city", prefs.getString("city", "San Francisco"));
        i.putExtra("orientation", prefs.getString("orientation", "Automatic"));
        // The extra is named iconpack, but its value is read from the favPack key.
        i.putExtra("iconpack", prefs.getString("favPack", "Default"));
        i.putExtra("favColumns", prefs.getInt("favColumns", 6));
        sendBroadcast(i);
        // The service stops right after its single broadcast.
        stopSelf();
    }

}
