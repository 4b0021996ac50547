/*
 * Declares a source that yields a Play services Task producing a String, takes a listener of the
 * nested Listener type, which declares no methods, and reports a text label.
 */
package app.task;

import com.google.android.gms.tasks.Task;

public interface TaskSource {
    /** ===============================================
     * @brief   取得したいタスク
     * @return  Task<String>
     * ================================================ */
    Task<String> getTask();

    /** ===============================================
     * @brief   リスナー設定
     * @return  なし
     * ================================================ */
    void setListener(TaskSource.Listener listener);

    String getLabel();

    interface Listener {}
}
