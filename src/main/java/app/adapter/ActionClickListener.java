/*
 * Performs one of four click actions chosen by an integer code, so one listener class serves the
 * image grid, the blur tool panel, the home screen's edit dialog and the save screen's popup. Each
 * instance holds a target and a data object whose real types depend on the code. onClick casts
 * both, null-checks them and then acts. Code 0 hands an image to the grid adapter's callback, 1
 * resets the blur tool panel, 2 spends a credit and opens an image, and any other value closes a
 * popup and returns to home.
 */
package app.adapter;

import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import androidx.navigation.fragment.FragmentKt;

import com.caltabex.blurphoto.BlurPhotoApp;
import com.caltabex.blurphoto.R;
import com.caltabex.blurphoto.billing.BillingViewModel;
import com.caltabex.blurphoto.customview.viewgroup.BlurToolConfigLayout;
import com.caltabex.blurphoto.data.Image;
import com.caltabex.blurphoto.ui.home.HomeFragment;
import com.caltabex.blurphoto.ui.save.SaveFragment;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Second argument of the action, and its type follows type: for example an Image for codes 0
     * and 2, but the owning fragment for the popup action.
     */
    public final Object data;
    // Selects which click action this instance performs
    public final int type;
    /**
     * Object the action works on. For the popup action the roles flip, so target holds the popup
     * window and data holds the fragment.
     */
    public final Object target;

    public ActionClickListener(int type, Object target, Object data) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        Object obj = this.data;
        Object obj2 = this.target;
        // A mismatched cast throws ClassCastException here, so type, target and data must be built
        // as a matching triple. A null target or data fails the non-null checks.
        switch (i) {
            case 0:
                ImagePagingAdapter imagePagingAdapter = (ImagePagingAdapter) obj2;
                Image image = (Image) obj;
                Intrinsics.checkNotNullParameter(imagePagingAdapter, "this$0");
                Intrinsics.checkNotNullParameter(image, "$image");
                // A null listener means nothing has subscribed, and the tap is dropped with no
                // effect.
                Function1<Image, ?> function = imagePagingAdapter.listener;
                if (function != null) {
                    function.invoke(image);
                    return;
                }
                return;
            case 1:
                BlurToolConfigLayout blurToolConfigLayout = (BlurToolConfigLayout) obj2;
                View view2 = (View) obj;
                Intrinsics.checkNotNullParameter(blurToolConfigLayout, "this$0");
                // Clears the selection and sliders first, then hides the passed view. INVISIBLE
                // keeps its layout space.
                blurToolConfigLayout.clearSelection();
                blurToolConfigLayout.hideSliders();
                view2.setVisibility(View.INVISIBLE);
                return;
            case 2:
                HomeFragment homeFragment = (HomeFragment) obj2;
                Image image2 = (Image) obj;
                Intrinsics.checkNotNullParameter(homeFragment, "this$0");
                Intrinsics.checkNotNullParameter(image2, "$image");
                // The credit is taken before the dialog closes and the image opens. With no
                // billing view model set, the image still opens and no credit is spent.
                BillingViewModel billingViewModel = BlurPhotoApp.billingViewModel;
                if (billingViewModel != null) {
                    billingViewModel.subtractOneCredit();
                }
                homeFragment.editOptionDialog.dismiss();
                homeFragment.openImage(image2);
                return;
            default:
                PopupWindow popupWindow = (PopupWindow) obj2;
                SaveFragment saveFragment = (SaveFragment) obj;
                Intrinsics.checkNotNullParameter(popupWindow, "$popupWindow");
                Intrinsics.checkNotNullParameter(saveFragment, "this$0");
                popupWindow.dismiss();
                try {
                    // Pops entries until the home destination is on top and keeps home itself,
                    // because inclusive is false.
                    FragmentKt.findNavController(saveFragment).popBackStack(R.id.homeFragment, false);
                    return;
                } catch (IllegalStateException e) {
                    Log.e(saveFragment.logTag, "NO parent when get nav controller, " + e.getMessage());
                    return;
                }
        }
    }
}
