package com.lorveria.geodata.model;

import android.location.Location;

import com.lorveria.helper.LogManager;
import com.lorveria.helper.StringHelper;
import com.lorveria.helper.TimeCheckHelper;
import com.lorveria.metadata.ConfigManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stay at one place, exported through Exportable. An arrival or departure of 0 means that time
 * is unknown.
 */
public class SPTVisit implements Exportable, Serializable
{
	public enum SPTVisitFilter {None,Home,Work}

	/* Required Parameters */
	private double         latitude;
	private double         longitude;
	private double         accuracy;
	/* Other Parameters */
	private long           arrival;
	private long           departure;
	private String         type;
	private int            typeRank;
	private ArrayList<LocationSample> locations;
	private boolean consentData;
	private boolean consentMedia;

	public SPTVisit()
	{
		this.type = "";
		this.latitude = 0.0;
		this.longitude = 0.0;
		this.accuracy = 0.0;
		this.arrival = 0;
		this.departure = 0;
		// -1 means no rank, and toJson leaves out typeRank while it is negative.
		this.typeRank = -1;
		this.locations = new ArrayList<>();
	}

	/**
	 * Convert location sample array to json array
	 * @param salt user salt
	 * @return json array
	 */
	private JSONArray locationsToJson(String salt)
	{
		// Null samples are skipped, so the array can be shorter than the list.
		JSONArray jsonLocations = new JSONArray();

		for(LocationSample location : this.locations)
		{
			if (location != null)
				jsonLocations.put(location.toJson(salt));
		}
		return jsonLocations;
	}

	private String formatArrival()
	{
		// This stays null while arrival is 0, so computeEventId then hashes the text "null" in the
		// last field.
		String formatedArrival = null;

		if (this.arrival != 0)
		formatedArrival = TimeCheckHelper.timestampWithZone.format(this.arrival);

		return formatedArrival;
	}

	@Override
	public JSONObject toJson(String salt)
	{
		SimpleDateFormat df= TimeCheckHelper.timestampWithZone;

		try {
			JSONObject json = new JSONObject();
			// A zero arrival or departure is still formatted here, as the epoch instant, unlike in
			// the eventId.
			json.put("localArrival", df.format(new Date(this.getArrival())));
			json.put("localDeparture", df.format(new Date(this.getDeparture())));
			// Milliseconds as a string. For example, arrival 1,000 and departure 3,601,000 give
			// "3600000".
			json.put("duration",
					String.valueOf((this.getDeparture() - this.getArrival())));
			json.put("latitude", this.getLatitude());
			json.put("longitude", this.getLongitude());
			json.put("accuracy", Math.round(this.getAccuracy()));

			json.put("eventId",this.computeEventId(salt));

			json.put("consentMedia", this.isConsentMedia());
			json.put("consentData", this.isConsentData());
			if (this.getTypeRank() >= 0)
				json.put("typeRank", this.getTypeRank());
			// Optional keys are left out rather than written as empty values.
			if (this.getType() != null && this.getType().length() > 0)
				json.put("type", this.getType());
			if(this.locations != null && this.locations.size() > 0)
				json.put("locations", this.locationsToJson(salt));
			return json;
		} catch (JSONException e) {
			LogManager.logError("SPTVisit", "Could't get SPTVisit asJson: " + e);
		}

		return null;
	}
	/**
	 * SHA-256 hex of "salt;latitude;longitude;accuracy;arrival". The same salt and values always
	 * give the same id, and changing any field or the text format changes every id.
	 */
	public String computeEventId(String salt)
	{
		String formatedArrival = this.formatArrival();
		String encodedString =   salt
								+";"+ getLatitude()
								+";"+ getLongitude()
								+";"+ getAccuracy()
								+";"+ formatedArrival;
		return StringHelper.sha256Hex(encodedString);

	}
	public double getAccuracy() {
		return accuracy;
	}

	public long getArrival() {
		return arrival;
	}

	public long getDeparture() {
		return departure;
	}

	/**
	 * Needs at least one sample, because an empty list throws IndexOutOfBoundsException.
	 */
	public long getLastLocationTime()
	{
		return this.locations.get(this.locations.size() - 1).getTime();
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * Only the coordinates are set; accuracy and time are left unset.
	 */
	public Location toLocation() {
		Location location = new Location("");

		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;


	}

	public double getLongitude() {
		return longitude;
	}

	public String getType() {
		return type;
	}

	public int getTypeRank() {
		return typeRank;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean isConsentMedia() {
		return consentMedia;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setConsentMedia(boolean consentMedia) {
		this.consentMedia = consentMedia;
	}

	public ArrayList<LocationSample> getLocations() {
		return locations;
	}

	public void setDeparture(long departure) {
		this.departure = departure;
	}

	/**
	 * Create a SPTVisit instance from another, and specify what happens to its GPS samples
	 * @param otherVisit the visit to be copied
	 * @param keepLocations true to start the copy with an empty array of location samples,
	 * false to keep a reference to the original array (keeping the reference is less memory intensive)
	 */
	public SPTVisit(SPTVisit otherVisit, boolean keepLocations)
	{
		this.latitude = otherVisit.latitude;
		this.longitude = otherVisit.longitude;
		this.accuracy = otherVisit.accuracy;
		this.arrival = otherVisit.arrival;
		this.departure = otherVisit.departure;
		this.type = otherVisit.type;
		this.typeRank = otherVisit.typeRank;
		this.consentData = otherVisit.consentData;
		this.consentMedia = otherVisit.consentMedia;

		// The new empty list keeps the samples out of the copy. Otherwise both visits share one
		// list, and changes to it show in both.
		if (keepLocations)
		{
			this.locations = new ArrayList<>();
		}
		else
		{
			this.locations = otherVisit.locations;
		}
	}

	@Override
	public boolean isConsentData() {
		return consentData;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setTypeRank(int typeRank) {
		this.typeRank = typeRank;
	}
	public void setArrival(long arrival) {
		this.arrival = arrival;
	}

	public void setConsentData(boolean consentData) {
		this.consentData = consentData;
	}

	public void setLocations(ArrayList<LocationSample> locations) {
		this.locations = locations;
	}

	/**
	 * Copy the Latitude, Longitude and Accuracy of the given location sample into this visit
	 * @param sample the location sample to take the data from
	 */
	public void copyLocation(LocationSample sample)
	{
		// A null sample leaves the visit unchanged.
		if (sample == null)
			return;
		this.latitude = sample.getLatitude();
		this.longitude = sample.getLongitude();
		this.accuracy = sample.getAccuracy();
	}

	/**
	 * Asserts if this visit matches the given {@link SPTVisitFilter}
	 * @param filter the filter to check this vist against
	 * @return true if the visit matches the given filter
	 */
	public boolean matchesFilter(SPTVisitFilter filter)
	{
		/* Create a TimeRange instance to check for duration and day/hour matching */
		TimeRange timeRange = TimeRange.of(this.arrival, this.departure);
		// TimeRange.of returns null only when both arrival and departure are 0, and then every
		// filter returns false.
		boolean sameDay = false;
		boolean lastLonger1hour = false;

		if (timeRange != null)
		{
			sameDay = timeRange.isSameDay();
			// One hour is 3,600,000 ms, and a visit of exactly one hour does not count.
			lastLonger1hour = timeRange.getDurationMillis() > (1 * 60 * 60 * 1000);
		}

		switch (filter)
		{
			// None matches nothing and always ends in false.
			case None:
				break;

			case Home:
				// Home means arrival and departure fall on different calendar days.
				if (timeRange != null)
					return !sameDay;
				break;
			case Work:

				if (timeRange != null)
				{
					boolean matchHome = matchesFilter(SPTVisitFilter.Home);

					/* Arrival and departure between Monday and Friday */
					boolean startendOnWeekDays = timeRange.isDayInRange(2, 6);

					/* Get Hour ranges from config manager */
					Integer simpleWorkHourStart1 = ConfigManager.getIntParam("WORK_FILTER_SIMPLE_RANGE_START_1");
					Integer simpleWorkHourEnd1   = ConfigManager.getIntParam("WORK_FILTER_SIMPLE_RANGE_END_1");

					/* Get Hour ranges from config manager */
					Integer simpleWorkHourStart2 = ConfigManager.getIntParam("WORK_FILTER_SIMPLE_RANGE_START_2");
					Integer simpleWorkHourEnd2   = ConfigManager.getIntParam("WORK_FILTER_SIMPLE_RANGE_END_2");

					/* Get timeWindow ranges from config manager */
					Integer startTimeMin = ConfigManager.getIntParam("WORK_FILTER_RANGE_START_MIN");
					Integer startTimeMax = ConfigManager.getIntParam("WORK_FILTER_RANGE_START_MAX");

					Integer endTimeMin   = ConfigManager.getIntParam("WORK_FILTER_RANGE_END_MIN");
					Integer endTimeMax   = ConfigManager.getIntParam("WORK_FILTER_RANGE_END_MAX");

					// Either of the two hour ranges or the start/end window is enough on its own.
					boolean startEndOnWorkHours =
							timeRange.isWithinHours(simpleWorkHourStart1, simpleWorkHourEnd1) ||
							timeRange.isWithinHours(simpleWorkHourStart2, simpleWorkHourEnd2) ||
							timeRange.isInTimeWindow(startTimeMin, startTimeMax, endTimeMin, endTimeMax);

					/* Returns true if the visit is not a home visit,
					*  start and end are on a week day (Monday to Friday),
					*  start and end day are the same day,
					*  start and end are within the configured work hours
					*  and the visit lasts longer than one hour
					*/
					return !matchHome               &&
							 startendOnWeekDays       &&
							 sameDay                  &&
							 startEndOnWorkHours &&
							 lastLonger1hour;
				}
				break;
		}

		return false;
	}

}
