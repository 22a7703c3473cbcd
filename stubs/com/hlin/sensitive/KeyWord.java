// Stand-in for the sensitive-word library's KeyWord: one word to look for; equal by its text.
package com.hlin.sensitive;

public final class KeyWord {
    private final String word;

    public KeyWord(String word) {
        if (word == null) {
            throw new NullPointerException("word");
        }
        this.word = word;
    }

    public String getWord() {
        return word;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyWord && ((KeyWord) o).word.equals(word);
    }

    @Override
    public int hashCode() {
        return word.hashCode();
    }

    @Override
    public String toString() {
        return word;
    }
}
