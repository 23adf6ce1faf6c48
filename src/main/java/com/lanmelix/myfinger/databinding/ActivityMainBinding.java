package com.lanmelix.myfinger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmelix.myfinger.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Holds the main screen's drawer root, the binding of the included drawer menu and the nine views
 * the activity uses, all looked up once in bind.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * The root itself, exposed under its id so the activity can open and close the drawer.
   */
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final DrawerLayoutBinding drawerLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView latText;

  @NonNull
  public final Button login;

  @NonNull
  public final TextView longText;

  @NonNull
  public final ImageView menu;

  @NonNull
  public final TextView refresh;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextInputEditText usernameEdit;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawer,
      @NonNull DrawerLayoutBinding drawerLayout, @NonNull ImageView imageView,
      @NonNull TextView latText, @NonNull Button login, @NonNull TextView longText,
      @NonNull ImageView menu, @NonNull TextView refresh, @NonNull TextView textMessage,
      @NonNull TextView title, @NonNull TextInputEditText usernameEdit) {
    this.rootView = rootView;
    this.drawer = drawer;
    this.drawerLayout = drawerLayout;
    this.imageView = imageView;
    this.latText = latText;
    this.login = login;
    this.longText = longText;
    this.menu = menu;
    this.refresh = refresh;
    this.textMessage = textMessage;
    this.title = title;
    this.usernameEdit = usernameEdit;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // A null parent throws here when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    missingId: {
      // The root carries the drawer id, so it is cast rather than searched for.
      DrawerLayout drawer = (DrawerLayout) rootView;

      // The include's id replaces the id of the included layout's root; its own binding then
      // checks the drawer menu's children.
      id = R.id.drawer_layout;
      View drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }
      DrawerLayoutBinding binding_drawerLayout = DrawerLayoutBinding.bind(drawerLayout);

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.latText;
      TextView latText = ViewBindings.findChildViewById(rootView, id);
      if (latText == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.longText;
      TextView longText = ViewBindings.findChildViewById(rootView, id);
      if (longText == null) {
        break missingId;
      }

      id = R.id.menu;
      ImageView menu = ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.refresh;
      TextView refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.textMessage;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.username_edit;
      TextInputEditText usernameEdit = ViewBindings.findChildViewById(rootView, id);
      if (usernameEdit == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, drawer, binding_drawerLayout,
          imageView, latText, login, longText, menu, refresh, textMessage, title, usernameEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
