/*
 * Checks DrawingOriginator's undo and redo history of drawn paths: undo takes the newest path off
 * the list, redo puts it back, and adding a path after an undo clears what could be redone.
 */
package drawing

import android.graphics.Path
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import v4.DrawnPathData
import v4.StrokeStyle

@RunWith(RobolectricTestRunner::class)
class DrawingOriginatorTest {
    private fun step() = Path().let { DrawnPathData(it, it, true, StrokeStyle(10f, 50, 100f)) }

    @Test
    fun undoAndRedoWalkTheHistory() {
        val history = DrawingOriginator()
        val first = step()
        val second = step()
        assertFalse(history.canUndo())
        history.addPath(first, false)
        history.addPath(second, true)

        history.undo()
        assertEquals(listOf(first), history.getPaths())
        assertTrue(history.canRedo())
        history.redo()
        assertEquals(listOf(first, second), history.getPaths())
        assertFalse(history.canRedo())
    }

    @Test
    fun aNewStepDropsWhatWasUndone() {
        val history = DrawingOriginator()
        history.addPath(step(), false)
        history.undo()
        // This second undo has nothing left to undo; it must do no harm and leave canUndo false.
        history.undo()
        assertFalse(history.canUndo())

        val next = step()
        // Adding after an undo discards the undone step, so only next remains and redo has nothing
        // to restore.
        history.addPath(next, false)
        assertFalse(history.canRedo())
        assertEquals(listOf(next), history.getPaths())
    }
}
