package app.installations;

import com.google.android.gms.tasks.Task;

/**
 * Both calls are asynchronous; results arrive through the returned Task.
 */
public interface InstallationIdTokenProvider {
    /**
     * Installation Id を取得する。
     */
    Task<String> getId();

    /**
     * Installation のトークンを取得する。
     * @param forceRefresh: トークンを強制的に取り直すかどうか
     */
    Task<com.google.firebase.installations.InstallationTokenResult> getToken(boolean forceRefresh);
}
