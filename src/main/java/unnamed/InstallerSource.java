/*
 * Three categories of install source: official, unknown and foreign.
 */
package unnamed;

public enum InstallerSource {
    OFFICIAL,
    UNKNOWN,
    FOREIGN
}
