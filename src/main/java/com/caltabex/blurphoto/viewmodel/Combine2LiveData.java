package com.caltabex.blurphoto.viewmodel;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Intrinsics;

import app.livedata.wrappers.KindedObserver;

import s6.p_2;

public final class Combine2LiveData extends MediatorLiveData {
    public Object firstSource;
    public Object secondSource;

    /**
     * source1 and source2 must be different objects, because MediatorLiveData.addSource throws
     * IllegalArgumentException when the same LiveData is added again with another observer.
     * Sources are only observed while this has active observers.
     */
    public Combine2LiveData(MutableLiveData source1, MutableLiveData source2, final p_2 combine) {
        Intrinsics.checkNotNullParameter(source1, "source1");
        Intrinsics.checkNotNullParameter(source2, "source2");
        Intrinsics.checkNotNullParameter(combine, "combine");
        Combine2LiveData$1 onFirstChanged = new Combine2LiveData$1(this, combine);
        super.addSource(source1, new KindedObserver(4, onFirstChanged));
        Combine2LiveData$2 onSecondChanged = new Combine2LiveData$2(this, combine);
        super.addSource(source2, new KindedObserver(4, onSecondChanged));
    }
}
