/*
 * Binds the views of the call-screen layout to typed fields and holds the CallViewModel bound to
 * it. Each field is one view from that layout, passed in through the constructor. The static
 * inflate overloads all end in inflateInternal with R.layout.activity_call_screen, and the
 * overloads without a component pass DataBindingUtil.getDefaultComponent(). bind wraps a view that
 * has already been inflated from that layout. A subclass supplies setViewmodel, and getViewmodel
 * reads the protected mViewmodel field.
 */
package com.sollazo.databinding;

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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sollazo.R;
import com.sollazo.ui.call.CallViewModel;
import com.sollazo.ui.widget.SwipeButton;
import com.sollazo.ui.widget.VLCPlayerView;

public abstract class ActivityCallScreenBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout activityCallLayout;

  @NonNull
  public final Button answerBtn;

  @NonNull
  public final TextView answerBtnHint;

  /**
   * Marked nullable, so callers must check it before use. The same holds for guideline, guideline2
   * and timerContainer; every other view field is non-null.
   */
  @Nullable
  public final ImageView bottomBackdrop;

  @NonNull
  public final Button btnPermission;

  @NonNull
  public final ImageView camLogo;

  @NonNull
  public final TextView declineBtnHint;

  @NonNull
  public final Button declineCallBtn;

  @NonNull
  public final RelativeLayout errorStub;

  @Nullable
  public final Guideline guideline;

  @Nullable
  public final Guideline guideline2;

  @NonNull
  public final Button hangUpBtn;

  @NonNull
  public final TextView hangUpBtnHint;

  @NonNull
  public final ImageView icTimer;

  @NonNull
  public final TextView ignoreBtnHint;

  @NonNull
  public final Button ignoreCallBtn;

  @NonNull
  public final TextView incomingCallTitle;

  @NonNull
  public final ImageView muteBtn;

  @NonNull
  public final LinearLayout permissionsWindow;

  @NonNull
  public final ImageView speakerBtn;

  @NonNull
  public final SwipeButton swipeBtn;

  @NonNull
  public final TextView swipeBtnDesc;

  @NonNull
  public final TextView timer;

  @Nullable
  public final LinearLayout timerContainer;

  @NonNull
  public final TextView tvPermissionsDescription;

  @NonNull
  public final TextView tvPermissionsTitle;

  @NonNull
  public final VLCPlayerView vlcView;

  @Bindable
  protected CallViewModel mViewmodel;

  /**
   * Arguments must keep this order. Many share a type (several TextViews, Buttons and ImageViews),
   * so swapping two compiles but points the fields at the wrong views.
   */
  protected ActivityCallScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout activityCallLayout, Button answerBtn, TextView answerBtnHint,
      ImageView bottomBackdrop, Button btnPermission, ImageView camLogo, TextView declineBtnHint,
      Button declineCallBtn, RelativeLayout errorStub, Guideline guideline, Guideline guideline2,
      Button hangUpBtn, TextView hangUpBtnHint, ImageView icTimer, TextView ignoreBtnHint,
      Button ignoreCallBtn, TextView incomingCallTitle, ImageView muteBtn,
      LinearLayout permissionsWindow, ImageView speakerBtn, SwipeButton swipeBtn,
      TextView swipeBtnDesc, TextView timer, LinearLayout timerContainer,
      TextView tvPermissionsDescription, TextView tvPermissionsTitle, VLCPlayerView vlcView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activityCallLayout = activityCallLayout;
    this.answerBtn = answerBtn;
    this.answerBtnHint = answerBtnHint;
    this.bottomBackdrop = bottomBackdrop;
    this.btnPermission = btnPermission;
    this.camLogo = camLogo;
    this.declineBtnHint = declineBtnHint;
    this.declineCallBtn = declineCallBtn;
    this.errorStub = errorStub;
    this.guideline = guideline;
    this.guideline2 = guideline2;
    this.hangUpBtn = hangUpBtn;
    this.hangUpBtnHint = hangUpBtnHint;
    this.icTimer = icTimer;
    this.ignoreBtnHint = ignoreBtnHint;
    this.ignoreCallBtn = ignoreCallBtn;
    this.incomingCallTitle = incomingCallTitle;
    this.muteBtn = muteBtn;
    this.permissionsWindow = permissionsWindow;
    this.speakerBtn = speakerBtn;
    this.swipeBtn = swipeBtn;
    this.swipeBtnDesc = swipeBtnDesc;
    this.timer = timer;
    this.timerContainer = timerContainer;
    this.tvPermissionsDescription = tvPermissionsDescription;
    this.tvPermissionsTitle = tvPermissionsTitle;
    this.vlcView = vlcView;
  }

  /**
   * The nullable annotation allows clearing the view model by passing null.
   */
  public abstract void setViewmodel(@Nullable CallViewModel viewmodel);

  @Nullable
  public CallViewModel getViewmodel() {
    return mViewmodel;
  }

  @NonNull
  public static ActivityCallScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach step, then uses the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityCallScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated layout is added to root as with LayoutInflater; when
    // false, root only supplies the layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCallScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here or in the next overload, so a change of layout resource must be
    // made in both places.
    return ViewDataBinding.<ActivityCallScreenBinding>inflateInternal(inflater, R.layout.activity_call_screen, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityCallScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCallScreenBinding>inflateInternal(inflater, R.layout.activity_call_screen, null, false, component);
  }

  public static ActivityCallScreenBinding bind(@NonNull View view) {
    // Intended for a view already inflated from activity_call_screen, such as the content of an
    // activity. It uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCallScreenBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the inherited bind returns the general ViewDataBinding type.
    return (ActivityCallScreenBinding)bind(component, view, R.layout.activity_call_screen);
  }
}
