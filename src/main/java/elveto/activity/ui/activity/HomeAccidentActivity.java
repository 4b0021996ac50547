/*
 * Shows the accident screen inside the shared footer layout. onCreate sets the layout, selects the
 * Accident tab, adds CarAccidentFragment with the activity's extras on a first creation, and
 * configures the toolbar so its back icon calls onBackPressed. onMenuItemClick maps menu IDs to
 * dialing an emergency number, opening the accident tab along with an external page, or starting
 * the contact screen.
 */
package elveto.activity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.callbacks.MenuItemClickListener;

import app.fragment.CarAccidentFragment;

import model.RootScreen;

import elveto.activity.R;

public final class HomeAccidentActivity extends BaseFooterActivity implements MenuItemClickListener{

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion(){}
    }

    private final View.OnClickListener backClickListener = view -> onBackPressed();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_new);

        setTopLayoutBackground(R.color.background_color_blue);
        selectBottomTab(HomeActivity.TabItem.Accident);
        // Added only on a first creation. After recreation the fragment manager restores the
        // fragment, and adding it again would stack a second copy.
        if(savedInstanceState == null){
            addAccidentFragment();
        }
        setupToolbar();
    }

    /** 事故画面のフラグメントを追加する */
    private final void addAccidentFragment(){
        Fragment car = new CarAccidentFragment();
        car.setArguments(getIntent().getExtras());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.contents_container, car, "172");
        transaction.commit();
    }



    /** ツールバーの設定 */
    private final void setupToolbar(){
        showToolbar(true);
        setToolbarTitle(R.string.house_accident_title);
        setToolbarTitleColor(R.color.white);
        setToolbarBackIcon(R.drawable.white_left);
        setToolbarBackListener(backClickListener);
        showToolbarCancel(false);
        setToolbarCancelListener(null);
    }

    private final void openHomeAccidentTab(){
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.putExtra("KEY_TAB_ITEM", HomeActivity.TabItem.Accident);
        // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward and delivers the tab
        // extra to it instead of creating a new instance.
        intent.setFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        startActivity(intent);
    }

    @Override
    public void onMenuItemClick(int id, Bundle extras){
        // 43: 119番, 44: 110番, 422: 事故受付サイト, 423: 事故受付センター連絡先
        if(id != 423) {
            // IDs other than the four listed do nothing.
            if(id != 422) {
                if(id == 44)
                    callPhone("110");
                else if(id == 43)
                    callPhone("119");
                return;
            }
            // Brings HomeActivity to the accident tab first, then opens the page in a new task.
            openHomeAccidentTab();
            startActionViewNewTask("https://accident-desk.example/csc/dfw/fnol/fire/tospage");
            return;
        }
        Intent intent = new Intent(this, AccidentReceptionCenterContactActivity.class);
        // Passes HOME_ACCIDENT as the root screen for the contact screen.
        intent.putExtra("KEY_ROOT_SCREEN", RootScreen.HOME_ACCIDENT);
        startActivity(intent);
    }
}
