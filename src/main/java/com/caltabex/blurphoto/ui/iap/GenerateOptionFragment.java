/*
 * Shows the generate option screen by inflating its layout; the arguments bundle, when present, is
 * read in onCreate.
 */
package com.caltabex.blurphoto.ui.iap;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.caltabex.blurphoto.R;

public final class GenerateOptionFragment
extends Fragment {
    @Override
    public final void onCreate(Bundle object) {
        super.onCreate(object);
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            arguments.getString("param1");
            arguments.getString("param2");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The container is passed only for layout parameters; attachToRoot is false because the
        // fragment manager adds the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_generate_option, viewGroup, false);
    }
}
