package com.privanix.dynamicserver;

import java.util.HashMap;
import java.util.Map;

/**
 * One character of a Trie, with its children and whether a stored word ends here.
 */
public class TrieNode {
    private final char value;
    private final Map<Character, TrieNode> children = new HashMap<>();
    private boolean isEnd;

    public TrieNode(char value) {
        this.value = value;
    }

    public Map<Character, TrieNode> getChildren() {
        return children;
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public boolean isEnd() {
        return isEnd;
    }
}
