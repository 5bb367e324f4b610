// Stand-in for Baidu Search SDK's SearchResult: the outcome every search answer carries.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    protected SearchResult(ERRORNO error) {
        this.error = error;
    }
}
