/*
 * Holds a single EditFragment reference and marks it as a Kotlin Function, defining no behaviour
 * itself.
 */
package app.blur.edit;

import com.caltabex.blurphoto.ui.edit.EditFragment;

import kotlin.Function;

public final class EditFragmentHolder implements Function {
   public final EditFragment fragment;

   public EditFragmentHolder(EditFragment fragment) {
      this.fragment = fragment;
   }
}
