/*
 * The five states the overlay can be in, declared from QUIZ to OFF_HOURS.
 */
package unnamed;

/** 覆盖层显示模式 */
public enum OverlayMode {
    QUIZ, FEEDBACK, COOLDOWN, LOCKED, OFF_HOURS
}
