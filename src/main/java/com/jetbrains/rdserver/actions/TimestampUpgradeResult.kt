package com.jetbrains.rdserver.actions

/** The timestamps a request is carried on with instead of the ones it was made with. */
class TimestampUpgradeResult(val upgradedSet: ActionTimestampSet)
