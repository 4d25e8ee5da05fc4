/*
 * Checks the editor's iris and tilt-shift bottom sheet. openSheet opens the editor through
 * EditorTestHost, clicks the iris tool, and polls the child fragment manager until the sheet
 * tagged "ModalBottomSheet" exists and both of its previews have a drawable. onScreen turns points
 * in a preview's bitmap into view coordinates through that preview's matrix, so touches can aim at
 * the oval's anchors or the band's centre. Tests that read editor must call openSheet first,
 * because that is where the field is set. The apply tests confirm through a popup, wait for the
 * sheet to go, then read the editor's mask and path history.
 */
package com.caltabex.blurphoto.ui.edit

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.customview.iris.IrisImagePreview
import com.caltabex.blurphoto.data.Tool
import com.caltabex.blurphoto.waitUntil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode runs real bitmap drawing, which the preview alpha reads and the mask reads
 * rely on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IrisSheetTest {
    private val host = EditorTestHost()
    /**
     * Set only by openSheet; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var editor: EditFragment

    /** The editor's iris tool: the sheet, once its previews show the photo. */
    private fun openSheet(): IrisFragment {
        editor = host.openEditor()
        editor.binding.toolsViewFragmentEdit.findViewById<View>(R.id.tool_iris).performClick()
        // The wait's lambda looks the sheet up again on every poll, since it may not exist yet on
        // the first ones.
        var sheet: IrisFragment? = null
        waitUntil {
            sheet = editor.childFragmentManager.findFragmentByTag("ModalBottomSheet") as? IrisFragment
            sheet?.view != null && sheet!!.binding.irisView.drawable != null && sheet!!.binding.tiltShiftView.drawable != null
        }
        return sheet!!
    }

    /** A point of a preview's bitmap, in the view's coordinates through the matrix that shows it there. */
    private fun onScreen(shown: Matrix, p: PointF) =
        floatArrayOf(p.x, p.y).also { shown.mapPoints(it) }.let { PointF(it[0], it[1]) }

    @Test
    fun theSheetOpensExpandedAndFixedWithThePhoto() {
        val sheet = openSheet()
        // The sheet must open expanded, fixed in place and not dismissible. Its height cap is at
        // most 90% of the screen height, plus 1 px for rounding.
        assertTrue(sheet.behavior.state == BottomSheetBehavior.STATE_EXPANDED)
        assertFalse(sheet.behavior.isDraggable)
        assertFalse(sheet.isCancelable)
        assertTrue(sheet.behavior.maxHeight <= Resources.getSystem().displayMetrics.heightPixels * 0.9 + 1)
        waitUntil { sheet.binding.previewImage.drawable != null }
        assertTrue(sheet.binding.buttonIris.isSelected)
        // Opening the sheet leaves the editor's tool bar on the zoom tool.
        assertEquals(Tool.ZOOM, editor.binding.toolsViewFragmentEdit.currentTool.value)
    }

    @Test
    fun theIrisOvalIsMovedByItsCentre() {
        val sheet = openSheet()
        val iris = sheet.binding.irisView
        // The drag starts at the centre of centerBound; only the horizontal move of 30 px is
        // checked, within 0.5 px.
        val start = PointF(iris.centerBound.centerX(), iris.centerBound.centerY())
        host.touch(iris, MotionEvent.ACTION_DOWN to start, MotionEvent.ACTION_MOVE to PointF(start.x + 30, start.y + 10),
            MotionEvent.ACTION_UP to PointF(start.x + 30, start.y + 10))
        assertEquals(start.x + 30, iris.centerBound.centerX(), 0.5f)
    }

    /**
     * x and y are bitmap coordinates of the preview's rendered imageBitmap, truncated to whole
     * pixels.
     */
    private fun IrisImagePreview.shownAlpha(x: Float, y: Float) = Color.alpha(imageBitmap!!.getPixel(x.toInt(), y.toInt()))

    @Test
    fun draggingAnAnchorResizesTheSharpOvalToWhereTheFingerStops() {
        val sheet = openSheet()
        // Progress 100 gives a hard edge with no mask filter, so alpha just inside and just
        // outside the oval reads as a clean 255 or 0.
        sheet.binding.seekBarFragmentIris.progress = 100
        val iris = sheet.binding.irisView
        val centre = PointF(iris.originBitmap!!.width / 2f, iris.originBitmap!!.height / 2f)
        // The target is 40 px above the bitmap's centre, mapped into the view. The finger goes
        // down on ovalTop and moves there without lifting.
        val to = onScreen(iris.ovalFilterMatrix, PointF(centre.x, centre.y - 40))
        host.touch(iris, MotionEvent.ACTION_DOWN to onScreen(iris.ovalFilterMatrix, iris.ovalTop), MotionEvent.ACTION_MOVE to to)
        // ovalTop must follow the finger to within 1 px on screen.
        assertEquals(to.y, onScreen(iris.ovalFilterMatrix, iris.ovalTop).y, 1f)
        // The sharp area is the oval at twice its size: 80 px above the centre, no more.
        assertEquals(255, iris.shownAlpha(centre.x, centre.y - 70))
        assertEquals(0, iris.shownAlpha(centre.x, centre.y - 100))
    }

    @Test
    fun theTiltButtonShowsTheDraggableBandAndTheIrisButtonSwitchesBack() {
        val sheet = openSheet()
        sheet.binding.tiltShiftButton.performClick()
        assertEquals(View.VISIBLE, sheet.binding.tiltShiftView.visibility)
        assertEquals(View.INVISIBLE, sheet.binding.irisView.visibility)
        assertEquals(host.app.getString(R.string.tilt_shift_blur), sheet.binding.titleText.text)

        val tilt = sheet.binding.tiltShiftView
        // The band's centre anchor is held in bitmap coordinates and mapped through the preview's
        // image matrix to start the drag.
        val centre = PointF(tilt.centerAnchor.x, tilt.centerAnchor.y)
        val start = onScreen(tilt.imageMatrix, centre)
        host.touch(tilt, MotionEvent.ACTION_DOWN to start, MotionEvent.ACTION_MOVE to PointF(start.x, start.y + 20),
            MotionEvent.ACTION_UP to PointF(start.x, start.y + 20))
        // A 20 px downward drag must move the anchor lower in bitmap coordinates.
        assertTrue(tilt.centerAnchor.y > centre.y)

        sheet.binding.buttonIris.performClick()
        assertEquals(View.VISIBLE, sheet.binding.irisView.visibility)
        assertEquals(View.INVISIBLE, sheet.binding.tiltShiftView.visibility)
    }

    @Test
    fun theSeekBarSetsTheIntensityAndTheEyeHidesTheOverlay() {
        val sheet = openSheet()
        sheet.binding.seekBarFragmentIris.progress = 100
        // Full intensity means no mask filter. At 20 a blur filter softens the oval's edge.
        assertNull(sheet.binding.irisView.outerMaskPaint.maskFilter)
        sheet.binding.seekBarFragmentIris.progress = 20
        assertNotNull(sheet.binding.irisView.outerMaskPaint.maskFilter)
        // A soft edge: the oval's middle stays sharp.
        val iris = sheet.binding.irisView
        // Even with the softened edge, the bitmap's centre stays above 240 alpha.
        assertTrue(iris.shownAlpha(iris.originBitmap!!.width / 2f, iris.originBitmap!!.height / 2f) > 240)

        // One eye click sets hide on both previews; a second click clears it on the iris preview.
        sheet.binding.eyeButton.performClick()
        assertTrue(sheet.binding.irisView.hide)
        assertTrue(sheet.binding.tiltShiftView.hide)
        sheet.binding.eyeButton.performClick()
        assertFalse(sheet.binding.irisView.hide)
    }

    @Test
    fun aDecodedPhotoThatCannotBeDrawnOnIsCopiedForTheOval() {
        val iris = openSheet().binding.irisView
        val photo = BitmapFactory.decodeFile(host.photoPath)
        // A decoded file bitmap is immutable. Setting it on the preview must still give an image
        // of the same width, and the photo's own pixel stays the host's blue.
        assertFalse(photo.isMutable)
        iris.setImageDrawable(BitmapDrawable(iris.resources, photo))
        assertEquals(photo.width, iris.imageBitmap!!.width)
        assertEquals(Color.BLUE, photo.getPixel(0, 0))
    }

    @Test
    fun closeLeavesTheDrawingAsItWas() {
        val sheet = openSheet()
        // Closing removes the sheet and leaves the path history empty.
        sheet.binding.buttonCloseFragmentIris.performClick()
        waitUntil { editor.childFragmentManager.findFragmentByTag("ModalBottomSheet") == null }
        assertEquals(0, editor.drawingImageView.drawingOriginator.getPaths().size)
    }

    /**
     * The apply button opens a confirm popup, and only its apply button commits. The helper then
     * waits for the sheet to leave the fragment manager.
     */
    private fun apply(sheet: IrisFragment) {
        sheet.binding.buttonApplyFragmentIris.performClick()
        val popup = shadowOf(host.app).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.button_apply_popup).performClick()
        waitUntil { editor.childFragmentManager.findFragmentByTag("ModalBottomSheet") == null }
    }

    @Test
    fun applyingTheIrisBlursOutsideTheOvalAsOneStep() {
        val sheet = openSheet()
        apply(sheet)
        // The iris commits as a single path and enables undo. The mask stays clear at the centre,
        // inside the oval, and is painted at the top-left corner.
        assertEquals(1, editor.drawingImageView.drawingOriginator.getPaths().size)
        assertTrue(editor.binding.buttonUndoFragmentEdit.isEnabled)
        val mask = editor.drawingImageView.maskBitmap!!
        assertEquals(0, Color.alpha(mask.getPixel(mask.width / 2, mask.height / 2)))
        assertTrue(Color.alpha(mask.getPixel(0, 0)) > 0)
    }

    @Test
    fun applyingTheTiltShiftBlursAboveAndBelowTheBand() {
        val sheet = openSheet()
        sheet.binding.tiltShiftButton.performClick()
        // In tilt-shift mode the confirm popup carries the tilt-shift text. Cancel closes it
        // without committing, so the later apply is the only path.
        sheet.binding.buttonApplyFragmentIris.performClick()
        val popup = shadowOf(host.app).latestPopupWindow
        assertEquals(host.app.getString(R.string.applyTiltshiftBlur), popup.contentView.findViewById<android.widget.TextView>(R.id.textView8).text)
        popup.contentView.findViewById<View>(R.id.button_cancel_popup).performClick()
        assertFalse(popup.isShowing)
        apply(sheet)
        assertEquals(1, editor.drawingImageView.drawingOriginator.getPaths().size)
        val mask = editor.drawingImageView.maskBitmap!!
        // The band crosses the middle: the top middle pixel is fully masked, and the centre stays
        // clear.
        assertEquals(255, Color.alpha(mask.getPixel(mask.width / 2, 0)))
        assertEquals(0, Color.alpha(mask.getPixel(mask.width / 2, mask.height / 2)))
    }
}
