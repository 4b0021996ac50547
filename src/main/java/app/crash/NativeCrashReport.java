/*
 * Treats a whole directory as one native crash. It has no single report file and no metadata, and
 * its ID is the directory name.
 */
package app.crash;

import com.google.firebase.crashlytics.internal.Logger;

import java.io.File;
import java.util.Map;

/** Wraps a directory of native crash files */
public class NativeCrashReport implements CrashReport {
  private final File directory;

  public NativeCrashReport(File directory) {
    this.directory = directory;
  }

  @Override
  public Map<String, String> getCustomMetadata() {
    return null;
  }

  @Override
  public File[] getFiles() {
    // Lists the directory again on each call; listFiles returns null when the path is not a
    // readable directory.
    return directory.listFiles();
  }

  @Override
  public String getReportId() {
    return directory.getName();
  }

  @Override
  public ReportType getType() {
    return ReportType.NATIVE;
  }

  @Override
  public File getReportFile() {
    return null;
  }

  @Override
  public String getFileName() {
    return null;
  }

  @Override
  public void remove() {
    File[] files = getFiles();
    // Files are deleted before the directory because File.delete fails on a non-empty directory. A
    // null listing is treated as empty.
    for (File f : files != null ? files : new File[0]) {
      Logger.getLogger().d("Removing native report file at " + f.getPath());
      f.delete();
    }

    Logger.getLogger().d("Removing native report directory at " + directory);
    directory.delete();
  }
}
