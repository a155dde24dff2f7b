// Stands in for the system server running the services the app starts and stops: Robolectric only
// records startService/stopService, so this creates and starts each service asked for since the last
// call, and destroys each one asked to stop, as a phone would between two frames. A start for a service
// that is already running (MusicServiceHost's) reaches that instance, as on a phone.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

public final class StartedServices {
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static int startId;

    private StartedServices() {
    }

    /** Runs the start and stop requests made since the last call (starts first). */
    @SuppressWarnings("unchecked")
    public static void run() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(name, controller);
            }
            // Android numbers each service's start requests on its own; here one counter runs
            // across all services and onStartCommand always gets flags 0.
            controller.get().onStartCommand(intent, 0, ++startId);
        }
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> controller = running.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    /** Takes a service created elsewhere (MusicServiceHost) as the running one of its class. */
    static void add(ServiceController<? extends Service> controller) {
        running.put(controller.get().getClass().getName(), controller);
    }

    /** Forgets services left running by an earlier test (each test has a new Application). */
    public static void reset() {
        running.clear();
    }
}
