/*
 * Gives typed access to the seven text views of the drawer_layout resource, whose root is a
 * LinearLayout. Both inflate overloads inflate the layout and hand the root to bind, and bind can
 * also be called on a view that is already inflated. bind looks up each child by id in a fixed
 * order and builds the binding only if every child is found. Otherwise it throws with the resource
 * name of the first missing id. The private constructor sets all fields once and they never
 * change.
 */
package com.lanmelix.myfinger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmelix.myfinger.R;

public final class DrawerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtAdded;

  @NonNull
  public final TextView txtAttList;

  @NonNull
  public final TextView txtEnrol;

  @NonNull
  public final TextView txtExit;

  @NonNull
  public final TextView txtNumber;

  @NonNull
  public final TextView txtSync;

  @NonNull
  public final TextView txtVersion;

  private DrawerLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView txtAdded,
      @NonNull TextView txtAttList, @NonNull TextView txtEnrol, @NonNull TextView txtExit,
      @NonNull TextView txtNumber, @NonNull TextView txtSync, @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.txtAdded = txtAdded;
    this.txtAttList = txtAttList;
    this.txtEnrol = txtEnrol;
    this.txtExit = txtExit;
    this.txtNumber = txtNumber;
    this.txtSync = txtSync;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root gets no layout params from a parent and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than the
    // parent. parent only supplies layout params here, and attaching happens just below.
    View root = inflater.inflate(R.layout.drawer_layout, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerLayoutBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    // Any break leaves this labeled block, skips the return and falls through to the error path.
    // So the id that was last assigned is the one reported.
    missingId: {
      id = R.id.txt_added;
      TextView txtAdded = ViewBindings.findChildViewById(rootView, id);
      if (txtAdded == null) {
        break missingId;
      }

      id = R.id.txt_att_list;
      TextView txtAttList = ViewBindings.findChildViewById(rootView, id);
      if (txtAttList == null) {
        break missingId;
      }

      id = R.id.txt_enrol;
      TextView txtEnrol = ViewBindings.findChildViewById(rootView, id);
      if (txtEnrol == null) {
        break missingId;
      }

      id = R.id.txt_exit;
      TextView txtExit = ViewBindings.findChildViewById(rootView, id);
      if (txtExit == null) {
        break missingId;
      }

      id = R.id.txt_number;
      TextView txtNumber = ViewBindings.findChildViewById(rootView, id);
      if (txtNumber == null) {
        break missingId;
      }

      id = R.id.txt_sync;
      TextView txtSync = ViewBindings.findChildViewById(rootView, id);
      if (txtSync == null) {
        break missingId;
      }

      id = R.id.txt_version;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      // The cast requires the bound view to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DrawerLayoutBinding((LinearLayout) rootView, txtAdded, txtAttList, txtEnrol,
          txtExit, txtNumber, txtSync, txtVersion);
    }
    // getResourceName turns the numeric id into its resource name, which makes the message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
