package host;

import localserver.LocalApiServer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Starts the local API server before each test sets up its application, so the Application's API
 * client already reads the host settings that point at it.
 */
public class LocalServer implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        LocalApiServer.start();
    }
}
