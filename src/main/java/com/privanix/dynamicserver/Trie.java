package com.privanix.dynamicserver;

import java.util.Map;

/**
 * Character trie used to find the longest stored word that starts a given string.
 */
public class Trie {
    private final TrieNode root;

    public Trie() { root = new TrieNode('\0'); }

    /** Insert a Word to the Trie */
    public void insert(final String word) {
        final int length = word.length();
        TrieNode crawler = root;

        // Shared prefixes reuse existing nodes, so inserting "ab" after "abc" only marks the
        // existing "b" node as an end.
        for (int level = 0; level < length; level++) {
            final Map<Character, TrieNode> children = crawler.getChildren();
            final char c = word.charAt(level);

            // if there is already a child
            if (children.containsKey(c)) {
                crawler = children.get(c);
            } else { // else create a child
                final TrieNode newNode = new TrieNode(c);
                children.put(c, newNode);
                crawler = newNode;
            }
        }

        // set flag to indicate end of word
        crawler.setIsEnd(true);
    }

    /**
     * Finds Longest word that matches the prefix of inputted word
     * Returns empty string as word if empty
     */
    public String getMatchingPrefix(final String word) {
        final StringBuilder validPrefix = new StringBuilder("");
        final int len = word.length();
        TrieNode crawler = root;
        int i = 0;
        // Length of the longest stored word matched so far; 0 means none, giving an empty result.
        int lastValidIndex = 0;

        for (; i < len; i++) {
            final char c = word.charAt(i);
            final Map<Character, TrieNode> children = crawler.getChildren();

            if (children.containsKey(c)) {
                validPrefix.append(c);
                crawler = children.get(c);
            } else {
                // The walk stops at the first character with no child; later characters cannot
                // extend the match.
                break;
            }

            if (crawler.isEnd()) {
                lastValidIndex = i + 1;
            }
        }

        // If the walk ended partway into a longer word, trim back to the last full word. With "ab"
        // stored, input "abx" returns "ab"; with only "abc" stored, input "abd" returns "".
        if (!crawler.isEnd()) {
            return validPrefix.substring(0, lastValidIndex);
        }
        return validPrefix.toString();
    }
}
