package unnamed;

public class Action {
    public final int mode;

    public Action(int mode) {
        this.mode = mode;
    }
}
