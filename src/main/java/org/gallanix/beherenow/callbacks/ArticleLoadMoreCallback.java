package org.gallanix.beherenow.callbacks;

/**
 * Called by the list adapter when it binds its last row, so the next page can be loaded.
 */
public interface ArticleLoadMoreCallback {
    void onLoadMoreArticle(int position);
}
