/*
 * Wires the update screen's buttons to UnavailableFragment's handlers once the base fragment's
 * views are bound. Each of the six ids is looked up as optional, so a layout without one of them
 * just skips it. The check button and both try-again buttons go to checkForUpdates, both notify
 * buttons go to signUpNotify, and the update button goes to update.
 */
package com.dranevan.SabbathSchool.newui;

import android.view.View;

import butterknife.ButterKnife;

import com.dranevan.SabbathSchool.R;

public class UnavailableFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UnavailableFragment target, Object source) {
    // The base injection runs first so the inherited fields, such as the scroll container, are
    // bound before these listeners are attached.
    DocumentFragmentBase$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.check);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            View p0
          ) {
            target.checkForUpdates(p0);
          }
        });
    }
    view = finder.findOptionalView(source, R.id.try_again);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            View p0
          ) {
            target.checkForUpdates(p0);
          }
        });
    }
    view = finder.findOptionalView(source, R.id.try_again2);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            View p0
          ) {
            target.checkForUpdates(p0);
          }
        });
    }
    view = finder.findOptionalView(source, R.id.notify);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            View p0
          ) {
            target.signUpNotify(p0);
          }
        });
    }
    view = finder.findOptionalView(source, R.id.notify2);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            View p0
          ) {
            target.signUpNotify(p0);
          }
        });
    }
    view = finder.findOptionalView(source, R.id.update);
    if (view != null) {
      view.setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(
            View p0
          ) {
            target.update(p0);
          }
        });
    }
  }

  /**
   * Only the base fields need clearing, because this class keeps click listeners and no view
   * references of its own.
   */
  public static void reset(UnavailableFragment target) {
    DocumentFragmentBase$$ViewInjector.reset(target);

  }
}
