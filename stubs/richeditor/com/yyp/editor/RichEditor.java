// Stand-in for RichEditor (com.yyp.editor): a WebView showing an editable HTML body; the HTML is kept in a field that typing (through a
// JavaScript bridge), setHtml and insertImage update; only the members this app calls.
package com.yyp.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Keeps the body HTML in a Java field and rebuilds the whole page from it, with padding, font size
 * and placeholder, on every setter call. The page's input, focus and blur events come back through
 * a JavaScript bridge and are posted to the main thread, where input replaces the field and
 * notifies the text listener; setHtml and insertImage notify it directly. A setPadding call made
 * before ready is set, as during the superclass constructor, pads the View itself.
 */
public class RichEditor extends WebView {

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    public interface OnEditorFocusListener {
        void onEditorFocus(boolean isFocus);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private String html = "";
    private String placeholder = "";
    private int fontSize = 16;
    private int[] padding = {0, 0, 0, 0};
    private boolean ready;
    private OnTextChangeListener textChangeListener;
    private OnEditorFocusListener focusListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "RichEditorBridge");
        ready = true;
        render();
    }

    /** Receives the editor's events from the page (on a WebView thread). */
    private class Bridge {
        @JavascriptInterface
        public void onInput(final String newHtml) {
            main.post(() -> {
                html = newHtml == null ? "" : newHtml;
                if (textChangeListener != null) textChangeListener.onTextChange(html);
            });
        }

        @JavascriptInterface
        public void onFocus(final boolean focus) {
            main.post(() -> {
                if (focusListener != null) focusListener.onEditorFocus(focus);
            });
        }
    }

    private void render() {
        if (!ready) return;
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>"
                + "body{margin:0;padding:" + padding[1] + "px " + padding[2] + "px " + padding[3] + "px " + padding[0] + "px;"
                + "font-size:" + fontSize + "px;word-wrap:break-word}"
                + "#editor{min-height:100%;outline:none}#editor:empty:before{content:attr(placeholder);color:#999}"
                + "img{max-width:100%}</style></head><body>"
                + "<div id=\"editor\" contenteditable=\"true\" placeholder=\"" + TextUtils.htmlEncode(placeholder) + "\"></div><script>"
                + "var e=document.getElementById('editor');e.innerHTML=" + JSONObject.quote(html) + ";"
                + "e.addEventListener('input',function(){RichEditorBridge.onInput(e.innerHTML);});"
                + "e.addEventListener('focus',function(){RichEditorBridge.onFocus(true);});"
                + "e.addEventListener('blur',function(){RichEditorBridge.onFocus(false);});"
                + "</script></body></html>";
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder == null ? "" : placeholder;
        render();
    }

    /** In CSS pixels. */
    public void setEditorFontSize(int px) {
        fontSize = px;
        render();
    }

    /** Pads the edited text inside the page (CSS pixels). */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (!ready) {
            super.setPadding(left, top, right, bottom);
            return;
        }
        padding = new int[]{left, top, right, bottom};
        render();
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setOnEditorFocusListener(OnEditorFocusListener listener) {
        focusListener = listener;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String contents) {
        html = contents == null ? "" : contents;
        render();
        if (textChangeListener != null) textChangeListener.onTextChange(html);
    }

    public void focusEditor() {
        requestFocus();
        evaluateJavascript("document.getElementById('editor').focus();", null);
    }

    /** Appends an image (and a line break) to the body. */
    public void insertImage(String url, String alt) {
        html += "<img src=\"" + TextUtils.htmlEncode(url) + "\" alt=\"" + TextUtils.htmlEncode(alt == null ? "" : alt) + "\"><br>";
        render();
        if (textChangeListener != null) textChangeListener.onTextChange(html);
    }
}
