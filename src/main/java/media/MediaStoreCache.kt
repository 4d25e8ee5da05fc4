package media

import com.caltabex.blurphoto.data.Image
import model.Album

/** The images and albums of the last MediaStore query. */
class MediaStoreCache(initialCapacity: Int) {
    val images: MutableList<Image> = ArrayList(initialCapacity)
    val albums: HashMap<String, Album> = HashMap(initialCapacity)
}
