package unnamed;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

/** Stand-in for Flutter's MethodChannel.MethodCallHandler. */
public interface MethodCallHandler {
    /**
     * Unlike Flutter's, this declares checked exceptions.
     */
    void onMethodCall(MethodCall call, MethodResult result) throws IOException, NoSuchAlgorithmException, JSONException;
}
