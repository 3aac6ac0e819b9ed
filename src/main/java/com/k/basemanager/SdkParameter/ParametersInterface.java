/*
 * Holds the SharedPreferences file name and the key prefix that SdkParametersManager inherits.
 */
package com.k.basemanager.SdkParameter;

public class ParametersInterface {

    protected static final String SHARED_PREFERENCE_KEY = "k_sp";
    protected static final String SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX = "com_k_sdk_parameters_";

}
