// Stand-in for Baidu Search SDK's GeoCodeResult: the answer to an address lookup (the app never asks one).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    GeoCodeResult(ERRORNO error) {
        super(error);
    }
}
