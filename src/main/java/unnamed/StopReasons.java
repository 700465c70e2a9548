/*
 * Holds a fixed set of seven uppercase reason names.
 */
package unnamed;

import java.util.Set;

public abstract class StopReasons {
   public static final Set STOP_REASONS = CollectionUtils.setOf(new String[]{"PERMISSION_REVOKED", "MULTI_USER", "GUEST", "SAFE_MODE", "FORCE_STOP", "WENT_DARK", "TIME_CHANGED"});
}
