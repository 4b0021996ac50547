/*
 * Shows the toolbar title in a single-line TextView, created on first use and centred among the
 * toolbar's children, in place of the Toolbar's built-in title. Every title getter and setter goes
 * through getCenteredTitleTextView, which builds and adds the view the first time it is called.
 * setTitleTextColor only affects a view that already exists, so a colour has to be set after the
 * first setTitle or getTitle call.
 */
package elveto.activity.ui.customControl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

/**
 * タイトルを中央に配置したツールバー
 */
public class TitleCenteredToolbar extends Toolbar {
    
    /**
     * Null until the first title access; after that it stays a child of the toolbar.
     */
    private AppCompatTextView centeredTitleView;
    
    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs   属性値
     */
    public TitleCenteredToolbar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * タイトル表示用のViewを取得する（未生成なら生成して追加する）
     *
     * @return タイトル用のView
     */
    private TextView getCenteredTitleTextView() {
        if (this.centeredTitleView == null) {
            this.centeredTitleView = new AppCompatTextView(getContext());
            // One line with an end ellipsis, so a long title is cut short rather than wrapping
            // onto more lines.
            this.centeredTitleView.setSingleLine();
            this.centeredTitleView.setEllipsize(TextUtils.TruncateAt.END);
            this.centeredTitleView.setTextAppearance(getContext(),
                    elveto.activity.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title); // ActionBarと同じスタイル
            final Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
            // Gravity CENTER on Toolbar.LayoutParams centres the view in the toolbar instead of
            // placing it after the navigation button.
            lp.gravity = Gravity.CENTER;
            this.centeredTitleView.setLayoutParams(lp);
            addView(this.centeredTitleView);
        }
        return this.centeredTitleView;
    }
    
    /**
     * タイトルを取得する
     */
    @Override
    public CharSequence getTitle() {
        // setTitle()をoverrideすると、getTitle()もoverrideする必要あり。
        final TextView center = getCenteredTitleTextView();
        // Returns the text as a String; before any title is set the new view holds empty text, so
        // that is what comes back.
        return center.getText().toString();
    }
    
    /**
     * リソースIDからタイトルを設定する
     *
     * @param id リソースID
     */
    @Override
    public void setTitle(final int id) {
        // リソースIDから来た場合、文字列に直してsetTitle()へ渡す
        setTitle(getResources().getString(id));
    }
    
    /**
     * タイトルを設定する
     *
     * @param title タイトル
     */
    @Override
    public void setTitle(final CharSequence title) {
        final TextView center = getCenteredTitleTextView();
        center.setText(title);
    }
    
    /**
     * タイトルテキストの色を設定する（タイトル用Viewが未生成なら何もしない）
     *
     * @param color 色
     */
    @Override
    public void setTitleTextColor(final int color) {
        final TextView center = this.centeredTitleView;
        if (center != null) {
            center.setTextColor(color);
        }
    }
}
