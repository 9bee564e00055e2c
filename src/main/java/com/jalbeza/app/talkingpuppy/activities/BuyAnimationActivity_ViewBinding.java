/*
 * Connects BuyAnimationActivity to its layout. The constructor looks up five text and layout views
 * and four clickable views and stores them in the activity's fields. Each clickable view gets a
 * click listener that forwards to the activity method of the same name: exit, full, noAds or
 * fullNoAds. The clickable views are also kept in this object's own fields so unbind can later
 * detach their listeners. unbind may run only once, and afterwards the activity's bound fields are
 * null again.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalbeza.app.talkingpuppy.R;

public class BuyAnimationActivity_ViewBinding implements Unbinder {
  private BuyAnimationActivity target;

  /**
   * Holds the exit view. Each of these four view fields exists so unbind can remove the listener,
   * which captures the target.
   */
  private View view2131296381;

  private View view2131296391;

  private View view2131296379;

  private View view2131296380;

  /**
   * Uses the window's decor view as the search root, so every id is looked up across the
   * activity's whole window.
   */
  public BuyAnimationActivity_ViewBinding(BuyAnimationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BuyAnimationActivity_ViewBinding(final BuyAnimationActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookups throw when the id is absent from the source tree or the view
    // has another type; the quoted text only labels that error.
    target.purchaseFull = Utils.findRequiredViewAsType(source, R.id.purchaseFull, "field 'purchaseFull'", TextView.class);
    target.purchaseNoAds = Utils.findRequiredViewAsType(source, R.id.purchaseNoAds, "field 'purchaseNoAds'", TextView.class);
    target.purchaseFullNoAds = Utils.findRequiredViewAsType(source, R.id.purchaseFullNoAds, "field 'purchaseFullNoAds'", TextView.class);
    target.noAdsLayout = Utils.findRequiredViewAsType(source, R.id.noAdsLayout, "field 'noAdsLayout'", RelativeLayout.class);
    target.fullNoAdsLayout = Utils.findRequiredViewAsType(source, R.id.fullNoAdsLayout, "field 'fullNoAdsLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.exit, "field 'exit' and method 'exit'");
    target.exit = Utils.castView(view, R.id.exit, "field 'exit'", Button.class);
    view2131296381 = view;
    // The anonymous listener captures the final target parameter, so the view keeps a reference to
    // the activity until unbind clears the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.full, "field 'full' and method 'full'");
    target.full = Utils.castView(view, R.id.full, "field 'full'", ImageView.class);
    view2131296391 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.full(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.noAds, "field 'noAds' and method 'noAds'");
    target.noAds = Utils.castView(view, R.id.noAds, "field 'noAds'", ImageView.class);
    view2131296379 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.noAds(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fullNoAds, "field 'fullNoAds' and method 'fullNoAds'");
    target.fullNoAds = Utils.castView(view, R.id.fullNoAds, "field 'fullNoAds'", ImageView.class);
    view2131296380 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fullNoAds(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BuyAnimationActivity target = this.target;
    // A second call finds target already null and throws rather than repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.purchaseFull = null;
    target.purchaseNoAds = null;
    target.purchaseFullNoAds = null;
    target.noAdsLayout = null;
    target.fullNoAdsLayout = null;
    target.exit = null;
    target.full = null;
    target.noAds = null;
    target.fullNoAds = null;

    view2131296381.setOnClickListener(null);
    view2131296381 = null;
    view2131296391.setOnClickListener(null);
    view2131296391 = null;
    view2131296379.setOnClickListener(null);
    view2131296379 = null;
    view2131296380.setOnClickListener(null);
    view2131296380 = null;
  }
}
