/*
 * Binds the enrolment screen's layout to typed fields, so an activity can reach each widget
 * without repeating id lookups. Callers get an instance from inflate, which inflates the layout
 * and passes the root to bind, or they call bind directly on a view that is already inflated. bind
 * finds every child by id and hands them all to the private constructor. The object only holds
 * final references set once, and getRoot returns the outer layout that the caller shows. All
 * twenty views are required, and if any one is absent no binding is returned.
 */
package com.lanmelix.myfinger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanmelix.myfinger.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The constructor is private, so every instance comes from bind, and every field is non-null once
 * an instance exists.
 */
public final class ActivityEnrolmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final Button captureFinger2;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Button login;

  @NonNull
  public final TextView refresh;

  @NonNull
  public final RelativeLayout rlToolbar;

  @NonNull
  public final Button saveData;

  @NonNull
  public final ImageView selfieImg;

  @NonNull
  public final Button takeSelfie;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView textMessage1;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout toolbarr;

  /**
   * The wrapper layout and its editable field are kept as separate references: hint and error
   * display belong to the TextInputLayout, while typed text is read from the TextInputEditText
   * inside it.
   */
  @NonNull
  public final TextInputLayout userAadhar;

  @NonNull
  public final TextInputEditText userAadharEdit;

  @NonNull
  public final TextInputLayout userAttId;

  @NonNull
  public final TextInputEditText userAttIdEdit;

  @NonNull
  public final TextInputLayout username;

  @NonNull
  public final TextInputEditText usernameEdit;

  /**
   * Only stores the references and checks nothing itself, relying on bind having rejected every
   * null first.
   */
  private ActivityEnrolmentBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
      @NonNull Button captureFinger2, @NonNull ImageView imageView, @NonNull Button login,
      @NonNull TextView refresh, @NonNull RelativeLayout rlToolbar, @NonNull Button saveData,
      @NonNull ImageView selfieImg, @NonNull Button takeSelfie, @NonNull TextView textMessage,
      @NonNull TextView textMessage1, @NonNull TextView title, @NonNull LinearLayout toolbarr,
      @NonNull TextInputLayout userAadhar, @NonNull TextInputEditText userAadharEdit,
      @NonNull TextInputLayout userAttId, @NonNull TextInputEditText userAttIdEdit,
      @NonNull TextInputLayout username, @NonNull TextInputEditText usernameEdit) {
    this.rootView = rootView;
    this.back = back;
    this.captureFinger2 = captureFinger2;
    this.imageView = imageView;
    this.login = login;
    this.refresh = refresh;
    this.rlToolbar = rlToolbar;
    this.saveData = saveData;
    this.selfieImg = selfieImg;
    this.takeSelfie = takeSelfie;
    this.textMessage = textMessage;
    this.textMessage1 = textMessage1;
    this.title = title;
    this.toolbarr = toolbarr;
    this.userAadhar = userAadhar;
    this.userAadharEdit = userAadharEdit;
    this.userAttId = userAttId;
    this.userAttIdEdit = userAttIdEdit;
    this.username = username;
    this.usernameEdit = usernameEdit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // The caller passes this to setContentView or adds it to a container.
    return rootView;
  }

  @NonNull
  public static ActivityEnrolmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout params in the root's XML are not resolved against any
    // container. Use the three-argument form when a parent exists.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnrolmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false and the view is added by hand afterwards. With attach true, inflate
    // would return the parent instead of the inflated layout, and bind needs the layout itself.
    View root = inflater.inflate(R.layout.activity_enrolment, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    // Lookups run on the finished tree, whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static ActivityEnrolmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the shared error below, reporting the last looked-up id.
    int id;
    missingId: {
      // id is assigned before each lookup so that after a break it still holds the id that failed.
      // For example, if back is found but captureFinger2 is not, the error message names
      // captureFinger2's resource.
      id = R.id.back;
      // findChildViewById searches the root's descendants for the id, and the result is cast to
      // the declared variable type.
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.captureFinger2;
      Button captureFinger2 = ViewBindings.findChildViewById(rootView, id);
      if (captureFinger2 == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.refresh;
      TextView refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.rl_toolbar;
      RelativeLayout rlToolbar = ViewBindings.findChildViewById(rootView, id);
      if (rlToolbar == null) {
        break missingId;
      }

      id = R.id.saveData;
      Button saveData = ViewBindings.findChildViewById(rootView, id);
      if (saveData == null) {
        break missingId;
      }

      id = R.id.selfieImg;
      ImageView selfieImg = ViewBindings.findChildViewById(rootView, id);
      if (selfieImg == null) {
        break missingId;
      }

      id = R.id.takeSelfie;
      Button takeSelfie = ViewBindings.findChildViewById(rootView, id);
      if (takeSelfie == null) {
        break missingId;
      }

      id = R.id.textMessage;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.textMessage1;
      TextView textMessage1 = ViewBindings.findChildViewById(rootView, id);
      if (textMessage1 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbarr;
      LinearLayout toolbarr = ViewBindings.findChildViewById(rootView, id);
      if (toolbarr == null) {
        break missingId;
      }

      id = R.id.user_aadhar;
      TextInputLayout userAadhar = ViewBindings.findChildViewById(rootView, id);
      if (userAadhar == null) {
        break missingId;
      }

      id = R.id.user_aadhar_edit;
      TextInputEditText userAadharEdit = ViewBindings.findChildViewById(rootView, id);
      if (userAadharEdit == null) {
        break missingId;
      }

      id = R.id.user_att_id;
      TextInputLayout userAttId = ViewBindings.findChildViewById(rootView, id);
      if (userAttId == null) {
        break missingId;
      }

      id = R.id.user_att_id_edit;
      TextInputEditText userAttIdEdit = ViewBindings.findChildViewById(rootView, id);
      if (userAttIdEdit == null) {
        break missingId;
      }

      id = R.id.username;
      TextInputLayout username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.username_edit;
      TextInputEditText usernameEdit = ViewBindings.findChildViewById(rootView, id);
      if (usernameEdit == null) {
        break missingId;
      }

      // This is reached only when all twenty lookups succeeded. The cast assumes the layout's root
      // element is a RelativeLayout, and any other root type fails here with ClassCastException.
      return new ActivityEnrolmentBinding((RelativeLayout) rootView, back, captureFinger2, imageView,
          login, refresh, rlToolbar, saveData, selfieImg, takeSelfie, textMessage, textMessage1,
          title, toolbarr, userAadhar, userAadharEdit, userAttId, userAttIdEdit, username,
          usernameEdit);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws instead of returning null, so a binding with a missing view is never handed out.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
