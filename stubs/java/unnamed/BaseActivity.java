package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Flutter's FlutterActivity (the Flutter engine and its Dart UI cannot run here):
 * onCreate creates the engine and lets the activity configure it, as FlutterActivity does.
 */
public abstract class BaseActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine engine) {
        AppIntegrityGuard.registerGeneratedPlugins(engine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
