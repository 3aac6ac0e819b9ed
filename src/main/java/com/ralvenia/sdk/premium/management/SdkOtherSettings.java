package com.ralvenia.sdk.premium.management;

import android.content.Context;

/**
 * The other settings. Used for storing informations about the SDK.<br>
 * All settings are stored in the phone preferences.
 */
public class SdkOtherSettings extends SdkMemoryAbstract {
	/** key for reading if the settings is initialized. */
	protected static final String INITIALIZED = "otherSettings_initialized";

	/**
	 * initialize() is not called here, so isInitialized stays false until someone calls it.
	 */
	public SdkOtherSettings(Context context) {
		super(context);
	}

	@Override
	public String getInitializedString() {
		// Must stay unique among all modules, since they share one preferences file.
		return INITIALIZED;
	}

}
