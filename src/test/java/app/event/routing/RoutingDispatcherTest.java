/*
 * Checks that the dispatcher sends each report to the uploader matching its kind. The dispatcher
 * passes on the report info and the migrate flag unchanged, and reports success for each call.
 */
package app.event.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.crash.JavaCrashReport;
import app.crash.NativeCrashReport;
import app.crash.ReportInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RoutingDispatcherTest {

  @Test
  public void eachReportGoesToTheUploaderOfItsKind() {
    List<String> calls = new ArrayList<>();
    // The first lambda stands for the Java uploader and the second for the native one. Each
    // records its kind, the identifier and the migrate flag.
    RoutingDispatcher dispatcher = new RoutingDispatcher(
        (info, migrate) -> calls.add("java " + info.identifier + " " + migrate),
        (info, migrate) -> calls.add("native " + info.identifier + " " + migrate));

    // The Java report has a file name. The native one has null in that place, and route still
    // returns true.
    assertTrue(dispatcher.route(new ReportInfo("j", "j.cls", new JavaCrashReport(new File("j.cls"))), true));
    assertTrue(dispatcher.route(new ReportInfo("n", null, new NativeCrashReport(new File("n"))), false));

    // One call per report, in routing order, with the flag kept as passed, proves that neither
    // report reached the other uploader.
    assertEquals(Arrays.asList("java j true", "native n false"), calls);
  }
}
