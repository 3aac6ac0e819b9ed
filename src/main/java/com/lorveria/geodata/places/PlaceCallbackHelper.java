package com.lorveria.geodata.places;

import android.content.Context;
import android.location.Location;

import com.lorveria.geodata.model.GeoPoint;
import com.lorveria.geodata.model.LocationSample;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.SharedPrefHelper;
import com.lorveria.metadata.ConfigManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static persistence and rule helpers for PlaceCallbackManager. Every preference key starts with
 * "PlaceCallbackHelper".
 */
class PlaceCallbackHelper {
	/**
	 *
	 * @param state the state to save
	 * @param type the type of the place
	 * @param transition the transition type
	 * @param context the android context
	 */
	static void saveState(Context context, PlaceCallbackState state, SPTPlaceCallbackConfig.PlaceType type, SPTPlaceCallbackConfig.PlaceTransition transition){
		// One state per type and transition pair. The key holds no place ID, so all CUSTOM places
		// share one state and one minimum delay per transition.
		SharedPrefHelper.storeObject("PlaceCallbackHelper" + "SPTPlaceCallbackState" + type.toString() + transition.toString() ,state ,context);
	}

	/**
	 *
	 * @param context the android context
	 */
	static SPTPlaceCallbackConfig loadCustomConfig(Context context){
		return SharedPrefHelper.getObject( "PlaceCallbackHelper" + "lastCustomPlaceConf", SPTPlaceCallbackConfig.class, context);
	}
	/**
	 *
	 * @param context the android context
	 */
	static LocationSample loadLastLocation(Context context){
		return SharedPrefHelper.getObject( "PlaceCallbackHelper" + "lastLocation", LocationSample.class, context);
	}
	/**
	 *
	 * @param context the android context
	 */
	static SPTPlaceCallbackConfig.PlaceType loadLastFilter(Context context){
		// No saved filter reads as NONE, so the manager starts outside every place.
		SPTPlaceCallbackConfig.PlaceType place = SharedPrefHelper.getObject( "PlaceCallbackHelper" + "lastLocationFilter", SPTPlaceCallbackConfig.PlaceType.class, context);
		if(place == null){
			return SPTPlaceCallbackConfig.PlaceType.NONE;
		} else {
			return place;
		}
	}

	/**
	 *
	 * @param type the type of the place
	 * @param transition the transition type
	 * @param context the android context
	 * @return a previously saved {@link PlaceCallbackState} for the transition type and transition type
	 */
	static PlaceCallbackState loadState(Context context, SPTPlaceCallbackConfig.PlaceType type, SPTPlaceCallbackConfig.PlaceTransition transition){
		return SharedPrefHelper.getObject("PlaceCallbackHelper" + "SPTPlaceCallbackState" + type.toString() + transition.toString() , PlaceCallbackState.class, context);
	}

	/**
	 * Get the action to perform once a new visit configuration is saved.
	 *
	 * @param currentConfigurations the current visit configurations
     * @param newConfig the visit configuration to apply
	 *  @return the action to perform for new configuration
	 */
	static SPTPlaceCallbackConfig.ConfAction getConfAction(CopyOnWriteArrayList<SPTPlaceCallbackConfig> currentConfigurations, SPTPlaceCallbackConfig newConfig){
        SPTPlaceCallbackConfig.ConfAction action = SPTPlaceCallbackConfig.ConfAction.ADD;
        // The first config with the same type and transition (and, for CUSTOM, the same ID) decides
        // the action; CUSTOM configs with another ID are skipped.
        for(SPTPlaceCallbackConfig previousConfig : currentConfigurations){
            if(newConfig.transition == previousConfig.transition && newConfig.type == previousConfig.type){
                action = compareConfigs(newConfig, previousConfig);
                if(action != SPTPlaceCallbackConfig.ConfAction.ADD){
                    break;
                }
            }
        }
        return action;
    }

	/**
	 *
	 * @param context the android context
	 */
	static void saveLastLocation(Context context, LocationSample lastLocation) {
		SharedPrefHelper.storeObject("PlaceCallbackHelper" + "lastLocation",  lastLocation, context);
	}

	/**
	 *
	 * @param context the android context
	 */
	static void saveLastFilter( Context context, SPTPlaceCallbackConfig.PlaceType lastPlaceType) {
		SharedPrefHelper.storeObject("PlaceCallbackHelper" + "lastLocationFilter", lastPlaceType, context);
	}

	/**
	 * Saves the content of the @mCustomPlaceEventConf object to SharedPref
	 * @param context
	 * @param mCustomPlaceEventConf the last Conf to save
	 */
	static void saveCustomConfig(Context context,SPTPlaceCallbackConfig mCustomPlaceEventConf){
		SharedPrefHelper.storeObject( "PlaceCallbackHelper" + "lastCustomPlaceConf",  mCustomPlaceEventConf, context);
	}

	/**
	 *
	 * @param context the android context
	 */
	static void saveConfigurations(Context context, CopyOnWriteArrayList<SPTPlaceCallbackConfig> mConfigurations) {
        //noinspection Convert2Diamond
        SharedPrefHelper.storeList("PlaceCallbackHelper" + "configuration", new ArrayList<SPTPlaceCallbackConfig>(mConfigurations), context);
	}

	/**
	 *
	 * @param context the android context
	 */
	static CopyOnWriteArrayList<SPTPlaceCallbackConfig> loadConfigurations(Context context) {
		return new CopyOnWriteArrayList<SPTPlaceCallbackConfig>(SharedPrefHelper.getList("PlaceCallbackHelper" + "configuration", SPTPlaceCallbackConfig[].class ,context));
	}




	/**
	 *
	 * @param conf the last related {@link SPTPlaceCallbackConfig}
	 * @param place the last related {@link PlaceCallbackState}
	 * @return true if we the min hour is elapsed since last callback
	 */
    static boolean hasMinTimeElapsed(SPTPlaceCallbackConfig conf, PlaceCallbackState place){
        // With no stored time the elapsed time stays 0, which never exceeds a delay of 0 or more,
        // so no event passes. A fresh PlaceCallbackState starts at Date(0) instead, which passes.
        long timeSinceLastEvent = 0;
        if(place.lastEventTime != null){
            timeSinceLastEvent = new Date().getTime() - place.lastEventTime.getTime();
        }
        LogManager.logDebug( "PlaceCallbackManager", "TimeSinceLastEvent: " + timeSinceLastEvent/3600000 + ", While min is: " + (conf.minHoursBetweenEvents * 3600000));
        // The product uses long arithmetic, so long delays do not overflow. The test is strict:
        // with a 1-hour delay, an event exactly 3,600,000 ms after the previous one is still held back.
        return (timeSinceLastEvent > conf.minHoursBetweenEvents * 3600000L);
    }

	/**
	 *
	 * @param conf the last related {@link SPTPlaceCallbackConfig}
	 * @return true if we currently are in the correct time period
	 */
    static boolean isInTimeSlot(SPTPlaceCallbackConfig conf) {
        Calendar currentCal = Calendar.getInstance();
        int currentHour = currentCal.get(Calendar.HOUR_OF_DAY);
        LogManager.logDebug( "PlaceCallbackManager", "currentHour: " + currentHour + " conf.beforeHourOfTheDay: " + conf.beforeHourOfTheDay + ", conf.afterHourOfTheDay: " + conf.afterHourOfTheDay);
        // A window such as after 22 / before 6 wraps past midnight, so its two bounds are joined by
        // OR; a window such as after 9 / before 17 needs both.
        return conf.afterHourOfTheDay <= conf.beforeHourOfTheDay
                ? currentHour >= conf.afterHourOfTheDay && currentHour < conf.beforeHourOfTheDay
                : currentHour < conf.beforeHourOfTheDay || currentHour >= conf.afterHourOfTheDay;
    }

	/**
	 *
	 * @param distanceMeters the current distance to the filtered place
	 * @param maxDistanceMeter the distance max to consider that we are still inside the zone (ie 50M)
	 * @return true if the user is considered to be inside the zone
	 */
    static boolean isWithinMaxDistance(float distanceMeters, Integer maxDistanceMeter) {
        // -1 is what the manager passes when it has no previous location yet.
        if(distanceMeters == -1){
            return false; // we don't have a value yet, considered OUTSIDE
        } else {
            int maxDistance;
            // Null means no custom radius, so the limit comes from PLACE_DISTANCE_MAX.
            if(maxDistanceMeter == null){
                maxDistance = ConfigManager.getIntParam( "PLACE_DISTANCE_MAX");
            } else {
                maxDistance = maxDistanceMeter;
            }
            boolean within =  distanceMeters < maxDistance;
            return within;
        }
    }

	/**
	 * Finds out what place is matching the last received location
	 *
	 * @return the mPlaceType found
	 */
    static SPTPlaceCallbackConfig.PlaceType getPlaceTypeForLocation(LocationSample location, GeoPoint homePlace, GeoPoint workPlace) {
        // HOME is tested before WORK, so a location within range of both counts as HOME. Both use
        // the same VISIT_MANAGER_DMAX radius with a strict comparison.
        if (homePlace != null && homePlace.distanceTo(location) < ConfigManager.getIntParam( "VISIT_MANAGER_DMAX")) {
            return SPTPlaceCallbackConfig.PlaceType.HOME;
        }
        else if (workPlace != null && workPlace.distanceTo(location) < ConfigManager.getIntParam( "VISIT_MANAGER_DMAX")) {
            return SPTPlaceCallbackConfig.PlaceType.WORK;
        }
        return SPTPlaceCallbackConfig.PlaceType.NONE;
    }

	/**
	 *
	 * @param configurations the list of current configs
	 * @param newConfig the new config we're trying to register (typically a fresh user config)
	 * @return the same config if we're re-setting the same values or null
	 */
    static SPTPlaceCallbackConfig findSameConfig(CopyOnWriteArrayList<SPTPlaceCallbackConfig> configurations, SPTPlaceCallbackConfig newConfig) {
		SPTPlaceCallbackConfig sameConfig = null;
		for(SPTPlaceCallbackConfig conf: configurations){
			// Matches on type and transition, and for a CUSTOM config also on its ID, the same test
			// as getConfAction.
			if(conf.type == newConfig.type && conf.transition ==  newConfig.transition
					&& compareConfigs(newConfig, conf) != SPTPlaceCallbackConfig.ConfAction.ADD){
				sameConfig = conf;
				break;
			}
		}
		return sameConfig;
	}


	/**
	 *
	 * @param newLocation the new location to test
	 * @param conf the config we want to compute
	 * @param context the android context
	 * @return the first config whose place contains the location, or null if none matches
	 */
    static SPTPlaceCallbackConfig findMatchingCustomConfig(Context context, LocationSample newLocation, CopyOnWriteArrayList<SPTPlaceCallbackConfig> conf) {
        if(newLocation == null || conf == null){
            return null;
        }

        // Walks every config, whatever its type, in list order and returns the first zone that
        // contains the location.
        for(SPTPlaceCallbackConfig c: conf){
			// A null entry ends the search with no match, even if later configs would match.
			if(c == null){
				return null;
			}
			// The provider name is a placeholder; this Location only carries coordinates for the
			// distance computation.
			Location l = new Location("Dummy Provider");
			l.setLatitude(c.latitude);
			l.setLongitude(c.longitude);
			LocationSample libLocation = new LocationSample(context, l);
			Float distance = newLocation.distanceTo(libLocation);
			if(distance < c.distance){
				return c; //We have a match
			}
		}
		return null;
    }

	/**
	 * Compares two configuration
	 * and returns the action to undertake
	 *
	 * @param newConfig the config (filter) being set
	 * @param savedConfig the currently saved visit config (that may need to be updated
	 * @return the action to perform see {@link ConfAction}
	 */
	private static SPTPlaceCallbackConfig.ConfAction compareConfigs(SPTPlaceCallbackConfig newConfig, SPTPlaceCallbackConfig savedConfig){
		// A CUSTOM config with another ID is a separate zone, so it is added beside the existing
		// one.
		if(newConfig.type == SPTPlaceCallbackConfig.PlaceType.CUSTOM && newConfig.id != savedConfig.id){
			return SPTPlaceCallbackConfig.ConfAction.ADD;
		} else if (newConfig.afterHourOfTheDay != savedConfig.afterHourOfTheDay
				|| newConfig.beforeHourOfTheDay != savedConfig.beforeHourOfTheDay
				|| newConfig.minHoursBetweenEvents != savedConfig.minHoursBetweenEvents){
			// Only the hour window and minimum delay count as a change. A new distance or new
			// coordinates alone yield IGNORE.
			return SPTPlaceCallbackConfig.ConfAction.UPDATE;
		} else {
			return SPTPlaceCallbackConfig.ConfAction.IGNORE;
		}
	}


}
