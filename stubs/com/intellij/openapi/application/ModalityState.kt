// Stand-in for the host IDE platform's modality states.
package com.intellij.openapi.application

class ModalityState private constructor() {
    companion object {
        private val ANY = ModalityState()

        @JvmStatic
        fun any(): ModalityState = ANY
    }
}
