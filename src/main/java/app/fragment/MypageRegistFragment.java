/*
 * Shows the my-page login start screen and forwards the user's choices to the hosting activity
 * through ProcedureListener. onCreate takes the listener and a LoginPreferences instance and reads
 * the KEY_MPFLG argument. onCreateView inflates the layout, prefills the user ID from
 * SettingsStore when the save-ID option is on, and reveals the ID and password area at once when
 * the flag is "1". The my-page button first only opens the input area; once the area is open, the
 * same button normalizes, validates and submits the credentials. Validation shows error dialogs
 * and clears the password when there is no network.
 */
package app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.analytics.Analytics;
import app.dialog.AlertDialogFragment;
import app.dialog.DialogType;
import app.location.SettingsStore;
import app.preference.LoginPreferences;
import app.util.DisasterLog;
import app.util.TextUtil;
import app.util.ValidationUtils;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.Transition;

import elveto.activity.R;

public final class MypageRegistFragment extends BaseWebFragment {

    public static final Companion Companion = new Companion();

    private String mypageFlag;

    private EditText editId;
    private EditText editPassword;
    private CheckBox checkboxUserId;
    private ProcedureListener listener;
    private LoginPreferences loginModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host context must implement ProcedureListener; any other context makes this cast
        // throw ClassCastException during onCreate.
        listener = (ProcedureListener) getContext();
        loginModel = new LoginPreferences(requireActivity().getApplicationContext());

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Stays null when there are no arguments or no such key, and onCreateView treats null
            // like any value other than "1".
            mypageFlag = bundle.getString("KEY_MPFLG");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout inputArea;

        // fragment_mypage_regist_start.xml を使用
        View root = inflater.inflate(R.layout.fragment_mypage_regist_start, container, false);
        LinearLayout layoutAll = root.findViewById(R.id.layout_all);
        inputArea = root.findViewById(R.id.account_input_area);

        // プロシージャーボタン
        Button procedureButton = root.findViewById(R.id.btn_procedure);
        procedureButton.setOnClickListener(v -> handleProcedureClick());

        // 入力フィールド
        editId = root.findViewById(R.id.edit_id);
        editPassword = root.findViewById(R.id.edit_password);

        // ユーザーID保存チェックボックス
        checkboxUserId = root.findViewById(R.id.checkbox_user_id);

        // 保存済みのユーザーIDをセット
        SettingsStore prfs = new SettingsStore(requireActivity().getApplicationContext());
        checkboxUserId = root.findViewById(R.id.checkbox_user_id);
        Boolean idSaveCheck = loginModel.getIdSaveCheck();
        // The stored ID is prefilled only when the save-ID option was on at the last validation
        // that passed the input checks, and SettingsStore still holds a non-empty value.
        if (idSaveCheck && TextUtil.isNotEmpty(prfs.getB001Value())) {
            checkboxUserId.setChecked(true);
            editId.setText(prfs.getB001Value());
        }

        // マイページボタン
        Button mypageButton = root.findViewById(R.id.btn_mypage_procedure);
        // The lambda captures layoutAll and inputArea from this inflation, so it acts only on this
        // view tree.
        mypageButton.setOnClickListener(v -> handleMypageClick(layoutAll, inputArea));

        // mypageflgの状態で表示
        if (!TextUtils.isEmpty(mypageFlag) && mypageFlag.matches("1")) {
            LinearLayout unregisteredContainer = root.findViewById(R.id.mypage_regist_start_unregistered_container);
            unregisteredContainer.setVisibility(View.GONE);
            inputArea.setVisibility(View.VISIBLE);
        }

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        DisasterLog.logExit();
    }

    @Override
    public void onResume() {
        super.onResume();
        DisasterLog.logEnter();
        Analytics.trackScreen(requireActivity().getApplicationContext(), "h12_1_login");
    }


    private void handleProcedureClick() {
        listener.onProcedureClick();
    }
    private void handleMypageClick( final LinearLayout containerAll, final LinearLayout inputArea) {
        // The 100 ms AutoTransition starts before any visibility change, so showing the input area
        // is animated.
        Transition transition = new AutoTransition();
        transition.setDuration(100L);
        TransitionManager.beginDelayedTransition(containerAll, transition);

        // The first click only reveals a hidden input area. Submission happens only while the area
        // is not GONE, for example when mypageFlag "1" already showed it.
        if (inputArea.getVisibility() != View.GONE) {
            String userId = editId.getText().toString().trim();
            String password = editPassword.getText().toString().trim();

            // ¥マークをバックスラッシュに変換
            userId = ValidationUtils.replaceYenWithBackslash(userId);
            password = ValidationUtils.replaceYenWithBackslash(password);

            // 入力検証
            if (validateInputs(userId, password)) {
                // The listener receives the trimmed and converted values, not the raw field text.
                listener.onProcedureOnMypageClick(userId, password);
            }
        } else {
            inputArea.setVisibility(View.VISIBLE);
        }
    }
    /**
     * ログイン入力エラーダイアログを表示
     */
    private void showLoginInputError() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstanceWithConfig(
                DialogType.LOGIN_INPUT_ERROR, true, null);
        dialog.show(requireActivity().getSupportFragmentManager(), "");
    }

    /**
     * ネットワーク接続エラーダイアログを表示
     */
    private void showNetworkError() {
        AlertDialogFragment dialog = AlertDialogFragment.newInstanceWithConfig(
                DialogType.NETWORK_CONNECT_ERROR, true, null);
        dialog.show(requireActivity().getSupportFragmentManager(), "");
    }

    /**
     * パスワードフィールドをクリア
     */
    public void clearPassword() {
        // Called after a network error so that the user must type the password again.
        editPassword.getEditableText().clear();
    }


    /**
     * Both fields are checked before any dialog appears, so a single error dialog covers an empty,
     * non-half-width or surrogate-containing ID, password, or both.
     */
    private boolean validateInputs(String userId, String password) {

        boolean hasError = false;
        // 入力値のチェック
        if (userId.length() == 0 || !ValidationUtils.isHalfWidthOnly(userId) || ValidationUtils.hasSurrogateChars(userId)) {
            hasError = true;
        }
        if (password.length() == 0 || !ValidationUtils.isHalfWidthOnly(password) || ValidationUtils.hasSurrogateChars(password)) {
            hasError = true;
        }

        if (hasError) {
            showLoginInputError();
            return false;
        }

        // IDチェックボックスの状態を保存
        loginModel.setIdSaveCheck(checkboxUserId.isChecked());

        // ネットワーク接続を確認
        if (!ValidationUtils.isNetworkConnected(requireActivity().getApplicationContext())) {
            showNetworkError();
            // When there is no connection, the password is cleared but the user ID stays in its
            // field.
            clearPassword();
            return false;
        }

        return true;
    }

    /**
     * Implemented by the host context: onProcedureClick handles the procedure button, and
     * onProcedureOnMypageClick receives credentials that passed validation.
     */
    public interface ProcedureListener {
        void onProcedureClick();
        void onProcedureOnMypageClick(String userId, String password);
    }
    public static final class Companion {
        private Companion() {
        }
    }
}
