/*
 * Tracks the next page number for a refreshable list and applies each JSON page to the fragment. A
 * refresh clears the list and sets the new page. A load-more passes the page to setData or, when
 * the page is empty, ends loading more. The counter starts at 1 and advances after each non-null
 * page, and resetPage sets it back to 1 before reloading.
 */
package com.velmevia.yxtms.base;

import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.utils.JsonUtils;

import java.util.List;
import java.util.Map;

public class PagingHelper {
    private int pageIndex = 1;

    @SuppressWarnings("unchecked")
    public void loadPage(RefreshRecyclerFragment targetFragment, String message, int requestId, Object... parameter) {
        // The first tag must be the Boolean isMore flag; without it the response is dropped.
        if (parameter != null && parameter.length > 0 && parameter[0] != null) {
            boolean isMore = (boolean) parameter[0];
            applyPageData(targetFragment, (List<Map<String, Object>>) JsonUtils.toMap(message).get("data"), isMore);
        }
    }

    protected void applyPageData(RefreshRecyclerFragment targetFragment, List<Map<String, Object>> pageData, boolean isMore) {
        if (pageData != null) {
            if (isMore) {
                pageIndex++;
                if (pageData.size() == 0) {
                    targetFragment.getRefreshRecyclerView().onLoadMoreFinished(null);
                } else {
                    targetFragment.setData(pageData);
                }
            } else {
                targetFragment.stopRefreshing();
                targetFragment.clearAdapterData();
                targetFragment.setData(pageData);
                // Example: resetPage sets 1, the refresh succeeds, and the next getPage returns
                // "2".
                pageIndex++;
            }
        } else if (isMore) {
            targetFragment.getRefreshRecyclerView().onLoadMoreFinished(null);
        } else {
            targetFragment.stopRefreshing();
        }
    }

    public String getPage() {
        return String.valueOf(pageIndex);
    }

    public void resetPage(BaseRequestFragment targetFragment) {
        this.pageIndex = 1;
        targetFragment.loadData();
    }
}
