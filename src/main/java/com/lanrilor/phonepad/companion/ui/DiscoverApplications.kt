package com.lanrilor.phonepad.companion.ui

/** Lists the launchable applications for the current operating system. */
fun discoverApplications(): List<LaunchableApplication> =
    discoverLaunchableApplications(System.getProperty("os.name"))
