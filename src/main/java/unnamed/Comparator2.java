package unnamed;

public interface Comparator2 {
    Object invoke(Object value);
}
