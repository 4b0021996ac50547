package app.crash;

/** Contains the report and its associated identifier and file name. */
public class ReportInfo {
  public final String identifier;
  public final String fileName;
  public final CrashReport report;

  /**
   * All three values are kept exactly as passed, with no checks.
   */
  public ReportInfo(String identifier, String fileName, CrashReport report) {
    this.identifier = identifier;
    this.fileName = fileName;
    this.report = report;
  }
}
