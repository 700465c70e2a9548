package unnamed;

/**
 * Callback interface that receives a Throwable through handleException.
 */
public interface CoroutineExceptionHandler {
    void handleException(Throwable exception);
}
