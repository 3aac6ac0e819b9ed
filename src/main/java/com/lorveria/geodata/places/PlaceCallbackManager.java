package com.lorveria.geodata.places;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorveria.geodata.model.LocationSample;
import com.lorveria.helper.LogManager;
import com.lorveria.metadata.ConfigManager;
import com.lorveria.visit.VisitManager;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns each location into ENTER/EXIT events for HOME, WORK and CUSTOM places and sends them as
 * local broadcasts. Current place, last location and configs live in fields and are mirrored to
 * shared preferences.
 */
public class PlaceCallbackManager{


    /**
     * LocationSample received on last valid Location
     */
    private LocationSample lastLocation;

    /**
     * Place considered on last valid Location
     */
    private SPTPlaceCallbackConfig.PlaceType lastPlaceType;

    /**
     * The CUSTOM config whose zone we are in. It is set to null when a CUSTOM place is left
     * through updateFilterState.
     */
    private SPTPlaceCallbackConfig lastCustomConfig;

    /**
     * Places Event configurations saved;
     */
    private CopyOnWriteArrayList<SPTPlaceCallbackConfig> configurations;

    /**
     * Number of consecutive locations considered to be "Outside" a place
     */
    private float locationsOutsideCount;


    /**
     * Constructor
     */
    public PlaceCallbackManager(){
        configurations = new CopyOnWriteArrayList<>();
        lastPlaceType = SPTPlaceCallbackConfig.PlaceType.NONE;
        locationsOutsideCount = 0;
    }

    /**
     * Initialize the class on first occurence.
     * @param context the android context
     */
    private void initialize(Context context){
        // lastLocation doubles as the "loaded" flag. While nothing has been saved it stays null,
        // and the stored state is read again on the next location.
        if(lastLocation == null){
            LogManager.logDebug("PlaceCallbackManager", "Initializing PlaceCallbacks Manager");
            lastLocation = PlaceCallbackHelper.loadLastLocation(context);
            lastPlaceType = PlaceCallbackHelper.loadLastFilter(context);
            // Replaces whatever list is in memory with the stored one.
            configurations = PlaceCallbackHelper.loadConfigurations(context);
            lastCustomConfig = PlaceCallbackHelper.loadCustomConfig(context);
        }
    }

    /**
     *
     * @param lastConf Save the last Custom place Conf we entered / exited
     */
    private void setCustomConfig(Context context, SPTPlaceCallbackConfig lastConf){
        lastCustomConfig = lastConf;
        PlaceCallbackHelper.saveCustomConfig(context, lastConf);
    }


    /**
     * Handler for new Location received
     * @param context the application context
     * @param newLocation a new location that has been received by the SDK
     */
    public void onLocationReceived(Context context, LocationSample newLocation, VisitManager visitManager) {
        //PREREQUISITES
        if (!ConfigManager.getBooleanParam("SPT_CONFIG_PLACE_ACTIVATED")) {
            //Nothing to do, abort
            return;
        }

        initialize(context);

        // -1 marks "no previous location"; isWithinMaxDistance then treats the location as
        // outside.
        float distance = -1;
        boolean isUpdated = false;
        if(lastLocation != null){
            // Measured from the last location that changed state, not from the previous sample,
            // because lastLocation is only replaced when isUpdated is true.
            distance = lastLocation.distanceTo(newLocation);
        }
        float accuracy = newLocation.getAccuracy();
        SPTPlaceCallbackConfig.PlaceType newPlaceType = PlaceCallbackHelper.getPlaceTypeForLocation(newLocation, visitManager.getHomePlace(), visitManager.getWorkPlace());
        LogManager.logDebug("PlaceCallbackManager", "Processing a Received Location for filter: " + newPlaceType.toString());
        // HOME and WORK take precedence: custom zones are searched only when the location is near
        // neither.
        if (newPlaceType == SPTPlaceCallbackConfig.PlaceType.NONE) {
            SPTPlaceCallbackConfig conf = PlaceCallbackHelper.findMatchingCustomConfig(context, newLocation, configurations);
            if(conf != null) {
                newPlaceType = SPTPlaceCallbackConfig.PlaceType.CUSTOM;
                isUpdated = handleCustomPlace(context, distance, accuracy, conf);
            }
        }

        // A CUSTOM match never reaches updateFilterState, even when handleCustomPlace returns
        // false.
        if(newPlaceType != SPTPlaceCallbackConfig.PlaceType.CUSTOM){
            isUpdated = updateFilterState(context, newPlaceType, distance, accuracy);
        }

        if (isUpdated) {
            lastLocation = newLocation;
            PlaceCallbackHelper.saveLastLocation(context, newLocation);
        }
    }

    /**
     * Actual logic Method to determine which event we shall fire (transition specific)
     * @param context the app context
     * @param newPlace the new Calculated place
     */
    private boolean updateFilterState(Context context, SPTPlaceCallbackConfig.PlaceType newPlace, float distance, float accuracy) {
        boolean isUpdated = false;
        LogManager.logDebug("PlaceCallbackManager", "LastLocation was in: " + lastPlaceType.toString() + ", and we're now in: " + newPlace.toString());

        switch (lastPlaceType){
            case CUSTOM:
                // Leaving a CUSTOM place happens on the first location outside every zone, without
                // the outside count used by handleTransition. The EXIT is checked against the
                // stored custom config, so it fires only if that config was registered for EXIT.
                processPlaceEvent(context, SPTPlaceCallbackConfig.PlaceType.CUSTOM, SPTPlaceCallbackConfig.PlaceTransition.EXIT, lastCustomConfig);
                // Runs even when newPlace is NONE. findConfig then finds nothing unless a
                // NONE/ENTER config was registered.
                processPlaceEvent(context, newPlace, SPTPlaceCallbackConfig.PlaceTransition.ENTER, null);
                setCurrentPlace(context, newPlace);
                //Save the last custom place conf
                setCustomConfig(context, null);
                isUpdated = true;
                break;
            case NONE:
                // Staying outside returns false, so lastLocation is not moved.
                if(newPlace == SPTPlaceCallbackConfig.PlaceType.NONE){
                    return false;
                } else {
                    processPlaceEvent(context, newPlace, SPTPlaceCallbackConfig.PlaceTransition.ENTER, null);
                    setCurrentPlace(context, newPlace);
                    isUpdated = true;
                }
                break;
            case WORK:
                isUpdated = handleTransition(context, accuracy, distance, SPTPlaceCallbackConfig.PlaceType.WORK, newPlace);
                break;

            case HOME:
                isUpdated = handleTransition(context, accuracy, distance, SPTPlaceCallbackConfig.PlaceType.HOME, newPlace);
                break;
        }
        return isUpdated;
    }

    /**
     * Handle the case when this location falls into a user defined custom "places" filter
     * @param context the application context
     * @param distance the distance since last position received
     * @param matchingConf the matching conf that matches this location
     * @return TRUE if the location falls into the "Custom Place"
     */
    private boolean handleCustomPlace(Context context, float distance, float accuracy, SPTPlaceCallbackConfig matchingConf) {
        boolean isUpdated = false;

        LogManager.logDebug("PlaceCallbackManager", "LastLocation was in: " + lastPlaceType.toString() + ", and we're now in: " + SPTPlaceCallbackConfig.PlaceType.CUSTOM);
        switch (lastPlaceType){
            case CUSTOM:
                //We're navigating within custom config
                if(lastCustomConfig != null && matchingConf.id == lastCustomConfig.id){
                    locationsOutsideCount = 0;
                    isUpdated =  false;
                } else {
                    isUpdated = enterCustomPlace(context, accuracy, distance, lastPlaceType, matchingConf);
                }
                break;

            case NONE:
                isUpdated = enterCustomPlace(context, accuracy, distance, SPTPlaceCallbackConfig.PlaceType.NONE, matchingConf);
                break;

            case WORK:
                isUpdated = enterCustomPlace(context, accuracy, distance, SPTPlaceCallbackConfig.PlaceType.WORK, matchingConf);
                break;

            case HOME:
                isUpdated = enterCustomPlace(context, accuracy, distance, SPTPlaceCallbackConfig.PlaceType.HOME, matchingConf);
                break;

        }
        return isUpdated;
    }

    /**
     * Executes all the actions needed to handle transitions between places (that includs processing both ENTER & EXIT place events)
     * @param context the android context
     * @param lastPlace the last place we were logged in
     */
    private boolean handleTransition(Context context, float accuracy, float distance, SPTPlaceCallbackConfig.PlaceType lastPlace, SPTPlaceCallbackConfig.PlaceType newPlace) {
        // EXIT is sent only once isStillInsidePlace has counted enough outside locations.
        if(newPlace == SPTPlaceCallbackConfig.PlaceType.NONE){
            if(isStillInsidePlace(distance, accuracy, null)){
                return false;
            }
            setCurrentPlace(context, newPlace);
            processPlaceEvent(context, lastPlace, SPTPlaceCallbackConfig.PlaceTransition.EXIT, null);
        } else if(newPlace != lastPlace){
            if(isStillInsidePlace(distance, accuracy, null)){
                return false;
            }
            setCurrentPlace(context, newPlace);
            // EXIT is sent before ENTER so receivers see the old place left first.
            processPlaceEvent(context, lastPlace, SPTPlaceCallbackConfig.PlaceTransition.EXIT, null);
            processPlaceEvent(context, newPlace, SPTPlaceCallbackConfig.PlaceTransition.ENTER, null);
        } else {
            //Extra Safety to reset the counter
            locationsOutsideCount = 0;
        }
        // Also returns true when staying in the same place, so lastLocation follows the user
        // within a place.
        return true;
    }

    /**
     *
     * @param accuracy the accuracy distance of this location
     * @param distance the distance from the last received location
     * @param lastPlace the last place we were in
     * @param config the {@link SPTPlaceCallbackConfig} to process
     * @return true if we actually entered the place, false if we are still inside the place we were in
     */
    private boolean enterCustomPlace(Context context,  float accuracy, float distance, SPTPlaceCallbackConfig.PlaceType lastPlace, SPTPlaceCallbackConfig config) {
        // The custom radius, not PLACE_DISTANCE_MAX, decides whether the move from the last
        // location is large enough.
        if(isStillInsidePlace(distance, accuracy, config.distance)){
            return false;
        }
        // Coming from NONE there is no place to leave, so only ENTER is sent.
        if(lastPlace != SPTPlaceCallbackConfig.PlaceType.NONE) {
            processPlaceEvent(context, lastPlace, SPTPlaceCallbackConfig.PlaceTransition.EXIT, (lastPlace == SPTPlaceCallbackConfig.PlaceType.CUSTOM) ? lastCustomConfig : null);
        }
        processPlaceEvent(context, SPTPlaceCallbackConfig.PlaceType.CUSTOM, SPTPlaceCallbackConfig.PlaceTransition.ENTER, config);
        setCurrentPlace(context, SPTPlaceCallbackConfig.PlaceType.CUSTOM);
        setCustomConfig(context, config);
        return true;
    }


    /**
     * Set the given place as our "Current Place"
     * @param newLocationFilter
     */
    private void setCurrentPlace(Context context, SPTPlaceCallbackConfig.PlaceType newLocationFilter){
        lastPlaceType = newLocationFilter;
        PlaceCallbackHelper.saveLastFilter(context, newLocationFilter);
    }

    /**
     * Method to call upon a New Place Change
     * @param context the application context
     * @param type the type of filtered place to IN/OUT (HOME, WORK, CUSTOM ...)
     * @param transition the event type entered or exited
     * @param customEvent a null custom Event if it's not a custom place
     */
    private void processPlaceEvent(Context context, SPTPlaceCallbackConfig.PlaceType type, SPTPlaceCallbackConfig.PlaceTransition transition, SPTPlaceCallbackConfig customEvent) {
        // Without a custom config, the first registered config for this type and transition is
        // used.
        SPTPlaceCallbackConfig conf = (customEvent == null)? findConfig(type, transition) : customEvent;
        //Send a callback if the transition matches the config and if limitations are passed
        if (conf != null && transition == conf.getTransition()) {
            PlaceCallbackState state = PlaceCallbackHelper.loadState(context, type, transition);
            if (state == null) {
                state = new PlaceCallbackState();
            }

            boolean shouldCallbackBasedOnTime = PlaceCallbackHelper.hasMinTimeElapsed(conf, state);
            boolean shouldCallbackBasedOnHour = PlaceCallbackHelper.isInTimeSlot(conf);

            LogManager.logDebug("PlaceCallbackManager", "Shall callback: " + shouldCallbackBasedOnTime + ", timeSlot ok: " + shouldCallbackBasedOnHour);
            // Both gates open: send, stamp the time and reset the count. In the slot but too soon:
            // count the held-back event. Outside the slot nothing is saved.
            if (shouldCallbackBasedOnTime && shouldCallbackBasedOnHour) {
                // Only CUSTOM events carry an ID; it is null otherwise.
                Integer customEventId = (type == SPTPlaceCallbackConfig.PlaceType.CUSTOM) ? conf.id : null;
                sendPlaceBroadcast(context, type, transition, customEventId);
                state.lastEventTime = new Date();
                state.eventCount = 0;
                PlaceCallbackHelper.saveState(context, state, type, transition);
            } else if (shouldCallbackBasedOnHour) {
                state.eventCount++;
                PlaceCallbackHelper.saveState(context, state, type, transition);
            }
        }
    }

    /**
     * Handles the Calling Part onece a State Change is validated
     * @param context
     * @param type the type of the Place
     * @param transition the transition type
     * @param customEventId a custom ID if this is a custom event (null if not)
     */
    private void sendPlaceBroadcast(Context context, SPTPlaceCallbackConfig.PlaceType type, SPTPlaceCallbackConfig.PlaceTransition transition, Integer customEventId) {
        LogManager.logDebug("PlaceCallbackManager", "Sending a Broadcast because the user " + transition + "S " + type + " place");
        Intent intent = new Intent();
        // NONE adds no type extra, so receivers get only the transition.
        switch (type) {
            case CUSTOM:
                intent.putExtra(SPTPlaceCallbackConfig.SPT_BROADCAST_TYPE_KEY, SPTPlaceCallbackConfig.PlaceType.CUSTOM);
                // customEventId is an Integer, so Java picks the Serializable overload of
                // putExtra. The enum extras also travel as Serializable.
                intent.putExtra(SPTPlaceCallbackConfig.SPT_BROADCAST_ID_KEY, customEventId);
                break;

            case WORK:
                intent.putExtra(SPTPlaceCallbackConfig.SPT_BROADCAST_TYPE_KEY, SPTPlaceCallbackConfig.PlaceType.WORK);
                break;

            case HOME:
                intent.putExtra(SPTPlaceCallbackConfig.SPT_BROADCAST_TYPE_KEY, SPTPlaceCallbackConfig.PlaceType.HOME);
                break;

            default:
                break;
        }
        intent.putExtra(SPTPlaceCallbackConfig.SPT_BROADCAST_TRANSITION_KEY, transition);
        intent.setAction("com.singlespot.broadcast.PLACE_CALLBACK");
        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Checks if from a tracking point of view, we are still inside the place we were in.
     *
     * @param distance the distance from the last location
     * @return true if we still are inside the place we were in
     */
    private  boolean isStillInsidePlace(float distance, float accuracy, Integer customDistance) {
        // A move shorter than the limit counts as staying; it does not clear the outside count.
        if (PlaceCallbackHelper.isWithinMaxDistance(distance, customDistance)) {
            return true;
        } else {
            int minPlaceOutsideCount = ConfigManager.getIntParam( "PLACE_MIN_LOCATIONS_OUTSIDE");

            //A location with a good accuracy counts as one, a less accurate one counts proportionally less
            if (accuracy <= ConfigManager.getIntParam( "PLACE_MIN_ACC_THRESHOLD")) {
                locationsOutsideCount++;
            } else {
                // A fix worse than PLACE_MIN_ACC_THRESHOLD adds 100 / accuracy. At 200 m it adds
                // 0.5, so two such fixes equal one accurate fix.
                locationsOutsideCount += (((float) 1 / accuracy) * 100);
            }

            // With PLACE_MIN_LOCATIONS_OUTSIDE = 3, the third accurate outside fix brings the
            // count to 3 and the place is left.
            if (locationsOutsideCount < minPlaceOutsideCount) {
                LogManager.logDebug("PlaceCallbackManager", "Location is still inside " + lastPlaceType + ": mLocationsOutsidePlaceCount = " + locationsOutsideCount);
                return true;
            } else {
                LogManager.logDebug("PlaceCallbackManager", "Place was reset, we're considered outside: " + lastPlaceType.toString());
                // The counter is shared by all places, so it is reset here for the next place to
                // start from zero.
                locationsOutsideCount = 0;
                return false;
            }
        }
    }

    /**
     * Set Place Event Configuration
     * @param context the android context
     * @param config the configuration to add/update
     */
    public void setConfiguration(Context context, SPTPlaceCallbackConfig config) {
        initialize(context);
        // A null config is ignored.
        if(configurations == null || config == null){
            return;
        }

        // ADD also covers a CUSTOM config with a new ID.
        SPTPlaceCallbackConfig.ConfAction action = PlaceCallbackHelper.getConfAction(configurations, config);
        if(action == SPTPlaceCallbackConfig.ConfAction.IGNORE){
            LogManager.logDebug( "PlaceCallbackManager", "This config was already set and saved");
            return;
        } else if(action == SPTPlaceCallbackConfig.ConfAction.UPDATE){
            // Removed so only one entry remains for this type and transition. For CUSTOM, UPDATE
            // only occurs when the ID matches.
            SPTPlaceCallbackConfig previous = PlaceCallbackHelper.findSameConfig(configurations, config);
            //Removed the old similar config, will be replaced by newConfig
            configurations.remove(previous);
        }

        // config.type must be set before this call; the Builder leaves it null.
        LogManager.logDebug("PlaceCallbackManager", "Setting new configuration for filter " + config.type.toString());
        configurations.add(config);
        PlaceCallbackHelper.saveConfigurations(context, configurations);
    }

    /**
     *
     * @param placeType
     * @return the user is currently in tge chosen placeType
     */
    public boolean isInPlace(SPTPlaceCallbackConfig.PlaceType placeType) {
        // Reads the in-memory place, which is NONE until the first location has loaded the stored
        // one.
        return lastPlaceType == placeType;
    }

    /**
     * Fetch a saved configuration
     *
     * @param type the type of the place we're looking for (ie "Work")
     * @param transition ENTER or EXIT
     * @return the {@link SPTPlaceCallbackConfig} corresponding to this or NULL if none found
     */
    protected SPTPlaceCallbackConfig findConfig(SPTPlaceCallbackConfig.PlaceType type, SPTPlaceCallbackConfig.PlaceTransition transition) {
        SPTPlaceCallbackConfig conf = null;
        // The first match in list order wins.
        for(SPTPlaceCallbackConfig c : configurations){
            if(c.type == type && c.transition == transition){
                conf = c;
                break;
            }
        }
        return conf;
    }
}
