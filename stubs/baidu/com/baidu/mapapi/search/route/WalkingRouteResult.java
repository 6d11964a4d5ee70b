// Stand-in for the Baidu search SDK's WalkingRouteResult.
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
    private final List<WalkingRouteLine> lines;

    WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> lines) {
        super(error);
        this.lines = lines;
    }

    public List<WalkingRouteLine> getRouteLines() {
        return lines;
    }
}
