// Stand-in for the host IDE platform's named settings page (a Java interface like the host's, so its
// getters are also read as properties).
package com.intellij.openapi.options;

import java.awt.Component;

public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();

  interface TopComponentController {
    void setLeftComponent(Component component);

    void showProject(boolean hasProject);

    void showProgress(boolean start);
  }

  interface TopComponentProvider {
    Component getCenterComponent(TopComponentController controller);
  }
}
