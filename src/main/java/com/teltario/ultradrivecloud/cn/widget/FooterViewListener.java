/*
 * Declares callbacks for loading more, for error and no-more states that carry text, and for
 * network connectivity changes.
 */
package com.teltario.ultradrivecloud.cn.widget;

public interface FooterViewListener {
    void onLoadingMore();

    void onError(CharSequence content);

    void onNoMore(CharSequence content);

    void onNetChange(boolean netConnect);
}
