package com.caltabex.blurphoto.viewmodel;

import androidx.lifecycle.ViewModel;

import com.caltabex.blurphoto.api.ApiClient;

import d7.r_2;

import drawing.DrawingOriginator;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import l6.k_2;

import network.ApiService;

import okhttp3.OkHttpClient;

import v5.f_2;

public final class EditImageViewModel extends ViewModel {
    public final String tag;
    public final ApiService apiService;
    public final DrawingOriginator imageCache;

    public EditImageViewModel() {
        this.tag = "EditImageViewModel";
        OkHttpClient httpClient = ApiClient.httpClient;
        // The service is read from ApiClient when the ViewModel is built, and a null value fails
        // here.
        Object value = ApiClient.service.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
        this.apiService = (ApiService) value;
        this.imageCache = new DrawingOriginator();
    }

    // Converts the hex chunks of the string into bytes.
    public static byte[] hexStringToBytes(String hex) {
        ArrayList chunks = kotlin.text.c_2.R0(hex);
        ArrayList byteList = new ArrayList<>(k_2.R(chunks, 10));
        Iterator it = ((ArrayList<String>) chunks).iterator();
        while (it.hasNext()) {
            String chunk = (String) it.next();
            f_2.c(16);
            // Each chunk is parsed as base 16 and narrowed to a byte, which keeps the low 8 bits:
            // "7f" gives 127, and "ff" gives 255, which becomes -1. A chunk that is not valid hex
            // throws NumberFormatException.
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

    public final r_2 requestBackgroundMaskGenerate(String input) {
        return new r_2(new EditImageViewModel$requestBackgroundMaskGenerate$1(this, input, null));
    }
}
