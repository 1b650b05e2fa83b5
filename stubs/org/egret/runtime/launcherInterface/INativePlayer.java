// Stand-in for the Egret native engine's player interface (see EgretNativeAndroid): only what the project calls.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
