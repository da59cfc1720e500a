// Stand-in for AMap search 6.9 (com.amap.api.services.poisearch.PoiSearch and its Query, SearchBound and
// OnPoiSearchListener): the served jar searches on AMap's servers, which cannot answer here. Only the
// members this app calls.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches the places of the asset amap_pois.tsv (title, latitude, longitude, city code, address; one
 * a line): by keyword within the query's city, or, without one, within the bound's circle; nearest the
 * query's location first when it sorts by distance; one page (pageNum from 1) to the listener, code 1000.
 */
public class PoiSearch {

    static final String DATA = "amap_pois.tsv";

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;
        private boolean distanceSort = true;
        private LatLonPoint location;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.category = category;
            this.city = city == null ? "" : city;
        }

        public String getQueryString() {
            return keyword;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public boolean isDistanceSort() {
            return distanceSort;
        }

        public void setDistanceSort(boolean distanceSort) {
            this.distanceSort = distanceSort;
        }

        public LatLonPoint getLocation() {
            return location;
        }

        public void setLocation(LatLonPoint location) {
            this.location = location;
        }
    }

    /** A circle: center and radius in metres. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;

        public SearchBound(LatLonPoint center, int range) {
            this.center = center;
            this.range = range;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return range;
        }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            try {
                listener.onPoiSearched(search(), 1000);
            } catch (java.io.IOException e) {
                listener.onPoiSearched(null, 1802);
            }
        });
    }

    private PoiResult search() throws java.io.IOException {
        List<PoiItem> found = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(DATA), StandardCharsets.UTF_8))) {
            String line;
            int n = 0;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t");
                if (f.length < 5 || line.startsWith("#")) continue;
                LatLonPoint point = new LatLonPoint(Double.parseDouble(f[1]), Double.parseDouble(f[2]));
                String keyword = query.getQueryString();
                // The keyword search ignores the bound here, and the category never filters
                // anything, unlike AMap, whose search keeps keyword results inside a set bound and
                // limits them to the query's POI types.
                boolean match = keyword.isEmpty()
                        ? bound == null || distance(bound.getCenter(), point) <= bound.getRange()
                        : f[0].contains(keyword) && (query.getCity().isEmpty() || query.getCity().equals(f[3]));
                if (!match) continue;
                PoiItem item = new PoiItem("poi" + (n++), point, f[0], f[4]);
                if (query.getLocation() != null) item.setDistance((int) distance(query.getLocation(), point));
                found.add(item);
            }
        }
        if (query.isDistanceSort() && query.getLocation() != null) {
            Collections.sort(found, Comparator.comparingInt(PoiItem::getDistance));
        }
        int size = Math.max(1, query.getPageSize());
        int from = Math.min((Math.max(1, query.getPageNum()) - 1) * size, found.size());
        ArrayList<PoiItem> page = new ArrayList<>(found.subList(from, Math.min(from + size, found.size())));
        int pages = (found.size() + size - 1) / size;
        return PoiResult.createPagedResult(query, bound, Collections.emptyList(), Collections.emptyList(), size, pages, page);
    }

    /** Metres between two points (haversine). */
    static double distance(LatLonPoint a, LatLonPoint b) {
        double r = 6371000;
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }
}
