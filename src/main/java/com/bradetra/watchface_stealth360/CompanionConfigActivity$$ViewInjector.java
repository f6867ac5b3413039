/*
 * Binds CompanionConfigActivity's views and handlers. inject looks up each view by resource id in
 * source through the ButterKnife finder, stores the color picker and the four check boxes in the
 * target's fields, and attaches listeners that forward events to the target's methods. The two
 * buttons get click listeners but no field. reset clears the view fields again.
 */
package com.bradetra.watchface_stealth360;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.larswerkman.holocolorpicker.ColorPicker;

public class CompanionConfigActivity$$ViewInjector {
  /**
   * findRequiredView fails when an id is missing, and the quoted text names the field or method in
   * that error. The check box listeners are attached here, so any later setChecked that changes a
   * box also runs the target's handler.
   */
  public static void inject(ButterKnife.Finder finder, final CompanionConfigActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.picker, "field 'picker'");
    target.picker = (ColorPicker) view;
    view = finder.findRequiredView(source, R.id.swSweep, "field 'swSweep' and method 'onCheckedSweep'");
    target.swSweep = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // The CompoundButton argument is ignored; only the new checked state reaches the target.
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onCheckedSweep(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.swTranslucent, "field 'swTranslucent' and method 'onCheckedTranslucentCard'");
    target.swTranslucent = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onCheckedTranslucentCard(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.swWeather, "field 'swWeather' and method 'onCheckedWeather'");
    target.swWeather = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onCheckedWeather(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.swCels, "field 'swCels' and method 'onCheckedTempCels'");
    target.swCels = (CheckBox) view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onCheckedTempCels(p1);
        }
      });
    // btnHexColor has no field, so only its click is bound.
    view = finder.findRequiredView(source, R.id.btnHexColor, "method 'setColorByHex'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.setColorByHex();
        }
      });
    view = finder.findRequiredView(source, R.id.btnSynchronize, "method 'onClickSync'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClickSync();
        }
      });
  }

  /**
   * Only the fields are nulled; the listeners set in inject stay on their views and still refer to
   * the target.
   */
  public static void reset(CompanionConfigActivity target) {
    target.picker = null;
    target.swSweep = null;
    target.swTranslucent = null;
    target.swWeather = null;
    target.swCels = null;
  }
}
