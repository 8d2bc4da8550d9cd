package com.jetbrains.rdserver.ui.intentions

import java.util.concurrent.atomic.AtomicInteger

/** Ids of the menu items, unique among all menus. */
internal val idCounter = AtomicInteger()
