/*
 * Checks how crash reports derive their id from their file and how each kind deletes what it owns
 * on disk. A Java report is one file. A native report is a directory of files.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void aJavaReportIsNamedByItsFileAndRemovesIt() throws Exception {
    File file = tmp.newFile("abc.def.cls");
    JavaCrashReport report = new JavaCrashReport(file);
    // Only the last extension is dropped: "abc.def.cls" gives "abc.def", not "abc".
    assertEquals("abc.def", report.getReportId());
    report.remove();
    assertFalse(file.exists());
  }

  @Test
  public void aNativeReportRemovesItsFilesAndItsDirectory() throws Exception {
    File dir = tmp.newFolder("native1");
    assertTrue(new File(dir, "a.dmp").createNewFile());
    assertTrue(new File(dir, "b.meta").createNewFile());
    // The directory holds two files, so its removal also proves they went first, because
    // java.io.File cannot delete a non-empty directory.
    new NativeCrashReport(dir).remove();
    assertFalse(dir.exists());
  }
}
