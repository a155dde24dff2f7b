// Stands in for the phone's system server binding MusicService: Robolectric hands bindService a
// null binder unless the component is mapped to a service, so this creates the service and maps it. It is
// the one running MusicService: StartedServices hands it the later start requests.
package phone;

import android.app.Application;
import android.content.ComponentName;

import com.app.mp3allinone.audioeditor.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

public final class MusicServiceHost {

    private MusicServiceHost() {
    }

    /**
     * Creates MusicService and has every later bindService for it (MusicPlayer.bindToService)
     * receive its binder, and every later start of it (StartedServices.run) reach it. Call before the
     * first screen that binds starts.
     */
    public static MusicService start() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        StartedServices.add(controller);
        MusicService service = controller.get();
        // onBind gets null here, where Android passes the Intent given to bindService; the one
        // binder made here then answers every later bind of MusicService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        return service;
    }
}
