/*
 * Attaches LauncherActivity's seven @BindView fields to views under a root view. Only buttonNoAds
 * and buttonShare get click listeners here, forwarding to launchNoAds and buttonShare; the start,
 * wallpaper and other-apps buttons get their listeners in onCreate instead. unbind nulls all seven
 * fields, removes the two listeners and throws if called twice.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalbeza.app.talkingpuppy.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;

  /**
   * Kept so unbind can detach the listener, which holds the target.
   */
  private View view2131296376;

  private View view2131296386;

  /**
   * Searches the activity's whole window, starting at its decor view.
   */
  public LauncherActivity_ViewBinding(LauncherActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LauncherActivity_ViewBinding(final LauncherActivity target, View source) {
    this.target = target;

    View view;
    target.buttonStart = Utils.findRequiredViewAsType(source, R.id.buttonStart, "field 'buttonStart'", Button.class);
    target.buttonFunnyApps = Utils.findRequiredViewAsType(source, R.id.buttonFunnyApps, "field 'buttonFunnyApps'", Button.class);
    target.buttonSetWallpaper = Utils.findRequiredViewAsType(source, R.id.buttonSetWallpaper, "field 'buttonSetWallpaper'", Button.class);
    target.listViewFreeApps = Utils.findRequiredViewAsType(source, R.id.listViewFreeApps, "field 'listViewFreeApps'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.buttonNoAds, "field 'buttonNoAds' and method 'launchNoAds'");
    target.buttonNoAds = Utils.castView(view, R.id.buttonNoAds, "field 'buttonNoAds'", Button.class);
    view2131296376 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchNoAds();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonShare, "field 'buttonShare' and method 'buttonShare'");
    target.buttonShare = Utils.castView(view, R.id.buttonShare, "field 'buttonShare'", Button.class);
    view2131296386 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonShare();
      }
    });
    // testButton is a required lookup, so the layout must contain it on every device, even though
    // LauncherActivity shows it only on test devices.
    target.testButton = Utils.findRequiredViewAsType(source, R.id.testButton, "field 'testButton'", Button.class);
  }

  @Override
  public void unbind() {
    LauncherActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonStart = null;
    target.buttonFunnyApps = null;
    target.buttonSetWallpaper = null;
    target.listViewFreeApps = null;
    target.buttonNoAds = null;
    target.buttonShare = null;
    target.testButton = null;

    // Removing the listeners drops the views' references to the activity through the captured
    // target.
    view2131296376.setOnClickListener(null);
    view2131296376 = null;
    view2131296386.setOnClickListener(null);
    view2131296386 = null;
  }
}
