// Stand-in for Baidu Search SDK's PoiIndoorResult: the answer to an indoor search (the app never asks one).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
    PoiIndoorResult(ERRORNO error) {
        super(error);
    }
}
