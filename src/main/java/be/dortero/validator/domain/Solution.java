/*
 * Reads a solution file against an already loaded Problem: a claimed cost on the first line, a
 * second line that is skipped, "vehicle;zone" lines up to a line containing '+', "request;vehicle"
 * lines up to the next such line, then one unassigned request id per line. Structural errors found
 * while reading (unknown ids, a wrong count of vehicle lines, a request on two vehicles, a wrong
 * request total) print a message and end the JVM with System.exit(1). isFeasible and calculateCost
 * then work from the -1-filled assignment arrays and the boolean matrices, which neither of them
 * changes.
 */
package be.dortero.validator.domain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Representation of a specific solution for a problem instance.
 */
public class Solution {

  public Problem problem;
  /**
   * The cost the file claims; nothing here checks it against calculateCost.
   */
  public int providedCost;

  /**
   * A vehicle listed twice with different zones gets two true cells here, while
   * vehicleToZoneAssignment keeps only the last zone.
   */
  public boolean[][] vehicleToZoneMatrix;
  public boolean[][] requestToVehicleMatrix;

  /**
   * -1 marks a vehicle with no zone or a request with no vehicle.
   */
  public int[] vehicleToZoneAssignment;
  public int[] requestToVehicleAssignment;


  public Solution(Problem problem, String filename) throws IOException {
    this.problem = problem;

    vehicleToZoneMatrix = new boolean[problem.numVehicles][problem.numZones];
    requestToVehicleMatrix = new boolean[problem.numRequest][problem.numVehicles];

    vehicleToZoneAssignment = new int[problem.numVehicles];
    Arrays.fill(vehicleToZoneAssignment, -1);
    requestToVehicleAssignment = new int[problem.numRequest];
    Arrays.fill(requestToVehicleAssignment, -1);

    BufferedReader solutionFile = new BufferedReader(new FileReader(new File(filename)));
    providedCost = Integer.parseInt(solutionFile.readLine().trim());

    solutionFile.readLine();
    // vehicles
    String line = solutionFile.readLine();

    int vehicleAssignments = 0;
    // A '+' anywhere in a line ends the section, and so does the end of the file.
    while (line != null && !line.contains("+")) {
      String[] lineSplit = line.trim().split(";");
      // Only the whole line is trimmed, so spaces around ';' leave the id unmatched and end the
      // run.
      if (!problem.vehicleIdToIndexMap.containsKey(lineSplit[0])) {
        System.out.println("error: vehicleId=" + lineSplit[0] + " does not exist in input file");
        System.exit(1);
      }
      if (!problem.zoneIdToIndexMap.containsKey(lineSplit[1])) {
        System.out.println("error: zoneId=" + lineSplit[1] + " does not exist in input file");
        System.exit(1);
      }
      int vehicleIndex = problem.vehicleIdToIndexMap.get(lineSplit[0]);
      int zoneIndex = problem.zoneIdToIndexMap.get(lineSplit[1]);

      vehicleToZoneMatrix[vehicleIndex][zoneIndex] = true;
      vehicleToZoneAssignment[vehicleIndex] = zoneIndex;
      // This counts lines, not distinct vehicles: listing one vehicle twice and omitting another
      // still passes the check below, and isFeasible then reports the omitted vehicle as
      // unassigned.
      vehicleAssignments++;
      line = solutionFile.readLine();
    }

    if (vehicleAssignments != problem.numVehicles) {
      System.out.println(
          "error: number of vehicle assignments does not match the number of vehicles in input");
      System.exit(1);
    }

    // read request assignments:
    line = solutionFile.readLine();
    Set<Integer> assignedRequests = new HashSet<Integer>();

    while (line != null && !line.contains("+")) {
      String[] lineSplit = line.trim().split(";");
      if (!problem.requestIdToIndexMap.containsKey(lineSplit[0])) {
        System.out.println("error: requestId=" + lineSplit[0] + " does not exist in input file");
        System.exit(1);
      }
      if (!problem.vehicleIdToIndexMap.containsKey(lineSplit[1])) {
        System.out.println("error: vehicleId=" + lineSplit[1] + " does not exist in input file");
        System.exit(1);
      }
      int requestIndex = problem.requestIdToIndexMap.get(lineSplit[0]);
      int vehicleIndex = problem.vehicleIdToIndexMap.get(lineSplit[1]);
      // Repeating the same request-vehicle pair is accepted; only a second, different vehicle is
      // rejected.
      if (requestToVehicleAssignment[requestIndex] != -1
          && requestToVehicleAssignment[requestIndex] != vehicleIndex) {
        System.out.println(
            "error: requestId=" + lineSplit[0] + " is assigned to more than one vehicle");
        System.exit(1);
      }

      requestToVehicleMatrix[requestIndex][vehicleIndex] = true;
      requestToVehicleAssignment[requestIndex] = vehicleIndex;
      // The set counts a repeated request line once toward the total check.
      assignedRequests.add(requestIndex);
      line = solutionFile.readLine();
    }

    // Skips past the '+' line that ended the request section.
    line = solutionFile.readLine();

    Set<Integer> unassignedRequests = new HashSet<Integer>();
    while (line != null) {
      // A blank line trims to an empty id that no request has, so it also ends the run.
      if (!problem.requestIdToIndexMap.containsKey(line.trim())) {
        System.out.println("error: requestId=" + line + " does not exist in input file");
        System.exit(1);
      }
      unassignedRequests.add(problem.requestIdToIndexMap.get(line.trim()));
      line = solutionFile.readLine();
    }

    solutionFile.close();

    // The two sets are counted separately, so with 3 requests, 2 assigned plus 1 unassigned
    // passes, and so does a request listed in both sections if another one is missing.
    if (assignedRequests.size() + unassignedRequests.size() != problem.numRequest) {
      System.out.println(
          "error: number of requests in solution files does not match number of requests in input file");
      System.exit(1);
    }

  }

  /**
   * Check to see if the solution is feasible
   *
   * @param print whether to print every violation found
   * @return true if no constraint is violated
   */
  public boolean isFeasible(boolean print) {
    // Checking continues after a violation, so with print set every violation is reported, not
    // just the first.
    boolean feasible = true;

    // Every vehicle belongs to exactly one zone
    for (int v = 0; v < problem.numVehicles; v++) {
      if (vehicleToZoneAssignment[v] == -1) {
        if (print) {
          System.out.println(
              "error: vehicleId=" + problem.vehicles[v] + " is not assigned to any zone");
        }
        feasible = false;
      }
    }

    // Every request is assigned to a feasible vehicle or not assigned to
    // any vehicle
    for (int r = 0; r < problem.numRequest; r++) {
      int vehicleIndex = requestToVehicleAssignment[r];
      if (vehicleIndex != -1) {
        boolean isFeasibleVehicle = false;
        // Linear search over the request's feasible vehicle indices.
        for (int feasibleVehicle : problem.requests[r].feasibleVehicles) {
          if (vehicleIndex == feasibleVehicle) {
            isFeasibleVehicle = true;
            break;
          }
        }
        if (!isFeasibleVehicle) {
          if (print) {
            System.out.println("error: requestId=" + problem.requests[r].id
                + " is assigned to infeasible vehicleId=" + problem.vehicles[vehicleIndex]);
          }
          feasible = false;
        }

        // Also check for correct zone assignment for this vehicle
        int zoneIndex = vehicleToZoneAssignment[vehicleIndex];
        boolean isFeasibleZone = (zoneIndex == problem.requests[r].zoneIndex);

        if (!isFeasibleZone) {
          // Only the adjacency list of the request's zone is consulted, so a zone counts as a
          // neighbour only when it is listed on that zone's line.
          for (int adjZone : problem.zoneAdjacencyLists[problem.requests[r].zoneIndex]) {
            if (adjZone == zoneIndex) {
              isFeasibleZone = true;
            }
          }
        }

        if (!isFeasibleZone) {
          if (print) {
            System.out.println("error: requestId=" + problem.requests[r].id
                + " is assigned to a vehicleId=" + problem.vehicles[vehicleIndex]
                + " which does not belong to the same or a neighbour zone.");
          }
          feasible = false;
        }

      }
    }

    // No overlapping requests to the same vehicle
    Set<Request>[] assignedRequests = new Set[problem.numVehicles];
    for (int v = 0; v < problem.numVehicles; v++) {
      assignedRequests[v] = new HashSet<Request>();
      for (int r = 0; r < problem.numRequest; r++) {
        if (requestToVehicleMatrix[r][v]) {
          assignedRequests[v].add(problem.requests[r]);
        }
      }

      // Every pair is visited in both orders, so each overlapping pair is reported twice, once as
      // r1 and r2 and once swapped.
      for (Request r1 : assignedRequests[v]) {
        for (Request r2 : assignedRequests[v]) {
          if (r1.index != r2.index) {
            if (overlap(r1, r2)) {
              if (print) {
                System.out.println("error: requestId=" + r1.id + " and requestId=" + r2.id
                    + " overlap but are assigned to the same vehicleId=" + problem.vehicles[v]);
              }
              feasible = false;
            }
          }
        }

      }
    }


    return feasible;
  }

  /**
   * Charges penalty1 for each unassigned request and penalty2 for each request whose vehicle sits
   * in a different zone; for example, one unassigned request with penalty1 100 and one
   * neighbour-zone assignment with penalty2 20 give 120. It does not check feasibility, so a
   * vehicle in a non-adjacent zone also costs only penalty2.
   */
  public int calculateCost() {
    int unassignedCost = 0;
    int adjacencyCost = 0;
    for (int r = 0; r < problem.numRequest; r++) {
      int vehicleIndex = requestToVehicleAssignment[r];
      if (vehicleIndex == -1) {
        unassignedCost += problem.requests[r].penalty1;
      } else {
        int zoneIndex = vehicleToZoneAssignment[vehicleIndex];
        if (zoneIndex != problem.requests[r].zoneIndex) {
          adjacencyCost += problem.requests[r].penalty2;
        }
      }
    }

    return unassignedCost + adjacencyCost;
  }

  private boolean overlap(Request r1, Request r2) {
    // Each request occupies its vehicle from its real start up to one minute before its real end
    if (r1.realStartTime <= r2.realEndTime - 1 && r2.realStartTime <= r1.realEndTime - 1) {
      return true;
    }
    return false;
  }

}
