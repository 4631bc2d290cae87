/*
 * Parses a problem instance text file into arrays and id-to-index maps, reading sections in a
 * fixed order: a request count and one line per request, then a zone count and one line per zone
 * with its adjacent zone ids, then a vehicle count and one id per line, then a day count. The
 * constructor reads lines strictly in sequence, so the sections must appear in that order. Only
 * after every map is complete does it resolve each Request's zone and vehicle ids to indices and
 * fill its boolean lookup arrays. A malformed number throws NumberFormatException, and an unknown
 * zone or vehicle id throws NullPointerException when the missing map entry is unboxed.
 */
package be.dortero.validator.domain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Problem {

  public String filename;
  public int numRequest;
  public int numVehicles;
  public int numZones;
  public int numDays;
  public Map<String, Integer> requestIdToIndexMap;
  public Map<String, Integer> vehicleIdToIndexMap;
  public Map<String, Integer> zoneIdToIndexMap;
  /**
   * Row z holds the indices of the zones listed on zone z's line, and it may be empty; nothing
   * makes the relation symmetric.
   */
  public int[][] zoneAdjacencyLists;

  // data structures
  public Request[] requests;
  public String[] vehicles;
  public String[] zones;

  public Problem(String filename) throws IOException {
    this.filename = filename;
    BufferedReader inputfile = new BufferedReader(new FileReader(new File(filename)));
    requestIdToIndexMap = new HashMap<String, Integer>();
    vehicleIdToIndexMap = new HashMap<String, Integer>();
    zoneIdToIndexMap = new HashMap<String, Integer>();
    String nextLine;
    String[] lineSplit;

    // requests
    nextLine = inputfile.readLine();
    // The count is the second colon-separated piece, trimmed.
    lineSplit = nextLine.split(":"); // NumRequests: x
    numRequest = Integer.valueOf(lineSplit[1].trim());
    requests = new Request[numRequest];
    for (int i = 0; i < numRequest; i++) {
      //RequestId; ZoneId; Day; StartTime; Duration; FeasibleVehicles; P1; P2
      nextLine = inputfile.readLine();
      lineSplit = nextLine.split(";");
      String requestId = lineSplit[0].trim();

      int startTime = Integer.valueOf(lineSplit[3].trim());
      int duration = Integer.valueOf(lineSplit[4].trim());
      // For example, start 480 with duration 60 gives end 540.
      int endTime = startTime + duration;

      // Field 1 is kept as a zone id string because the zones are not read yet; field 5 is a
      // comma-separated list of vehicle ids, and fields 6 and 7 are the two penalties.
      Request request = new Request(i, requestId, lineSplit[1].trim(),
          Integer.valueOf(lineSplit[2].trim()), startTime, endTime, lineSplit[5].trim().split(","),
          Integer.valueOf(lineSplit[6].trim()), Integer.valueOf(lineSplit[7].trim()));
      // With a duplicate request id, the map keeps the later index while both requests stay in the
      // array.
      requestIdToIndexMap.put(requestId, i);
      requests[i] = request;
    }


    // zones
    nextLine = inputfile.readLine();
    lineSplit = nextLine.split(":"); // NumZones: x
    numZones = Integer.valueOf(lineSplit[1].trim());
    zones = new String[numZones];
    // Adjacent zones are kept as raw ids because a line may name zones defined further down, which
    // are resolved only once every zone is indexed.
    List<String[]> zoneAdjacencyMatrixList = new ArrayList<String[]>();

    for (int i = 0; i < numZones; i++) {
      //ZoneId; ZoneId1, ZoneId2,...
      nextLine = inputfile.readLine();
      lineSplit = nextLine.split(";");
      String zoneId = lineSplit[0].trim();
      // A line such as "Z1;" also ends up here, since split drops trailing empty strings and
      // leaves one element.
      if (lineSplit.length > 1) {
        String[] adjacentZones = lineSplit[1].trim().split(",");
        zoneAdjacencyMatrixList.add(adjacentZones);
      } else {
        zoneAdjacencyMatrixList.add(new String[]{});
      }
      zoneIdToIndexMap.put(zoneId, i);
      zones[i] = zoneId;
    }
    zoneAdjacencyLists = new int[numZones][];
    for (int z = 0; z < numZones; z++) {
      zoneAdjacencyLists[z] = new int[zoneAdjacencyMatrixList.get(z).length];
      for (int z2 = 0; z2 < zoneAdjacencyMatrixList.get(z).length; z2++) {
        String adjZoneId = zoneAdjacencyMatrixList.get(z)[z2];
        // An adjacent id that no zone line defines makes get return null, and unboxing it throws.
        int adjZoneIndex = zoneIdToIndexMap.get(adjZoneId);
        zoneAdjacencyLists[z][z2] = adjZoneIndex;
      }
    }

    // vehicles
    nextLine = inputfile.readLine();
    lineSplit = nextLine.split(":"); // NumVehicle: x
    numVehicles = Integer.valueOf(lineSplit[1].trim());
    vehicles = new String[numVehicles];
    for (int i = 0; i < numVehicles; i++) {
      //VehicleId
      String vehicleId = inputfile.readLine();
      vehicleIdToIndexMap.put(vehicleId, i);
      vehicles[i] = vehicleId;
    }

    // numDays
    nextLine = inputfile.readLine();
    lineSplit = nextLine.split(":"); // NumDays: x
    numDays = Integer.valueOf(lineSplit[1].trim());

    inputfile.close();

    // More conveniency
    for (Request request : requests) {
      // feasible zones
      request.isFeasibleZone = new boolean[numZones];
      request.isAdjacentZone = new boolean[numZones];

      int z = zoneIdToIndexMap.get(request.zoneId);
      request.zoneIndex = z;
      // A request may use its own zone or any adjacent one; isAdjacentZone excludes the own zone
      // unless that zone lists itself.
      request.isFeasibleZone[z] = true;

      for (int adjZone : zoneAdjacencyLists[z]) {
        request.isFeasibleZone[adjZone] = true;
        request.isAdjacentZone[adjZone] = true;
      }

      // feasible vehicles
      request.isFeasibleVehicle = new boolean[numVehicles];
      for (int i = 0; i < request.feasibleVehicleIds.length; i++) {
        int v = vehicleIdToIndexMap.get(request.feasibleVehicleIds[i]);
        // This fills the array the Request constructor sized to the id count, keeping the ids'
        // order.
        request.feasibleVehicles[i] = v;
        request.isFeasibleVehicle[v] = true;
      }
    }
  }
}
