/*
 * Builds an AlertDialog for the DialogType the fragment holds and reports the user's answer to
 * resultListener as that type's integer code. createDialog always runs buildTextDialog first, then
 * switches on the code to swap in a more specific builder. Each builder leaves out any text or
 * button whose id in the type is -1. dialogView keeps the last inflated view so onClick can read a
 * typed name back, and onClick adds per-code argument strings to a result Bundle before
 * dismissing. backKeyPressed links the key listener set in createDialog to onDismiss, so Back on
 * the push and three-button dialogs is reported once as a cancel.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.DisasterLog;
import elveto.activity.R;
import androidx.appcompat.view.ContextThemeWrapper;

/**
 * One fragment renders every DialogType. setDialogType must run before the dialog is first created,
 * because createDialog reads the type without a null check; a recreated fragment reads it from its
 * saved state. Button clicks and cancels go to resultListener, identified by the type's code.
 */
public class CommonDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener {

    /**
     * ダイアログ種別。
     */
    private DialogType dialogType = null;

    /**
     * Holds the view inflated by whichever builder ran last. buildTextDialog always runs first, so
     * this is a dialog_text view until a later builder inflates another. onClick reads the contact
     * name's EditText from it for code 11.
     */
    private View dialogView = null;

    /**
     * Set by the Back key listener installed in createDialog and cleared in onDismiss. Only a
     * dismissal caused by Back is reported as a cancel; a dismissal after a button click leaves it
     * false.
     */
    private boolean backKeyPressed = false;

    /**
     * ダイアログ作成（文字列表示のみ）。
     *
     * @return Builder
     */
    private AlertDialog.Builder buildTextDialog() {
        // Default builder for every code that the switch in createDialog doesn't name. It shows a
        // dialog_text view with the type's message, and adds the positive and negative buttons
        // only when their ids aren't -1. Both buttons report to onClick, and cancel events go to
        // this fragment.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));

        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(
                        Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        this.dialogView = inflater.inflate(R.layout.dialog_text, null);

        // 文字列
        if (this.dialogType.getMessageId() != -1 && this.dialogView != null) {
            TextView text = (TextView) this.dialogView.findViewById(R.id.dialog_text);
            // setText with an int treats it as a string resource id, so a messageId other than -1
            // must name a real string resource.
            text.setText(this.dialogType.getMessageId());
        }
        builder.setView(this.dialogView);

        // OKボタン
        if (this.dialogType.getPositiveButtonId() != -1) {
            builder.setPositiveButton(this.dialogType.getPositiveButtonId(), this);
        }

        // キャンセルボタン
        if (this.dialogType.getNegativeButtonId() != -1) {
            builder.setNegativeButton(this.dialogType.getNegativeButtonId(), this);
        }

        // createDialog makes every dialog non-cancelable afterwards, so Back and outside touches
        // don't raise this cancel event.
        builder.setOnCancelListener(this);

        return builder;
    }

    /**
     * ダイアログ作成（文字列表示のみ、文字列をパラメータとして渡す）。
     *
     * @return Builder
     */
    private AlertDialog.Builder buildAgentTextDialog() {
        // Works like buildTextDialog, except the message resource is a format string filled with
        // the AgentData argument. Without arguments an empty string is inserted, so a message with
        // one placeholder shows that spot blank.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));

        // 文字列
        String str = "";
        if(hasArguments()){
            str = getStringArgument("AgentData");
        }


        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(
                        Activity.LAYOUT_INFLATER_SERVICE);
        this.dialogView = inflater.inflate(R.layout.dialog_text, null);
        if (this.dialogType.getMessageId() != -1 && this.dialogView != null) {
            // getString(id, args) formats the resource with str as its first argument.
            String text = getString(this.dialogType.getMessageId(), str);
            TextView textview = (TextView) this.dialogView.findViewById(R.id.dialog_text);
            textview.setText(text);
        }
        builder.setView(this.dialogView);

        // OKボタン
        if (this.dialogType.getPositiveButtonId() != -1) {
            builder.setPositiveButton(this.dialogType.getPositiveButtonId(), this);
        }

        // キャンセルボタン
        if (this.dialogType.getNegativeButtonId() != -1) {
            builder.setNegativeButton(this.dialogType.getNegativeButtonId(), this);
        }

        builder.setOnCancelListener(this);
        return builder;
    }

    /**
     * ダイアログ作成（相談者選択ダイアログ）。
     *
     * @return Builder
     */
    private AlertDialog.Builder buildContactAddDialog() {
        // Inflates dialog_contact_add and pre-fills its EditText from AgentData only when that
        // string is non-empty. onClick later reads the same EditText through dialogView for code
        // 11, so this builder must be the last one to set dialogView.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));

        // 文字列（引数あり）
        String str = "";
        if (hasArguments()) {
            str = getStringArgument("AgentData");
        }

        // レイアウト設定
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        this.dialogView = inflater.inflate(R.layout.dialog_contact_add, null);
        // str starts as "", so without arguments the length check fails and the field keeps its
        // layout text.
        if (this.dialogView != null && str.length() > 0) {
            EditText editText =
                    (EditText) this.dialogView.findViewById(R.id.dialog_contact_add);
            editText.setText(str);
        }
        builder.setView(this.dialogView);

        // OKボタン
        if (this.dialogType.getPositiveButtonId() != -1) {
            builder.setPositiveButton(this.dialogType.getPositiveButtonId(), this);
        }

        // キャンセルボタン
        if (this.dialogType.getNegativeButtonId() != -1) {
            builder.setNegativeButton(this.dialogType.getNegativeButtonId(), this);
        }

        builder.setOnCancelListener(this);

        return builder;
    }

    /**
     * ダイアログ作成（文字列+3つのボタン表示）。
     *
     * @return Builder
     */
    private AlertDialog.Builder buildThreeButtonDialog() {
        // Text dialog for code 40000 with up to three buttons. onClick reports positive and
        // negative as clicks but the neutral button as a cancel. No cancel listener is set here;
        // createDialog handles Back for this code with a key listener instead.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));

        //文字列
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(
                        Activity.LAYOUT_INFLATER_SERVICE);
        this.dialogView = inflater.inflate(R.layout.dialog_text, null);
        if (this.dialogType.getMessageId() != -1 && this.dialogView != null) {
            TextView text = (TextView) this.dialogView.findViewById(R.id.dialog_text);
            text.setText(this.dialogType.getMessageId());
        }
        builder.setView(this.dialogView);

        // 3つのボタン表示
        if (this.dialogType.getPositiveButtonId() != -1) {
            builder.setPositiveButton(this.dialogType.getPositiveButtonId(), this);
        }

        // キャンセルボタン
        if (this.dialogType.getNegativeButtonId() != -1) {
            builder.setNegativeButton(this.dialogType.getNegativeButtonId(), this);
        }

        // ３つボタン
        if (this.dialogType.getNeutralButtonId() != -1) {
            builder.setNeutralButton(this.dialogType.getNeutralButtonId(), this);
        }

        return builder;
    }

    /**
     * ダイアログ作成（プログレス表示）。
     *
     * @return Builder
     */
    private AlertDialog.Builder buildProgressDialog() {
        // Progress dialog for codes 11002, 11008, 11012 and 11014. It inflates the type's layout
        // and puts the message into that layout's textView_progress. Only a negative button can be
        // added, and onClick reports it as a click with an empty Bundle.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));

        // レイアウト設定
        if (this.dialogType.getLayoutId() != -1) {
            LayoutInflater inflater =
                    (LayoutInflater) getActivity().getSystemService(
                            Activity.LAYOUT_INFLATER_SERVICE);
            this.dialogView = inflater.inflate(this.dialogType.getLayoutId(), null);

            builder.setView(this.dialogView);
        }

        // プログレス文言
        if (this.dialogType.getMessageId() != -1) {
            // The lookup runs on dialogView, so when layoutId is -1 it searches the dialog_text
            // view left by buildTextDialog.
            TextView textView = (TextView) this.dialogView.findViewById(R.id.textView_progress);
            // getText(...).toString() sets the message as plain text and drops any styling the
            // resource carries.
            textView.setText(getResources().getText(this.dialogType.getMessageId()).toString());
        }

        // キャンセルボタン
        if (this.dialogType.getNegativeButtonId() != -1) {
            builder.setNegativeButton(this.dialogType.getNegativeButtonId(), this);
        }

        builder.setOnCancelListener(this);

        return builder;
    }

    /**
     * ダイアログ作成（カスタムレイアウト）。
     *
     * @return Builder
     */
    private AlertDialog.Builder buildCustomLayoutDialog() {
        // Used for code 11001. The builder takes TransparentDialogTheme directly rather than
        // through a ContextThemeWrapper. It shows only the type's layout, with no message or
        // buttons, so nothing in the dialog lets the user close it.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.TransparentDialogTheme);

        // レイアウト設定
        if (this.dialogType.getLayoutId() != -1) {
            LayoutInflater inflater =
                    (LayoutInflater) getActivity().getSystemService(
                            Activity.LAYOUT_INFLATER_SERVICE);
            this.dialogView = inflater.inflate(this.dialogType.getLayoutId(), null);

            builder.setView(this.dialogView);
        }

        builder.setOnCancelListener(this);

        return builder;
    }

    /**
     * ダイアログ作成(OKで終端の文字列と引数ダイアログ)
     */
    private AlertDialog.Builder buildMessageDialog() {
        // Push dialog for codes 20000, 21000 and 22000. Its text comes from the Message argument
        // rather than a resource, since those types have messageId -1. No cancel listener is set;
        // Back is handled by the key listener that createDialog installs for these codes.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
        String str = "";
        if (hasArguments()) {
            str = getStringArgument("Message");
        }



        //文字列
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(
                        Activity.LAYOUT_INFLATER_SERVICE);
        this.dialogView = inflater.inflate(R.layout.dialog_text, null);
        TextView textview = (TextView) this.dialogView.findViewById(R.id.dialog_text);
        // With no arguments str stays "", so the dialog shows blank text above its buttons.
        textview.setText(str);
        builder.setView(this.dialogView);

        // OKボタン
        if (this.dialogType.getPositiveButtonId() != -1) {
            builder.setPositiveButton(this.dialogType.getPositiveButtonId(), this);
        }

        // キャンセルボタン
        if (this.dialogType.getNegativeButtonId() != -1) {
            builder.setNegativeButton(this.dialogType.getNegativeButtonId(), this);
        }


        return builder;
    }

    /**
     * ダイアログの作成（タイトル付）
     */
    private AlertDialog.Builder buildTitleDialog() {
        // Used for code 7301. Any layout from the type is added as the custom view next to the
        // message.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogTheme));
        // タイトル
        if (this.dialogType.getMessageId() != -1) {
            // Here the message id goes to setMessage rather than into a TextView.
            builder.setMessage(this.dialogType.getMessageId());
        }
        // レイアウト設定
        if (this.dialogType.getLayoutId() != -1) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);
            this.dialogView = inflater.inflate(this.dialogType.getLayoutId(), null);

            builder.setView(this.dialogView);
        }
        // OKボタン
        if (this.dialogType.getPositiveButtonId() != -1) {
            builder.setPositiveButton(this.dialogType.getPositiveButtonId(), this);
        }
        // キャンセルボタン
        if (this.dialogType.getNegativeButtonId() != -1) {
            builder.setNegativeButton(this.dialogType.getNegativeButtonId(), this);
        }
        builder.setOnCancelListener(this);

        return builder;
    }

    /**
     * Reports a cancel with only the code, unlike onClick, which also passes a Bundle.
     */
    @Override
    protected void handleCancel(DialogInterface dialog) {
        // ダイアログ画面が閉じられた
        this.resultListener.onDialogCancel(this.getDialogType());
    }

    /**
     * Picks the builder from the type's code, makes the dialog non-cancelable, and registers this
     * fragment as its dismiss listener so onDismiss sees each dismissal.
     */
    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {

        // ビルダー取得（該当しない種別は文字列表示のみ）
        AlertDialog.Builder builder = buildTextDialog();
        // buildTextDialog has already run for every code, so a matching case replaces both the
        // builder and usually dialogView. For example, code 11 ends with the dialog_contact_add
        // view, while code 3201 keeps the text builder.
        switch (this.dialogType.getCode()) {

            // 相談者追加
            case 11:
                builder = buildContactAddDialog();
                break;

            // 引数の文字列を埋め込んだ文字列表示
            case 3203:
                builder = buildAgentTextDialog();
                break;

            // タイトル付
            case 7301:
                builder = buildTitleDialog();
                break;

            // プログレス表示
            case 11002:
            case 11008:
            case 11012:
            case 11014:
                builder = buildProgressDialog();
                break;

            // プログレスのみ
            case 11001:
                builder = buildCustomLayoutDialog();
                break;

            // プッシュ通知のメッセージ
            case 20000:
            case 21000:
            case 22000:
                builder = buildMessageDialog();
                break;

            // 3ボタンのダイアログ
            case 40000:
                builder = buildThreeButtonDialog();
                break;
        }

        Dialog dialog = builder.create();
        // Outside touches never close any dialog type.
        dialog.setCanceledOnTouchOutside(false);

        // Every branch below ends with setCancelable(false); they differ only in whether the Back
        // key listener is added.
        if (this.dialogType.getCode() == 11002) {
            dialog.setCancelable(false);
        } else
            if (this.dialogType.getCode() == 20000
                    || this.dialogType.getCode() == 21000
                    || this.dialogType.getCode() == 22000
                    || this.dialogType.getCode() == 40000) {
                // メッセージ＋ボタンのダイアログ
                dialog.setCancelable(false);

                //Backキーの無効化
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    // Acts only on the key-up of Back. Other keys and the Back key-down return
                    // false and get default handling.
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                         KeyEvent keyEvent) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP
                                && keyCode == KeyEvent.KEYCODE_BACK) {
                            // Set before calling onDismiss so that method reports the press as a
                            // cancel and then resets the flag.
                            backKeyPressed = true;
                            // Called directly because the non-cancelable dialog would otherwise
                            // ignore Back.
                            onDismiss(dialogInterface);
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                dialog.setCancelable(false);
            }

        dialog.setOnDismissListener(this);

        return dialog;
    }

    /**
     * ダイアログ種別を設定します.
     * @param dialogType ダイアログ種別
     */
    public void setDialogType(DialogType dialogType) {
        // Only stores the type; a dialog that was already created keeps the builder chosen from
        // the earlier type.
        this.dialogType = dialogType;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // A fragment recreated by the system gets its type back from the state saved below.
        if (savedInstanceState != null) {
            // As an enum, DialogType is Serializable, and the restored value is the same constant
            // that was saved.
            this.dialogType = (DialogType) savedInstanceState.getSerializable("DialogType");
        }
    }

    @Override
    protected void saveState(Bundle outState) {
        // Must use the same "DialogType" key that afterCreate reads.
        outState.putSerializable("DialogType", this.dialogType);
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Builds the answer per button. Positive sends a Bundle whose input_data depends on the
        // code, negative sends an empty Bundle, and neutral or any other value is reported as a
        // cancel with no Bundle. Every path ends by dismissing, even when resultListener is null.
        Bundle result;
        String strData;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                DisasterLog.logDebug(" OK ");
                if (this.resultListener != null) {
                    result = new Bundle();
                    // Codes 11, 3203, 21000 and 22000 put a string in input_data. For example,
                    // code 21000 hands back the PushDialogUrl argument it was shown with, while
                    // 20000 and all other codes send an empty Bundle.
                    switch (this.dialogType.getCode()) {
                        // 相談者追加ダイアログは相談者名を戻す
                        case 11:
                            // Reads the live EditText from dialogView, so the result is what the
                            // user typed; it equals the AgentData pre-fill only if left unchanged.
                            EditText editText =
                                    (EditText) this.dialogView.findViewById(R.id.dialog_contact_add);
                            strData = editText.getText().toString();
                            result.putString("input_data", strData);
                            break;
                        // その他の種別は引数を受け取って値を返す
                        case 3203:
                            strData = getStringArgument("AgentData");

                            result.putString("input_data", strData);
                            break;
                        case 21000:
                            strData = getStringArgument("PushDialogUrl");
                            result.putString("input_data", strData);
                            break;
                        case 22000:
                            strData = getStringArgument("HistoryId");
                            result.putString("input_data", strData);
                            break;
                        default:
                            break;
                    }

                    this.resultListener.onDialogClick(this.getDialogType(), which, result);
                }

                break;
            case DialogInterface.BUTTON_NEGATIVE:
                DisasterLog.logDebug(" CANCEL ");
                if (this.resultListener != null) {
                    result = new Bundle();
                    this.resultListener.onDialogClick(this.getDialogType(), which, result);
                }

                break;
            case DialogInterface.BUTTON_NEUTRAL:
            default:
                // For the three-button type 40000, this is where its neutral button lands.
                if (this.resultListener != null) {
                    this.resultListener.onDialogCancel(this.getDialogType());
                }
        }
        this.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base dismiss handling always runs first, before any cancel report.
        super.onDismiss(dialog);
        // Runs on every dismissal but reports only those marked by the Back listener. Resetting
        // the flag stops a later dismissal from being reported a second time.
        if (backKeyPressed == true) {
            resultListener.onDialogCancel(this.getDialogType());
            backKeyPressed = false;
        }
    }

    /**
     * ダイアログ種別を取得します.
     * @return ダイアログ種別
     */
    @Override
    public int getDialogType() {
        // -1 means no type is set, but many DialogType constants also carry code -1, so a listener
        // can't tell them apart by this value.
        return (dialogType != null) ? dialogType.getCode() : -1;
    }
}
