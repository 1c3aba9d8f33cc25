// Stand-in for readbook (com.nurmemet.readbook): told when the reader turns to another chapter.
package com.nurmemet.readbook.myInreface;

import org.json.JSONObject;

import java.util.ArrayList;

public interface OnChangeListener {
    /**
     * @param currentIndex the chapter shown, an index into data
     * @param maxIndex     the last index of data
     * @param percent      how far through the book, 0..100
     * @param thisContent  the shown chapter's "content"
     */
    void onChange(int currentIndex, int maxIndex, float percent, String thisContent, ArrayList<JSONObject> data);
}
