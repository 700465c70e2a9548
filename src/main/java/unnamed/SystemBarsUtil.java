/*
 * Turns the light-appearance flag of the status bar or the navigation bar on or off through a
 * WindowInsetsController, one flag per call.
 */
package unnamed;

import android.view.WindowInsetsController;

// 系统工具类
public abstract class SystemBarsUtil {
    // 设置状态栏亮色背景
    public static void setLightStatusBars(WindowInsetsController controller) {
        // The second argument is the mask, so only the status-bar light flag changes, and passing
        // that flag as the value turns it on.
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
    // 清除状态栏亮色背景
    public static void clearLightStatusBars(WindowInsetsController controller) {
        // A value of 0 under the same mask clears just this flag and leaves other appearance flags
        // as they were.
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
    // 设置导航栏亮色背景
    public static void setLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
    // 清除导航栏亮色背景
    public static void clearLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
