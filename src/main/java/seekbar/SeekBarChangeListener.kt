package seekbar

import android.widget.SeekBar
import com.caltabex.blurphoto.ui.edit.IrisFragment

/**
 * The iris sheet's intensity bar ([kind] 1): the progress, 0..100, is the preview's blur intensity
 * (100: a hard edge).
 */
class SeekBarChangeListener(private val fragment: IrisFragment, private val kind: Int) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        fragment.binding.irisView.setPaintIntensity(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
