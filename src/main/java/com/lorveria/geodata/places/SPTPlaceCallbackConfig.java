package com.lorveria.geodata.places;

/**
 * Class to describe how we have to handle notification events.
 */

public class SPTPlaceCallbackConfig {

    /**
     * Constant for broadcast identifier when sending location callback
     */
    public static final String SPT_BROADCAST_ID_KEY = "spt_id";


    /**
     * Constant for broadcast transition type when sending location callback
     */
    public static final String SPT_BROADCAST_TRANSITION_KEY = "spt_transition";


    /**
     * Constant for broadcast location type when sending location callback
     */
    public static final String SPT_BROADCAST_TYPE_KEY = "spt_type";

    /**
     * Type of a place considered by the manager.
     */
    public enum PlaceType {

        /**
         * Home Place
         */
        HOME,

        /**
         * Work Place
         */
        WORK,

        /**
         * Not in a given Place
         */
        NONE,

        /**
         * A Custom Place defined by lat/lng
         */
        CUSTOM
    }

    /**
     * Type of a place considered by the manager.
     */
    public enum PlaceTransition {
        /**
         * We're entering a Place
         */
        ENTER,

        /**
         * We're leaving a Place
         */
        EXIT
    }

    /**
     * Action to perform once a new visit configuration is saved.
     * Returned by  {@link PlaceCallbackHelper#getConfAction(CopyOnWriteArrayList, SPTPlaceCallbackConfig)  getConfAction}
     */
    protected enum ConfAction{

        /**
         * An identical visit configuration already exists, simply filter it.
         */
        IGNORE,

        /**
         * There is no visit configuration for this filter, add it.
         */
        ADD,

        /**
         * There is already a visit configuration for this filter but it's different
         * and should be updated
         */
        UPDATE
    }

    /**
     * Coordinates are read only through findMatchingCustomConfig, where they give the centre of a
     * zone matched against each new location.
     */
    double latitude;

    double longitude;

    /**
     * Sent back as the broadcast ID for CUSTOM places. When a new CUSTOM config is set, a
     * different value here makes it a separate zone rather than an update.
     */
    int id = 0;

    /**
     * The Builder never sets this, so it stays null until setType is called. setConfiguration
     * reads it directly.
     */
    PlaceType type;

    PlaceTransition transition;

    /**
     * Radius in meters for a CUSTOM zone; a location is inside only when strictly closer than
     * this. The Builder default is 100, so 70 applies only to configs made through
     * getDefaultConfig or the three-argument constructor.
     */
    int distance = 70;

    /**
     * The hour window is "hour >= after AND hour < before", or "hour < before OR hour >= after" when
     * it wraps past midnight. With the defaults 0 and 24 every hour passes. With after 22 and before
     * 6, hours 23 and 3 pass and hour 12 does not.
     */
    int afterHourOfTheDay = 0;

    int beforeHourOfTheDay = 24;

    /**
     * Compared in milliseconds against the last sent event for the same type and transition. With
     * 0, any later event passes.
     */
    int minHoursBetweenEvents = 0;

    /**
     * Factory methods to get a default Conf (You need to change the type & transition then)
     * @return A fresh Default Config
     */
    public static SPTPlaceCallbackConfig getDefaultConfig() {
        return new SPTPlaceCallbackConfig();
    }

    private SPTPlaceCallbackConfig() {
    }

    /**
     * Creates a config with the given time slot and minimum delay between events
     * @param afterHourOfTheDay the hour of the day from which we can send a callback
     * @param beforeHourOfTheDay the hour of the day from which we cannot send a callback any more
     * @param minHoursBetweenEvents the minimum number of hours between two place events
     */
    public SPTPlaceCallbackConfig(int afterHourOfTheDay, int beforeHourOfTheDay, int minHoursBetweenEvents) {
        // Type, transition and coordinates stay unset here, so setType and setTransition must be
        // called before the config is registered.
        this.afterHourOfTheDay = afterHourOfTheDay;
        this.beforeHourOfTheDay = beforeHourOfTheDay;
        this.minHoursBetweenEvents = minHoursBetweenEvents;
    }

    /**
     * Get the ID (set for custom places only);
     * @return the ID
     */
    public int getId() {
        return id;
    }

    /**
     * Get the type of the place: Home, Work, Custom
     * @return the type of the place
     */
    @SuppressWarnings("unused")
    public PlaceType getType() {
        return type;
    }

    /**
     * Get transition type: Is this config for "Enter" or "Exit" callback
     * @return the Transition type of the place
     */
    @SuppressWarnings("unused")
    public PlaceTransition getTransition() {
        return transition;
    }

    /**
     * Set transition type: Is this config for "Enter" or "Exit" callback
     * @param transition the transition type
     */
    @SuppressWarnings("unused")
    public void setTransition(PlaceTransition transition) {
        this.transition = transition;
    }

    /**
     * Set The type of the place: Home, Work, or Custom
     * @param type the type of the place
     */
    @SuppressWarnings("unused")
    public void setType(PlaceType type) {
        this.type = type;
    }

    /**
     * Fluent builder. Transition defaults to ENTER and type is never set, so call setType on the
     * built config.
     */
    public static class Builder {
        /**
         * Boxed so that an unset value is null. build() copies each one into its double field
         * only when it has been set, so an unset coordinate keeps the config's default.
         */
        private Double latitude;
        private Double longitude;
        private int afterHourOfTheDay = 0;
        private int beforeHourOfTheDay = 24;
        private int minHoursBetweenEvents = 0;
        private PlaceTransition transition = PlaceTransition.ENTER;
        private int id = 0;
        /**
         * Differs from the default of 70 on the config's own field.
         */
        private int distance = 100;

        /**
         * Define the hour of the day from which we can send a callback
         * @param afterHourOfTheDay The hour of the day (between 0 and 24)
         * @return The builder instance (Fluent interface)
         */
        public Builder setAfterHourOfTheDay(int afterHourOfTheDay) {
            this.afterHourOfTheDay = afterHourOfTheDay;
            return this;
        }

        /**
         * Define the hour of the day from which we cannot send a callback any more
         * @param beforeHourOfTheDay The hour of the day (between 0 and 24)
         * @return The builder instance (Fluent interface)
         */
        public Builder setBeforeHourOfTheDay(int beforeHourOfTheDay) {
            this.beforeHourOfTheDay = beforeHourOfTheDay;
            return this;
        }

        /**
         * SPTPlaceCallbackConfig Builder
         */
        public Builder() {
            // Nothing
        }

        /**
         * Set the tracking distance, dot not specify this for a Home or Work (will be overridden by tracking parameters)
         * @param distance the distance in meters
         * @return The builder instance (Fluent interface)
         */
        public Builder setDistanceTrigger(int distance) {
            this.distance = distance;
            return this;
        }

        /**
         * Set this place's latitude (Custom places only)
         * @param latitude the latitude (WGS84)
         * @return The builder instance (Fluent interface)
         */
        public Builder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        /**
         * Set this place's longitude (Custom places only)
         * @param longitude the longitude (WGS84)
         * @return The builder instance (Fluent interface)
         */
        public Builder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }


        /**
         * Set the minimum number of hours between two place events
         * @param minHoursBetweenEvents number of hours
         * @return The builder instance (Fluent interface)
         */
        public Builder setMinHoursBetweenEvents(int minHoursBetweenEvents) {
            this.minHoursBetweenEvents = minHoursBetweenEvents;
            return this;
        }

        /**
         * Set this place's ID (Custom places only)
         * @param placeId the place Id that will be sent to the receiver
         * @return The builder instance (Fluent interface)
         */
        public Builder setPlaceId(int placeId) {
            this.id = placeId;
            return this;
        }


        /**
         * Are we trying to get an "ENTER" or "EXIT" notification from this place ?
         * @param transition The transition type
         * @return The builder instance (Fluent interface)
         */
        public Builder setPlaceTransition(PlaceTransition transition) {
            this.transition = transition;
            return this;
        }

        /**
         * Build the config Object
         * @return a new SPTPlaceCallbackConfig
         */
        public SPTPlaceCallbackConfig build() {
            // Every builder value overwrites the field defaults except type, which stays null,
            // and coordinates that were never set.
            SPTPlaceCallbackConfig config = new SPTPlaceCallbackConfig();
            config.afterHourOfTheDay = this.afterHourOfTheDay;
            config.beforeHourOfTheDay = this.beforeHourOfTheDay;
            config.minHoursBetweenEvents = this.minHoursBetweenEvents;
            config.transition = this.transition;
            config.id = this.id;
            config.distance = this.distance;
            if (this.latitude != null) config.latitude = this.latitude;
            if (this.longitude != null) config.longitude = this.longitude;
            return config;
        }
    }
}
