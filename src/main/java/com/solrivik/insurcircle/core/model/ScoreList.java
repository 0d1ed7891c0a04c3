package com.solrivik.insurcircle.core.model;

import java.util.List;

/**
 * A page of the score log; nextPage 1 means more follow.
 */
public class ScoreList {
    public int result;
    public List<Score> list;
    /**
     * Any value other than 1 marks the last page.
     */
    public int nextPage;
}
