package unnamed;

public interface Context2 extends ExecutionContext {
}
