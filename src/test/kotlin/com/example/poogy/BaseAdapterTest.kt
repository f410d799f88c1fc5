/*
 * Checks BaseAdapter's filtering through a String subclass whose filter keeps items whose
 * lowercased text contains the query. Filtering with "JAZZ" is expected to match, so the test
 * relies on the adapter lowercasing the query before doAdd.
 */
package com.example.poogy

import com.example.poogy.base.BaseAdapter

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseAdapterTest {

    /**
     * doFilter goes straight to BaseAdapter; the second test expects a filter with it false to
     * leave no rows.
     */
    private class Titles(doFilter: Boolean) : BaseAdapter<String>(R.layout.list_item_search_result, doFilter) {
        init {
            setOnFilter(object : OnFilter<String> {
                override fun doAdd(item: String, charText: String) = item.lowercase().contains(charText)
            })
        }
    }

    @Test
    fun filterKeepsMatchesAndBlankRestores() {
        val adapter = Titles(doFilter = true)
        adapter.addAll(arrayListOf("Smooth Jazz", "Funny Cats", "Live jazz"))
        adapter.filter("JAZZ")
        assertEquals(listOf("Smooth Jazz", "Live jazz"), adapter.getAll())
        // Removing while filtered and then clearing the filter must change the full list too:
        // "Smooth Jazz" was row 0, so "Funny Cats" and "Live jazz" remain.
        adapter.remove(0)
        adapter.filter("")
        assertEquals(listOf("Funny Cats", "Live jazz"), adapter.getAll())
    }

    @Test
    fun filterWithFilteringOffLeavesNoRows() {
        val adapter = Titles(doFilter = false)
        adapter.addAll(arrayListOf("Smooth Jazz"))
        adapter.filter("jazz")
        assertEquals(emptyList<String>(), adapter.getAll())
    }
}
