/*
 * Produces test location data in two ways. The home and work helpers copy a Location's coordinates
 * into a GeoPoint and store it directly as that kind of place through the visit manager. The
 * simulate helpers instead pass the same Location object to the proximity manager's location
 * callback twice, one second apart, rewriting its timestamp before each call.
 */
package com.lorveria

import android.content.Context
import android.location.Location
import com.lorveria.geodata.model.GeoPoint
import com.lorveria.geodata.model.SPTVisit
import com.lorveria.helper.LogManager
import java.util.Calendar
import java.util.Date
import kotlin.jvm.JvmStatic

object TestVisitGenerator {
    @JvmStatic
    fun sendWorkVisit(context: Context, location: Location) =
        sendVisit(context, location, SPTVisit.SPTVisitFilter.Work)

    @JvmStatic
    fun createLocation(latitude: Double, longitude: Double): Location {
        val location = Location("Dummy")
        location.latitude = latitude
        location.longitude = longitude
        return location
    }

    @JvmStatic
    fun sendHomeVisit(context: Context, location: Location) =
        sendVisit(context, location, SPTVisit.SPTVisitFilter.Home)

    private fun sendVisit(context: Context, location: Location, filter: SPTVisit.SPTVisitFilter) {
        val manager = ProximityKitController.getProximityManager(context)
        val geoPoint = GeoPoint()
        geoPoint.longitude = location.longitude
        geoPoint.latitude = location.latitude
        // The filter decides whether the point is stored as a home or a work place.
        manager.geoDataManager.getVisitManager().setPlace(geoPoint, filter, context)
    }

    @JvmStatic
    fun simulateHomeVisits(location: Location, proximityManager: ProximityManager) {
        try {
            // Day 2 is Calendar.MONDAY and day 3 is TUESDAY, so the two fixes fall at 21:00 Monday
            // and 04:00 Tuesday, spanning a night.
            proximityManager.locationReceivedCallback(setHourAndDay(location, 21, 2))
            // Blocks the calling thread; if interrupted, the error is logged and the second fix is
            // never sent.
            Thread.sleep(1000)
            proximityManager.locationReceivedCallback(setHourAndDay(location, 4, 3))
        } catch (e: InterruptedException) {
            LogManager.logError("Testing", "Couldn't generateHomeVisit")
        }
    }

    @JvmStatic
    fun simulateVisits(
        location: Location,
        proximityManager: ProximityManager,
        hour1: Int,
        hour2: Int
    ) {
        try {
            // Both fixes fall on Monday, differing only by hour.
            proximityManager.locationReceivedCallback(setHourAndDay(location, hour1, 2))
            Thread.sleep(1000)
            proximityManager.locationReceivedCallback(setHourAndDay(location, hour2, 2))
        } catch (e: InterruptedException) {
            LogManager.logError("Testing", "Couldn't generateHomeVisit")
        }
    }

    // Moves the location's timestamp to the given hour and day of week, in place.
    private fun setHourAndDay(location: Location, hour: Int, dayOfWeek: Int): Location {
        val cal = Calendar.getInstance()
        cal.time = Date(location.time)
        // Minutes, seconds and milliseconds keep their original values; only the hour and weekday
        // change.
        cal[Calendar.HOUR_OF_DAY] = hour
        cal[Calendar.DAY_OF_WEEK] = dayOfWeek
        location.time = cal.timeInMillis
        return location
    }
}
