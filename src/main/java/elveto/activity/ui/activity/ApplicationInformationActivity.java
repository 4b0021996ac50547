/*
 * Shows the app-information menu: onCreate puts one ApplicationInfoFragment in the container on a
 * fresh start, and a click on item 971 opens InformationActivity with that ID passed under
 * "ItemId".
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.fragment.ApplicationInfoFragment;
import app.callbacks.MenuItemClickListener;

import elveto.activity.R;

/**
 * アプリ関連機能 メインメニュー画面.<BR>
 *
 */
public class ApplicationInformationActivity extends BaseActivity_new implements MenuItemClickListener {

    /** 情報画面の表示 */
    private void showInformationFragment() {
        ApplicationInfoFragment settingMenuFragment = new ApplicationInfoFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment tag is the string "97".
        String tag = String.valueOf(97);
        transaction.replace(R.id.contents_container, settingMenuFragment, tag);
        transaction.commit();
    } // showInformationFragment

    /**
     * 情報画面開く.
     * @param menuId メニュー項目テーブルのメニュー項目ID
     */
    private void openInformationActivity(int menuId) {
        Intent intent = new Intent(getApplicationContext(), InformationActivity.class);
        intent.putExtra("ItemId", menuId);
        startActivity(intent);
    } // openInformationActivity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_new);
        setTopLayoutBackground(R.color.background_color_blue);
        // Skipped after recreation because the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            showInformationFragment();
        }
    } // onCreate

    @Override
    public void onMenuItemClick(int menuItemId, Bundle args) {
        switch (menuItemId) {
            // Only item 971 opens a screen; every other ID is ignored.
            case 971:
                openInformationActivity(menuItemId);
                break;
            default:
                break;
        }
    } // onMenuItemClick
}
