package unnamed;

/** 当天的弹题计数：应弹 due、已弹 shown、轮次 round、已弹轮次 shownRound、上次到期时间 lastAt */
public final class FireState {
    public final String day;
    public final int due;
    public final int shown;
    public final int round;
    public final int shownRound;
    public final long lastAt;

    public FireState(String day, int due, int shown, int round, int shownRound, long lastAt) {
        this.day = day;
        this.due = due;
        this.shown = shown;
        this.round = round;
        this.shownRound = shownRound;
        this.lastAt = lastAt;
    }

    /** Kotlin copy$default: mask bit i set keeps s's field i (0 day, 1 due, 2 shown, 3 round, 4 shownRound, 5 lastAt). */
    public static FireState copy(FireState s, int due, int shown, int round, int shownRound, long lastAt, int mask) {
        return new FireState(s.day, (mask & 2) != 0 ? s.due : due, (mask & 4) != 0 ? s.shown : shown,
                (mask & 8) != 0 ? s.round : round, (mask & 16) != 0 ? s.shownRound : shownRound,
                (mask & 32) != 0 ? s.lastAt : lastAt);
    }
}
