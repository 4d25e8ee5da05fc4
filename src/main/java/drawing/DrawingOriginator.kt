package drawing

import v4.DrawnPathData

/**
 * The undo/redo history of the blur mask. The edit view model keeps it, so it outlives the
 * editor's views; the drawing view replays [getPaths] to rebuild the mask.
 */
class DrawingOriginator {
    /** The steps drawn so far, oldest first. */
    val pathList: MutableList<DrawnPathData> = mutableListOf()
    private val wholeMask: MutableList<Boolean> = mutableListOf()
    private val undone: MutableList<Pair<DrawnPathData, Boolean>> = mutableListOf()

    /**
     * Adds a step; [isWholeMask] marks one that redraws the whole mask (iris, tilt, mask image)
     * rather than a stroke on it. A new step drops what was undone.
     */
    fun addPath(path: DrawnPathData, isWholeMask: Boolean) {
        pathList += path
        wholeMask += isWholeMask
        undone.clear()
    }

    fun canUndo() = pathList.isNotEmpty()

    fun canRedo() = undone.isNotEmpty()

    fun undo() {
        if (!canUndo()) return
        undone += pathList.removeAt(pathList.lastIndex) to wholeMask.removeAt(wholeMask.lastIndex)
    }

    fun redo() {
        if (!canRedo()) return
        val (path, isWholeMask) = undone.removeAt(undone.lastIndex)
        pathList += path
        wholeMask += isWholeMask
    }

    /** The steps to replay, oldest first. */
    fun getPaths(): List<DrawnPathData> = pathList.toList()

    fun history() = "steps: ${pathList.size} (whole masks: ${wholeMask.count { it }}), undone: ${undone.size}"
}
