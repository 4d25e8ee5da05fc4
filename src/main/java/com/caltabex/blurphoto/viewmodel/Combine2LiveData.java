/*
 * A MediatorLiveData that keeps the latest value from each of two sources. Whenever either source
 * changes, it emits combine(first, second). A source that has not yet emitted leaves its slot
 * null, so combine must accept null in either position.
 */
package com.caltabex.blurphoto.viewmodel;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import app.livedata.wrappers.KindedObserver;

public final class Combine2LiveData extends MediatorLiveData {
    public Object firstSource;
    public Object secondSource;

    public Combine2LiveData(MutableLiveData source1, MutableLiveData source2, final Function2 combine) {
        Intrinsics.checkNotNullParameter(source1, "source1");
        Intrinsics.checkNotNullParameter(source2, "source2");
        Intrinsics.checkNotNullParameter(combine, "combine");
        // Example: source1 emits "a" before source2 has emitted, so this emits combine("a", null).
        // Then source2 emits 5, and the value becomes combine("a", 5).
        super.addSource(source1, new KindedObserver(4, value -> {
            firstSource = value;
            setValue(combine.invoke(firstSource, secondSource));
            return Unit.INSTANCE;
        }));
        super.addSource(source2, new KindedObserver(4, value -> {
            secondSource = value;
            setValue(combine.invoke(firstSource, secondSource));
            return Unit.INSTANCE;
        }));
    }
}
