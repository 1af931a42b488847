/*
 * Keeps per-device circular geofences in Google Play services in step with saved settings, and
 * turns their transitions into notifications, with geocoding lookups alongside. getHelper builds
 * one shared instance. Its SharedPreferences hold the entry and exit radii, address strings, a
 * debug flag and a JSON list of settings that onBoot replays through setDeviceLocation. Each
 * device gets up to two fences with ids "<deviceId>_entry" and "<deviceId>_exit". onGeofenceEvent
 * splits those ids apart, signs in to the Ayla cloud through getProgramSetting, and may post a
 * notification whose OK button carries the next temperature. The geocoding methods block on HTTP
 * through request and report through a completion handler.
 */
package com.norsatra.frontier.geofence

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import com.aylanetworks.aylasdk.AylaNetworks
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.norsatra.frontier.MyApplication
import com.norsatra.frontier.R
import com.norsatra.frontier.Util
import com.norsatra.frontier.activity.OverrideBroadcastReceiver
import com.norsatra.frontier.moudle.NorsaTraDevice
import tw.rendalia.norsatra.FieldManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URLEncoder
import java.util.Calendar
import java.util.Date

class GeoFencingHelper {
  companion object {
    private const val TAG = "GeoFencingHelper"

    private var instance: GeoFencingHelper? = null

    /**
     * 8760 hours times 3,600,000 ms per hour is 31,536,000,000 ms; the L suffix keeps the product
     * in Long, which an Int could not hold.
     */
    private const val GEOFENCE_EXPIRATION_IN_HOURS = 8760L
    const val GEOFENCE_EXPIRATION_IN_MILLISECONDS = GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000

    /**
     * The geofence data and the debug flag live in this file; the sign-in strings "user" and "pps"
     * are read from the second one.
     */
    private const val SHARED_PREFERENCES_KEY = "geo_fencing_sp_key"
    private const val USE_INFO_SHARED_PREFERENCES_KEY = "use_info"

    /**
     * These strings are also the suffix of every fence request id, and onGeofenceEvent compares
     * the part after "_" against them, so changing them leaves fences registered under the old ids
     * unmatched by removeGeofence.
     */
    const val EVENT_TYPE_ENTER = "entry"
    const val EVENT_TYPE_EXIT = "exit"

    /**
     * Shared by real and test notifications and created on first use from API 26 on.
     */
    const val CHANNEL_ID = "channel_geofencing"


    fun dayNumberOfWeek() : Int {
      /// 1:Mon  2:Tue  3:Wed  4:Thu  5:Fri  6:Sat  7:Sun
      val cal: Calendar = Calendar.getInstance()
      cal.setTime(Date())

      // Calendar numbers Sunday 1 through Saturday 7; adding 5, taking mod 7 and adding 1 shifts
      // that to Monday 1 through Sunday 7, e.g. Monday 2 gives (7 % 7) + 1 = 1 and Sunday 1 gives
      // (6 % 7) + 1 = 7.
      return (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1

    }

    /**
     * Later calls only swap sp for one from the given context, so every other field stays bound to
     * the first call. The first call throws if the manifest has no "GoogleMapApiKey" meta-data
     * string, since that value is forced non-null.
     */
    fun getHelper(context: Context): GeoFencingHelper {
      if (instance != null) {
        // SharedPreferences depend on context, but still using singleton pattern. force update them.
        instance!!.sp = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
        return instance!!
      }
      val helper = GeoFencingHelper()

      helper.locationManager =
          context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
      helper.sp = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
      helper.useInfoSharedPreferences = context.getSharedPreferences(USE_INFO_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)

      helper.geofencingClient = LocationServices.getGeofencingClient(context.applicationContext)
      // Request code 0 and one receiver class give a single PendingIntent shared by every fence;
      // FLAG_MUTABLE lets Play services add the geofencing event extras when it fires it.
      helper.pendingIntent = PendingIntent.getBroadcast(
          context.applicationContext, 0,
          Intent(context.applicationContext, GeofenceBroadcastReceiver::class.java),
          PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)

      val ai: ApplicationInfo =
          context.packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
      val value = ai.metaData.getString("GoogleMapApiKey")!!
      helper.mapApiKey = value
      // Base URL that both geocoding methods extend with their query and key=mapApiKey.
      helper.geocodingUrl = context.getString(R.string.geocoding_url)

      instance = helper

      return instance!!
    }
  }

  /**
   * One saved fence configuration in the "settings_for_boot" JSON list; location is (latitude,
   * longitude) as createGeofence reads it, and a distance of 0.0 means that fence is off.
   */
  class Setting(var deviceId: String, var location: Pair<Double, Double>, var enterDistance: Double, var exitDistance: Double)

  /**
   * Replaced on every getHelper call; holds the per-device keys below plus "settings_for_boot" and
   * "DEBUG_MODE".
   */
  internal lateinit var sp: SharedPreferences

  /**
   * Only read here, for the "user" and "pps" strings used to sign in.
   */
  internal lateinit var useInfoSharedPreferences: SharedPreferences

  internal lateinit var geofencingClient: GeofencingClient
  internal lateinit var pendingIntent: PendingIntent
  private var mapApiKey: String = ""
  private var geocodingUrl: String = ""
  internal lateinit var locationManager: LocationManager

  /**
   * Removes only the stored radii; the address string and the boot entry stay.
   */
  fun clearDeviceLocation(deviceId: String) {
    this.saveUserEnterDistance(deviceId, null)
    this.saveUserExitDistance(deviceId, null)
  }

  /**
   * Unregisters both fences without waiting for the result, then drops the stored radii and the
   * boot entry so that onBoot will not add them again.
   */
  fun removeGeofence(deviceId: String) {
    val enterRegionId = "${deviceId}_${EVENT_TYPE_ENTER}"
    val exitRegionId = "${deviceId}_${EVENT_TYPE_EXIT}"

    this.geofencingClient.removeGeofences(listOf(enterRegionId, exitRegionId))

    this.clearDeviceLocation(deviceId)

    this.removeSettingForBoot(deviceId)
  }

  /**
   * A null distance turns that fence off. The boot entry is saved first, with null stored as 0.0,
   * then both radii are stored, and only then are the old fences removed; the new request and
   * callback go to the completion listener of that removal. Example: ("A1", (25.0, 121.5), 200.0,
   * null) builds only "A1_entry" with a 200 m radius, stores 200 as the entry radius and clears
   * the exit key.
   */
  fun setDeviceLocation(deviceId: String, location: Pair<Double, Double>, enterDistance: Double?, exitDistance: Double?, callback: ((Exception?) -> Unit)?) {
    FirebaseCrashlytics.getInstance().log("setDeviceLocation:$deviceId, location: $location, enter: $enterDistance, exit: $exitDistance")
    Log.d(TAG, "setDeviceLocation:$deviceId, location: $location, enter: $enterDistance, exit: $exitDistance")

    // for boot (ex. closing app when using location-based-needs)
    this.saveSettingForBoot(deviceId, location, enterDistance, exitDistance)

    val enterRegionId = "${deviceId}_${EVENT_TYPE_ENTER}"
    val enterRegionSetting = if (enterDistance != null) {
      createGeofence(
        enterRegionId,
        location,
        enterDistance,
        Geofence.GEOFENCE_TRANSITION_ENTER
      )
    } else null

    val exitRegionId = "${deviceId}_${EVENT_TYPE_EXIT}"
    val exitRegionSetting = if (exitDistance != null) {
      createGeofence(
        exitRegionId,
        location,
        exitDistance,
        Geofence.GEOFENCE_TRANSITION_EXIT
      )
    } else null

    Log.d(TAG, "enterRegion setting: ${enterRegionSetting} exitRegion setting: ${exitRegionSetting}")


    this.saveUserEnterDistance(deviceId, enterDistance)
    this.saveUserExitDistance(deviceId, exitDistance)

    // With both fences off, removal is all that is needed, and callback gets null at once without
    // waiting for it.
    if (enterRegionSetting == null && exitRegionSetting == null) {
      geofencingClient.removeGeofences(listOf(enterRegionId, exitRegionId))
      callback?.invoke(null)
      return
    }

    // specify the geofence to monitor and the transitions to listen to.
    val geofencingRequestBuilder = GeofencingRequest.Builder()
    // specify geofences and initial triggers
    geofencingRequestBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER or GeofencingRequest.INITIAL_TRIGGER_EXIT)

    if (enterRegionSetting != null) {
      geofencingRequestBuilder.addGeofence(enterRegionSetting)
    }
    if (exitRegionSetting != null) {
      geofencingRequestBuilder.addGeofence(exitRegionSetting)
    }


    // With both initial triggers set, a fence that watches ENTER fires at once if the device is
    // already inside it, and one that watches EXIT fires at once if the device is already outside.
    val geofencingRequest: GeofencingRequest = geofencingRequestBuilder.build()

    // Removing first stops radii from an earlier call staying registered beside the new ones. A
    // SecurityException thrown while the chain is built is passed to callback; results reported
    // later go to the listeners.
    try {
      geofencingClient.removeGeofences(listOf(enterRegionId, exitRegionId))
          .addOnCompleteListener(GeoFencingHelperSetDeviceLocationClosure(this, geofencingRequest, callback))
          .addOnCanceledListener(GeoFencingHelperSetDeviceLocationClosure2)
          .addOnFailureListener(GeoFencingHelperSetDeviceLocationClosure3)
          .addOnSuccessListener(GeoFencingHelperSetDeviceLocationClosure4)
    } catch (securityException: SecurityException) {
      securityException.printStackTrace()
      callback?.invoke(securityException)
    }
  }

  /**
   * The radius is in metres and narrowed to Float. The fence never expires, and alerts may be
   * delayed by up to 1000 ms. Each fence gets a single transition type, so it reports only one
   * direction.
   */
  private fun createGeofence(reqId: String, location: Pair<Double, Double>, radius: Double, transitionType: Int): Geofence {
    // Build a new geofence
    return Geofence.Builder()
      .setRequestId(reqId)
      .setCircularRegion(
        location.first,
        location.second,
        radius.toFloat()
      )
      .setExpirationDuration(Geofence.NEVER_EXPIRE)
      .setTransitionTypes(transitionType)
      .setNotificationResponsiveness(1000)
      .build()
  }

  /**
   * A null value deletes the key instead of storing it, so the load methods can tell "unset" from
   * a saved value; both radii follow the same pattern.
   */
  fun saveUserAddressString(deviceId: String, addressString: String?) {
    val key = "geofencing_$deviceId"
    if (addressString == null) {
      this.sp.edit().remove(key).apply()
    } else {
      this.sp.edit().putString(key, addressString).apply()
    }
  }

  fun saveUserEnterDistance(deviceId: String, enterDistance: Double?) {
    val key = "geofencing_entry_distance_$deviceId"
    if (enterDistance == null) {
      this.sp.edit().remove(key).apply()
    } else {
      // Stored as Float, so a radius comes back rounded when read: 0.1 is read as
      // 0.10000000149011612.
      this.sp.edit().putFloat(key, enterDistance.toFloat()).apply()
    }
  }

  fun saveUserExitDistance(deviceId: String, exitDistance: Double?) {
    val key = "geofencing_exit_distance_$deviceId"
    if (exitDistance == null) {
      this.sp.edit().remove(key).apply()
    } else {
      this.sp.edit().putFloat(key, exitDistance.toFloat()).apply()
    }
  }

  fun loadUserAddressString(deviceId: String): String? {
    val key = "geofencing_$deviceId"
    // contains decides between null and a stored value, so the getString default is not reached
    // for a present key.
    return if (this.sp.contains(key)) {
      this.sp.getString(key, "")
    } else {
      null
    }
  }

  fun loadUserEnterDistance(deviceId: String): Double? {
    val key = "geofencing_entry_distance_$deviceId"
    // The 0F default is never returned because contains already proved the key present; a stored
    // radius of 0 still returns 0.0 rather than null.
    return if (this.sp.contains(key)) {
      this.sp.getFloat(key, 0F).toDouble()
    } else {
      null
    }
  }

  fun loadUserExitDistance(deviceId: String): Double? {
    val key = "geofencing_exit_distance_$deviceId"
    return if (this.sp.contains(key)) {
      this.sp.getFloat(key, 0F).toDouble()
    } else {
      null
    }
  }

  /**
   * Reverse geocodes by latitude and longitude and hands back the first result's formatted
   * address. It blocks on request, so it must run off the main thread, and completionHandler runs
   * on the calling thread. An HTTP error, a status other than "OK", an empty result list or an
   * unparsable body each yield (null, exception).
   */
  fun lookUpCurrentAddress(location: Location, completionHandler: (String?, Exception?) -> Unit) {
    val requestUrl = "$geocodingUrl?latlng=${location.latitude},${location.longitude}&key=${mapApiKey}"
    val requestTuple = request(Method.GET, requestUrl)
    val result = requestTuple.first
    val error = requestTuple.second
    if (error != null) {
      Log.d(TAG, "lookUpCurrentLocation request error: ${error.localizedMessage} , $error")
      completionHandler(null, error)
      return
    }

    try {
      // Gson returns null for a null or empty body, and reading status then throws into the catch
      // below.
      val resultWrapper = Gson().fromJson(result, GeoQueryResultWrapper::class.java)

      if (resultWrapper.status != "OK" || resultWrapper.results.isEmpty()) {
        completionHandler(null, Exception("lookUpCurrentLocation error: {$result}"))
        return
      }

      val firstResult = resultWrapper.results[0]
      completionHandler(firstResult.formattedAddress, null)


    } catch (e: Exception) {
      e.printStackTrace()
      Log.d(TAG, "got response: $result")
      completionHandler(null, e)
      return
    }
  }

  /**
   * Forward geocodes an address to the (lat, lng) of the first result, with the same blocking call
   * and error paths as lookUpCurrentAddress. URLEncoder uses form encoding, so "1 Main St" is sent
   * as "1+Main+St".
   */
  fun getCoordinate(address: String, completionHandler: (Pair<Double, Double>?, Exception?) -> Unit) {
    val encodeAddress = URLEncoder.encode(address, "UTF-8")
    val requestUrl = "$geocodingUrl?address=$encodeAddress&key=${mapApiKey}"
    val requestTuple = request(Method.GET, requestUrl)
    val result = requestTuple.first
    val error = requestTuple.second
    if (error != null) {
      Log.d(TAG, "lookUpCurrentLocation request error: ${error.localizedMessage} , $error")
      completionHandler(null, error)
      return
    }

    try {
      val resultWrapper = Gson().fromJson(result, GeoQueryResultWrapper::class.java)

      if (resultWrapper.status != "OK" || resultWrapper.results.isEmpty()) {
        completionHandler(null, Exception("google api error: {$result}"))
        return
      }

      val firstResult = resultWrapper.results[0]
      val location = Pair(firstResult.geometry.location.lat, firstResult.geometry.location.lng)
      completionHandler(location, null)


    } catch (e: Exception) {
      e.printStackTrace()
      completionHandler(null, e)
      return
    }


  }

  /**
   * Handles one batch of transitions. Each triggering fence id is split into device and type, and
   * fences whose type disagrees with the event's transition are skipped. Each remaining fence
   * starts an async getProgramSetting, and its result decides whether sendNotification runs. When
   * the event carries no fences, only a Crashlytics log is written.
   */
  fun onGeofenceEvent(context: Context, event: GeofencingEvent) {
    Log.d(TAG, "onGeofenceEvent: $event" +
        " triggeringLocation: ${event.triggeringLocation}" +
        " geofenceTransition: ${event.geofenceTransition}" +
        " triggeringGeofences: ${event.triggeringGeofences}"
    )

    // Diagnostics only: logs each provider's last known fix next to the event.
    for (provider in locationManager.allProviders) {
      Log.d(TAG, " $provider location: ${locationManager.getLastKnownLocation(provider)}")
    }

    val triggeringGeofences= event.triggeringGeofences
    if (triggeringGeofences == null) {
      FirebaseCrashlytics.getInstance().log("event.triggeringGeofences == null")
      return
    }


    // Debug mode posts test notifications about the event. It reads the first triggering fence
    // with !!, so it expects the list to be non-empty.
    if (isDebugModeEnable()) {
      sendTestingNotification(context, "onGeofenceEvent: $event")
      // Any transition other than EXIT is labelled entry here, for these messages only.
      val GEOFENCE_TRANSITION_NAME = when(event.geofenceTransition) {
        Geofence.GEOFENCE_TRANSITION_EXIT -> EVENT_TYPE_EXIT
        else -> EVENT_TYPE_ENTER
      }

      val geofence = event.triggeringGeofences!![0]!!

      sendTestingNotification(context, "onGeo Now: ${event.triggeringLocation.latitude}, ${event.triggeringLocation.longitude}")
      sendTestingNotification(context, "onGeofenceEvent: $GEOFENCE_TRANSITION_NAME")
      sendTestingNotification(context, "onGeofenceEvent: ${geofence.requestId}")
      sendTestingNotification(context, "onGeofenceEvent:\n ${event.triggeringGeofences}")
      Log.d(TAG, "send geofence event: ${GEOFENCE_TRANSITION_NAME}")

    }

    for (geofence in triggeringGeofences) {
      // request id is "<deviceId>_<eventType>"
      val collectedValues = geofence!!.requestId.split("_")
      Log.d(TAG, "id: ${collectedValues[0]} type: ${collectedValues[1]}")

      // The id must split into the device id and then the type, so a deviceId that contains "_"
      // would give the wrong parts.
      val deviceId = collectedValues[0]
      val eventType = collectedValues[1]

      // For example, an "A1_entry" fence reported with an EXIT transition is skipped, as is
      // "A1_exit" with ENTER; continue lets the other fences in the batch still be handled.
      if (eventType == EVENT_TYPE_ENTER && event.geofenceTransition != Geofence.GEOFENCE_TRANSITION_ENTER) {
        Log.d(TAG, "exit, eventType == EVENT_TYPE_ENTER && event.geofenceTransition != Geofence.GEOFENCE_TRANSITION_ENTER")
        if (isDebugModeEnable()) {
          sendTestingNotification(context, "enter event, but geofenceTransition not enter")
        }
        continue
      }

      if (eventType == EVENT_TYPE_EXIT && event.geofenceTransition != Geofence.GEOFENCE_TRANSITION_EXIT) {
        Log.d(TAG, "exit, eventType == EVENT_TYPE_EXIT && event.geofenceTransition != Geofence.GEOFENCE_TRANSITION_EXIT")
        if (isDebugModeEnable()) {
          sendTestingNotification(context, "exit event, but geofenceTransition not exit")
        }
        continue
      }

      // Send notification and log the transition details.
      getProgramSetting(context, deviceId) { needSendNotifyOfEntry, needSendNotifyOfExit, nowTemp, nextTemp, device, error ->
        Log.d(TAG, "getProgramSetting $deviceId $nextTemp")

        // Runs later from the sign-in listener. An error is recorded to Crashlytics, and no
        // notification is sent for this fence.
        if (error != null) {
          FirebaseCrashlytics.getInstance().recordException(error)

          Log.d(TAG, "err $error")
          return@getProgramSetting
        }


        // && binds tighter than ||, so this reads (entry allowed and entry fence) or (exit allowed
        // and exit fence).
        if (needSendNotifyOfEntry && eventType == EVENT_TYPE_ENTER || needSendNotifyOfExit && eventType == EVENT_TYPE_EXIT) {
          Log.d(TAG, "success: ${device?.aylaDevice?.productName ?: ""}")
          if (isDebugModeEnable()) {
            sendTestingNotification(context, "send result successful")
          }
          // A missing device or product name leaves an empty name at the start of the message.
          sendNotification(context, deviceId, device?.aylaDevice?.productName ?: "", nowTemp, nextTemp)
        }

      }
    }
  }

  /**
   * NotificationChannel exists only from API 26, so both callers build it behind an SDK check and
   * only when the channel is absent; once the system has the channel, these settings stay as first
   * created.
   */
  fun createNotificationChannel(channelId: String, channelName: String): NotificationChannel {
    val notificationChannel = NotificationChannel(channelId, channelName,
      NotificationManager.IMPORTANCE_DEFAULT).apply {
      enableLights(true)
      lightColor = Color.BLUE

      setShowBadge(true)
    }

    return notificationChannel
  }

  /**
   * nowTemp above nextTemp picks the early-exit text, and anything else, equal values included,
   * picks the early-return text; for 22.0 and 18.0 it is early exit.
   */
  fun sendNotification(context: Context, deviceId: String, deviceName: String, nowTemp: Double, nextTemp: Double) {
    Log.d(TAG, "sendNotification")

    val message = if (nowTemp > nextTemp) {
      "$deviceName “ ${context.getString(R.string.geolocation_message_for_early_exit)} ”"
    } else {
      "$deviceName “ ${context.getString(R.string.geolocation_message_for_early_return)}”"
    }

    Log.d(TAG, "send Notification: $message")

    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // Millisecond time narrowed to Int keeps only the low 32 bits and may be negative; it serves
    // as the notification id and as the request code of both buttons.
    val uniqueID = System.currentTimeMillis().toInt()

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
        val channelName = context.applicationContext.getString(R.string.geolocation)
        notificationManager.createNotificationChannel(createNotificationChannel(CHANNEL_ID, channelName))
      }
    }

    // The OK intent carries the device, the notification id and nextTemp as
    // "override_temperature"; the skip intent carries only the notification id.
    val triggerIntent = Intent(context.applicationContext, OverrideBroadcastReceiver::class.java)
    triggerIntent.action = "CONFIRM_ACTION"
    triggerIntent.putExtra("device_id", deviceId)
    triggerIntent.putExtra("notification_id", uniqueID)
    triggerIntent.putExtra("override_temperature", nextTemp)

    // Both intents use request code uniqueID but differ in action, so they give two separate
    // PendingIntents instead of one replacing the other.
    val anotherActionIntent = Intent(context.applicationContext, OverrideBroadcastReceiver::class.java)
    anotherActionIntent.action = "NO_ACTION"
    anotherActionIntent.putExtra("notification_id", uniqueID)


    val triggerAction = NotificationCompat.Action(
      android.R.drawable.btn_default_small,
      context.getString(R.string.notification_button_ok),
      PendingIntent.getBroadcast(context.applicationContext, uniqueID, triggerIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

    val doNotTriggerAction = NotificationCompat.Action(
      android.R.drawable.btn_default_small,
      context.getString(R.string.notification_button_skip),
      PendingIntent.getBroadcast(context.applicationContext, uniqueID, anotherActionIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

    val notificationTitle = context.getString(R.string.notification_title)
    // The channel id is ignored below API 26; auto-cancel dismisses the notification on tap, and
    // the big-text style shows messages too long for one line.
    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(notificationTitle)
        .setContentText(message)
        .setAutoCancel(true)
        .setSound(this.getRingSound())
        .addAction(triggerAction)
        .addAction(doNotTriggerAction)
        .setStyle(NotificationCompat.BigTextStyle()
            .bigText(message)
            .setBigContentTitle(notificationTitle)
            .setSummaryText(message))
        .build()

    notificationManager.notify(uniqueID, notification)
  }

  /**
   * Debug-only notification on the same channel and sound as sendNotification, with a title ending
   * in " TEST", the text repeated as sub-text and summary, and no buttons.
   */
  fun sendTestingNotification(context: Context, string: String) {
    Log.d(TAG, "sendNotification")

    Log.d(TAG, "send Notification: $string")

    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    val uniqueID = System.currentTimeMillis().toInt()

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
        val channelName = context.applicationContext.getString(R.string.geolocation)
        notificationManager.createNotificationChannel(createNotificationChannel(CHANNEL_ID, channelName))
      }
    }



    val notificationTitle = context.getString(R.string.notification_title)
    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle("$notificationTitle TEST")
        .setContentText(string)
        .setSubText(string)
        .setAutoCancel(true)
        .setSound(this.getRingSound())
        .setStyle(NotificationCompat.BigTextStyle()
            .bigText(string)
            .setBigContentTitle("$notificationTitle TEST")
            .setSummaryText(string))
        .build()

    notificationManager.notify(uniqueID, notification)
  }

  /**
   * Falls back from the default notification sound to the ringtone and then the alarm, returning
   * null when all three are unset.
   */
  private fun getRingSound(): Uri? {
    var alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    if (alert == null) {
      alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
      if (alert == null) { // If I can't find any sound to use for notification sound, use any sound available.
        alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
      }
    }
    return alert
  }

  /**
   * Only the exact strings "01" to "06" map to 1 to 6; any other input, including "1" or "07",
   * gives 1.
   */
  fun periodStringtoInt(input: String):Int {
    var periodInt: Int
    when (input) {
      "01" -> periodInt = 1
      "02" -> periodInt = 2
      "03" -> periodInt = 3
      "04" -> periodInt = 4
      "05" -> periodInt = 5
      "06" -> periodInt = 6
      else ->  periodInt = 1
    }
    return periodInt
  }

  /**
   * Signs in with the stored credentials under a fixed session name. deviceId, context and
   * callback go to the success listener, and callback also goes to the error listener. This method
   * never calls callback itself, so the result always arrives later.
   */
  private fun getProgramSetting(context: Context, deviceId: String,
                                callback: (needSendNotifyOfEntry: Boolean, needSendNotifyOfExit: Boolean,
                                           nowTemp: Double, nextTemp: Double, device: NorsaTraDevice?,
                                           error: Exception?) -> Unit) {

    FirebaseCrashlytics.getInstance().log("getProgramSetting deviceId: $deviceId")

    val user = useInfoSharedPreferences.getString("user", "")
    val pps = useInfoSharedPreferences.getString("pps", "")

    val ayla_service = com.aylanetworks.aylasdk.auth.UsernameAuthProvider(user, pps)
    Log.d(TAG, "APP ID: ${FieldManager.getCurrentAppID()}")

    // Initialize first when there is no shared instance, because netinstance below is used without
    // a null check.
    if (AylaNetworks.sharedInstance() == null) {
      this.initAylaNetworks(context)
    }

    val netinstance = AylaNetworks.sharedInstance()

    val sessionId = "geo_get_program_setting";


    netinstance.loginManager.signIn(ayla_service, sessionId,
      GeoFencingHelperGetProgramSettingClosure(this, sessionId, deviceId, callback, context),
      GeoFencingHelperGetProgramSettingClosure2(callback))
  }

  /**
   * The application object must be MyApplication, or the cast throws; app id, secret, service
   * location and type are copied from FieldManager into its settings before initialization.
   */
  private fun initAylaNetworks(context: Context) {
    val app = context.applicationContext as MyApplication
    val mSystemSettings = app.systemSettings

    mSystemSettings.appId = FieldManager.getCurrentAppID()
    mSystemSettings.appSecret = FieldManager.getCurrentAppSecret()
    mSystemSettings.serviceLocation = FieldManager.getCurrentLocation()
    mSystemSettings.serviceType = FieldManager.getCurrentServiceType()

    AylaNetworks.initialize(mSystemSettings)
  }

  /**
   * Splits temp into its whole part and its truncated tenths: 21.5 gives 21 and 5, and 21.59 also
   * gives 5 because hundredths are dropped. Each part goes through Util.decimal2hex and is padded
   * by Util.getFormat2String when it is not two characters long. The two strings are joined and
   * parsed as one base-16 number, so the whole part forms the high digits.
   */
  internal fun getTempCommand(temp: Double): Int {
    val tempInt = temp.toInt()

    var tempHexInt = Util.decimal2hex(tempInt)
    val tempHexFloat = Util.decimal2hex(((temp - tempInt) * 10).toInt())

    tempHexInt = if (tempHexInt.length != 2 ) Util.getFormat2String(tempHexInt) else tempHexInt
    val floatCommand: String = if (tempHexFloat.length != 2) Util.getFormat2String(tempHexFloat) else tempHexFloat

    val transLineToTransCommand = "$tempHexInt$floatCommand"
    return Integer.parseInt(transLineToTransCommand, 16)
  }

  /**
   * Same sign-in path as getProgramSetting under its own session name; the response listener gets
   * deviceId and override, errors go to DeviceOverrideErrorListener, and nothing is returned to
   * the caller.
   */
  fun setDeviceOverride(context: Context, deviceId: String,
                                 override: Double) {
    FirebaseCrashlytics.getInstance().log("setDeviceOverride deviceId: $deviceId, override: $override")
    Log.d(TAG, "setDeviceOverride deviceId: $deviceId, override: $override")

    val user = useInfoSharedPreferences.getString("user", "")
    val pps = useInfoSharedPreferences.getString("pps", "")

    val ayla_service = com.aylanetworks.aylasdk.auth.UsernameAuthProvider(user, pps)

    if (AylaNetworks.sharedInstance() == null) {
      this.initAylaNetworks(context)
    }

    val netinstance = AylaNetworks.sharedInstance()

    val sessionId = "geofencing_session_id_set_override";


    netinstance.loginManager.signIn(ayla_service, sessionId,
      DeviceOverrideResponseListener(this, sessionId, deviceId, override),
      DeviceOverrideErrorListener)
  }

  /**
   * Registers every saved fence again, but only when checkPermission passes; otherwise the saved
   * list is left unchanged for a later call.
   */
  fun onBoot(context: Context, intent: Intent) {
    if (isDebugModeEnable()) {
      sendTestingNotification(context, "on boot")
    }

    Log.d(TAG, "gencing list: ${geofencingClient}")


    if (this.checkPermission(context).not()) {
      return
    }

    val settingList = this.loadSettingsForBoot()
    // settingList is a separate copy, so setDeviceLocation rewriting "settings_for_boot" during
    // the loop does not disturb it; each rewrite keeps the same values but moves that entry to the
    // end.
    for (setting in settingList) {
      this.setDeviceLocation(
        setting.deviceId,
        setting.location,
        setting.enterDistance.takeIf { it > 0.0 }, // a disabled fence is saved as 0
        setting.exitDistance.takeIf { it > 0.0 },
        GeoFencingHelperOnBootClosure1x1
      )
    }
  }

  /**
   * Below Android 10 fine location is required; from 10 on, only background location is checked,
   * since the fences must fire while the app is in the background.
   */
  private fun checkPermission(context: Context): Boolean {
    val isPermissionGranted = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(
          context,
          Manifest.permission.ACCESS_FINE_LOCATION)
    } else {
      PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(
          context,
          Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    return isPermissionGranted
  }

  /**
   * Replaces any entry for deviceId and appends the new one, so each device appears at most once:
   * saving A into [A, B] gives [B, A]. Null distances become 0.0, which onBoot reads back as off.
   */
  fun saveSettingForBoot(deviceId: String, location: Pair<Double, Double>, enterDistance: Double?, exitDistance: Double?) {
    Log.d(TAG, "new setting: $deviceId, $location, $enterDistance, $exitDistance")

    val newSetting = Setting(
      deviceId,
      location,
      enterDistance ?: 0.0,
      exitDistance ?: 0.0
    )

    val settingList = this.loadSettingsForBoot()
        .filterNot { it.deviceId == deviceId }
        .plus(newSetting)

    val json = Gson().toJson(settingList)
    Log.d(TAG, "save setting: $json")
    this.sp.edit().putString("settings_for_boot", json).apply()
  }

  /**
   * Rewrites the list even when deviceId was not in it.
   */
  fun removeSettingForBoot(deviceId: String) {
    val settingList = this.loadSettingsForBoot()
        .filterNot { it.deviceId == deviceId }

    val json = Gson().toJson(settingList)

    Log.d(TAG, "remove setting: $json")
    this.sp.edit().putString("settings_for_boot", json).apply()
  }

  /**
   * A missing key falls back to "[]", which gives an empty list.
   */
  fun loadSettingsForBoot(): List<Setting> {
    val json = this.sp.getString("settings_for_boot", "[]")
    Log.d(TAG, "load setting: $json")

    return Gson().fromJson(json, Array<Setting>::class.java).toList()
  }

  /**
   * Gates every sendTestingNotification call in this class; it stays off until setDebugModeEnable
   * stores true.
   */
  fun isDebugModeEnable() = this.sp.getBoolean("DEBUG_MODE", false)
  fun setDebugModeEnable(value: Boolean) {
    this.sp.edit().putBoolean("DEBUG_MODE", value).apply()
  }

  // a blocking HTTP call: the body, or the error
  private fun request(method: Method, url: String): Pair<String?, Exception?> {
    return try {
      // OkHttp rejects POST and PUT without a body and GET with one, so only the first two get an
      // empty body.
      val body = if (method == Method.POST || method == Method.PUT) ByteArray(0).toRequestBody() else null
      // A new client using CustomDNS is built for each call; use closes the response once the body
      // is read.
      OkHttpClient.Builder().dns(CustomDNS()).build()
          .newCall(Request.Builder().url(url).method(method.name, body).build())
          .execute().use {
            val text = it.body?.string()
            // A non-2xx reply still returns its text, paired with a ServerException that holds the
            // status code and that text, or the status message when there is no body.
            if (it.isSuccessful) Pair(text, null) else Pair(text, ServerException(it.code, text ?: it.message))
          }
    } catch (e: Exception) {
      // Any thrown exception, network failure included, comes back as (null, e), so callers see no
      // exception thrown from here.
      Pair(null, e)
    }
  }
}
