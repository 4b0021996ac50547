/*
 * Provides small text helpers: turning regex matches in a TextView into links to one fixed URL,
 * checking strings for content, and parsing dates to null instead of throwing.
 */
package app.util;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

    /**
     * 指定したテキストをリンク付きに変更する。
     * @param linkUrl リンクに飛ばす先のURL
     * @param linkedStrings リンクに設定する文字列
     * @param addedTextView リンク付きテキストを変更するTextView
     */
    public static void addLinks(final String linkUrl, final String linkedStrings, TextView addedTextView) {
        if (linkUrl.isEmpty() || linkedStrings.isEmpty() || addedTextView == null) {
            return;
        }
        // linkedStrings is compiled as a regular expression, so characters such as . or ( act as
        // pattern syntax. Every match links to linkUrl because the transform filter ignores the
        // matched text.
        final Pattern pattern = Pattern.compile(linkedStrings);
        Linkify.addLinks(addedTextView, pattern, linkUrl, null, new Linkify.TransformFilter() {
            @Override
            public String transformUrl(final Matcher match, final String url) {
                return linkUrl;
            }
        });
    }

    /**
     * 文字列が空ではないかチェックする
     * @param text 対象の文字列
     * @return 空でなければtrue
     */
    public static boolean isNotEmpty(final String text) {
        return ((text != null) && (text.isEmpty() == false));
    }

    public static Date parseDate(String strDate, SimpleDateFormat sdf) {
        if(TextUtils.isEmpty(strDate)){
            return null;
        }

        // A parse failure prints its stack trace and gives null, as empty input does. parse reads
        // from the start of the text and may leave trailing characters unread.
        Date date = null;
        try {
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
