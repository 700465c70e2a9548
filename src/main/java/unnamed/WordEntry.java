package unnamed;

/** One word of a word pack: English, cleaned Chinese meaning, phonetic, grade/term, pack id (book) and unit id. */
public final class WordEntry {
    public final String english;
    public final String chinese;
    public final String phonetic;
    public final int grade;
    public final int term;
    public final String book;
    public final String unit;

    public WordEntry(String english, String chinese, String phonetic, int grade, int term, String book, String unit) {
        this.english = english;
        this.chinese = chinese;
        this.phonetic = phonetic;
        this.grade = grade;
        this.term = term;
        this.book = book;
        this.unit = unit;
    }
}
