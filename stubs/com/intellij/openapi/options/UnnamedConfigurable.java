// Stand-in for the host IDE platform's settings page (a Java interface like the host's, so its
// isModified() is also read as a property).
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface UnnamedConfigurable {
  JComponent createComponent();

  boolean isModified();

  void apply();

  default void reset() {
  }

  default void disposeUIResources() {
  }
}
