// Stand-in for the host IDE platform's text attributes (colours and font of a range).
package com.intellij.openapi.editor.markup

class TextAttributes
