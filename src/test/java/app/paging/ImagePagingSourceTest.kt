/*
 * Checks ImagePagingSource over the integers 0 to 99 with pages of 30. One test checks that
 * loading around a mid-list key covers each item exactly once. The other checks that getRefreshKey
 * picks the start of the page under the anchor.
 */
package app.paging

import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImagePagingSourceTest {
    private val images = (0 until 100).toList()

    @Suppress("UNCHECKED_CAST")
    private val source = ImagePagingSource(images) as PagingSource<Int, Any>

    /**
     * Casts the result to a Page, so a load that returns an error fails the test with a
     * ClassCastException.
     */
    private fun page(params: LoadParams<Int>) = runBlocking { source.load(params) } as PagingSource.LoadResult.Page<Int, Any>

    @Test
    fun pagesAroundAMidListStartHoldEachImageOnce() {
        // The test expects two prepends from key 45 to reach item 0, and one append to reach item
        // 99.
        val first = page(LoadParams.Refresh(45, 30, false))
        val before = page(LoadParams.Prepend(first.prevKey!!, 30, false))
        val earliest = page(LoadParams.Prepend(before.prevKey!!, 30, false))
        val after = page(LoadParams.Append(first.nextKey!!, 30, false))
        assertNull(earliest.prevKey)
        assertEquals(images, earliest.data + before.data + first.data + after.data)
    }

    @Test
    fun aRefreshStartsAtTheNearestPage() {
        val pages = listOf(page(LoadParams.Refresh(null, 30, false)), page(LoadParams.Append(30, 30, false)))
        // Anchor 40 lies in the second page (items 30..59), so the key is 30. Anchor 10 lies in
        // the first page, so the key is 0.
        assertEquals(30, source.getRefreshKey(PagingState(pages, 40, PagingConfig(30, 2), 0)))
        assertEquals(0, source.getRefreshKey(PagingState(pages, 10, PagingConfig(30, 2), 0)))
    }
}
