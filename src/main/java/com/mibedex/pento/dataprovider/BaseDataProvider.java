/*
 * Holds the item list a screen shows and relays load progress to listeners. Subclasses implement
 * refresh and loadMore, start the request and report back through refreshStart, refreshFinish,
 * refreshFail, loadMoreStart, loadMoreFinish and loadMoreFail. The finish methods update mixModels
 * before notifying, so listeners read the new items. A second list, mFullModels, is changed only
 * by refreshFullModels and addFullModels. Each instance gets a key that finalize uses to remove it
 * from DataProviderManager.
 */
package com.mibedex.pento.dataprovider;

import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.RefreshType;
import com.mibedex.pento.utils.request.RequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BaseDataProvider {

    public interface OnLoadMoreListener {
        void onLoadMoreStart();
        void onLoadMoreFail(Exception exception);
        void onLoadMoreFinish();
    }

    public interface DataProviderListener {
        void clear();
    }

    public interface OnRefreshListener {
        void onRefreshStart(boolean hedaerView);
        void onRefreshFail(Exception exception);
        void onRefreshFinish();
    }

    protected List<MixBaseModel> mixModels;
    protected List<MixBaseModel> mFullModels;

    /**
     * Set by loadMoreFinish: true after a page arrives null or empty, false after a page that has
     * items.
     */
    boolean bNoMore;

    protected String dataProviderKey;

    private OnLoadMoreListener mOnLoadMoreListener;
    private OnRefreshListener mOnRefreshListener;
    protected DataProviderListener mDataProviderListener;
    /**
     * Extra load-more observers; unlike the single mOnLoadMoreListener they are told only of
     * finish, not of start or failure.
     */
    protected List<OnLoadMoreListener> onLoadMoreListeners;

    public abstract RefreshType getRefreshType();
    public abstract void refresh(boolean hasHeaderView);
    public abstract void loadMore();

    public String getDataProviderKey() {
        return dataProviderKey;
    }

    public BaseDataProvider() {
        mixModels = new ArrayList<MixBaseModel>();
        mFullModels = new ArrayList<MixBaseModel>();
        onLoadMoreListeners = new ArrayList<OnLoadMoreListener>();

        // Simple class name plus a random UUID, such as "CategoryDetailBoardProvider-" followed by
        // the UUID, so two providers of one class get different keys.
        dataProviderKey = getClass().getSimpleName() + "-" + UUID.randomUUID().toString();
    }

    /**
     * Keeps the caller's list itself, so later refreshFinish and loadMoreFinish calls clear and
     * append to that same list.
     */
    public void setMixModels(List<MixBaseModel> mixModels) {
        this.mixModels = mixModels;
    }

    public void refreshFullModels(List<MixBaseModel> items) {
        // Null input is ignored; an empty list empties mFullModels.
        if (mFullModels == null || items == null) {
            return;
        }
        mFullModels.clear();
        mFullModels.addAll(items);
    }

    public void addFullModels(List<MixBaseModel> items) {
        if (mFullModels == null || items == null) {
            return;
        }
        mFullModels.addAll(items);
    }

    public List<MixBaseModel> getMixModels() {
        return this.mixModels;
    }

    public List<MixBaseModel> getFullModels() {
        return this.mFullModels ;
    }

    public void setOnRefreshListener(OnRefreshListener mOnRefreshListener) {
        this.mOnRefreshListener = mOnRefreshListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    public void setDataProviderListener(DataProviderListener listener) {
        mDataProviderListener = listener;
    }

    public void addOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListeners.add(listener);
    }

    public void removeOnLoadMoreListener(OnLoadMoreListener listener) {
        // Walks backwards so that removing at i does not shift entries not yet checked; every
        // entry identical to listener is removed, including one added more than once.
        for (int i = onLoadMoreListeners.size() - 1; i >= 0; i--) {
            if (onLoadMoreListeners.get(i) == listener) {
                onLoadMoreListeners.remove(i);
            }
        }
    }

    public void cancelRequests() {
        // Passes this provider as the key; CategoryDetailBoardProvider tags its requests with
        // itself for this purpose.
        RequestManager.cancelPendingRequests(this);
    }

    /**
     * needLoading reaches the listener as its header-view flag.
     */
    public void refreshStart(boolean needLoading) {
        if (this.mOnRefreshListener != null) {
            this.mOnRefreshListener.onRefreshStart(needLoading);
        }
    }

    public void refreshFinish(List<? extends MixBaseModel> mixItemModels) {
        // Replaces rather than appends: a null result leaves the list empty.
        mixModels.clear();
        if (mixItemModels != null) {
            mixModels.addAll(mixItemModels);
        }

        if (this.mOnRefreshListener != null) {
            this.mOnRefreshListener.onRefreshFinish();
        }
    }

    public void loadMoreStart() {
        if(this.mOnLoadMoreListener != null) {
            this.mOnLoadMoreListener.onLoadMoreStart();
        }
    }

    public void loadMoreFinish(List<? extends MixBaseModel> mixItemModels) {
        if (mixItemModels == null || mixItemModels.size() == 0) {
            bNoMore = true;
        }
        else {
            bNoMore = false;
            if (mixModels != null) {
                mixModels.addAll(mixItemModels);
            }
        }

        if(this.mOnLoadMoreListener != null){
            this.mOnLoadMoreListener.onLoadMoreFinish();
        }

        // Registered listeners hear after the single listener, in registration order; null entries
        // are skipped.
        if (onLoadMoreListeners != null && onLoadMoreListeners.size() > 0) {
            for (OnLoadMoreListener listener : onLoadMoreListeners) {
                if (listener != null) {
                    listener.onLoadMoreFinish();
                }
            }
        }
    }

    public void refreshFail(Exception exception) {
        if (this.mOnRefreshListener != null) {
            this.mOnRefreshListener.onRefreshFail(exception);
        }
    }

    public void loadMoreFail(Exception exception) {
        if (this.mOnLoadMoreListener != null) {
            this.mOnLoadMoreListener.onLoadMoreFail(exception);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (dataProviderKey != null) {
            // Drops this provider's entry from DataProviderManager once the object is collected.
            DataProviderManager.removeDataProvider(dataProviderKey);
        }

        super.finalize();
    }
}
