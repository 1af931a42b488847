/*
 * Keeps the app-wide Ayla service settings for the current service location. init stores the
 * application and a map giving each location its app id, secret and service type, then picks the
 * starting location. resetLocation saves that location to shared preferences and reinitializes the
 * Ayla SDK with it. The getters read the map entry for the current location, so init must run
 * before any of them.
 */
package tw.rendalia.norsatra

import android.app.Application
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.util.Log
import com.aylanetworks.aylasdk.AylaNetworks
import com.aylanetworks.aylasdk.AylaSystemSettings.ServiceLocation
import com.aylanetworks.aylasdk.AylaSystemSettings.ServiceType
import com.norsatra.frontier.MyApplication
import kotlin.jvm.JvmStatic

class FieldManager {


    companion object {
        private var SHARED_PREFERENCE_KEY = "default_tih"
        private var SERVICE_LOCATION_KEY = "SERVICE_LOCATION"
        private var TAG = "FieldManager"

        private lateinit var connectionUrlSettings: Map<ServiceLocation, ConnectionUrlSetting>
        private lateinit var context: Application;
        private lateinit var currentLocation: ServiceLocation

        @JvmStatic
        fun init(context: Application,
                 connectionUrlSettings: Map<ServiceLocation, ConnectionUrlSetting>){
            this.context = context
            this.connectionUrlSettings = connectionUrlSettings
            // With several locations, the last saved one is restored, defaulting to Europe;
            // valueOf throws if the saved name is not a ServiceLocation constant. With one
            // location, its key is used; an empty map makes first() throw.
            if(connectionUrlSettings.size>1) {
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY,
                    MODE_PRIVATE
                )
                currentLocation = ServiceLocation.valueOf(sharedPreferences.getString(SERVICE_LOCATION_KEY, ServiceLocation.Europe.name)!!)
            }else{
                currentLocation = connectionUrlSettings.keys.first()
            }
            // Startup goes through resetLocation too, so the chosen location is saved back and the
            // SDK is initialized at once.
            resetLocation(currentLocation)
        }


        @JvmStatic
        fun getCurrentAppID(): String {
            // The !! throws if the map has no entry for the current location, e.g. a saved
            // location missing from the map.
            return connectionUrlSettings.get(currentLocation)!!.appId
        }

        @JvmStatic
        fun getCurrentAppSecret(): String {
            return connectionUrlSettings.get(currentLocation)!!.secret

        }

        @JvmStatic
        fun getCurrentServiceType(): ServiceType {
            return connectionUrlSettings.get(currentLocation)!!.serviceType
        }

        @JvmStatic
        fun getCurrentLocation(): ServiceLocation {
            return currentLocation
        }

        @JvmStatic
        fun resetLocation(location: ServiceLocation){

            Log.d(TAG, "resetLocation: "+location.name)
            val sharedPreferences: SharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_KEY, MODE_PRIVATE)
            sharedPreferences.edit().putString(SERVICE_LOCATION_KEY, location.name).apply()
            currentLocation = location

            // The application given to init must be a MyApplication, or this cast throws.
            val systemSettings = (context as MyApplication).systemSettings
            systemSettings.appId = getCurrentAppID()
            systemSettings.appSecret = getCurrentAppSecret()
            systemSettings.serviceLocation = location
            systemSettings.serviceType = getCurrentServiceType()
            AylaNetworks.initialize(systemSettings)
        }
    }

    class ConnectionUrlSetting(val appId: String, val secret: String, val serviceType: ServiceType) {}
}
