/*
 * Fills AdsViewActivity's listViewFreeApps and button9 fields from its view tree and clears them
 * again. The one-argument constructor looks the views up in the window's decor view, and each
 * lookup fails if the view is missing or has the wrong type. unbind nulls the fields once and
 * throws on a second call.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalbeza.app.talkingpuppy.R;

public class AdsViewActivity_ViewBinding implements Unbinder {
  private AdsViewActivity target;

  public AdsViewActivity_ViewBinding(AdsViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AdsViewActivity_ViewBinding(AdsViewActivity target, View source) {
    this.target = target;

    target.listViewFreeApps = Utils.findRequiredViewAsType(source, R.id.listViewFreeApps, "field 'listViewFreeApps'", ListView.class);
    target.button9 = Utils.findRequiredViewAsType(source, R.id.button9, "field 'button9'", Button.class);
  }

  @Override
  public void unbind() {
    AdsViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewFreeApps = null;
    target.button9 = null;
  }
}
