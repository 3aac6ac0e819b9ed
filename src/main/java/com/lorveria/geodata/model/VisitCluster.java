/*
 * Groups visits and keeps their center as the plain mean of their latitudes and longitudes. The
 * center is recomputed only in addVisit. distanceTo measures meters from that center, filterVisits
 * builds a new cluster that shares the matching visit objects, and removeEarliest drops the visit
 * found by getEarliestVisit.
 */
package com.lorveria.geodata.model;

import android.location.Location;

import java.util.ArrayList;

public class VisitCluster
{
	private ArrayList<SPTVisit> visits;
	private double centerLatitude;
	private double centerLongitude;

	public VisitCluster()
	{
		this.visits = new ArrayList<>();
		this.centerLatitude = 0.0;
		this.centerLongitude = 0.0;
	}

	private void recomputeCenter()
	{
		double tmpLatitude = 0.0;
		double tmpLongitude = 0.0;
		for (SPTVisit visit : this.visits)
		{
			tmpLatitude  += visit.getLatitude();
			tmpLongitude += visit.getLongitude();
		}
		// Raw degrees are averaged, e.g. longitudes 10 and 20 give 15; the list is never empty
		// here because addVisit appends first.
		this.centerLatitude = tmpLatitude / this.visits.size();
		this.centerLongitude = tmpLongitude / this.visits.size();
	}

	public void addVisit(SPTVisit visit)
	{
		this.visits.add(visit);
		this.recomputeCenter();
	}

	public float distanceTo(SPTVisit visit)
	{
		Location tmp = new Location("");
		tmp.setLatitude(this.centerLatitude);
		tmp.setLongitude(this.centerLongitude);

		return  tmp.distanceTo(visit.toLocation());
	}

	public double getCenterLatitude() {
		return centerLatitude;
	}

	public double getCenterLongitude() {
		return centerLongitude;
	}

	/**
	 * The first visit seeds the result, replacing the clock-based start value; later visits win
	 * only with a nonzero, smaller arrival. Arrivals [800, 0, 300] return the third visit, while
	 * [0, 500] return the first. An empty cluster returns null.
	 */
	public SPTVisit getEarliestVisit()
	{
		SPTVisit currentEarliest = null;
		long currentEarliestTime = System.currentTimeMillis();

		int visitsSize = this.visits.size();
		for (int i = 0; i < visitsSize; i++)
		{
			SPTVisit currentVisit = this.visits.get(i);
			long currentVisitEnter = currentVisit.getArrival();

			/* If currentEarliest = null, initialise with current visit*/
			if (currentEarliest == null) {
				currentEarliestTime = currentVisitEnter;
				currentEarliest = currentVisit;
			}
			else if (currentVisitEnter != 0 && currentEarliestTime > currentVisitEnter) {
				currentEarliestTime = currentVisitEnter;
				currentEarliest = currentVisit;
			}
		}
		return currentEarliest;
	}

	public VisitCluster filterVisits(SPTVisit.SPTVisitFilter filter)
	{
		VisitCluster returnCluster = new VisitCluster();
		for (int i = 0; i < visits.size(); i++)
		{
			SPTVisit visit = visits.get(i);
			if (visit.matchesFilter(filter))
				returnCluster.addVisit(visit);
		}
		return returnCluster;
	}

	public void removeEarliest()
	{
		// On an empty cluster the earliest visit is null, and the list is left unchanged.
		this.visits.remove(this.getEarliestVisit());
	}

	public int getSize() {
		return visits.size();
	}

}
