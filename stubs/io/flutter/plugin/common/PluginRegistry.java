// Stand-in for Flutter's embedding, which no registry here serves: what the host hands a plugin
// when it registers it.
package io.flutter.plugin.common;

import android.app.Activity;

public interface PluginRegistry {
    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();
    }
}
