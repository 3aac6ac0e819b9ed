/*
 * Static persistence and bookkeeping helpers for visit data. They cover the shared-preference keys
 * for the home and work places, the visit group list and the last sent visit, plus counts and
 * scans over groups and over a visit's samples.
 */
package com.lorveria.visit;

import android.content.Context;

import com.lorveria.geodata.model.GeoPoint;
import com.lorveria.geodata.model.LocationSample;
import com.lorveria.geodata.model.SPTVisit;
import com.lorveria.geodata.model.SPTVisit.SPTVisitFilter;
import com.lorveria.geodata.model.VisitCluster;
import com.lorveria.helper.SharedPrefHelper;

import java.util.ArrayList;

public class VisitStorage {

    static int totalVisitCount(ArrayList<VisitCluster> groups) {
        // Sums the group sizes; an empty list gives 0.
        int total = 0;
        for (VisitCluster group : groups) {
            total += group.getSize();
        }

        return total;
    }

    /**
     * Returns the group whose earliest visit has the smallest arrival time, or null for an empty
     * list. A group with no earliest visit scores the current time. The first group is always
     * taken, and a later group replaces it only with a non-zero arrival below the held value; e.g.
     * arrivals of 500 and 300 pick the second group.
     */
    static VisitCluster findLatestGroup(ArrayList<VisitCluster> groups) {
        VisitCluster smallest = null;
        long yougestTime = System.currentTimeMillis();

        for (VisitCluster group : groups) {
            long candidate = System.currentTimeMillis();

            SPTVisit earliest = group.getEarliestVisit();
            if (earliest != null) {
                candidate = earliest.getArrival();
            }

            if (smallest == null || (candidate != 0 && yougestTime > candidate)) {
                smallest = group;
                yougestTime = candidate;
            }
        }

        return smallest;
    }

    static GeoPoint loadHomePlace(Context context) {
        return SharedPrefHelper.getObject("SPTVisitManagerHome0Place", GeoPoint.class, context);
    }

    static GeoPoint loadWorkPlace(Context context) {
        return SharedPrefHelper.getObject("SPTVisitManagerWork0Place", GeoPoint.class, context);
    }

    static boolean hasPlaceFilter(SPTVisit visit) {
        // A visit counts when it matches either the Home filter or the Work filter.
        return visit.matchesFilter(SPTVisitFilter.Home) || visit.matchesFilter(SPTVisitFilter.Work);
    }

    public static boolean hasStartFlag(SPTVisit visit) {
        // True if any sample has its consent data flag set; a visit with an empty sample list
        // gives false.
        for (LocationSample location:visit.getLocations()) {
            if (location.isConsentData()) return true;
        }
        return false;
    }

    public static void saveHomePlace(Context context, GeoPoint place) {
        SharedPrefHelper.storeObject("SPTVisitManagerHome0Place", place, context);
    }

    static void saveGroups(Context context, ArrayList<VisitCluster> groups) {
        SharedPrefHelper.storeObject("SPT_VISIT_GROUP_LIST", groups, context);
    }

    public static void saveLastSentVisit(Context context, SPTVisit visit) {
        SharedPrefHelper.storeObject("SptLastSentVisit", visit, context);
    }

    public static boolean hasPreciseFlag(SPTVisit visit) {
        // Same scan as hasStartFlag, but on the consent media flag.
        for (LocationSample location:visit.getLocations()) {
            if (location.isConsentMedia()) return true;
        }
        return false;
    }

    public static SPTVisit loadLastSentVisit(Context context) {
        return SharedPrefHelper.getObject("SptLastSentVisit", SPTVisit.class, context);
    }

    static ArrayList<VisitCluster> loadGroups(Context context) {
        return SharedPrefHelper.getList("SPT_VISIT_GROUP_LIST", VisitCluster[].class, context);
    }

    public static void saveWorkPlace(Context context, GeoPoint place) {
        SharedPrefHelper.storeObject("SPTVisitManagerWork0Place", place, context);
    }


}
