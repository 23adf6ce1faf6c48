/*
 * Binds the enrolled-user list layout the same way as the attendance report binding, with one more
 * required view, the upload ImageView. inflate always inflates activity_enrol_user_list detached
 * and adds it to the parent only on request, so bind receives the layout root either way. bind
 * checks the six ids in declaration order and stops at the first absent one, which decides the id
 * named in the NullPointerException. Only when all six are present is the root cast and the holder
 * built.
 */
package com.lanmelix.myfinger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmelix.myfinger.R;

/**
 * Holds the list screen's root and its six child views: the toolbar icons, the list, the loading
 * spinner and the empty text.
 */
public final class ActivityEnrolUserListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView emptyTxt;

  @NonNull
  public final ProgressBar idPBLoading;

  @NonNull
  public final ImageView searchLocation;

  @NonNull
  public final RecyclerView thumbRecycler;

  @NonNull
  public final ImageView upload;

  /**
   * Private, so instances come only from bind, after every view has been checked as non-null.
   */
  private ActivityEnrolUserListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
      @NonNull TextView emptyTxt, @NonNull ProgressBar idPBLoading,
      @NonNull ImageView searchLocation, @NonNull RecyclerView thumbRecycler,
      @NonNull ImageView upload) {
    this.rootView = rootView;
    this.back = back;
    this.emptyTxt = emptyTxt;
    this.idPBLoading = idPBLoading;
    this.searchLocation = searchLocation;
    this.thumbRecycler = thumbRecycler;
    this.upload = upload;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEnrolUserListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater builds no layout params for the root from its layout_
    // attributes until it is added to some parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnrolUserListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching, so root is always the layout's own
    // root view rather than the parent.
    View root = inflater.inflate(R.layout.activity_enrol_user_list, parent, false);
    if (attachToParent) {
      // A null parent throws here when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnrolUserListBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.emptyTxt;
      TextView emptyTxt = ViewBindings.findChildViewById(rootView, id);
      if (emptyTxt == null) {
        break missingId;
      }

      id = R.id.idPBLoading;
      ProgressBar idPBLoading = ViewBindings.findChildViewById(rootView, id);
      if (idPBLoading == null) {
        break missingId;
      }

      id = R.id.search_location;
      ImageView searchLocation = ViewBindings.findChildViewById(rootView, id);
      if (searchLocation == null) {
        break missingId;
      }

      id = R.id.thumb_recycler;
      RecyclerView thumbRecycler = ViewBindings.findChildViewById(rootView, id);
      if (thumbRecycler == null) {
        break missingId;
      }

      // upload is checked last, so a layout missing both it and an earlier view, such as back,
      // reports the earlier id.
      id = R.id.upload;
      ImageView upload = ViewBindings.findChildViewById(rootView, id);
      if (upload == null) {
        break missingId;
      }

      // Casting requires the layout's root to be a RelativeLayout.
      return new ActivityEnrolUserListBinding((RelativeLayout) rootView, back, emptyTxt,
          idPBLoading, searchLocation, thumbRecycler, upload);
    }
    // Reached only through a break, when id still holds the resource id of the lookup that
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
