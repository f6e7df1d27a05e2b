/*
 * Actions for a user-centre screen: opening a pin, board, user or master recommendations, creating
 * a board, long-pressing a board entry, and deleting a private message at a list position together
 * with its swipe row.
 */
package com.mibedex.pento.listener;

import com.daimajia.swipe.SwipeLayout;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.PrivateMessageItem;
import com.mibedex.pento.model.UserModel;

public interface UserCenterListener {

    public void toPin(PinModel pinModel);

    public void toBoard(BoardModel boardModel);

    public void toUserCenter(UserModel user);

    public void toMasterRecommend();

    public void toCreateBoard();

    public void otherBoardLongClick(MixBaseModel model);

    public void delPrivateMessage(PrivateMessageItem item, SwipeLayout swipeLayout, int position);
}
