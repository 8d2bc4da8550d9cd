package com.jetbrains.rd.ide.model

/** A range a console filter highlights. */
abstract class FilterHighlighterModelBase
