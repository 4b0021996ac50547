/*
 * Builds string paths under the app's internal files directory and deletes file trees there.
 * Nothing here creates directories; callers only get path strings back.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class DisasterFileUtils {

    /**
     * Deletes depth-first: children are removed before the parent's own delete. Only the result
     * for the top path is returned, so a failed child delete shows up only when the parent, still
     * non-empty, fails to delete. The method is static synchronized, so concurrent calls on the
     * class serialize.
     */
    public static synchronized boolean deleteRecursively(String path) {

        if (TextUtils.isEmpty(path)) return false;

        File f = new File(path);
        if (f.isDirectory()) {
            String[] children = f.list();
            // When the child listing is null, this returns true without deleting the directory
            // itself.
            if (children == null) return true;
            for (String child : children) {
                deleteRecursively(path + File.separator + child);
            }
        }
        // An already missing path counts as success.
        return !f.exists() || f.delete();
    }

    /**
     * Empty or null segments are skipped. For example, groupCode "A", productCode "" and
     * communicateId "7" give filesDir/other_company_image/A/7.
     */
    public static String getImageDirectory(Context context, String groupCode, String productCode, String communicateId) {
        StringBuffer result = new StringBuffer();
        result.append(context.getFilesDir().getPath());
        result.append(File.separator);
        result.append("other_company_image");
        if (!TextUtils.isEmpty(groupCode)) {
            result.append(File.separator);
            result.append(groupCode);
        }
        if (!TextUtils.isEmpty(productCode)) {
            result.append(File.separator);
            result.append(productCode);
        }
        if (!TextUtils.isEmpty(communicateId)) {
            result.append(File.separator);
            result.append(communicateId);
        }

        return result.toString();
    }

    public static String getSharedDirectory(Context context) {
        if (context == null) return null;
        return context.getFilesDir().getPath() + File.separator + "shared";
    }

    public static String getTmpDirectory(Context context) {
        if (context == null) return null;
        return context.getFilesDir().getPath() + File.separator + "tmp";
    }
}
