/*
 * Describes one subscribed interest as a domain, a category and an ordered list of filter maps.
 * Domain and category start null and are set through setters. This class only appends filters, but
 * getFilterList exposes the live list to callers.
 */
package com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubscriptionInfo {

    // 서브스크리션 범주
    private String subscriptionDomain;

    // 서브스크리션 종류
    private String subscriptionCategory;

    // 필터 리스트
    private ArrayList<Map<String, String>> filterList = new ArrayList<>();

    public SubscriptionInfo() {
    }

    public String getSubscriptionDomain() {
        return subscriptionDomain;
    }

    public void setSubscriptionDomain(String subscriptionDomain) {
        this.subscriptionDomain = subscriptionDomain;
    }

    public String getSubscriptionCategory() {
        return subscriptionCategory;
    }

    public void setSubscriptionCategory(String subscriptionCategory) {
        this.subscriptionCategory = subscriptionCategory;
    }

    /**
     * Wraps the key and value in a new single-entry map, so adding the same key twice yields two
     * separate filters.
     */
    public void addFilter(String filterKey, String filterValue) {
        Map<String, String> aFilter = new HashMap<>();
        aFilter.put(filterKey, filterValue);
        this.filterList.add(aFilter);
    }

    /**
     * Stores the caller's map itself, so later edits to that map change this filter.
     */
    public void addFilter(Map<String, String> filter) {
        this.filterList.add(filter);
    }

    public Map<String, String> getFilter(int index) {
        // The index is zero-based in insertion order; an index outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        return this.filterList.get(index);
    }

    public ArrayList<Map<String, String>> getFilterList() {
        return filterList;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "SubscriptionInfo [subscriptionDomain=" + subscriptionDomain +
                ", subscriptionCategory=" + subscriptionCategory +
                ", filterList=" + filterList + "]";

    }
}
