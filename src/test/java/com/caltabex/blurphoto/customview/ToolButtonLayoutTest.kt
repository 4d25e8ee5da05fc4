/*
 * Checks that ToolButtonLayout's children select ZOOM, BLUR, ERASE, SHAPE, STYLE and IRIS in index
 * order, with only the clicked button selected each time.
 */
package com.caltabex.blurphoto.customview

import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.customview.viewgroup.ToolButtonLayout
import com.caltabex.blurphoto.data.Tool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolButtonLayoutTest {
    private val tools = ToolButtonLayout(Robolectric.buildActivity(MainActivity::class.java).setup().get(), null)

    @Test
    fun eachButtonPicksItsToolAndOnlyItStaysSelected() {
        val picked = (0 until tools.childCount).map { index ->
            tools.getChildAt(index).performClick()
            // After each click, the clicked index must be the only selected one.
            assertEquals(listOf(index), (0 until tools.childCount).filter { tools.getChildAt(it).isSelected })
            tools.currentTool.value
        }
        assertEquals(listOf(Tool.ZOOM, Tool.BLUR, Tool.ERASE, Tool.SHAPE, Tool.STYLE, Tool.IRIS), picked)
        assertEquals(R.id.shape, tools.getChildAt(Tool.SHAPE.ordinal).id)
    }

    @Test
    fun thePickedButtonAgainChangesNothingAndTheDefaultIsZoom() {
        tools.getChildAt(1).performClick()
        // With currentTool cleared, clicking the button that is already selected must not set the
        // tool again.
        tools.currentTool.value = null
        tools.getChildAt(1).performClick()
        assertEquals(null, tools.currentTool.value)

        // selectDefaultTool sets ZOOM and moves the selection from button 1 to button 0.
        tools.selectDefaultTool()
        assertEquals(Tool.ZOOM, tools.currentTool.value)
        assertTrue(tools.getChildAt(0).isSelected)
        assertFalse(tools.getChildAt(1).isSelected)
    }
}
