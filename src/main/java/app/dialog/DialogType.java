/*
 * Lists dialog kinds as enum constants, each carrying six integers: a code, a layout resource, a
 * message string resource, and the string resources for the positive, negative and neutral
 * buttons. -1 marks any part that is absent. CommonDialogFragment switches on the code to pick a
 * builder, and each builder tests the other ids against -1 to decide which views and buttons to
 * add. The code is also the value the result listener receives, so constants sharing a code, such
 * as the many with -1, look the same to it. Codes not named in createDialog get the plain text
 * dialog.
 */
package app.dialog;

import elveto.activity.R;

public enum DialogType {

    /**
     * Code 11 selects buildContactAddDialog, which inflates dialog_contact_add itself rather than
     * reading this layoutId. OK returns the typed name in input_data, and Cancel returns an empty
     * Bundle.
     */
    CONTACT_ADD(
            11,
            R.layout.dialog_contact_add,
            -1,
            R.string.dialog_ok,
            R.string.dialog_cancel, -1
    ),

    /**
     * Code 2 isn't named in createDialog, so buildTextDialog shows the message with an OK button
     * only, since negativeButtonId is -1.
     */
    CONTACT_ADD_OVER(
            2,
            -1,
            R.string.contactlist_dialog_add_over_message,
            R.string.dialog_ok,
            -1, -1
    ),
    CONTACT_PRIORITY_REGISTRATION(
            3201,
            -1,
            R.string.contactlist_dialog_priorityoverlap_registration,
            R.string.dialog_ok,
            -1, -1
    ),
    /**
     * For this Yes/No pair, both buttons reach onClick as clicks with an empty Bundle, because
     * 31010 has no case in the positive branch. The listener tells the buttons apart by the which
     * argument.
     */
    CONTACT_PRIORITY_OVERLAP(
            31010,
            -1,
            R.string.contactlist_dialog_priorityoverlap_message,
            R.string.dialog_yes,
            R.string.dialog_no,
            -1
    ),
    /**
     * Same Yes/No shape as CONTACT_PRIORITY_OVERLAP, under code 3303.
     */
    INSURANCE_SETTING_REGISTRATION(  //　加入保険次回表示しない（同内容登録）
            3303,
            -1,
            R.string.contactlist_dialog_edit_registration_message,
            R.string.dialog_yes,
            R.string.dialog_no,
            -1
    ),
    /**
     * One of many single-OK message types; all of them take the default text builder and return an
     * empty Bundle on OK.
     */
    LOGIN_INPUT_ERROR(
            71,
            -1,
            R.string.login_dialog_inputerror_message,
            R.string.dialog_ok,
            -1, -1
    ),
    PASSCODE_INPUT_ERROR(
            7304,
            -1,
            R.string.login_dialog_passcode_input_error,
            R.string.dialog_ok,
            -1, -1
    ),
    PASSCODE_INPUT_OVER(
            7305,
            -1,
            R.string.login_dialog_passcode_input_over_error,
            R.string.dialog_ok,
            -1, -1
    ),
    PHONENUMBER_CHECK_NG(
            8102,
            -1,
            R.string.settings_phone_number_message_check_ng,
            R.string.dialog_ok,
            -1, -1
    ),
    PHONENUMBER_REGISTRATION_SUCCESS(
            8101,
            -1,
            R.string.settings_phone_number_message_success,
            R.string.dialog_ok,
            -1, -1
    ),
    /**
     * Codes 44, 45 and 46 share one OK/Cancel shape and differ only in message, so the listener
     * distinguishes them by code.
     */
    SEND_AMBULANCE(
            44,
            -1,
            R.string.trafficaccidentcontactmenu_send_ambulance_message,
            R.string.dialog_ok,
            R.string.dialog_cancel, -1
    ),
    SEND_POLICE(
            45,
            -1,
            R.string.trafficaccidentcontactmenu_send_police_message,
            R.string.dialog_ok,
            R.string.dialog_cancel, -1
    ),
    SEND_FIREFIGHTER(
            46,
            -1,
            R.string.trafficaccidentcontactmenu_send_firefighter_message,
            R.string.dialog_ok,
            R.string.dialog_cancel, -1
    ),
    DISASTER_INFO_SETTING_ERROR(    // プッシュ通知設定時に防災速報情報受信アラートの設定に失敗した場合
            6100,
            -1,
            R.string.useful_information_menu_disaster_information_setting_error,
            R.string.dialog_ok,
            -1, -1
    ),
    SETTINGS_PUSH_WARNING_NOT_LOGIN( // ログインが必要
            8110,
            -1,
            R.string.settings_push_warning_not_login,
            R.string.dialog_ok,
            -1, -1
    ),
    /**
     * Has a progress layout, but code 8111 isn't one of the progress codes in createDialog.
     * buildTextDialog therefore shows the message in dialog_text with no buttons at all.
     */
    SETTINGS_PUSH_WAITING(    //プッシュ設定の時
            8111,
            R.layout.dialog_progress,
            R.string.settings_push_waiting,
            -1,
            -1,
            -1
    ),
    SETTINGS_PUSH_ERROR_GET_SETTINGS(    //設定取得に失敗した場合
            8112,
            -1,
            R.string.settings_push_error_get_settings,
            R.string.dialog_ok,
            -1, -1
    ),
    SETTINGS_PUSH_SERVER_ERROR(    //　サーバー側でエラーが発生した場合
            8114,
            -1,
            R.string.settings_push_server_error,
            R.string.dialog_ok,
            -1, -1
    ),
    SETTINGS_PUSH_ERROR_NETWORK_DISCONNECTED(    // ネットワーク接続エラーの場合
            8113,
            -1,
            R.string.settings_push_error_network_disconnected,
            R.string.dialog_ok,
            -1, -1
    ),
    SETTINGS_PUSH_ERROR_DISASTER_SETTING_UNABLE(  //  防災速報情報のアラート設定に失敗
            8117,
            -1,
            R.string.settings_push_error_disaster_setting_unable,
            R.string.dialog_ok,
            -1, -1
    ),
    SETTINGS_PUSH_ERROR_DISASTER_SETTING_LOST(      //プッシュ通知設定処理中に本アラート設定がなくなった
            8118,
            -1,
            R.string.settings_push_error_disaster_setting_lost,
            R.string.dialog_ok,
            -1, -1
    ),
    SETTINGS_ALL_PUSH_SETTING(      //プッシュ通知設定処理で全て設定完了した場合
            8119,
            -1,
            R.string.settings_push_all_settings,
            R.string.dialog_ok,
            -1, -1
    ),
    /**
     * The positive "use it" and negative "later" labels arrive in onClick as BUTTON_POSITIVE and
     * BUTTON_NEGATIVE.
     */
    USE_DISASTER_INFORMATION(// 防災速報情報の使用の確認メッセージ
            60,
            -1,
            R.string.splash_use_disaster_information,
            R.string.dialog_use_it,
            R.string.dialog_later_time, -1
    ),
    INITIAL_AGENT_INPUT_CANCEL(
            13,
            -1,
            R.string.dialog_phone_number_input_cancel,
            R.string.dialog_yes,
            R.string.dialog_no,
            -1
    ),
    COMMON_EDIT_CANCEL_CHECK(    // "入力中のデータ破棄「はい」・「いいえ」ダイアログ"
            10000,
            -1,
            R.string.common_edit_cancel_information,
            R.string.dialog_yes,
            R.string.dialog_no,
            -1
    ),
    COMMON_EDIT_DISPOSE_CONFIRM(    // 入力中のデータ破棄確認ダイアログ
            10001,
            -1,
            R.string.common_edit_dispose_confirm,
            R.string.dialog_ok,
            R.string.dialog_cancel,
            -1
    ),
    /**
     * Code 11001 selects buildCustomLayoutDialog, which shows dialog_progress_only on a
     * transparent theme. With no buttons and no Back handling, the caller has to dismiss it.
     */
    COMMON_USE_PROGRESS_PROCESS(
            11001,
            R.layout.dialog_progress_only,
            -1,
            -1,
            -1,
            -1
    ),
    /**
     * Code -1 falls through to the default text dialog: the message with only a Cancel button,
     * reported through onClick as a negative click.
     */
    COMMON_LOADING_PROGRESS(
            -1,
            -1,
            R.string.dialog_title_connecting,
            -1,
            R.string.dialog_cancel,
            -1
    ),
    /**
     * Progress dialog with no buttons; buildProgressDialog writes the message into
     * textView_progress of dialog_progress.
     */
    COMMON_PROGRESS_SERVER_SETTING(
            11008,
            R.layout.dialog_progress,
            R.string.common_progress_now_setting,
            -1,
            -1,
            -1
    ),
    /**
     * The only progress type with a Cancel button. createDialog also tests 11002 by name, though
     * every branch there ends non-cancelable.
     */
    COMMON_PROGRESS_GET_LOCATION(    //現在地取得中かつ、完了後の防災速報情報受信登録時
            11002,
            R.layout.dialog_progress,
            R.string.common_use_location_progress,
            -1,
            R.string.dialog_cancel,
            -1
    ),
    /**
     * Same message and layout as COMMON_PROGRESS_GET_LOCATION, but with no Cancel button, so the
     * user can't close it.
     */
    COMMON_PROGRESS_ONLY_GET_LOCATION(    //現在地取得中かつ、完了後の防災速報情報受信登録時
            11012,
            R.layout.dialog_progress,
            R.string.common_use_location_progress,
            -1,
            -1,
            -1
    ),
    /**
     * Another button-less progress dialog through buildProgressDialog.
     */
    COMMON_PROGRESS_SETUP(
            11014,
            R.layout.dialog_progress,
            R.string.splash_now_setup,
            -1,
            -1,
            -1
    ),
    COMMON_ERROR_GET_LOCATION_FAILED(    // 現在地取得エラーメッセージ 現在地の取得に失敗しました。
            11011,
            -1,
            R.string.common_location_get_location_failed,
            R.string.dialog_ok,
            -1, -1
    ),
    COMMON_ERROR_BROWSER(    // 外部ブラウザ起動エラー
            11003,
            -1,
            R.string.common_error_browser,
            R.string.dialog_ok,
            -1, -1
    ),
    COMMON_ERROR_CALL(
            11004,
            -1,
            R.string.common_error_call,
            R.string.dialog_ok,
            -1, -1
    ),
    COMMON_ERROR_SERVER_SETTING(        //サーバ送信時エラー
            11009,
            -1,
            R.string.common_error_server_setting,
            R.string.dialog_ok,
            -1, -1
    ),
    COMMON_ERROR_SERVER_PUSH_SETTING(    // プッシュ通知送信に失敗した場合
            11010,
            -1,
            R.string.common_error_server_push_setting,
            R.string.dialog_ok,
            -1, -1
    ),
    COMMON_ERROR_SEND_CURRENT_LOCATION(        // 現在地永続化設定時のエラー
            11015,
            -1,
            R.string.common_error_send_current_location,
            R.string.dialog_ok,
            -1, -1
    ),
    COMMON_RECOMMEND_BACKGROUND_LOCATION(        // バックグラウンド位置情報推奨メッセージ
            11016,
            -1,
            R.string.common_recommend_background_location,
            R.string.dialog_ok,
            -1, -1
    ),
    /**
     * Shares its message with COMMON_RECOMMEND_BACKGROUND_LOCATION but offers Yes/No instead of a
     * single OK, under its own code.
     */
    COMMON_RECOMMEND_BACKGROUND_LOCATION_YES_NO(    //　"バックグラウンド位置情報推奨メッセージ「はい」・「いいえ」ダイアログ"
            11018,
            -1,
            R.string.common_recommend_background_location,
            R.string.dialog_yes,
            R.string.dialog_no,
            -1
    ),
    COMMON_PURPOSE_USE_LOCATION(    // 位置情報利用目的メッセージ
            11017,
            -1,
            R.string.common_purpose_use_location,
            R.string.dialog_ok,
            -1,
            -1
    ),
    COMMON_ERROR_WEB_VIEW_RECEIVED_ERROR(    // WebViewでエラーが発生した場合
            11013,
            -1,
            R.string.dialog_message_web_view_received_error,
            R.string.dialog_ok,
            -1, -1
    ),
    //プッシュ通知用
    PUSH_DIALOG_MESSAGE(    //危機発生時プッシュ
            20000,
            -1,
            -1,
            R.string.dialog_push_open,
            R.string.dialog_push_close,
            -1
    ),
    /**
     * Codes 20000, 21000 and 22000 go to buildMessageDialog and take their text from the Message
     * argument, hence messageId -1. On the positive button, 21000 returns its PushDialogUrl
     * argument, while 20000 returns an empty Bundle. Back on any of the three is reported as a
     * cancel.
     */
    PUSH_OTHER_DIALOG_MESSAGE(    //他情報プッシュ
            21000,
            -1,
            -1,
            R.string.dialog_push_open,
            R.string.dialog_push_close,
            -1
    ),
    /**
     * On the positive button this type returns its HistoryId argument in input_data.
     */
    PUSH_DISASTER_DIALOG_MESSAGE(     //防災情報プッシュ
            22000,
            -1,
            -1,
            R.string.dialog_push_read_detail,
            R.string.dialog_push_close,
            -1
    ),

    //マイページ用
    MYPAGE_AUTOLOGIN_CHECK_ERROR(    //  自動ログイン情報確認で自動ログイン情報取得エラーの場合
            30002,
            -1,
            R.string.login_dialog_mypage_easylogin_check_error,
            R.string.dialog_ok,
            -1, -1
    ),
    /**
     * Shares its message resource with code 30002 but keeps a separate code.
     */
    MYPAGE_PASSCODELOGIN_CHECK_ERROR(    //  パスコードログイン情報確認で自動ログイン情報取得エラーの場合
            30003,
            -1,
            R.string.login_dialog_mypage_easylogin_check_error,
            R.string.dialog_ok,
            -1, -1
    ),
    MYPAGE_LOGIN_UNEXPECTED_ERROR(       // *****マイページ** システムなど予期せぬエラーが発生
            30004,
            -1,
            R.string.login_dialog_mypage_login_unexpected_error,
            R.string.dialog_ok,
            -1, -1
    ),
    LOGIN_FAILED_TIMES_LIMIT_ERROR(        // ログイン失敗回数が上限を超えた
            30005,
            -1,
            R.string.login_dialog_login_failed_times_limit_error,
            R.string.dialog_ok,
            -1, -1
    ),

    /**
     * This and many of the following constants use code -1, so the listener receives -1 for each;
     * the code alone doesn't say which one was shown.
     */
    MYPAGE_LOGIN_MALOGIN_ERROR(
            -1,
            -1,
            R.string.mypage_login_dialog_malogin_error,
            R.string.dialog_ok,
            -1, -1
    ),
    MYPAGE_LOGIN_MALOGIN2_ERROR(
            -1,
            -1,
            R.string.mypage_login_dialog_malogin2_error,
            R.string.dialog_ok,
            -1, -1
    ),
    MYPAGE_LOGIN_STATUS_CHECK_ERROR(
            -1,
            -1,
            R.string.mypage_login_dialog_status_check_error,
            R.string.dialog_ok,
            -1, -1
    ),
    MYPAGE_LOGIN_LOGINID_PASSWORD_MISMATCH_ERROR(         // 　マイページ** IDおよびパスワードが一致しない場合
            -1,
            -1,
            R.string.mypage_login_dialog_loginid_password_mismatch_error,
            R.string.dialog_ok,
            -1, -1
    ),
    MYPAGE_LOGIN_PASSWORD_CHANGED_ERROR(    // マイページ** パスワードが変更された場合
            -1,
            -1,
            R.string.mypage_login_dialog_password_changed_error,
            R.string.dialog_ok,
            -1, -1
    ),
    MYPAGE_LOGIN_ACCOUNT_LOCK_ERROR(      // マイページ** ログインIDロック時
            -1,
            -1,
            R.string.mypage_login_dialog_account_lock_error,
            R.string.dialog_ok,
            -1, -1
    ),
    MYPAGE_LOGIN_ACCOUNT_PERMANENT_LOCK_ERROR(    // マイページ** ログインIDが凍結された場合
            -1,
            -1,
            R.string.mypage_login_dialog_account_permanent_lock_error,
            R.string.dialog_ok,
            -1, -1
    ),
    MYPAGE_LOGIN_LAST_TIME_LOGIN_ID_NOT_MATCH(    //本人情報とログインID不一致
            -1,
            -1,
            R.string.login_dialog_last_time_login_id_not_match,
            R.string.dialog_ok,
            -1, -1
    ),
    MYPAGE_LOGIN_MFA_ACCOUNT_NOT_PASSED(    //ログインIDの2段階認証がまだ通っていない
            -1,
            -1,
            R.string.login_dialog_mfa_account_not_passed,
            R.string.dialog_ok,
            -1, -1
    ),
    MYPAGE_LOGIN_MFA_ID_NOT_MATCH(    //二段階認証で入力したIDとログインIDが不一致の場合
            -1,
            -1,
            R.string.login_dialog_mfa_id_not_match,
            R.string.dialog_ok,
            -1, -1
    ),
    MYPAGE_LOGIN_DELETE_PREVIOUS_ACCOUNT_DATA(    // 前回と異なるログイン時に前回ログイン時のデータを削除する旨を表示
            -1,
            -1,
            R.string.login_dialog_delete_previous_account_data,
            R.string.dialog_ok,
            -1, -1
    ),
    /**
     * The only constant with a neutral button; code 40000 selects buildThreeButtonDialog. Positive
     * and negative arrive as clicks, while the neutral close button and Back both arrive as
     * cancels.
     */
    MYPAGE_USE_GUIDANCE(
            40000,
            -1,
            R.string.contactlist_mypage_use_guidance_message,
            R.string.dialog_mypage_guid_registerd_case,
            R.string.dialog_mypage_guid_register,
            R.string.dialog_mypage_guid_close
    ),

    //その他
    USER_REGISTRATION_COMPLETE(    // 「ヘルプ」→「利用者登録」登録完了
            40001,
            -1,
            R.string.register_user_info_register_completed,
            R.string.dialog_ok,
            -1, -1
    ),
    /**
     * Positive label is the logout text rather than OK. Its message resource is also used by
     * CONFILM_MYPAGE_BACK.
     */
    SETTINGS_LOGOUT_CONFIRM(    // ログアウト確認ダイアログ
            -1,
            -1,
            R.string.dialog_logout_confirm,
            R.string.settings_logout,
            R.string.dialog_cancel,
            -1
    ),
    /**
     * Negative codes match no case in createDialog and get the default text dialog with a settings
     * button and Cancel.
     */
    CALLPHONE_PERMISSION_COMFIRM(
            -20101,
            -1,
            R.string.permission_call_phone_dialog_message,
            R.string.kick_permission_setting,
            R.string.dialog_cancel, -1
    ),
    CAMERA_INTENT_PERMISSION_COMFIRM(    //カメラ権限
            -20102,
            -1,
            R.string.permission_camera_dialog_message,
            R.string.kick_permission_setting,
            R.string.dialog_cancel, -1
    ),
    EXTERNAL_STORAGE_PERMISSION_COMFIRM(    //ストレージ権限
            -20104,
            -1,
            R.string.permission_external_storage_dialog_message,
            R.string.kick_permission_setting,
            R.string.dialog_cancel, -1
    ),
    LOCATION_PERMISSION_COMFIRM(    //位置情報権限
            -20105,
            -1,
            R.string.permission_location_dialog_message,
            R.string.kick_permission_setting,
            R.string.dialog_cancel,
            -1
    ),
    NETWORK_CONNECT_ERROR(    // ネットワーク接続エラーの場合
            -1,
            -1,
            R.string.dialog_message_connect_error,
            R.string.dialog_ok,
            -1, -1
    ),
    COMMON_ERROR_SERVER_CONNECT(    // サーバ接続エラー
            -1,
            -1,
            R.string.dialog_message_server_error,
            R.string.dialog_ok,
            -1, -1
    ),
    COMMON_ERROR_MESSAGE(
            -1,
            -1,
            R.string.dialog_message_error,
            R.string.dialog_ok,
            -1, -1
    ),
    INSURANCE_DETAILS_SCHEME_LOGIN_ERROR(    // 異常な画面遷移（未ログイン）
            -1,
            -1,
            R.string.dialog_insurance_details_scheme_no_login,
            R.string.dialog_ok,
            -1, -1
    ),
    FORCED_UPDATE_NETWORK_ERROR(    //強制更新のネット接続エラー
            -1,
            -1,
            R.string.dialog_forced_update_network_error_message,
            R.string.dialog_ok,
            -1, -1
    ),
    /**
     * Single-button dialog whose positive label asks to try again; the listener receives -1 as its
     * code.
     */
    SERVER_DATE_NETWORK_ERROR(    //サーバ日付取得のネット接続エラー
            -1,
            -1,
            R.string.dialog_server_date_network_error_message,
            R.string.dialog_try_again,
            -1, -1
    ),
    /**
     * Same message as SETTINGS_LOGOUT_CONFIRM but with Yes/No labels; both constants report code
     * -1.
     */
    CONFILM_MYPAGE_BACK(    //マイページへ戻るダイアログ
            -1,
            -1,
            R.string.dialog_logout_confirm,
            R.string.dialog_yes,
            R.string.dialog_no,
            -1
    ),
    AUTH_ERROR_WEBVIEW(    //認証エラーダイアログ
            -1,
            -1,
            R.string.dialog_auth_error_message,
            R.string.dialog_ok,
            -1, -1
    );

    /**
     * Matched by CommonDialogFragment's switches and passed to the result listener; not unique
     * across constants.
     */
    private int code;
    /**
     * In CommonDialogFragment, only the progress, custom-layout and title builders read this; the
     * others inflate fixed layouts.
     */
    private int layoutId;
    /**
     * String resource for the body; buildAgentTextDialog uses it as a format string, and -1 leaves
     * the text out.
     */
    private int messageId;
    /**
     * String resources for the button labels; a builder adds a button only when its id isn't -1.
     */
    private int positiveButtonId;
    private int negativeButtonId;
    private int neutralButtonId;

    /**
     * Arguments follow the field order above, which every constant's six values rely on.
     */
    DialogType(int code,
               int layoutId,
               int messageId,
               int positiveButtonId,
               int negativeButtonId,
               int neutralButtonId) {
        this.code = code;
        this.layoutId = layoutId;
        this.messageId = messageId;
        this.positiveButtonId = positiveButtonId;
        this.negativeButtonId = negativeButtonId;
        this.neutralButtonId = neutralButtonId;
    }

    public int getCode() {
        return code;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getNegativeButtonId() {
        return negativeButtonId;
    }

    public int getNeutralButtonId() {
        return neutralButtonId;
    }

    public int getPositiveButtonId() {
        return positiveButtonId;
    }
}
