package com.qualevel.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualevel.gamesdk.constant.Constant;

import java.util.UUID;

/**
 * Provides a random UUID for this installation. The UUID is generated once and
 * persisted to SharedPreferences, so it changes if the app data is cleared or the app is reinstalled.
 */
public class DeviceUUIDFactory {

    protected static final String PREFS_DEVICE_ID = "customUserId";
    /**
     * Shared by all instances and set once per process. After that, later constructions never read
     * the prefs again.
     */
    protected static UUID uuid;
    
    public DeviceUUIDFactory(Context context) {

		// The class lock makes concurrent first constructions agree on one UUID.
		synchronized (DeviceUUIDFactory.class) {
			if (uuid == null) {
				final SharedPreferences prefs = context.getSharedPreferences(Constant.SETTINGS_FILE, Context.MODE_PRIVATE);
				final String id = prefs.getString(PREFS_DEVICE_ID, null);
				
				if (id != null) {
					// Use the ids previously computed and stored in the prefs file
					uuid = UUID.fromString(id);
					
				} else {
			        	
			        // Generate a random UUID
			        uuid = UUID.randomUUID();
			        // Write the value out to the prefs file
			        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
			        
				}
			}
		}
	}

	public UUID getDeviceUUID() {
        return uuid;
    }
}
