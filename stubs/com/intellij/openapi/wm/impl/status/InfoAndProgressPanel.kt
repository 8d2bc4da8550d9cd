// Stand-in for the host IDE platform's status bar progress panel: the mark of its placeholder balloons.
package com.intellij.openapi.wm.impl.status

class InfoAndProgressPanel {
    companion object {
        const val FAKE_BALLOON = "InfoAndProgressPanel.FakeBalloon"
    }
}
