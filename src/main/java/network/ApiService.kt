package network

import com.caltabex.blurphoto.api.data.BlurBackgroundData
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The background-mask server: the photo goes up as Base64 PNG, the mask comes back as hex of a PNG. */
interface ApiService {
    @POST("blur-background")
    suspend fun generateBackgroundMask(@Body data: BlurBackgroundData): ResponseBody
}
