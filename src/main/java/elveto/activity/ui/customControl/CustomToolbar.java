/*
 * Builds a toolbar row from the custom_toolbar layout, with a left navigation button, a centre
 * title and a right button, and styles them from the CustomToolbar XML attributes. Clicks on the
 * two buttons pass through onClick, which forwards them to the ToolbarListener. When an option
 * menu is set, the right button instead toggles a PopupMenu anchored to its icon, and clicks on
 * menu items go to the same listener. The optionMenuShowing flag mirrors the popup state; both
 * explicit dismissal and the popup's own dismiss callback clear it. Setting a right button icon or
 * title discards any option menu, so setOptionMenu has to be called after those.
 */
package elveto.activity.ui.customControl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.callbacks.ToolbarListener;

import app.util.ValidationUtils;

import elveto.activity.R;

/**
 * ツールバーコントロール
 */
public class CustomToolbar extends LinearLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {
    /**
     * Receives navigation, right button and menu item events; while it is null those events are
     * dropped and onMenuItemClick reports them as unhandled.
     */
    private ToolbarListener listener = null;

    /**
     * Non-null only between setOptionMenu and the next setRightButtonIcon or setRightButtonTitle
     * call; while it is set, the right button opens this menu instead of calling
     * onRightButtonClick.
     */
    private PopupMenu optionMenu = null;
    /**
     * Tracks whether the popup is open, so a second tap on the right button closes it rather than
     * reopening it.
     */
    private boolean optionMenuShowing = false;

    private FrameLayout navigationContainer = null;
    private ImageView navigationIcon = null;
    private TextView navigationTitle = null;
    private TextView title = null;
    private FrameLayout rightButtonContainer = null;
    private ImageView rightButtonIcon = null;
    private TextView rightButtonTitle = null;

    /**
     * Colours that setRightButtonEnabled swaps onto the right button title; the enabled one comes
     * from the toolbarButtonTitleColor attribute and the disabled one from the toolbar_disabled
     * colour resource.
     */
    private int rightButtonEnabledColor = 0;
    private int rightButtonDisabledColor = 0;

    private int navigationTitleColor = 0;
    private int navigationDisabledColor = 0;

    /**
     * コンストラクタ
     */
    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    // 初期化
    private void initialize(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout's views as children of the toolbar, so
        // the findViewById lookups below search them.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toolbar, this);

        this.navigationContainer = view.findViewById(R.id.frame_layout_navigation);
        this.navigationIcon = view.findViewById(R.id.image_view_navigation_icon);
        this.navigationTitle = view.findViewById(R.id.text_view_navigation_title);
        this.title = view.findViewById(R.id.text_view_title);
        this.rightButtonContainer = view.findViewById(R.id.frame_layout_right_button);
        this.rightButtonIcon = view.findViewById(R.id.image_view_right_button_icon);
        this.rightButtonTitle = view.findViewById(R.id.text_view_right_button_title);

        // 右ボタンはいったんdisableで初期化
        this.rightButtonContainer.setEnabled(false);

        // クリックイベントの設定
        this.navigationContainer.setOnClickListener(this);
        // Both containers share this object as click listener; onClick tells them apart by view
        // id.
        this.rightButtonContainer.setOnClickListener(this);

        // フォント設定
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomToolbar);
        //戻るボタン
        float size = a.getDimensionPixelOffset(R.styleable.CustomToolbar_toolbarButtonTitleSize, 0);
        // getDimensionPixelOffset returns the default 0 when the attribute is absent, so the
        // layout's own text size is kept unless a positive size is given; for example, 14sp at a
        // scaled density of 2 gives 28, applied in pixels.
        if (0 < size) {
            this.navigationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        // Unlike the title colour below, this colour is applied even when the attribute is
        // missing, in which case the default 0 (transparent black as an ARGB int) is set.
        this.navigationTitleColor = a.getColor(R.styleable.CustomToolbar_toolbarButtonTitleColor, 0);
        this.navigationTitle.setTextColor(this.navigationTitleColor);
        this.navigationDisabledColor = context.getResources().getColor(R.color.toolbar_disabled);

        // メッセージの設定
        String toolbarTitle = a.getString(R.styleable.CustomToolbar_toolbarTitle);
        if (null != toolbarTitle) {
            title.setText(toolbarTitle);
        }

        // メッセージ属性
        size = a.getDimensionPixelOffset(R.styleable.CustomToolbar_toolbarTitleSize, 0);
        if (0 < size) {
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        // The hasValue check keeps the layout's title colour when the attribute is absent, instead
        // of applying the 0 default.
        if (a.hasValue(R.styleable.CustomToolbar_toolbarTitleColor)) {
            int titleColor = a.getColor(R.styleable.CustomToolbar_toolbarTitleColor, 0);
            this.title.setTextColor(titleColor);
        }

        // 右ボタンタイトル属性（戻るボタンと同じ属性を使う）
        size = a.getDimensionPixelOffset(R.styleable.CustomToolbar_toolbarButtonTitleSize, 0);
        if (0 < size) {
            this.rightButtonTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        // The right button title reuses the back button's title attributes, so both always share
        // size and enabled color.
        this.rightButtonEnabledColor = a.getColor(R.styleable.CustomToolbar_toolbarButtonTitleColor, 0);
        this.rightButtonTitle.setTextColor(this.rightButtonEnabledColor);
        this.rightButtonDisabledColor = context.getResources().getColor(R.color.toolbar_disabled);

        // Returns the TypedArray to the system for reuse, so no attribute can be read from it
        // after this point.
        a.recycle();
    }

    /* ==============================
     * View.OnClickListener
     * ============================== */
    @Override
    public void onClick(View view) {
        // All clicks are dropped while ValidationUtils.isClickAllowed() returns false, before
        // either button is identified.
        if (!ValidationUtils.isClickAllowed()) {
            return;
        }

        switch (view.getId()) {
            case R.id.frame_layout_navigation:
                onNavigationButtonClicked();
                break;
            case R.id.frame_layout_right_button:
                onRightButtonClicked();
                break;
        }
    }

    //=======================================================================
    //  ナビゲーションバーボタンのクリックイベントを処理します。
    //=======================================================================
    private void onNavigationButtonClicked() {
        if (null != this.listener) {
            this.listener.onNavigationButtonClick();
        }
    }

    //=======================================================================
    //  右ボタンのクリックイベントを処理します。
    //=======================================================================
    private void onRightButtonClicked() {
        // With a menu set, the right button only toggles the popup and never reaches
        // listener.onRightButtonClick.
        if (null != this.optionMenu) {
            if (optionMenuShowing) {
                // 表示されているなら非表示にする
                dismissOptionMenu();
            } else {
                showOptionMenu();
            }
        } else {
            if (null != this.listener) {
                this.listener.onRightButtonClick();
            }
        }
    }

    //=======================================================================
    //  設定されたメニューを表示します。
    //=======================================================================
    public void showOptionMenu() {
        if (null != this.optionMenu) {
            // The flag is raised before show(); onDismiss later lowers it when the popup closes
            // because the user taps outside it or picks an item.
            this.optionMenuShowing = true;
            this.optionMenu.show();
        }
    }

    //=======================================================================
    //  設定されたメニューを非表示にします。
    //=======================================================================
    public void dismissOptionMenu() {
        // The flag is cleared even when no menu exists, which lets setRightButtonIcon and
        // setRightButtonTitle call this unconditionally.
        this.optionMenuShowing = false;
        if (null != this.optionMenu) {
            this.optionMenu.dismiss();
        }
    }

    /* ==============================
     * PopupMenu.OnDismissListener
     * ============================== */
    @Override
    public void onDismiss(PopupMenu menu) {
        this.optionMenuShowing = false;
    }

    /* ==============================
     * PopupMenu.OnMenuItemClickListener
     * ============================== */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning false tells PopupMenu the item was not handled; otherwise the listener's own
        // result is passed back.
        if (null == this.listener) {
            return false;
        }

        return this.listener.onMenuItemClick(menuItem);
    }

    /**
     * 設定されたメニューを右ボタンに設定します。
     *
     * @param resId 設定するメニュー
     */
    public void setOptionMenu(int resId) {
        // メニューアイコンを右ボタンに設定する（表示中のメニューは閉じる）
        setRightButtonIcon(R.drawable.option_menu);

        // メニューの設定
        if (null == this.optionMenu) {
            // setRightButtonIcon has just set optionMenu to null, so this always builds a new
            // PopupMenu anchored to the icon view, and items from an earlier setOptionMenu call
            // are not carried over.
            this.optionMenu = new PopupMenu(getContext(), this.rightButtonIcon);
        }
        this.optionMenu.getMenuInflater().inflate(resId, this.optionMenu.getMenu());
        // The listeners are attached to the new popup so that its item clicks and dismissals reach
        // onMenuItemClick and onDismiss.
        this.optionMenu.setOnMenuItemClickListener(this);
        this.optionMenu.setOnDismissListener(this);
    }

    /**
     * ツールバータイトルを設定します。
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * ツールバーイベントリスナーを設定します。
     *
     * @param listener リスナー
     */
    public void setToolbarEventListener(ToolbarListener listener) {
        this.listener = listener;
    }

    /**
     * 右ボタンの有効/無効を設定します。
     *
     * @param   enabled    true:有効、false:無効
     */
    public void setRightButtonEnabled(boolean enabled) {
        // アイコンを有効無効に
        this.rightButtonContainer.setEnabled(enabled);
        // Disabling the container stops taps from reaching onClick; the icon and title are toggled
        // as well so that their enabled state matches it.
        this.rightButtonIcon.setEnabled(enabled);

        // テキストを有効無効に
        this.rightButtonTitle.setEnabled(enabled);
        // The title colour is swapped explicitly between the two colours read in initialize.
        this.rightButtonTitle.setTextColor((enabled) ? this.rightButtonEnabledColor : this.rightButtonDisabledColor);
    }

    /**
     * 右ボタンにアイコンを設定します。
     *
     * @param resId 右ボタンに表示するアイコンのリソースID
     */
    public void setRightButtonIcon(int resId) {
        // 設定されたメニューを非表示にする
        dismissOptionMenu();
        // Dropping the menu makes later taps on the right button call listener.onRightButtonClick
        // instead of toggling a popup.
        this.optionMenu = null;

        // リソースIDが0なら右ボタンコンテナを非表示に
        if (0 == resId) {
            // A resource id of 0 means no icon: the drawable is cleared and the container is
            // hidden with GONE so it takes no space, while any other id shows the container.
            this.rightButtonIcon.setImageDrawable(null);
            this.rightButtonContainer.setVisibility(GONE);
        } else {
            this.rightButtonIcon.setImageResource(resId);
            this.rightButtonContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * 右ボタンにタイトルを設定します。<BR>
     * 設定されたメニューはクリアされます。
     */
    public void setRightButtonTitle(String title) {
        // 設定されたメニューを非表示にする
        dismissOptionMenu();
        // As in setRightButtonIcon, the menu is dropped so taps go to onRightButtonClick; this
        // method changes only the text and leaves the container's visibility as setRightButtonIcon
        // last set it.
        this.optionMenu = null;

        // タイトルを設定する
        this.rightButtonTitle.setText(title);
    }

    /**
     * 左ボタンにアイコンを設定して表示する
     */
    public void setNavigationIcon(int resId) {
        this.navigationIcon.setImageResource(resId);
        // The navigation title is cleared and hidden so only the icon shows, and the container is
        // made visible in case it was hidden.
        this.navigationTitle.setText("");
        this.navigationTitle.setVisibility(GONE);
        this.navigationContainer.setVisibility(VISIBLE);
    }
}
