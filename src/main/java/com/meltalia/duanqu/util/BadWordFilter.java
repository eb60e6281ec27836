package com.meltalia.duanqu.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds words of the list shipped in assets/badwords.txt (one word a line, UTF-8) in a text.
 */
public final class BadWordFilter {

    private static List<String> words = null;

    /**
     * The listed words the text contains (ignoring case), empty when none; null when the list
     * can't be read.
     */
    public static Set<String> findBadWords(String text, Context context) {
        List<String> list = loadWords(context);
        if (list == null) {
            return null;
        }
        Set<String> found = new HashSet<String>();
        String lower = text == null ? "" : text.toLowerCase();
        for (String word : list) {
            if (lower.contains(word)) {
                found.add(word);
            }
        }
        return found;
    }

    private static synchronized List<String> loadWords(Context context) {
        if (words == null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getAssets().open("badwords.txt"), "UTF-8"));
                List<String> list = new ArrayList<String>();
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        list.add(line.trim().toLowerCase());
                    }
                }
                reader.close();
                words = list;
            } catch (IOException e) {
                return null;
            }
        }
        return words;
    }
}
