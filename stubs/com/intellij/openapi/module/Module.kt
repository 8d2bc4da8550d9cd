// Stand-in for the host IDE platform's module.
package com.intellij.openapi.module

interface Module
