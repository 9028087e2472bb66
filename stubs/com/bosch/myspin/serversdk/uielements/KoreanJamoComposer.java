// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.uielements;

/**
 * Composes Hangul compatibility jamo (U+3131..U+3163) typed one by one into syllables
 * (U+AC00..U+D7A3) and takes them apart again one jamo at a time.
 * Syllable = 0xAC00 + (initial * 21 + medial) * 28 + final.
 */
final class KoreanJamoComposer {
    private static final int SYLLABLE_BASE = 0xAC00;
    private static final int SYLLABLE_LAST = 0xD7A3;
    private static final int MEDIALS = 21;
    private static final int FINALS = 28;

    /** Compatibility jamo of the 19 initial consonants, in syllable order. */
    private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    /** Compatibility jamo of the 21 medial vowels, in syllable order. */
    private static final String VOWELS = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ";
    /** Compatibility jamo of the 27 final consonants, in syllable order (index + 1; 0 is none). */
    private static final String FINAL_JAMO = "ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";

    /** Vowel pairs and the compound vowel they make. */
    private static final String[][] COMPOUND_VOWELS = {
            {"ㅗㅏ", "ㅘ"}, {"ㅗㅐ", "ㅙ"}, {"ㅗㅣ", "ㅚ"}, {"ㅜㅓ", "ㅝ"}, {"ㅜㅔ", "ㅞ"}, {"ㅜㅣ", "ㅟ"}, {"ㅡㅣ", "ㅢ"}
    };
    /** Final consonant pairs and the compound final they make. */
    private static final String[][] COMPOUND_FINALS = {
            {"ㄱㅅ", "ㄳ"}, {"ㄴㅈ", "ㄵ"}, {"ㄴㅎ", "ㄶ"}, {"ㄹㄱ", "ㄺ"}, {"ㄹㅁ", "ㄻ"}, {"ㄹㅂ", "ㄼ"},
            {"ㄹㅅ", "ㄽ"}, {"ㄹㅌ", "ㄾ"}, {"ㄹㅍ", "ㄿ"}, {"ㄹㅎ", "ㅀ"}, {"ㅂㅅ", "ㅄ"}
    };

    /** True for the compatibility jamo block (consonants and vowels). */
    static boolean isJamo(final char c) {
        return c >= '\u3131' && c <= '\u318E';
    }

    static boolean isSyllable(final char c) {
        return c >= SYLLABLE_BASE && c <= SYLLABLE_LAST;
    }

    private static boolean isVowel(final char c) {
        return VOWELS.indexOf(c) >= 0;
    }

    /** True for a jamo this composer can join to a syllable: any modern consonant or vowel. */
    boolean canCompose(final char c) {
        return INITIALS.indexOf(c) >= 0 || FINAL_JAMO.indexOf(c) >= 0 || isVowel(c);
    }

    /**
     * Joins the jamo right to the character left of it.
     * @return one character when they merge, otherwise both (the second possibly a new syllable
     *         that took over the left syllable's last final consonant)
     */
    String compose(final char left, final char right) {
        final String both = String.valueOf(left) + right;
        if (isVowel(right)) {
            if (INITIALS.indexOf(left) >= 0) {
                // consonant + vowel: new open syllable
                return String.valueOf(syllable(INITIALS.indexOf(left), VOWELS.indexOf(right), 0));
            }
            if (isVowel(left)) {
                final String compound = lookup(COMPOUND_VOWELS, left, right);
                return compound != null ? compound : both;
            }
            if (isSyllable(left)) {
                final int s = left - SYLLABLE_BASE;
                final int initial = s / (MEDIALS * FINALS);
                final int medial = (s / FINALS) % MEDIALS;
                final int fin = s % FINALS;
                if (fin == 0) {
                    // open syllable: the vowel may join its medial
                    final String compound = lookup(COMPOUND_VOWELS, VOWELS.charAt(medial), right);
                    if (compound != null) {
                        return String.valueOf(syllable(initial, VOWELS.indexOf(compound.charAt(0)), 0));
                    }
                    return both;
                }
                // closed syllable: its (last) final consonant starts the next syllable
                final char finalJamo = FINAL_JAMO.charAt(fin - 1);
                final String split = splitCompound(COMPOUND_FINALS, finalJamo);
                final char keep;
                final char move;
                if (split != null) {
                    keep = split.charAt(0);
                    move = split.charAt(1);
                } else {
                    keep = 0;
                    move = finalJamo;
                }
                if (INITIALS.indexOf(move) < 0) {
                    return both;
                }
                final int keptFinal = keep == 0 ? 0 : FINAL_JAMO.indexOf(keep) + 1;
                return String.valueOf(syllable(initial, medial, keptFinal))
                        + syllable(INITIALS.indexOf(move), VOWELS.indexOf(right), 0);
            }
            return both;
        }
        if (isSyllable(left) && FINAL_JAMO.indexOf(right) >= 0) {
            final int s = left - SYLLABLE_BASE;
            final int fin = s % FINALS;
            final int open = left - fin;
            if (fin == 0) {
                return String.valueOf((char) (open + FINAL_JAMO.indexOf(right) + 1));
            }
            final String compound = lookup(COMPOUND_FINALS, FINAL_JAMO.charAt(fin - 1), right);
            if (compound != null) {
                return String.valueOf((char) (open + FINAL_JAMO.indexOf(compound.charAt(0)) + 1));
            }
        }
        return both;
    }

    /**
     * Removes the last typed jamo from c.
     * @return the reduced syllable or jamo, or an empty string when nothing is left (also for any
     *         character that is not Hangul)
     */
    String decompose(final char c) {
        if (isSyllable(c)) {
            final int s = c - SYLLABLE_BASE;
            final int initial = s / (MEDIALS * FINALS);
            final int medial = (s / FINALS) % MEDIALS;
            final int fin = s % FINALS;
            if (fin != 0) {
                final String split = splitCompound(COMPOUND_FINALS, FINAL_JAMO.charAt(fin - 1));
                final int reduced = split != null ? FINAL_JAMO.indexOf(split.charAt(0)) + 1 : 0;
                return String.valueOf(syllable(initial, medial, reduced));
            }
            final String split = splitCompound(COMPOUND_VOWELS, VOWELS.charAt(medial));
            if (split != null) {
                return String.valueOf(syllable(initial, VOWELS.indexOf(split.charAt(0)), 0));
            }
            return String.valueOf(INITIALS.charAt(initial));
        }
        final String splitVowel = splitCompound(COMPOUND_VOWELS, c);
        if (splitVowel != null) {
            return splitVowel.substring(0, 1);
        }
        final String splitFinal = splitCompound(COMPOUND_FINALS, c);
        if (splitFinal != null) {
            return splitFinal.substring(0, 1);
        }
        return "";
    }

    private static char syllable(final int initial, final int medial, final int fin) {
        return (char) (SYLLABLE_BASE + (initial * MEDIALS + medial) * FINALS + fin);
    }

    private static String lookup(final String[][] table, final char first, final char second) {
        final String pair = String.valueOf(first) + second;
        for (String[] entry : table) {
            if (entry[0].equals(pair)) {
                return entry[1];
            }
        }
        return null;
    }

    /** The pair a compound is made of, or null when c is not a compound of the table. */
    private static String splitCompound(final String[][] table, final char c) {
        for (String[] entry : table) {
            if (entry[1].charAt(0) == c) {
                return entry[0];
            }
        }
        return null;
    }
}
