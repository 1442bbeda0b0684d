/*
 * Binds Login's version view by id from the given source view and sets it back to null on
 * unbind(). The one-argument constructor searches the window's decor view, and a second unbind()
 * throws IllegalStateException.
 */
package com.ec.kimersoft.secureapp;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import custom_font.MyTextView;

public class Login_ViewBinding implements Unbinder {
  private Login target;

  public Login_ViewBinding(Login target) {
    this(target, target.getWindow().getDecorView());
  }

  public Login_ViewBinding(Login target, View source) {
    this.target = target;

    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", MyTextView.class);
  }

  @Override
  public void unbind() {
    Login target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.version = null;
  }
}
