// Stand-in for readbook (com.nurmemet.readbook): what a NurReaderView reads (chapters as JSON with "title"/"content") and its controls; only the members this app calls.
package com.nurmemet.readbook.buidler;

import android.content.Context;

import com.nurmemet.readbook.utils.NurReaderController;

import org.json.JSONObject;

import java.util.ArrayList;

public abstract class ReaderBuilder {
    private final Context context;
    private NurReaderController controller;
    private boolean stackFromEnd;

    public ReaderBuilder(Context context) {
        this.context = context;
    }

    /** The chapters, each with "title" and "content". */
    public abstract ArrayList<JSONObject> getData();

    /** The book's title, shown in the control bar. */
    public abstract String getTitle();

    public Context getContext() {
        return context;
    }

    public NurReaderController getController() {
        return controller;
    }

    public void setController(NurReaderController controller) {
        this.controller = controller;
    }

    public boolean isStackFromEnd() {
        return stackFromEnd;
    }

    /** Whether a book without a saved position opens at its last chapter. */
    public void setStackFromEnd(boolean stackFromEnd) {
        this.stackFromEnd = stackFromEnd;
    }
}
