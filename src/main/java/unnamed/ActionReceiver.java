/*
 * Broadcast receiver tied to one RestrictionAccessibilityService, passing each intent's action
 * string and its "pkg" extra to handleAction.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvatra.child.control.RestrictionAccessibilityService;

/** Hands RELEASE/QUIZ/LOCKED/OFF_HOURS broadcasts to the service; a missing "pkg" extra is "". */
public final class ActionReceiver extends BroadcastReceiver {
    public final RestrictionAccessibilityService service;

    /**
     * The service is fixed at construction, and the receiver keeps no other state.
     */
    public ActionReceiver(RestrictionAccessibilityService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are dropped before the extra is read, so handleAction never
        // sees a null action.
        if (action == null) {
            return;
        }
        String pkg = intent.getStringExtra("pkg");
        this.service.handleAction(action, pkg == null ? "" : pkg);
    }
}
