package com.ralrirex.connectedmesh.lib.util;

import de.mindpipe.android.logging.log4j.LogConfigurator;

/**
 * The log4j set-up that PlLog configures: LogConfigurator's setters as they are.
 */
public class PlLogConfigurator extends LogConfigurator {
}
