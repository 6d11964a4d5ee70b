// Stand-in for the Baidu search SDK's SearchResult (the outcome code shared by all search results).
package com.baidu.mapapi.search.core;

public class SearchResult {
    /**
     * Three codes only; the Baidu SDK's ERRORNO has many more.
     */
    public enum ERRORNO { NO_ERROR, AMBIGUOUS_ROURE_ADDR, RESULT_NOT_FOUND }

    public ERRORNO error;

    protected SearchResult(ERRORNO error) {
        this.error = error;
    }
}
