package com.jetbrains.rdserver.ui.converters

/** Where a converted component is shown; some conversions differ by place. */
enum class BeConversionContext { LUX, POPUP, TREE_GRID, SCROLL_PANE }
