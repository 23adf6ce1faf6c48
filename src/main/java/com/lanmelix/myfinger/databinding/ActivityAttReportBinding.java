/*
 * Binds the attendance report layout. inflate builds the view tree from activity_att_report
 * without attaching it, optionally adds it to the given parent, and hands the root to bind. bind
 * looks up the five required children in a fixed order and wraps them with the root in an
 * immutable holder. If any child is absent, bind throws NullPointerException naming the first id
 * it cannot find. Callers then use the public final fields instead of calling findViewById.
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
 * Holds the list screen's root and its five child views: the toolbar icons, the list, the loading
 * spinner and the empty text.
 */
public final class ActivityAttReportBinding implements ViewBinding {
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

  private ActivityAttReportBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
      @NonNull TextView emptyTxt, @NonNull ProgressBar idPBLoading,
      @NonNull ImageView searchLocation, @NonNull RecyclerView thumbRecycler) {
    this.rootView = rootView;
    this.back = back;
    this.emptyTxt = emptyTxt;
    this.idPBLoading = idPBLoading;
    this.searchLocation = searchLocation;
    this.thumbRecycler = thumbRecycler;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAttReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAttReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets its layout params apply to the root. The
    // inflater still returns the inflated root rather than the parent, which bind needs.
    View root = inflater.inflate(R.layout.activity_att_report, parent, false);
    if (attachToParent) {
      // A null parent throws here when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAttReportBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    // Each failed lookup breaks out of this labelled block, which skips the return and reaches the
    // throw below.
    missingId: {
      id = R.id.back;
      // findChildViewById searches the root's children and their descendants, not the root itself.
      // The view's type comes from the assignment, so a matching id on another view class ends in
      // ClassCastException, not null.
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

      // Casting requires the layout's root to be a RelativeLayout.
      return new ActivityAttReportBinding((RelativeLayout) rootView, back, emptyTxt, idPBLoading,
          searchLocation, thumbRecycler);
    }
    // getResourceName yields the package:type/entry form, such as com.lanmelix.myfinger:id/back
    // when the back view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
