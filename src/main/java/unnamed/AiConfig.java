/*
 * Immutable settings for AI question generation: endpoint, model, key, and whether math questions
 * also go through AI.
 */
package unnamed;

/** AI 出题配置 */
public final class AiConfig {
    public final boolean enabled;
    public final String baseUrl;
    public final String model;
    public final String apiKey;
    public final boolean mathViaAi;

    public AiConfig(boolean enabled, String baseUrl, String model, String apiKey, boolean mathViaAi) {
        this.enabled = enabled;
        this.baseUrl = baseUrl;
        this.model = model;
        this.apiKey = apiKey;
        this.mathViaAi = mathViaAi;
    }

    /** 已启用且 Key / 地址 / 模型名都不为空 */
    public boolean isEnabled() {
        // isBlank treats whitespace-only text as empty, so a key of "  " keeps this false even
        // when enabled is true.
        return enabled && !baseUrl.isBlank() && !model.isBlank() && !apiKey.isBlank();
    }
}
