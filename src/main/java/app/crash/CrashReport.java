package app.crash;

import java.io.File;
import java.util.Map;

/**
 * In the implementations here, a JAVA report is one file. A NATIVE report is a directory, for
 * which getReportFile and getFileName return null.
 */
public interface CrashReport {
  /**
   * The custom metadata associated with the report.
   *
   * @return a map of the metadata, or {@code null} if the report has none.
   */
  Map<String, String> getCustomMetadata();

  /**
   * The underlying files containing the report data.
   */
  File[] getFiles();

  /**
   * The report's ID.
   *
   * @return The ID of the report.
   */
  String getReportId();

  /**
   * The type of this report.
   *
   * @return The type of the report.
   */
  ReportType getType();

  /**
   * The underlying file containing the report data or {@code null} if there is no single file.
   */
  File getReportFile();

  /**
   * The name of the underlying file containing the report data or {@code null} if there is no
   * single file.
   */
  String getFileName();

  /**
   * Remove all files in the report.
   */
  void remove();

  /** Represents the type of crash report this is */
  enum ReportType {
    JAVA,
    NATIVE
  }
}
