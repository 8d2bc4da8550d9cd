// Stand-in for the host IDE platform's range highlighter: a highlighted range carrying user data.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.util.UserDataHolder

interface RangeHighlighter : UserDataHolder
