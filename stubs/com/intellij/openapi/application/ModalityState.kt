// Stand-in for the host IDE platform's modality states: under which modal dialogs a UI task may run.
package com.intellij.openapi.application

class ModalityState private constructor() {
    companion object {
        private val ANY = ModalityState()

        @JvmStatic
        fun any(): ModalityState = ANY
    }
}
