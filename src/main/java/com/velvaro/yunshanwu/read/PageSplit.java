/*
 * Splits chapter text into screen-sized pages by laying it out in a TextView and reading where its
 * lines break. getPageLineCount works out how many lines fit from the view height and measured
 * line heights, and both getPage overloads use that count to cut the text at layout line ends into
 * consecutive NovelContentPage pieces. The TextView must already be measured and laid out, because
 * the view height and getLayout() are read straight after setText.
 */
package com.velvaro.yunshanwu.read;

import android.graphics.Rect;
import android.widget.TextView;

import java.util.ArrayList;

public class PageSplit {
    //计算某个textview一页能显示的行数
    public static int getPageLineCount(TextView tv) {

        // The full view height, padding included; the first line's height, which includes the
        // top-padding gap, is subtracted separately.
        int screenHeight = tv.getBottom() - tv.getTop();
        int showlines = 0;
        int paddingHeight = getLineHeight(0, tv);
        //设置PaddingTop时，第一行文字前有空隙
        int lineHeight = getLineHeight(1, tv);
        if (lineHeight != 0)
            showlines = 1 + (screenHeight - paddingHeight) / lineHeight;
        else
            showlines = 1;

        return showlines;
    }

    //获取某一行的高度
    public static int getLineHeight(int line, TextView tv) {
        Rect r = new Rect();
        tv.getLineBounds(line, r);
        return r.bottom - r.top;
        //返回这一行的高度的像素值
    }

    public static ArrayList<NovelContentPage> getPage(NovelContentPage tempPage, TextView tv) {        //page数据在这个函数里面分开
        String tempContent = tempPage.getPage_content();
        tv.setText(tempContent);
        int line_cout = tv.getLineCount();  //总行数
        int line_per_page = getPageLineCount(tv);          //每页行数

        // Example: 45 lines at 19 per page gives ceil(2.37) = 3 pages; no lines at all gives 0
        // pages and an empty list.
        int pageTotal = (int) Math.ceil(1.0 * line_cout / line_per_page);

        //拆分页面

        ArrayList<NovelContentPage> temp_pages = new ArrayList<>();

        for (int i = 0; i < pageTotal; i++) {
            int startPosition;
            int endPosition;
            NovelContentPage novelContentPage = new NovelContentPage();
            final int step = 1;
            //是否是第一页
            if (i != 0)
                startPosition = temp_pages.get(i - 1).getEnd_pos();
            else
                startPosition = 0;

            //是否是最后一页
            if (i != (pageTotal - 1))
                endPosition = tv.getLayout().getLineEnd(((i + step) * line_per_page) - 1);
            else
                endPosition = tempContent.length();


            novelContentPage.setStart_pos(startPosition);
            novelContentPage.setEnd_pos(endPosition);
            novelContentPage.setPage_id(i);

            //如果是第一页，设置好title

            if (i == 0) {
                novelContentPage.setFirstPage(true);
                novelContentPage.setTitle(tempPage.getTitle());
            }

            novelContentPage.setPage_content(tempContent.substring(startPosition, endPosition));

            // Pages built here are marked as not temporary, which the raw-string overload below
            // does not set.
            novelContentPage.setTempPage(false);


            temp_pages.add(novelContentPage);
        }

        return temp_pages;

    }


    /**
     * Same splitting as the overload above, but for a raw string and chapter name; the title goes
     * only on page 0.
     */
    public static ArrayList<NovelContentPage> getPage(String Content,String chapter_name, TextView tv) {        //page数据在这个函数里面分开

        tv.setText(Content);
        int line_cout = tv.getLineCount();  //总行数
        int line_per_page = getPageLineCount(tv);          //每页行数

        int pageTotal = (int) Math.ceil(1.0 * line_cout / line_per_page);

        //拆分页面

        ArrayList<NovelContentPage> temp_pages = new ArrayList<>();

        for (int i = 0; i < pageTotal; i++) {
            int startPosition;
            int endPosition;
            NovelContentPage novelContentPage = new NovelContentPage();
            final int step = 1;
            //是否是第一页
            if (i != 0)
                startPosition = temp_pages.get(i - 1).getEnd_pos();
            else
                startPosition = 0;

            //是否是最后一页
            if (i != (pageTotal - 1))
                endPosition = tv.getLayout().getLineEnd(((i + step) * line_per_page) - 1);
            else
                endPosition = Content.length();


            novelContentPage.setStart_pos(startPosition);
            novelContentPage.setEnd_pos(endPosition);
            novelContentPage.setPage_id(i);

            //如果是第一页，设置好title

            if (i == 0) {
                novelContentPage.setFirstPage(true);
                novelContentPage.setTitle(chapter_name);
            }

            novelContentPage.setPage_content(Content.substring(startPosition, endPosition));

            temp_pages.add(novelContentPage);
        }

        return temp_pages;

    }
}
