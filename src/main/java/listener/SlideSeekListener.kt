package listener

import android.widget.SeekBar
import com.caltabex.blurphoto.customview.toolview.SlideToolConfigView

/** The slide tool's seek bar: shows the progress and hands it to onProgressChange, and to onStopTracking on release. */
class SlideSeekListener(private val view: SlideToolConfigView, private val kind: Int) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        SlideToolConfigView.bindingOf(view).progressText.text = progress.toString()
        view.onProgressChange?.invoke(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        view.onStopTracking?.invoke(seekBar.progress)
    }
}
