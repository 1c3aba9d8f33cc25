/*
 * Checks the SQLite helper classes through the application context: goods and find search
 * histories live in separate stores, the wooden-fish counter is updated per user id, and the
 * reading position is kept per book. Add, update and drop each report success as a Boolean, and
 * empty keys are refused.
 */
package com.velvaro.yunshanwu.db

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.velvaro.yunshanwu.read.OperationBook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SQLite stores behind search histories, the wooden-fish counter and reading positions. */
@RunWith(RobolectricTestRunner::class)
class LocalStoresTest {
    /**
     * Every store in these tests is opened through the same application context.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun goodsAndFindHistoriesAreKeptApart() {
        val goods = OperationGoods()
        // An empty keyword is refused and not stored.
        assertFalse(goods.dataAdd(context, ""))
        assertTrue(goods.dataAdd(context, "念珠"))
        assertTrue(goods.dataAdd(context, "香炉"))
        assertTrue(OperationFind().dataAdd(context, "禅修"))
        // Queries return keywords in the order they were added.
        assertEquals(listOf("念珠", "香炉"), goods.dataQuery(context))
        assertEquals(listOf("禅修"), OperationFind().dataQuery(context))

        assertTrue(goods.dataDrop(context, "念珠"))
        // Dropping a keyword that is already gone reports false.
        assertFalse(goods.dataDrop(context, "念珠"))
        assertEquals(listOf("香炉"), goods.dataQuery(context))
    }

    @Test
    fun muyuCountIsUpdatedPerUser() {
        val muyu = OperationMuyu()
        // An update before any add reports false, so updating never inserts a row.
        assertFalse(muyu.dataUpdate(context, "5", "7", "功德"))
        assertTrue(muyu.dataAdd(context, "5", "7", "功德"))
        // Arguments are number, user id and content; this updates user 7's row in place, leaving
        // one row.
        assertTrue(muyu.dataUpdate(context, "12", "7", "平安"))
        val rows = muyu.dataQuery(context)
        assertEquals(1, rows.size)
        assertEquals("12", rows[0].getString("number"))
        assertEquals("平安", rows[0].getString("content"))
        assertTrue(muyu.dataDrop(context, "7"))
        assertTrue(muyu.dataQuery(context).isEmpty())
    }

    @Test
    fun readingPositionIsStoredPerBook() {
        val book = OperationBook()
        // An empty book id is refused.
        assertFalse(book.dataAdd(context, "", "1", "c1", "", "16", 0, ""))
        assertTrue(book.dataAdd(context, "3", "1", "c1", "第一品", "16", 2, "如是我闻"))
        assertTrue(book.dataUpdate(context, "3", "1", "c2", "第二品", "18", 5, "一时佛在"))
        // Updating book 9 fails because only book 3 has a row.
        assertFalse(book.dataUpdate(context, "9", "1", "c1", "", "16", 0, ""))
        val row = book.dataQuery(context).single()
        assertEquals("c2", row.getString("catalogId"))
        assertEquals(5, row.getInt("currentIndex"))
        assertEquals("18", row.getString("textSize"))
        assertTrue(book.dataDrop(context, "3"))
        assertTrue(book.dataQuery(context).isEmpty())
    }
}
