/*
 * Base class that declares no members.
 */
package unnamed;

public class PlatformBridge {
}
