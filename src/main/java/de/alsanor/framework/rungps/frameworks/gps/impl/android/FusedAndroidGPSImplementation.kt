/*
 * Turns Google Play Services fused location fixes, GNSS satellite status and the pressure sensor
 * into the app's GPS interface. Connect checks the fine-location permission. It then requests
 * high-accuracy updates on the main looper and registers the satellite callback, the pressure
 * sensor, the compass/pedometer and a one-second watchdog; Disconnect removes them again. Each
 * real fix, and each watchdog tick on stale data, goes through updatePosition. That method builds
 * a new GPSInfo, grades quality from accuracy, runs the smoothing calculator, then replaces
 * gpsInfo and notifies every listener. The satellite count is refreshed only by
 * GetSatellitesInView, and updatePosition copies the last count into each fix.
 */
package de.alsanor.framework.rungps.frameworks.gps.impl.android

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.GnssStatus
import android.location.GpsStatus
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import de.alsanor.framework.rungps.coreuv.data.RunGPSBase
import de.alsanor.framework.rungps.frameworks.air_pressure.AirPressureProvider
import de.alsanor.framework.rungps.frameworks.application.ThisApplication
import de.alsanor.framework.rungps.frameworks.exact_time.Ticker
import de.alsanor.framework.rungps.frameworks.gps.GPS
import de.alsanor.framework.rungps.frameworks.gps.GPSInfo
import de.alsanor.framework.rungps.frameworks.gps.GPSInfoUpdateListener
import de.alsanor.framework.rungps.frameworks.gps.GPSQuality
import de.alsanor.framework.rungps.frameworks.gps.Position
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_info_value_calculator.GPSInfoValueCalculator
import de.alsanor.framework.rungps.frameworks.gps.impl.gps_tools.SatDescriptor
import de.alsanor.framework.rungps.frameworks.temperature.TemperatureProvider

import java.util.Vector

/**
 * GPS Implementation based on FusedLocationProviderClient by Google Play Services.
 */
class FusedAndroidGPSImplementation(
    val locationManager: LocationManager,
    val sensorManager: SensorManager,
    val sContext: Context,
) : GPS,
    GpsStatus.Listener {

    // --- Fields ---
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Kept so that Disconnect can pass the same callback instance to removeLocationUpdates.
     */
    private var locationCallback: LocationCallback? = null
    private var locationRequest: LocationRequest? = null

    /**
     * Written only by GetSatellitesInView and copied into every accepted fix, so it can lag until
     * that method is called again.
     */
    var numberOfSatellites: Int = 0
    var isConnected: Boolean = false
    /**
     * Ticker time of the last accepted real fix; the watchdog path drops quality once this is more
     * than 7000 ticks in the past.
     */
    var lastPositionUpdateTicks: Long = 0

    /**
     * Non-null while the watchdog is scheduled; Connect uses this to avoid scheduling a second
     * loop.
     */
    private var timeoutRunnable: Runnable? = null
    /**
     * Bound to the main looper, the same looper the location updates are delivered on.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())

    companion object {
        const val PERMISSION_REQUEST_MULTIPLE: Int = 1
    }

    /**
     * Notified in registration order after every updatePosition; AddListener skips entries already
     * present.
     */
    var listeners: MutableList<GPSInfoUpdateListener> = ArrayList()
    /**
     * Mutated in place by each accepted fix; SetPosition replaces the whole object instead.
     */
    var currentPosition: Position = Position()
    /**
     * Replaced by a new object on every update, so holders of an earlier reference keep the
     * earlier values.
     */
    var gpsInfo: GPSInfo = GPSInfo()

    var infoValueCalculator: GPSInfoValueCalculator = GPSInfoValueCalculator()

    /**
     * Latest snapshot delivered by GnssStatusCallback; GetSatellitesInView reads it on API 24 and
     * later.
     */
    var gnssStatus: GnssStatus? = null
    private var gnssStatusCallback: GnssStatus.Callback? = null

    /**
     * These values are set by SetConnectionParams and passed to the calculator on every update.
     */
    var speedSmoothingBufferSize: Int = 45
    var altitudeSmoothingBufferSize: Int = 30
    var useSpeedValueFromGPS: Boolean = false
    var useSpeedValueFromExternalSensor: Boolean = false
    var useDistanceValueFromExternalSensor: Boolean = false
    var mUseDistanceValueFromSwimLaneDetector: Boolean = false
    private var useHeadingValueFromGPS: Boolean = false
    var mUseMagneticCompassHeading: Boolean = true
    /**
     * Added to the published GPSInfo altitude only; currentPosition keeps the uncorrected value.
     */
    var manualAltitudeCorrection: Int = 0
    var useBarometricAltitude: Boolean = false

    /**
     * Connect registers this listener only for the pressure sensor; Disconnect unregisters it from
     * all sensors at once.
     */
    val sensorListener: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            when (event.sensor.type) {
                Sensor.TYPE_PRESSURE -> readBarometricAltitude(event.values[0])
                Sensor.TYPE_AMBIENT_TEMPERATURE -> readTemperature(event.values[0])
                Sensor.TYPE_RELATIVE_HUMIDITY -> readHumidity(event.values[0])
            }
        }
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

        // Pressure arrives in hPa; converting it against standard sea-level pressure means a
        // reading of exactly standard pressure gives 0 m. The result is truncated to whole metres.
        private fun readBarometricAltitude(value: Float) {
            // Approximation formula to calculate altitude from air pressure.
            val sensorAltitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, value)
            AirPressureProvider.GetInstance().SetCurrentBarometricAltitude(sensorAltitude.toInt())
        }

        private fun readTemperature(value: Float) {
            TemperatureProvider.GetInstance().SetCurrentTemperature(value)
        }

        private fun readHumidity(value: Float) {
            TemperatureProvider.GetInstance().SetRelativeHumidity(value)
        }
    }

    // Legacy Listener Stub
    @Deprecated("Deprecated in Java")
    override fun onGpsStatusChanged(event: Int) {
        // Empty stub to satisfy the deprecated interface
    }

    // --- Core Methods ---

    override fun AddListener(listener: GPSInfoUpdateListener?) {
        // Duplicates are detected by equality, so registering the same listener twice still yields
        // one Update call per fix.
        if (!listeners.contains(listener))
            listeners.add(listener!!)
    }

    var quality: GPSQuality = GPSQuality.undefined
    var isConnecting: Boolean = false

    @Synchronized
    override fun Connect(): Boolean {
        Log.d(ThisApplication.appName, "Connecting GPS using FusedLocationProvider")
        // Tearing down first lets Connect be called again without stacking registrations.
        if (IsConnected()) Disconnect()
        isConnecting = true

        val context = sContext ?: run {
            Log.e(ThisApplication.appName, "Context is null, cannot connect to GPS.")
            isConnecting = false
            return false
        }

        // Permission Check
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.w(ThisApplication.appName, "ACCESS_FINE_LOCATION permission not granted.")
            isConnecting = false
            return false
        }

        // Disconnect nulls the client, so each reconnect rebuilds the client, request and callback
        // and registers the satellite status listener again.
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

            // Configure Location Request
            locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000) // 1s interval
                .setWaitForAccurateLocation(true)
                .setGranularity(Granularity.GRANULARITY_FINE)
                .setMinUpdateIntervalMillis(800)
                .build()

            // Define Callback
            locationCallback = object : LocationCallback() {
                // A result can batch several locations; they go through updatePosition in order,
                // so the last one ends up as gpsInfo.
                override fun onLocationResult(locationResult: LocationResult) {
                    for (location in locationResult.locations) {
                        if (location != null) {
                            updatePosition(location)
                        }
                    }
                }
            }

            // requestLocationUpdates and the status registration throw SecurityException if the
            // permission is missing at call time.
            try {
                // Request Updates
                fusedLocationClient!!.requestLocationUpdates(
                    locationRequest!!,
                    locationCallback!!,
                    Looper.getMainLooper()
                )
                Log.d(ThisApplication.appName, "Requested location updates.")

                // Register Satellite Status Listener
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (gnssStatusCallback == null) {
                        gnssStatusCallback = GnssStatusCallback()
                    }
                    locationManager.registerGnssStatusCallback(gnssStatusCallback!!, null)
                } else {
                    @Suppress("DEPRECATION")
                    locationManager.addGpsStatusListener(this)
                }

            } catch (e: SecurityException) {
                Log.e(ThisApplication.appName, "SecurityException while connecting GPS.", e)
                isConnecting = false
                return false
            }
        }

        // Connected here because updatePosition reads the magnetic heading on every update.
        RunGPSBase.getInstance().compassAndPedometer.connect()

        // Register barometer
        try {
            // Devices without a barometer skip this, and updatePosition then falls back to GPS
            // altitude because the provider reports no value.
            sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)?.let {
                sensorManager.registerListener(sensorListener, it, SensorManager.SENSOR_DELAY_UI)
            }
        } catch (e: Exception) {
            Log.e(ThisApplication.appName, null, e)
        }

        // Start Timeout Monitoring
        if (timeoutRunnable == null) {
            // Example: fix at t=0. A tick near t=5s republishes the old data without downgrading,
            // since 7000 ticks have not passed. The next trigger, about 5s later, is over 7000 and
            // sets quality to none.
            timeoutRunnable = object : Runnable {
                override fun run() {
                    // Update if info is too old (5s without update)
                    if (Ticker.getTicks() - gpsInfo.systemTimestamp > 5000) {
                        updatePosition(null)
                    }
                    // The runnable reschedules itself, so it runs until Disconnect removes it.
                    timeoutHandler.postDelayed(this, 1000)
                }
            }
            timeoutHandler.post(timeoutRunnable!!)
        }

        // none marks a connection that has no graded fix yet, as opposed to undefined while
        // disconnected.
        quality = GPSQuality.none
        isConnecting = false
        isConnected = true
        return true
    }

    @Synchronized
    fun updatePosition(l: Location?) {
        val newGPSInfo: GPSInfo

        // The null path copies the previous info with a fresh systemTimestamp. That resets the
        // watchdog's 5000-tick check, so synthetic updates occur about every five to six seconds.
        if (l == null) {
            newGPSInfo = GPSInfo(gpsInfo)
            newGPSInfo.systemTimestamp = Ticker.getTicks()

            // Downgrades only if there is still something to downgrade and the last real fix is
            // more than 7000 ticks old.
            if ((newGPSInfo.isGood || (quality != GPSQuality.none)) &&
                (newGPSInfo.systemTimestamp - lastPositionUpdateTicks > 7000)) {
                newGPSInfo.isGood = false
                newGPSInfo.dilution = GPSInfo.noFixDilution
                quality = GPSQuality.none
            }
        } else {
            // Skip stale locations (older than 3 s)
            val age = (SystemClock.elapsedRealtimeNanos() - l.elapsedRealtimeNanos) / 1000000
            if (age > 3000) return

            // Handle Altitude (Barometric)
            var barometricAltitude = l.altitude
            // Barometric altitude replaces GPS altitude only when the option is on and the
            // provider already holds a reading.
            if (useBarometricAltitude) {
                val pp = AirPressureProvider.GetInstance()
                if (pp.hasValue()) {
                    barometricAltitude = pp.GetCurrentBarometricAltitude()
                }
            }

            currentPosition.latitude = l.latitude
            currentPosition.longitude = l.longitude
            currentPosition.altitude = barometricAltitude

            newGPSInfo = GPSInfo()
            // Example: barometric 120 m with correction -5 publishes 115 m, while
            // currentPosition.altitude stays 120.
            newGPSInfo.altitude = barometricAltitude + manualAltitudeCorrection

            if (l.hasAccuracy()) {
                // Accuracy in metres divided by four: 12 m gives 3.0. A zero accuracy is lifted to
                // 1.0 so dilution never reads 0.
                newGPSInfo.dilution = l.accuracy / 4.0
                if (newGPSInfo.dilution == 0.0) newGPSInfo.dilution = 1.0
            }
            else
                newGPSInfo.dilution = GPSInfo.maxGoodQualityDilution

            // Location reports bearing 0 when it has none, so such fixes publish a heading of 0.
            newGPSInfo.heading = l.bearing.toDouble()
            newGPSInfo.latitude = l.latitude
            newGPSInfo.longitude = l.longitude
            // Example: 5 m/s becomes 18 km/h.
            newGPSInfo.speed = (l.speed * 3.6) // m/s -> km/h
            newGPSInfo.systemTimestamp = Ticker.getTicks()
            // Both timestamps use the receive-time Ticker, not the fix's own time.
            newGPSInfo.gpsTimestamp = Ticker.getTicks()

            // Never let the GPS timestamp go backwards
            if (gpsInfo.gpsTimestamp > newGPSInfo.gpsTimestamp) {
                newGPSInfo.gpsTimestamp = gpsInfo.gpsTimestamp
            }

            if (newGPSInfo.IsTooOld()) {
                newGPSInfo.isGood = false
            }

            // Determine Quality based on Dilution (Accuracy)
            if (newGPSInfo.dilution < GPSInfo.maxWeakQualityDilution) {
                newGPSInfo.isGood = true
                if (newGPSInfo.dilution < GPSInfo.maxGoodQualityDilution) {
                    quality = GPSQuality.good
                } else {
                    quality = GPSQuality.weak
                }
            }
            else {
                newGPSInfo.isGood = false
                quality = GPSQuality.none
            }

            // The satellite count is narrowed to a byte here.
            newGPSInfo.satellites = numberOfSatellites.toByte()
            // Only accepted real fixes advance this value; watchdog updates never do.
            lastPositionUpdateTicks = newGPSInfo.systemTimestamp
        }

        // Calculate derived values (Speed smoothing, etc.)
        val headingFromCompass = RunGPSBase.getInstance().compassAndPedometer.magneticHeading.toDouble()
        infoValueCalculator.CalculateHighLevelValues(newGPSInfo,
            quality, headingFromCompass,
            speedSmoothingBufferSize, altitudeSmoothingBufferSize,
            useSpeedValueFromGPS, useSpeedValueFromExternalSensor,
            useDistanceValueFromExternalSensor, mUseDistanceValueFromSwimLaneDetector,
            useHeadingValueFromGPS)

        // Compass Override for slow movement
        if (mUseMagneticCompassHeading and (newGPSInfo.douglasPeuckerSpeed < 5)
            && (headingFromCompass > 0)) {
            newGPSInfo.calculatedHeading = headingFromCompass
        }

        // Published and broadcast while still holding the instance lock, so listeners run inside
        // it.
        gpsInfo = newGPSInfo
        for (gpsInfoUpdateListener in listeners) {
            gpsInfoUpdateListener.Update(gpsInfo)
        }
    }

    @SuppressLint("NewApi")
    @Synchronized
    override fun Disconnect() {
        Log.d(ThisApplication.appName, "Disconnecting GPS")

        // The watchdog is stopped first so it cannot publish stale data while tearing down.
        timeoutRunnable?.let { timeoutHandler.removeCallbacks(it); timeoutRunnable = null }
        RunGPSBase.getInstance().compassAndPedometer.disconnect()

        // Remove Updates
        if (fusedLocationClient != null && locationCallback != null) {
            // The callback stays assigned but is replaced on the next Connect, which rebuilds it
            // because the client is now null.
            fusedLocationClient!!.removeLocationUpdates(locationCallback!!)
            fusedLocationClient = null

            Log.d(ThisApplication.appName, "Stopped location updates.")
        }

        try {
            // Mirrors the API-level branch in Connect so the matching listener type is removed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                @Suppress("DEPRECATION")
                locationManager.removeGpsStatusListener(this)
            } else {
                gnssStatusCallback?.let {
                    locationManager.unregisterGnssStatusCallback(it)
                    gnssStatusCallback = null
                }
            }
        } catch (e: Exception) {
            Log.e(ThisApplication.appName, "Error removing GPS status listener", e)
        }

        try {
            sensorManager.unregisterListener(sensorListener)
        } catch (e: Exception) {
            Log.e(ThisApplication.appName, null, e)
        }

        // undefined tells callers the GPS is disconnected rather than merely without a fix.
        quality = GPSQuality.undefined
        isConnected = false
    }

    // Nothing runs beyond what Disconnect stops.
    override fun Shutdown() {
        // Nothing is registered outside what Disconnect already removes.
        if (IsConnected()) Disconnect()
    }

    override fun GPSInfoIsTooOld(): Boolean {
        return gpsInfo.IsTooOld()
    }

    override fun GetCurrentPosition(): Position? {
        return currentPosition
    }

    override fun SetPosition(pos: Position) {
        currentPosition = pos
    }

    override fun setUseDistanceValueFromSwimLaneDetector(useDistanceValueFromSwimLaneDetector: Boolean) {
        this.mUseDistanceValueFromSwimLaneDetector = useDistanceValueFromSwimLaneDetector
    }

    override fun SetConnectionParams(
        speedSmoothingBufferSize: Int,
        altitudeSmoothingBufferSize: Int,
        manualAltitudeCorrection: Int,
        useSpeedValueFromGPS: Boolean,
        useSpeedValueFromExternalSensor: Boolean,
        useDistanceValueFromExternalSensor: Boolean,
        useHeadingValueFromGPS: Boolean,
        useMagneticCompassHeading: Boolean,
        useBarometricAltitude: Boolean,
    ) {
        this.speedSmoothingBufferSize = speedSmoothingBufferSize
        this.altitudeSmoothingBufferSize = altitudeSmoothingBufferSize
        this.useSpeedValueFromGPS = useSpeedValueFromGPS
        this.useSpeedValueFromExternalSensor = useSpeedValueFromExternalSensor
        this.useDistanceValueFromExternalSensor = useDistanceValueFromExternalSensor
        this.useHeadingValueFromGPS = useHeadingValueFromGPS
        this.mUseMagneticCompassHeading = useMagneticCompassHeading
        this.manualAltitudeCorrection = manualAltitudeCorrection
        this.useBarometricAltitude = useBarometricAltitude
    }

    override fun GetDilution(): Double {
        return gpsInfo.dilution
    }

    override fun GetGPSInfo(): GPSInfo? {
        return gpsInfo
    }

    override fun GetQuality(): GPSQuality {
        // Downgrades lazily, so a too-old fix reads as none even between watchdog ticks.
        if ((quality == GPSQuality.good) || (quality == GPSQuality.weak)) {
            if (gpsInfo.IsTooOld()) quality = GPSQuality.none
        }

        return quality
    }

    @Synchronized
    override fun GetSatellitesInView(): Vector<SatDescriptor> {
        val satellites = Vector<SatDescriptor>()
        if (locationManager == null) return satellites

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                gnssStatus?.let {
                    val count = it.satelliteCount
                    numberOfSatellites = count
                    for (i in 0 until count) {
                        val desc = SatDescriptor()
                        desc.azimuth = (it.getAzimuthDegrees(i).toInt()).toShort()
                        desc.elevation = (it.getElevationDegrees(i).toInt()).toShort()
                        desc.numero = (it.getSvid(i)).toShort()
                        // C/N0 in dB-Hz, truncated to an integer; the legacy branch stores SNR in
                        // the same field.
                        desc.signalStrength = (it.getCn0DbHz(i).toInt()).toShort()
                        satellites.add(desc)
                    }
                }
            } else {
                @Suppress("DEPRECATION")
                val status = locationManager.getGpsStatus(null)
                status?.satellites?.forEach { sat ->
                    val desc = SatDescriptor()
                    desc.azimuth = (sat.azimuth.toInt()).toShort()
                    desc.elevation = (sat.elevation.toInt()).toShort()
                    desc.numero = (sat.prn).toShort()
                    desc.signalStrength = (sat.snr.toInt()).toShort()
                    satellites.add(desc)
                }
            }
            numberOfSatellites = satellites.size
        } catch (se: SecurityException) {
            Log.e(ThisApplication.appName, "SecurityException in GetSatellitesInView", se)
        }
        return satellites
    }

    override fun IsConnected(): Boolean {
        return isConnected
    }

    override fun IsConnecting(): Boolean {
        return isConnecting
    }

    /**
     * Only stores the snapshot; all conversion is done when GetSatellitesInView is called.
     */
    inner class GnssStatusCallback : GnssStatus.Callback() {
        override fun onSatelliteStatusChanged(status: GnssStatus) {
            gnssStatus = status
        }
    }
}
