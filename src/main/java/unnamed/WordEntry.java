package unnamed;

import java.util.Objects;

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

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WordEntry)) return false;
        WordEntry w = (WordEntry) other;
        return grade == w.grade && term == w.term && Objects.equals(english, w.english) && Objects.equals(chinese, w.chinese)
                && Objects.equals(phonetic, w.phonetic) && Objects.equals(book, w.book) && Objects.equals(unit, w.unit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(english, chinese, phonetic, grade, term, book, unit);
    }

    @Override
    public String toString() {
        return "WordEntry(english=" + english + ", chinese=" + chinese + ", phonetic=" + phonetic + ", grade=" + grade
                + ", term=" + term + ", book=" + book + ", unit=" + unit + ")";
    }
}
