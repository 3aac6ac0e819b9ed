package com.ralvenia.sdk.premium.management;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * An abstract class that handle settings memory management for a functional
 * sdk module.
 */
public abstract class SdkMemoryAbstract {
	/** Contain the context of the sdk. */
	protected Context context = null;

	/**
	 * Constructor and immediatly define the context that will be used in
	 * accessing memory.
	 * 
	 * @param context
	 *            is the context of the host application
	 */
	public SdkMemoryAbstract(Context context) {
		super();
		// Every read and write goes through this context, so it must stay non-null until shutdown.
		this.context = context;
	}

	/**
	 * Initialize the settings manager. It executes initialization actions and
	 * initialize any needed data.<br>
	 * [redef] You should call it in the constructor of your sub-class.
	 */
	protected void initialize() {
		// Records the flag under the subclass key, so isInitialized returns true on later runs
		// too.
		writeBoolean(getInitializedString(), true);
	}

	/**
	 * Get if the setting is initialized by reading its particular value in
	 * SharedPreferences.
	 * 
	 * @return True, the settings is initialized else false.
	 */
	protected boolean isInitialized() {
		// False when the key was never written.
		return readBoolean(getInitializedString());
	}

	/**
	 * Free the handler to the context. The context is needed by settings
	 * manager in order to access to any needed resources like shared
	 * preferences. If nobody use it, you can free it.
	 */
	public void shutdown() {
		// After this, every read and write dereferences a null context and throws.
		context = null;
		try {
			// Only a request; the VM may ignore it.
			System.gc();
		} catch (Throwable e) { /* nothing to do */
		}
	}

	/**
	 * To be implement with the associated TAG key for giving information about
	 * the current state of the settings. Should be a unique TAG associated to
	 * the settings in order to be able to know if the settings is initialized.
	 * 
	 * @return A string that identifies a specific settings module.
	 */
	public abstract String getInitializedString();

	/**
	 * Method that helps you to simply save simple data to memory. It supports
	 * String, Boolean and Integer.
	 * 
	 * @param key
	 *            Corresponding shared preferences key
	 * @param value
	 *            The value to be saved (String, Boolean or Integer).
	 */
	public void write(String key, Object value) {
		// Any other type, and null, is silently ignored.
		if (value instanceof String)
			writeString(key, (String) value);
		else if (value instanceof Boolean)
			writeBoolean(key, (Boolean) value);
		else if (value instanceof Integer)
			writeInt(key, (Integer) value);
	}

	/**
	 * Get the string associated with the key saved in SharedPreferences.
	 * 
	 * @param key
	 *            Corresponding shared preferences key
	 * @return The string associated with the indicate key.
	 */
	protected String readString(String key) {
		// All subclasses share the default preferences file, so keys must be unique across
		// modules. A missing key gives "".
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getString(key, "");
	}

	/**
	 * Save a string in SharedPreferences.
	 * 
	 * @param key
	 *            Corresponding shared preferences key
	 * @param value
	 *            The string to save.
	 */
	protected void writeString(String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning. Its success result is ignored.
		editor.commit();
	}

	/**
	 * Get the boolean associated with the key saved in SharedPreferences.
	 * 
	 * @param key
	 *            Corresponding shared preferences key
	 * @return The booleav value associated with the indicate key.
	 */
	protected boolean readBoolean(String key) {
		// A missing key and a stored false both read as false.
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getBoolean(key, false);
	}

	/**
	 * Save a boolean in SharedPreferences.
	 * 
	 * @param key
	 *            Corresponding shared preferences key
	 * @param value
	 *            The boolean to save.
	 */
	protected void writeBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Get the integer associated with the key saved in SharedPreferences. A -1
	 * will be returned if there is no associated value (key not found, error
	 * appears).
	 * 
	 * @param key
	 *            Corresponding shared preferences key
	 * @return The integer value associated with the indicate key or -1 (if not
	 *         found).
	 */
	protected int readInt(String key) {
		// A stored -1 cannot be told apart from a missing key.
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getInt(key, -1);
	}

	/**
	 * Save an integer in SharedPreferences.
	 * 
	 * @param key
	 *            Corresponding shared preferences key
	 * @param value
	 *            The integer to save.
	 */
	protected void writeInt(String key, int value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit();
		editor.putInt(key, value);
		editor.commit();
	}
}
