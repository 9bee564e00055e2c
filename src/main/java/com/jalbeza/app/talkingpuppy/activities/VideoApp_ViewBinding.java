/*
 * Connects VideoApp's view fields to views in its layout by id, and wires the share and no-ads
 * buttons to VideoApp.buttonShare and VideoApp.launchNoAds. The constructor finds each view once
 * and fails if a required id is missing or has the wrong type. unbind reverses this: it nulls each
 * field and detaches the two click listeners. The two clickable views are kept in fields of their
 * own because unbind still needs them after the target's fields are gone.
 */
package com.jalbeza.app.talkingpuppy.activities;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalbeza.app.talkingpuppy.R;

public class VideoApp_ViewBinding implements Unbinder {
  private VideoApp target;

  /**
   * buttonShareView and buttonNoAdsView are held only so unbind can remove the click listeners,
   * since the target's buttonShare and buttonNoAds fields are nulled before that step.
   */
  private View buttonShareView;

  private View buttonNoAdsView;

  /**
   * The single-argument form searches the whole activity window, starting from its decor view.
   */
  public VideoApp_ViewBinding(VideoApp target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final so the anonymous click listeners below can call back into it.
   */
  public VideoApp_ViewBinding(final VideoApp target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source and names the field in its message. The
    // typed lookups also throw if the view found is not of the given class.
    target.layoutMain = Utils.findRequiredViewAsType(source, R.id.layoutMain, "field 'layoutMain'", RelativeLayout.class);
    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", RelativeLayout.class);
    target.surfaceViewVideo = Utils.findRequiredViewAsType(source, R.id.surfaceViewVideo, "field 'surfaceViewVideo'", SurfaceView.class);
    target.layoutBottomButtons = Utils.findRequiredViewAsType(source, R.id.layoutBottomButtons, "field 'layoutBottomButtons'", LinearLayout.class);
    target.layoutRightButtons = Utils.findRequiredViewAsType(source, R.id.layoutRightButtons, "field 'layoutRightButtons'", LinearLayout.class);
    target.layoutLeftButtons = Utils.findRequiredViewAsType(source, R.id.layoutLeftButtons, "field 'layoutLeftButtons'", LinearLayout.class);
    target.layoutBottomStarsMusic = Utils.findRequiredViewAsType(source, R.id.layoutBottomStarsMusic, "field 'layoutBottomStarsMusic'", LinearLayout.class);
    target.layoutBottomStarsKitchen = Utils.findRequiredViewAsType(source, R.id.layoutBottomStarsKitchen, "field 'layoutBottomStarsKitchen'", LinearLayout.class);
    target.button1 = Utils.findRequiredViewAsType(source, R.id.button1, "field 'button1'", Button.class);
    target.button2 = Utils.findRequiredViewAsType(source, R.id.button2, "field 'button2'", Button.class);
    target.button3 = Utils.findRequiredViewAsType(source, R.id.button3, "field 'button3'", Button.class);
    target.button4 = Utils.findRequiredViewAsType(source, R.id.button4, "field 'button4'", Button.class);
    target.button5 = Utils.findRequiredViewAsType(source, R.id.button5, "field 'button5'", Button.class);
    target.button6 = Utils.findRequiredViewAsType(source, R.id.button6, "field 'button6'", Button.class);
    // The field button7 is filled from the view with id button_more_apps, not from an id named
    // button7.
    target.button7 = Utils.findRequiredViewAsType(source, R.id.button_more_apps, "field 'button7'", Button.class);
    target.button8 = Utils.findRequiredViewAsType(source, R.id.button8, "field 'button8'", Button.class);
    target.button9 = Utils.findRequiredViewAsType(source, R.id.button9, "field 'button9'", Button.class);
    // Kitchen group: the kitchen button, followed by the buttons numbered 18 to 24.
    target.button_kitchen = Utils.findRequiredViewAsType(source, R.id.button_kitchen, "field 'button_kitchen'", Button.class);
    target.button18Burger = Utils.findRequiredViewAsType(source, R.id.button18Burger, "field 'button18Burger'", Button.class);
    target.button19Drink = Utils.findRequiredViewAsType(source, R.id.button19Drink, "field 'button19Drink'", Button.class);
    target.button20Jajko = Utils.findRequiredViewAsType(source, R.id.button20Jajko, "field 'button20Jajko'", Button.class);
    target.button21Makaron = Utils.findRequiredViewAsType(source, R.id.button21Makaron, "field 'button21Makaron'", Button.class);
    target.button22Mikser = Utils.findRequiredViewAsType(source, R.id.button22Mikser, "field 'button22Mikser'", Button.class);
    target.button23Popcorn = Utils.findRequiredViewAsType(source, R.id.button23Popcorn, "field 'button23Popcorn'", Button.class);
    target.button24Salatka = Utils.findRequiredViewAsType(source, R.id.button24Salatka, "field 'button24Salatka'", Button.class);
    // Music group: the music button, followed by the buttons numbered 25 to 31.
    target.button_music = Utils.findRequiredViewAsType(source, R.id.button_music, "field 'button_music'", Button.class);
    target.button25Cymbals = Utils.findRequiredViewAsType(source, R.id.button25Cymbals, "field 'button25Cymbals'", Button.class);
    target.button26Guitar = Utils.findRequiredViewAsType(source, R.id.button26Guitar, "field 'button26Guitar'", Button.class);
    target.button27Harp = Utils.findRequiredViewAsType(source, R.id.button27Harp, "field 'button27Harp'", Button.class);
    target.button28Singing = Utils.findRequiredViewAsType(source, R.id.button28Singing, "field 'button28Singing'", Button.class);
    target.button29Saksophone = Utils.findRequiredViewAsType(source, R.id.button29Saksophone, "field 'button29Saksophone'", Button.class);
    target.button30ElectricGuitar = Utils.findRequiredViewAsType(source, R.id.button30ElectricGuitar, "field 'button30ElectricGuitar'", Button.class);
    target.button31Doublebass = Utils.findRequiredViewAsType(source, R.id.button31Doublebass, "field 'button31Doublebass'", Button.class);
    // These three are bound as plain View, so any view type at these ids is accepted.
    target.viewHead = Utils.findRequiredView(source, R.id.viewHead, "field 'viewHead'");
    target.viewBody = Utils.findRequiredView(source, R.id.viewBody, "field 'viewBody'");
    target.checkLayout = Utils.findRequiredView(source, R.id.checkLayout, "field 'checkLayout'");
    // The view is looked up once and kept in view, where it serves both the buttonShare field and
    // the click listener.
    view = Utils.findRequiredView(source, R.id.button_share, "field 'buttonShare' and method 'buttonShare'");
    // castView checks that the view found is a Button before it is stored.
    target.buttonShare = Utils.castView(view, R.id.button_share, "field 'buttonShare'", Button.class);
    buttonShareView = view;
    // DebouncingOnClickListener drops a tap that follows another too quickly, so a rapid double
    // tap calls buttonShare only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonShare();
      }
    });
    // This follows the same pattern as the share button; the description names launchNoAds, the
    // method that the click calls.
    view = Utils.findRequiredView(source, R.id.button_no_ads, "field 'buttonNoAds' and method 'launchNoAds'");
    target.buttonNoAds = Utils.castView(view, R.id.button_no_ads, "field 'buttonNoAds'", Button.class);
    buttonNoAdsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.launchNoAds();
      }
    });
  }

  @Override
  public void unbind() {
    VideoApp target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each bound field is set back to null, so VideoApp must not touch these views after unbind.
    target.layoutMain = null;
    target.bannerContainer = null;
    target.surfaceViewVideo = null;
    target.layoutBottomButtons = null;
    target.layoutRightButtons = null;
    target.layoutLeftButtons = null;
    target.layoutBottomStarsMusic = null;
    target.layoutBottomStarsKitchen = null;
    target.button1 = null;
    target.button2 = null;
    target.button3 = null;
    target.button4 = null;
    target.button5 = null;
    target.button6 = null;
    target.button7 = null;
    target.button8 = null;
    target.button9 = null;
    target.button_kitchen = null;
    target.button18Burger = null;
    target.button19Drink = null;
    target.button20Jajko = null;
    target.button21Makaron = null;
    target.button22Mikser = null;
    target.button23Popcorn = null;
    target.button24Salatka = null;
    target.button_music = null;
    target.button25Cymbals = null;
    target.button26Guitar = null;
    target.button27Harp = null;
    target.button28Singing = null;
    target.button29Saksophone = null;
    target.button30ElectricGuitar = null;
    target.button31Doublebass = null;
    target.viewHead = null;
    target.viewBody = null;
    target.checkLayout = null;
    target.buttonShare = null;
    target.buttonNoAds = null;

    // Removing the listeners cuts the link from these views back to target, which the anonymous
    // listeners capture.
    buttonShareView.setOnClickListener(null);
    buttonShareView = null;
    buttonNoAdsView.setOnClickListener(null);
    buttonNoAdsView = null;
  }
}
