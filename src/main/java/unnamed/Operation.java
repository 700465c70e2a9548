package unnamed;

public interface Operation {
    Object generate(Object a, Object b);
}
