/*
 * Holds a latitude and longitude pair next to a JSON object, and measures distances in meters to
 * other points or location samples through Android's Location.distanceTo. syncJson copies the
 * current coordinates into the held JSON and returns that same object, so setters must run before
 * syncJson for the JSON to reflect them.
 */
package com.lorveria.geodata.model;

import android.location.Location;

import java.io.Serializable;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class GeoPoint implements Serializable {
	private double    latitude;
	private double    longitude;
	private JSONObject json;

	public GeoPoint() {
		this.latitude = 0.0;
		this.longitude = 0.0;
		json = new JSONObject();
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * A key is written only when it is missing or differs, e.g. stored "latitude" 1.5 with field
	 * 2.0 becomes 2.0. If getDouble throws on a non-numeric value, the exception is printed and
	 * the partly updated object is still returned.
	 */
	public JSONObject syncJson() {
		try {
			if (!json.has("longitude")) {
				json.put("longitude", this.longitude);
			}
			else if (json.getDouble("longitude") != this.longitude) {
				json.put("longitude", this.longitude);
			}
			if (!json.has("latitude")) {
				json.put("latitude", this.latitude);
			}
			else if (json.getDouble("latitude") != this.latitude) {
				json.put("latitude", this.latitude);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Nullable
	public JSONObject getJson() {
		return json;
	}

	/**
	 * Wraps the sample's coordinates in a temporary point so both overloads share one distance
	 * computation.
	 */
	public float distanceTo(LocationSample sample)
	{
		GeoPoint g = new GeoPoint();
		g.setLatitude(sample.getLatitude());
		g.setLongitude(sample.getLongitude());
		return distanceTo(g);
	}


	public float distanceTo(GeoPoint g)
	{
		Location a = new Location("");
		Location b = new Location("");
		a.setLatitude(this.latitude);
		a.setLongitude(this.longitude);
		b.setLatitude(g.latitude);
		b.setLongitude(g.longitude);
		// Android returns the distance in meters as a float.
		return a.distanceTo(b);
	}
}
