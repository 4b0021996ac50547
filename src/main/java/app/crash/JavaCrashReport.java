/*
 * Describes one Java crash stored as a single file, so the file array holds just that file and the
 * ID comes from its name. Metadata is copied at construction and handed out read-only.
 */
package app.crash;

import com.google.firebase.crashlytics.internal.Logger;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A report of a crash that occurred inside the Java VM. */
public class JavaCrashReport implements CrashReport {
  private final File reportFile;
  private final File[] files;
  private final Map<String, String> metadata;

  public JavaCrashReport(File reportFile) {
    this(reportFile, Collections.<String, String>emptyMap());
  }

  public JavaCrashReport(File reportFile, Map<String, String> metadata) {
    this.reportFile = reportFile;
    this.files = new File[] {reportFile};
    // Copying means later changes to the caller's map are not seen here; a null map makes the
    // HashMap constructor throw.
    this.metadata = new HashMap<>(metadata);
  }

  @Override
  public Map<String, String> getCustomMetadata() {
    return Collections.unmodifiableMap(metadata);
  }

  @Override
  public File[] getFiles() {
    return files;
  }

  @Override
  public String getReportId() {
    String fileName = this.getFileName();
    // Drops everything from the last dot on, so "abc.def.cls" gives "abc.def". A name with no dot
    // makes substring throw.
    return fileName.substring(0, fileName.lastIndexOf('.'));
  }

  @Override
  public ReportType getType() {
    return ReportType.JAVA;
  }

  @Override
  public File getReportFile() {
    return reportFile;
  }

  @Override
  public String getFileName() {
    return getReportFile().getName();
  }

  @Override
  public void remove() {
    Logger.getLogger().d("Removing report at " + reportFile.getPath());
    reportFile.delete();
  }
}
