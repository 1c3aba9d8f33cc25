package com.velvaro.yunshanwu.weight;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 禁止输入表情的输入框：输入或粘贴的 emoji 字符被过滤掉，其余文字保留。
 */
public class NoEmojiEditText extends AppCompatEditText {

    private static final InputFilter EMOJI_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = null;
            int i = start;
            while (i < end) {
                int cp = Character.codePointAt(source, i);
                int len = Character.charCount(cp);
                if (isEmoji(cp)) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.appendCodePoint(cp);
                }
                i += len;
            }
            // null keeps the source unchanged (and its spans); otherwise the emoji-free text.
            return kept;
        }
    };

    public NoEmojiEditText(Context context) {
        this(context, null);
    }

    public NoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(getFilters());
    }

    /**
     * The emoji filter is always kept, also when a caller (or android:maxLength) sets filters.
     */
    @Override
    public void setFilters(InputFilter[] filters) {
        for (InputFilter f : filters) {
            if (f == EMOJI_FILTER) {
                super.setFilters(filters);
                return;
            }
        }
        InputFilter[] all = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, all, 0, filters.length);
        all[filters.length] = EMOJI_FILTER;
        super.setFilters(all);
    }

    static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)   // pictographs, emoticons, transport, flags, extended-A
                || (cp >= 0x2600 && cp <= 0x27BF)  // miscellaneous symbols, dingbats
                || (cp >= 0x2300 && cp <= 0x23FF)  // watch, hourglass, media keys
                || (cp >= 0x2B00 && cp <= 0x2BFF)  // stars, arrows used as emoji
                || (cp >= 0xE0020 && cp <= 0xE007F) // tag sequences
                || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3 // joiner, emoji presentation, keycap
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x2122;
    }
}
