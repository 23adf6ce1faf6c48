/*
 * Gives typed access to one item of thumb_data_item_layout, with a RelativeLayout root holding two
 * text views and three image views. Both inflate overloads inflate that layout and pass the root
 * to bind, and bind also works on a view that is already inflated. bind finds each child by id in
 * a fixed order, builds the binding only if all five are present, and otherwise throws naming the
 * first missing id.
 */
package com.lanmelix.myfinger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmelix.myfinger.R;

public final class ThumbDataItemLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView attTime;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ImageView imgFace;

  @NonNull
  public final ImageView imgFinger;

  @NonNull
  public final TextView userCode;

  private ThumbDataItemLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView attTime,
      @NonNull ImageView imgDelete, @NonNull ImageView imgFace, @NonNull ImageView imgFinger,
      @NonNull TextView userCode) {
    this.rootView = rootView;
    this.attTime = attTime;
    this.imgDelete = imgDelete;
    this.imgFace = imgFace;
    this.imgFinger = imgFinger;
    this.userCode = userCode;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThumbDataItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThumbDataItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the item root itself, while parent, if given,
    // supplies its layout params.
    View root = inflater.inflate(R.layout.thumb_data_item_layout, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThumbDataItemLayoutBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    // Each failed lookup breaks out of this block to the error path, and id still holds the
    // missing view's id.
    missingId: {
      id = R.id.att_time;
      TextView attTime = ViewBindings.findChildViewById(rootView, id);
      if (attTime == null) {
        break missingId;
      }

      id = R.id.img_delete;
      ImageView imgDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.imgFace;
      ImageView imgFace = ViewBindings.findChildViewById(rootView, id);
      if (imgFace == null) {
        break missingId;
      }

      id = R.id.imgFinger;
      ImageView imgFinger = ViewBindings.findChildViewById(rootView, id);
      if (imgFinger == null) {
        break missingId;
      }

      id = R.id.userCode;
      TextView userCode = ViewBindings.findChildViewById(rootView, id);
      if (userCode == null) {
        break missingId;
      }

      // The root passed to bind must be a RelativeLayout, or this cast throws ClassCastException.
      return new ThumbDataItemLayoutBinding((RelativeLayout) rootView, attTime, imgDelete, imgFace,
          imgFinger, userCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
