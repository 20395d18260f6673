/*
 * Gives typed access to the eleven views of the activity_main layout plus its FrameLayout root.
 * Callers either inflate the layout through one of the two inflate overloads, both ending in bind,
 * or call bind on a view tree they already have. bind looks up each required child by ID in a
 * fixed order and stops at the first one it cannot find, throwing NullPointerException with that
 * ID's resource name. Once built, every public field holds a non-null view.
 */
package com.velberex.louangeradio974.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.velberex.louangeradio974.R;

/**
 * View binding for the main activity layout.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * bind casts the view it is given to FrameLayout, so a layout whose root is another type throws
   * ClassCastException there.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView batteryHint;

  @NonNull
  public final LinearLayout batteryHintContainer;

  @NonNull
  public final ImageView batteryHintIcon;

  @NonNull
  public final MaterialButton playPauseButton;

  @NonNull
  public final MaterialCardView playerCard;

  @NonNull
  public final TextView playerSubtitle;

  @NonNull
  public final TextView playerTitle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final FrameLayout splashContainer;

  @NonNull
  public final ImageView splashLogo;

  @NonNull
  public final WebView webView;

  /**
   * Only bind calls this, after confirming every view exists, which is what makes the non-null
   * fields hold true.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull TextView batteryHint,
      @NonNull LinearLayout batteryHintContainer, @NonNull ImageView batteryHintIcon,
      @NonNull MaterialButton playPauseButton, @NonNull MaterialCardView playerCard,
      @NonNull TextView playerSubtitle, @NonNull TextView playerTitle,
      @NonNull ProgressBar progressBar, @NonNull FrameLayout splashContainer,
      @NonNull ImageView splashLogo, @NonNull WebView webView) {
    this.rootView = rootView;
    this.batteryHint = batteryHint;
    this.batteryHintContainer = batteryHintContainer;
    this.batteryHintIcon = batteryHintIcon;
    this.playPauseButton = playPauseButton;
    this.playerCard = playerCard;
    this.playerSubtitle = playerSubtitle;
    this.playerTitle = playerTitle;
    this.progressBar = progressBar;
    this.splashContainer = splashContainer;
    this.splashLogo = splashLogo;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against any container and the
    // view is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false; when attachToParent is true the root is added by hand
    // afterwards. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID whose lookup
    // failed.
    int id;
    // Each lookup breaks out of this block on its first null, so control reaches the return inside
    // it only when all eleven views were found.
    missingId: {
      id = R.id.batteryHint;
      // The cast follows the lookup, so a view with the right ID but the wrong class throws
      // ClassCastException instead of the missing-view error.
      TextView batteryHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (batteryHint == null) {
        break missingId;
      }

      id = R.id.batteryHintContainer;
      LinearLayout batteryHintContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (batteryHintContainer == null) {
        break missingId;
      }

      id = R.id.batteryHintIcon;
      ImageView batteryHintIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (batteryHintIcon == null) {
        break missingId;
      }

      id = R.id.playPauseButton;
      MaterialButton playPauseButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.playerCard;
      MaterialCardView playerCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (playerCard == null) {
        break missingId;
      }

      id = R.id.playerSubtitle;
      TextView playerSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (playerSubtitle == null) {
        break missingId;
      }

      id = R.id.playerTitle;
      TextView playerTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (playerTitle == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.splashContainer;
      FrameLayout splashContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (splashContainer == null) {
        break missingId;
      }

      id = R.id.splashLogo;
      ImageView splashLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (splashLogo == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The views are passed in the constructor's parameter order, not the lookup order; both
      // happen to match here.
      return new ActivityMainBinding((FrameLayout) rootView, batteryHint, batteryHintContainer,
          batteryHintIcon, playPauseButton, playerCard, playerSubtitle, playerTitle, progressBar,
          splashContainer, splashLogo, webView);
    }
    // Reached only through a break. For example, if playerCard is absent, id still holds
    // R.id.playerCard, and its resource name is placed in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
