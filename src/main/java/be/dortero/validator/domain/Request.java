/*
 * Holds one request's parsed fields, the zone and vehicle indices and lookup arrays that Problem
 * fills in after parsing, and its start and end converted from day-relative times to absolute
 * ones.
 */
package be.dortero.validator.domain;

public class Request {

  public int index;
  public int zoneIndex;
  public int dayIndex;
  public int startTime;
  public int endTime;
  public int penalty1;
  public int penalty2;
  /**
   * Zero-filled until Problem resolves feasibleVehicleIds into vehicle indices.
   */
  public int[] feasibleVehicles;
  public boolean[] isFeasibleZone;
  public boolean[] isAdjacentZone;
  public boolean[] isFeasibleVehicle;


  public String id;
  public String zoneId;
  public String[] feasibleVehicleIds;

  public int realStartTime;
  public int realEndTime;

  public Request(int index, String id, String zoneId, int dayIndex, int startTime, int endTime,
      String[] feasibleVehicleIds, int penalty1, int penalty2) {
    this.index = index;
    this.id = id;
    this.dayIndex = dayIndex;
    this.startTime = startTime;
    this.endTime = endTime;
    this.penalty1 = penalty1;
    this.penalty2 = penalty2;
    this.zoneId = zoneId;
    this.feasibleVehicleIds = feasibleVehicleIds;
    this.feasibleVehicles = new int[feasibleVehicleIds.length];

    // Calculate the real start and real end with days.
    int duration = endTime - startTime;
    // Each day adds 1440, so day 2 with start 480 and end 540 gives a real start of 3360 and a
    // real end of 3420.
    realStartTime = dayIndex * 1440 + startTime;
    realEndTime = realStartTime + duration;
  }
}
