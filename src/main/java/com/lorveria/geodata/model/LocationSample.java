/*
 * Captures one position fix from an Android Location, together with the two consent flags read
 * from ConsentsManager at construction time, and exports it as JSON with a salted SHA-256 event
 * id. A fix with a zero latitude or longitude leaves every field at its default. distanceTo
 * measures meters between two samples.
 */
package com.lorveria.geodata.model;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.lorveria.consents.ConsentsManager;
import com.lorveria.helper.StringHelper;
import com.lorveria.helper.TimeCheckHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationSample implements Exportable {
	private double latitude;
	private double longitude;
	private float accuracy;
	private float verticalAccuracy;
	private double altitude;
	private float speed;
	private long time;
	private String provider;
	private boolean consentMedia;
	private boolean consentData;

	public LocationSample(Context ctx, Location location)
	{
		// An empty fix returns before any assignment, so numbers stay 0, provider stays null and
		// both consents stay false.
		if (this.isEmptyFix(location))
			return;
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.accuracy = location.getAccuracy();
		// Vertical accuracy is read only on API 26 and above; on older devices it stays 0 and is
		// exported as 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			this.verticalAccuracy = location.getVerticalAccuracyMeters();
		}
		this.altitude = location.getAltitude();
		this.speed = location.getSpeed();
		this.time = location.getTime();
		this.provider = location.getProvider();
		// Consent is sampled once here, so later consent changes do not alter this sample's
		// exported flags.
		this.consentMedia = ConsentsManager.hasTcfV2Consent(ctx);
		this.consentData = ConsentsManager.hasCmpConsent(ctx);
	}

	@Override
	public JSONObject toJson(String salt) {
		SimpleDateFormat df= TimeCheckHelper.timestampWithZone;
		JSONObject json;
		String date = df.format(new Date(this.getTime()));
		try {
			// The id hashes "salt;latitude;longitude;accuracy;date", so the same fix exported with
			// the same salt always yields the same id, while a different salt yields a different
			// one.
			String encodedString = salt + ";" + getLatitude() + ";" + getLongitude() + ";" + getAccuracy() + ";" + date;
			String hashString = StringHelper.sha256Hex(encodedString);
			json = new JSONObject();
			json.put("localDate", date);
			json.put("latitude", this.getLatitude());
			json.put("longitude", this.getLongitude());
			// Accuracy, altitude and vertical accuracy are rounded to whole numbers, e.g. 12.6
			// becomes 13; latitude, longitude and speed keep full precision.
			json.put("accuracy", Math.round(this.getAccuracy()));
			json.put("altitude", Math.round(this.altitude));
			json.put("verticalAccuracy", Math.round(this.verticalAccuracy));
			json.put("eventId",hashString);
			json.put("speed", this.speed);
			json.put("consentMedia", this.isConsentMedia());
			json.put("consentData", this.isConsentData());
			return json;
		} catch (JSONException e) { e.printStackTrace(); }

		return null;
	}

	@Override
	public boolean isConsentMedia()
	{
		return this.consentMedia;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvider() {
		return provider;
	}

	public long getTime() {
		return time;
	}

	private boolean isEmptyFix(Location location) {
		// Either coordinate being exactly 0 counts as empty, so a fix on the equator or the prime
		// meridian is treated the same way.
		return location.getLatitude() == 0 || location.getLongitude() == 0;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	@Override
	public boolean isConsentData() {
		return consentData;
	}

	public float distanceTo(LocationSample sample)
	{
		Location a = new Location("");
		Location b = new Location("");
		a.setLatitude(this.getLatitude());
		a.setLongitude(this.getLongitude());
		b.setLatitude(sample.getLatitude());
		b.setLongitude(sample.getLongitude());
		return a.distanceTo(b);
	}

}
