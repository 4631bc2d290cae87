/*
 * Tests the validator end to end. Each test writes a fixed instance and a built solution into a
 * temporary folder, then launches the validator's main class as a separate java process with both
 * paths. It then compares the process's combined output text and its exit code. validate supplies
 * the two file arguments and run starts the process, reads all of its output and then stores the
 * exit code in a field, which the assertions read right after the call. lines ends every line with
 * a newline, so expected and actual text compare exactly.
 */
package be.dortero.validator.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ValidatorMain in a child JVM, as a user does, since its error paths call System.exit.
 */
public class ValidatorMainTest {

  // Zones z0-z1-z2 in a row; car0 may serve every request but req3, car1 only req0, req2, req3.
  private static final String INSTANCE = lines(
      "NumRequests: 5",
      "req0;z0;0;480;120;car0,car1;100;20",
      "req1;z0;0;600;60;car0;100;20",
      "req2;z1;1;480;120;car0,car1;100;20",
      "req3;z2;1;540;60;car1;100;20",
      "req4;z2;0;500;30;car0;80;20",
      "NumZones: 3",
      "z0;z1",
      "z1;z0,z2",
      "z2;z1",
      "NumVehicles: 2",
      "car0",
      "car1",
      "NumDays: 2");

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Overwritten by every run call, so it only holds the exit code of the most recent process.
   */
  private int exitCode;

  @Test
  public void feasibleSolutionPrintsItsCost() throws Exception {
    // req1 starts as req0 ends and req2 takes req0's hours on another day: neither overlaps.
    // req4 is unassigned (80), req2 and req3 are served from a neighbour zone (20 each).
    String output = validate(solution("120", "car0;z0", "car1;z1", "+",
        "req0;car0", "req1;car0", "req2;car0", "req3;car1", "+", "req4"));
    assertEquals(lines("solution is feasible!", "solution cost: 120"), output);
    assertEquals(0, exitCode);
  }

  @Test
  public void differingProvidedCostIsOnlyWarned() throws Exception {
    // With all five requests unassigned, the calculated cost is 100+100+100+100+80 = 480, and the
    // cost of 7 given in the file only adds the trailing warning.
    String output = validate(solution("7", "car0;z0", "car1;z1", "+", "+",
        "req0", "req1", "req2", "req3", "req4"));
    assertEquals(lines("solution is feasible!", "solution cost: 480",
        "warning: cost 7 from solution file does not match the calculated cost of 480"), output);
    assertEquals(0, exitCode);
  }

  @Test
  public void everyViolationIsReported() throws Exception {
    // car0 is listed twice and keeps z0, so car1 has no zone.
    String output = validate(solution("0", "car0;z2", "car0;z0", "+",
        "req0;car0", "req1;car0", "req2;car0", "req3;car0", "+", "req4"));
    assertTrue(output.contains("error: vehicleId=car1 is not assigned to any zone\n"));
    // req3 allows only car1.
    assertTrue(output.contains("error: requestId=req3 is assigned to infeasible vehicleId=car0\n"));
    // car0 keeps z0, which is neither req3's zone z2 nor z2's neighbour z1.
    assertTrue(output.contains("error: requestId=req3 is assigned to a vehicleId=car0"
        + " which does not belong to the same or a neighbour zone.\n"));
    // Both requests fall on day 1, and req3 starts at 540, before req2 ends at 480+120 = 600.
    assertTrue(output.contains("error: requestId=req2 and requestId=req3 overlap"
        + " but are assigned to the same vehicleId=car0\n"));
    // req0 ends at 600 just as req1 starts, so touching intervals must not be reported as an
    // overlap.
    assertFalse(output.contains("requestId=req0 and"));
    // Every error is printed before this final line, and no cost follows an infeasible result.
    assertTrue(output.endsWith("error: solution is infeasible\n"));
    assertFalse(output.contains("solution cost"));
  }

  @Test
  public void malformedSolutionIsRejected() throws Exception {
    // Each row holds the expected single error line, followed by the solution lines after the
    // header; all of them use cost 0.
    String[][] cases = {
        {"error: vehicleId=car9 does not exist in input file", "car9;z0", "car1;z1", "+"},
        {"error: zoneId=z9 does not exist in input file", "car0;z9", "car1;z1", "+"},
        {"error: requestId=req9 does not exist in input file", "car0;z0", "car1;z1", "+",
            "req9;car0"},
        {"error: vehicleId=car9 does not exist in input file", "car0;z0", "car1;z1", "+",
            "req0;car9"},
        {"error: requestId=req9 does not exist in input file", "car0;z0", "car1;z1", "+", "+",
            "req9"},
        {"error: requestId=req0 is assigned to more than one vehicle", "car0;z0", "car1;z1", "+",
            "req0;car0", "req0;car1"},
        {"error: number of vehicle assignments does not match the number of vehicles in input",
            "car0;z0", "+"},
        {"error: number of requests in solution files does not match number of requests in"
            + " input file", "car0;z0", "car1;z1", "+", "req0;car0", "+", "req1"},
    };
    for (String[] c : cases) {
      // copyOfRange drops the message, and each malformed file must stop the run with exit code 1.
      assertEquals(lines(c[0]), validate(solution("0", Arrays.copyOfRange(c, 1, c.length))));
      assertEquals(1, exitCode);
    }
  }

  @Test
  public void wrongArgumentCountPrintsUsage() throws Exception {
    // Only the instance path is passed, which is one argument short.
    assertEquals(lines("error: the required arguments are <input file> <solution file>"),
        run(write(INSTANCE).getPath()));
    assertEquals(1, exitCode);
  }

  private String validate(String solution) throws Exception {
    // Both files are newly created for each call, so runs within one test share no files.
    return run(write(INSTANCE).getPath(), write(solution).getPath());
  }

  /** A solution file: the cost, the skipped header line, then the given lines. */
  private static String solution(String cost, String... rest) {
    // The list is copied because a list from Arrays.asList is fixed-size and could not take
    // addAll.
    List<String> all = new ArrayList<String>(Arrays.asList(cost, "header"));
    all.addAll(Arrays.asList(rest));
    return lines(all.toArray(new String[0]));
  }

  private static String lines(String... lines) {
    StringBuilder text = new StringBuilder();
    for (String line : lines) {
      text.append(line).append('\n');
    }
    return text.toString();
  }

  private File write(String content) throws Exception {
    // The rule creates an empty file with a unique name and deletes the folder after each test.
    File file = folder.newFile();
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  private String run(String... args) throws Exception {
    List<String> command = new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), ValidatorMain.class.getName()));
    command.addAll(Arrays.asList(args));
    // Errors and normal messages arrive on one stream, in the order the child wrote them.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    InputStream in = process.getInputStream();
    byte[] buffer = new byte[4096];
    // The output is drained to end of stream before waitFor, so the child cannot block on a full
    // pipe.
    for (int n; (n = in.read(buffer)) != -1; ) {
      output.write(buffer, 0, n);
    }
    exitCode = process.waitFor();
    // Windows line endings are normalised, so the expected strings built with '\n' still match.
    return output.toString("UTF-8").replace("\r\n", "\n");
  }
}
