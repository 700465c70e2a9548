/*
 * Static helpers that set up Android platform objects for a parent-verification biometric prompt.
 * They create the builder from the main activity and add a fixed Chinese title, description and
 * cancel button. Other helpers build a recents task description and switch an image decoder to
 * software allocation. The builder helpers return the builder they receive, so the calls chain
 * before build.
 */
package unnamed;

import android.app.ActivityManager;
import android.graphics.ImageDecoder;
import android.hardware.biometrics.BiometricPrompt;

import com.galvatra.kids.MainActivity;

import java.util.concurrent.Executor;

// 生物识别提示帮助类
public abstract class BiometricPromptHelper {
    // 创建生物识别提示构建器
    public static BiometricPrompt.Builder createBuilder(MainActivity activity) {
        return new BiometricPrompt.Builder(activity);
    }

    // 设置提示描述
    public static BiometricPrompt.Builder withDescription(BiometricPrompt.Builder builder) {
        return builder.setDescription("验证后可临时放行");
    }

    // 设置取消按钮
    public static BiometricPrompt.Builder withNegativeButton(BiometricPrompt.Builder builder, Executor executor, CancelClickListener listener) {
        return builder.setNegativeButton("取消", executor, listener);
    }

    // 创建任务描述
    public static ActivityManager.TaskDescription createTaskDescription(String title, int color) {
        // The icon argument is 0, so no icon resource is set and the entry carries only the title
        // and color.
        return new ActivityManager.TaskDescription(title, 0, color);
    }

    // 设置提示标题
    public static BiometricPrompt.Builder withTitle(BiometricPrompt.Builder builder) {
        return builder.setTitle("家长验证");
    }

    // 使用软件分配器
    public static void useSoftwareAllocator(ImageDecoder decoder) {          decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);    }

    // 空操作
    public static void noop() {
    }
}
