package com.cjj;

/**
 * Stand-in for the MaterialRefreshLayout library's listener.
 */
public abstract class MaterialRefreshListener {

    /** The user pulled down to refresh. */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /** The user pulled up at the end of the list; only when load-more is on. */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }

    /** A refresh or load-more was finished. */
    public void onfinish() {
    }
}
