/*
 * Steps through mixModels one page at a time, where a PIN item has one page and a BOARD item one
 * or two, the second only when it has more than one cover pin. A position is a pair of item index
 * and inner index, the inner index being 0 or 1 inside a board and -1 for a pin. setCurrentIndex
 * must run first; it and prev() and next() keep current, prev and next as neighbouring positions,
 * with prev equal to current at the first page (bTop) and next equal to current at the last loaded
 * page (bLoadMore). The getters turn those positions into the PinModel to show.
 */
package com.mibedex.pento.dataprovider;

import android.support.v4.util.Pair;

import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;

import java.util.List;

public abstract class BasePageDataProvider extends BaseDataProvider {

    /**
     * First : selected mixItemModels index 
     * Second: inner board index - 0 - left indicators; 1 - right indicators; -1 - pin.
     * exp: 
     *   select board Index 1 left child.	    pair(1,0)
     *   select pin with mixModelIndex = 0.	    pair( 0,-1)
     */
    Pair<Integer, Integer> current; 
    /**
     * Position one page back; equals current on the first page.
     */
    Pair<Integer, Integer> prev;
    /**
     * Position one page forward; equals current when current is the last loaded page.
     */
    Pair<Integer, Integer> next;

    private boolean bTop;
    private boolean bLoadMore;

    private PageDataProviderListener mPageListener;

    public interface PageDataProviderListener {
        void onCurrentChange();
    }

    public boolean isLoadMore() {
        return bLoadMore;
    }

    public boolean isTop() {
        return bTop;
    }


    public void setCurrentIndex(int mixItemModelsIndex, int innerIndex) {
        current = new Pair<>(mixItemModelsIndex, innerIndex);
        prev = getPrev(current);
        next = getNext(current);
        // A neighbour equal to current means there is no page in that direction.
        bTop = prev.equals(current);
        bLoadMore = next.equals(current);
    }

    private Pair<Integer, Integer> getPrev(Pair<Integer, Integer> cur) {
        MixBaseModel curModel = mixModels.get(cur.first);
        // A null item has no neighbours, so the position is returned as its own prev.
        if (curModel == null) {
            return cur;
        }
        switch (curModel.mixModelType) {
            case BOARD:{
                // The right half of a board steps back to its left half, so (5,1) goes to (5,0);
                // from inner 0 the step leaves the board.
                if (cur.second == 1) {
                    cur = new Pair<>(cur.first, 0);
                    return cur;
                }
                else if (cur.first != 0) {
                    int __prev = cur.first - 1;
                    MixBaseModel prevModel = mixModels.get(__prev);
                    switch (prevModel.mixModelType) {
                        case BOARD:{
                            // Entering a board from behind lands on its last page, inner 1 when it
                            // has two or more cover pins.
                            cur = new Pair<>(__prev, lastInnerIndex(prevModel));
                            break;
                        }
                        case PIN:{
                            cur = new Pair<>(__prev, -1);
                            break;
                        }
                        default:{
                            break;
                        }
                    }
                    return cur;
                }
                else{
                    // Item 0 at inner 0 is the first page, so it returns itself.
                    return cur;
                }
            }
            case PIN:{
                if (cur.first != 0) {
                    int __prev = cur.first - 1;
                    MixBaseModel prevModel = mixModels.get(__prev);
                    switch (prevModel.mixModelType) {
                        case BOARD:{
                            cur= new Pair<>(__prev, lastInnerIndex(prevModel));
                            break;
                        }
                        case PIN:{
                            cur = new Pair<>(__prev, -1);
                            break;
                        }
                        default:{
                            break;
                        }
                    }
                    return cur;
                }
                else{
                    return cur;
                }
            }
            default:{
                break;
            }
        }
        return cur;
    }

    /**
     * A board's last inner index: 1 when it has a second cover pin, else 0.
     */
    private static int lastInnerIndex(MixBaseModel board) {
        List<PinModel> coverPins = ((BoardModel) board.model).cover_pins;
        return coverPins != null && coverPins.size() > 1 ? 1 : 0;
    }

    private Pair<Integer, Integer> getNext(Pair<Integer, Integer> cur) {
        MixBaseModel curModel = mixModels.get(cur.first);
        if (curModel == null) {
            return cur;
        }
        switch (curModel.mixModelType) {
            case BOARD:{
                // Inner 0 moves to inner 1 of the same board when it has a second cover pin. For
                // example (3,0) goes to (3,1), and (3,1) goes to the next item's first position.
                if (cur.second < lastInnerIndex(curModel)) {
                    cur = new Pair<>(cur.first, 1);
                    return cur;
                }
                else if (cur.first != mixModels.size() - 1) {
                    int __next = cur.first + 1;
                    MixBaseModel nextModel = mixModels.get(__next);
                    switch (nextModel.mixModelType) {
                        case BOARD:{
                            // Moving forward, a board is entered at inner 0.
                            cur = new Pair<>(__next, 0);
                            break;
                        }
                        case PIN:{
                            cur = new Pair<>(__next, -1);
                            break;
                        }
                        default:{
                            break;
                        }
                    }
                    return cur;
                }
                else{
                    return cur;
                }
            }
            case PIN:{
                if (cur.first != mixModels.size() - 1) {
                    int __next = cur.first + 1;
                    MixBaseModel nextModel = mixModels.get(__next);
                    switch (nextModel.mixModelType) {
                        case BOARD:{
                            cur = new Pair<>(__next, 0);
                            break;
                        }
                        case PIN:{
                            cur = new Pair<>(__next, -1);
                            break;
                        }
                        default:{
                            break;
                        }
                    }
                    return cur;
                }
                else{
                    return cur;
                }
            }
            default:{
                break;
            }
        }
        return cur;
    }

    public int getCurrentIndex() {
        return current.first;
    }

    public int getListViewCurrentIndex() {
        // For example, model index 4 is list-view position 5.
        return current.first + 1; 	//header
    }


    public PinModel getPrevPinModel() {
        return getPinByIndexPair(prev);
    }

    public PinModel getNextPinModel() {
        return getPinByIndexPair(next);
    }

    public PinModel getCurrentPinModel() {
        return getPinByIndexPair(current);
    }


    private PinModel getPinByIndexPair(Pair<Integer, Integer> index) {
        // An item index at or past the list size gives null.
        if (mixModels.size() <= index.first) {
            return null;
        }
        MixBaseModel model = mixModels.get(index.first);
        switch (model.mixModelType) {
            case BOARD:{
                BoardModel board = (BoardModel) model.model;
                // A board position's inner index picks its cover pin, 0 or 1 as getPrev and
                // getNext produce it.
                return board.cover_pins.get(index.second);
            }
            case PIN:{
                return (PinModel) model.model;
            }
            default:{
                return null;
            }
        }
    }

    public BasePageDataProvider() {
        super();
    }

    public void setPageListener(PageDataProviderListener l) {
        mPageListener = l;
    }

    public void currentPageChange() {
        // prev() and next() do not call this, so callers that move the page notify listeners here.
        if (mPageListener != null) {
            mPageListener.onCurrentChange();
        }
    }

    public boolean prev() {
        if (prev.equals(current)) {
            return false;
        }

        // The old current becomes the new next directly and only prev is recomputed, because the
        // page just left is the one a forward step returns to.
        Pair<Integer, Integer> tempIndex = Pair.create(current.first, current.second);
        current = Pair.create(prev.first, prev.second);

        prev = getPrev(current);
        next = Pair.create(tempIndex.first, tempIndex.second);
        bTop = prev.equals(current);
        bLoadMore = next.equals(current);

        return true;
    }

    public boolean next() {
        return next(false);
    }

    public boolean next(boolean bClick) {
        // A plain next stops at the cached end; a click always rechecks below.
        if (bClick == false && next.equals(current)) {
            return false;
        }

        //load more
        if (bClick) {
            // The cached next was worked out before loadMore could append items, so it is
            // recomputed; at (9,-1) as the last item, a pin added at index 10 makes next (10,-1)
            // and the move goes ahead.
            next = getNext(current);
            if (next.equals(current)) {
                return false;
            }
        }

        Pair<Integer, Integer> tempIndex = Pair.create(current.first,  current.second);
        current = Pair.create(next.first, next.second);

        next = getNext(current);
        // The page just left becomes prev, so bTop is false after any successful move.
        prev = Pair.create(tempIndex.first, tempIndex.second);
        bTop = prev.equals(current);
        bLoadMore = next.equals(current);

        return true;
    }
}
