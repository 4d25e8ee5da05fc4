/*
 * Holds what the image editor uses: the shared ApiService taken from ApiClient and a fresh
 * DrawingOriginator for each ViewModel. Background-mask requests are handed off as a Flow of
 * Bitmaps, and a static helper turns hex text into a byte array.
 */
package com.caltabex.blurphoto.viewmodel;

import android.graphics.Bitmap;

import androidx.lifecycle.ViewModel;

import com.caltabex.blurphoto.api.ApiClient;

import drawing.DrawingOriginator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.flow.Flow;

import network.ApiService;

import okhttp3.OkHttpClient;

public final class EditImageViewModel extends ViewModel {
    public final String tag;
    public final ApiService apiService;
    public final DrawingOriginator drawingOriginator;

    public EditImageViewModel() {
        this.tag = "EditImageViewModel";
        OkHttpClient httpClient = ApiClient.httpClient;
        // ApiClient.service is a Lazy, so getValue creates the service on first use. A null result
        // fails here with a NullPointerException rather than later.
        Object value = ApiClient.service.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
        this.apiService = (ApiService) value;
        this.drawingOriginator = new DrawingOriginator();
    }

    // Converts the hex chunks of the string into bytes.
    public static byte[] hexStringToBytes(String hex) {
        // Example: "0aff" splits into "0a" and "ff", which parse to 10 and 255 and are stored as
        // bytes 10 and -1 after the narrowing cast. With odd length the last chunk is a single
        // digit. An empty string gives an empty array. A non-hex chunk throws
        // NumberFormatException.
        List<String> chunks = StringsKt.chunked(hex, 2);
        ArrayList byteList = new ArrayList<>(chunks.size());
        Iterator it = chunks.iterator();
        while (it.hasNext()) {
            String chunk = (String) it.next();
            byteList.add(Byte.valueOf((byte) Integer.parseInt(chunk, 16)));
        }
        byte[] result = new byte[byteList.size()];
        Iterator it2 = byteList.iterator();
        int i = 0;
        while (it2.hasNext()) {
            result[i] = ((Number) it2.next()).byteValue();
            i++;
        }
        return result;
    }

    /**
     * Passes this ViewModel and the input to backgroundMaskFlow and returns that Flow as it is.
     */
    public final Flow<Bitmap> requestBackgroundMask(String input) {
        return EditImageViewModelMaskKt.backgroundMaskFlow(this, input);
    }
}
