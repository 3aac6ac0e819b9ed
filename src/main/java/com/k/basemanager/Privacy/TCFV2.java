package com.k.basemanager.Privacy;

/**
 * Class containing de TCFV2 PurposeID's and others definitions.
 * You can use id fields to retrieve the information in your sharedPreferences.
 */
public class TCFV2 {


    /**
     *  Represents a TCFV2 Purpose definition.
     *  A Purpose describes a specific way in which an Ad Tech Provider
     *  processes Consumer Data.
     */
    public enum Purpose {
        /**Store and/or access information on a device.*/
        STORAGE_AND_ACCESS(1),
        /**Select basic ads.*/
        BASIC_AD_SELECTION(2),
        /**Create a personalized ads profile.*/
        USER_AD_PROFILING(3),
        /**Select personalized ads.*/
        PERSONNALIZED_AD_SELECTION(4),
        /**Create a personalized content profile.*/
        USER_CONTENT_PROFILING(5),
        /**Select personalized content.*/
        CONTENT_SELECTION(6),
        /**Measure ad performance.*/
        AD_MEASUREMENT(7),
        /**Measure content performance.*/
        CONTENT_MEASUREMENT(8),
        /**Apply market research to generate audience insights.*/
        AUDIENCE_MEASUREMMENT(9),
        /**Develop and improve products.*/
        PRODUCT_DEVELOPMENT(10),
        /**Undefined purpose.*/
        UNDEFINED(-1);

        /**
         * The 1-based id doubles as a character position in the per-ID consent strings. For
         * example, id 4 reads index 3. UNDEFINED uses -1 so that it never matches a real position.
         */
        private final int id;

        Purpose(int id) {
            this.id = id;
        }
        /**
         * Callers in TCFV2Manager index strings with getId() - 1. Any new id must therefore be 1
         * or greater to be readable.
         */
        public final int getId() {
            return id;
        }

        /**
         *
         * @param id Get the Purpose corresponding to the id.
         * @return The Purpose corresponding to the id.
         */
        public static Purpose valueOf(int id) {
            // Each case number must equal the id passed to the constant's constructor. A constant
            // added without a matching case maps to UNDEFINED here. This int overload sits beside
            // the String valueOf that every enum gets. An unknown id, such as 0, 11 or a negative
            // value, returns UNDEFINED and never throws or returns null.
            switch (id) {
                case 1 : return STORAGE_AND_ACCESS;
                case 2 : return BASIC_AD_SELECTION;
                case 3 : return USER_AD_PROFILING;
                case 4 : return PERSONNALIZED_AD_SELECTION;
                case 5 : return USER_CONTENT_PROFILING;
                case 6 : return CONTENT_SELECTION;
                case 7 : return AD_MEASUREMENT;
                case 8 : return CONTENT_MEASUREMENT;
                case 9 : return AUDIENCE_MEASUREMMENT;
                case 10: return PRODUCT_DEVELOPMENT;
                default: return UNDEFINED;
            }
        }
    }

    /**
     * Represents a TCFV2 Special Purpose definition.
     * A Special Purpose describes a specific way in which an Ad Tech Provider
     * processes Consumer Data and for which the user cannot provide any
     * consent.
     */
    public enum SpecialPurpose {
        /**Ensure security, prevent fraud, and debug.*/
        SECURITY_FRAUD(1),
        /**Technically deliver ads or content.*/
        AD_DIFFUSION(2),
        /**Undefinied special purpose.*/
        UNDEFINED(-1);

        /**
         * The id is 1-based and is used as a character position by TCFV2Manager. UNDEFINED keeps
         * -1 so that lookups for it fail the range check.
         */
        private final int id;

        SpecialPurpose(int id) {
            this.id = id;
        }
        public final int getId() {
            return id;
        }

        /**
         *
         * @param id Get the SpecialPurpose corresponding to the id.
         * @return The SpecialPurpose corresponding to the id.
         */
        public static SpecialPurpose valueOf(int id) {
            // Only 1 and 2 are known. Any other value, including 3, returns UNDEFINED instead of
            // failing.
            switch (id) {
                case 1 : return SECURITY_FRAUD;
                case 2 : return AD_DIFFUSION;
                default: return UNDEFINED;
            }
        }
    }

    /**
     * Represents a TCFV2 Feature definition.
     * A Feature describes a specific way in which an Ad Tech Provider may
     * process Consumer Data that does not require obtaining a user’s consent.
     */
    public enum Feature {
        /**Match and combine offline data sources.*/
        OFFLINE_MATCHING(1),
        /**Link devices.*/
        DEVICE_LINKING(2),
        /**Identify a device based on its unique technical characteristics.*/
        DEVICE_PASSIVE_FINGERPRINTING(3),
        /**Undefined feature*/
        UNDEFINED(-1);

        /**
         * The id is 1-based. UNDEFINED carries -1 so it cannot match a position in a per-ID
         * string.
         */
        private final int id;

        Feature(int id) {
            this.id = id;
        }
        public final int getId() {
            return id;
        }

        /**
         *
         * @param id Get the Feature corresponding to the id.
         * @return The Feature corresponding to the id.
         */
        public static Feature valueOf(int id) {
            // Ids 1 to 3 map to features. Anything else falls back to UNDEFINED, so callers never
            // see null.
            switch (id) {
                case 1: return OFFLINE_MATCHING;
                case 2: return DEVICE_LINKING;
                case 3: return DEVICE_PASSIVE_FINGERPRINTING;
                default: return UNDEFINED;
            }
        }
    }

    /**
     * Represents a TCFV2 Special Feature definition.
     * A Special Feature describes a specific way in which an Ad Tech Provider
     * may process Consumer Data that requires extracting information
     * from a user’s device and requires the user to provide an opt-in;
     * a separate opt-in has to be obtained for each Special Feature.
     */
    public enum SpecialFeature {
        /**Precise geolocation data.*/
        PRECISE_GEOLOCATION(1),
        /**Identify a device based on scanning it for specific characteristics or configurations.*/
        DEVICE_ACTIVE_FINGERPRINTING(2),
        /**Undefined SpecialFeature.*/
        UNDEFINED(-1);

        /**
         * isTCFSpecialFeatureAllowed reads this 1-based id as a character position. UNDEFINED's -1
         * is always rejected there.
         */
        private final int id;

        SpecialFeature(int id) {
            this.id = id;
        }
        public final int getId() {
            return id;
        }

        /**
         *
         * @param id Get the SpecialFeature corresponding to the id.
         * @return The SpecialFeature corresponding to the id.
         */
        public static SpecialFeature valueOf(int id) {
            // Ids 1 and 2 are the only special features. This matches the positions checked by
            // isTCFSpecialFeatureAllowed, and every other id yields UNDEFINED.
            switch (id) {
                case 1: return PRECISE_GEOLOCATION;
                case 2: return DEVICE_ACTIVE_FINGERPRINTING;
                default: return UNDEFINED;
            }
        }
    }

    /**
     * Represents a TCFV2 Stack definition.
     * A Stack describes a combination of Purposes and Features, bundled
     * together under a common name.
     */
    public enum Stack {
        /**Used to enable the basic tracking and access purposes*/
        STORAGE_AND_ACCESS(1),
        /**Used to enable personalization purposes*/
        PERSONALIZATION(2),
        /**Used to enable advertisement display purposes*/
        AD_SELECTION(3),
        /**Used to enable content display purposes*/
        CONTENT_DELIVERY(4),
        /**Used to enable advertisement or content measurement purposes*/
        MEASUREMENT(5),
        /**Undefined stack*/
        UNDEFINED(-1);

        /**
         * The Stack id is not read by TCFV2Manager. It round-trips only through getId and valueOf.
         */
        private final int id;

        Stack(int id) {
            this.id = id;
        }
        public final int getId() {
            return id;
        }

        /**
         *
         * @param id Get the Stack corresponding to the id.
         * @return The Stack corresponding to the id.
         */
        public static Stack valueOf(int id) {
            // Ids 1 to 5 are mapped. Any other id, including 0, returns UNDEFINED.
            switch (id) {
                case 1: return STORAGE_AND_ACCESS;
                case 2: return PERSONALIZATION;
                case 3: return AD_SELECTION;
                case 4: return CONTENT_DELIVERY;
                case 5: return MEASUREMENT;
                default: return UNDEFINED;
            }
        }
    }
}
