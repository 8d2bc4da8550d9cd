// Stand-in for the host IDE platform's IDE frame.
package com.intellij.openapi.wm

interface IdeFrame
