/*
 * Picks the loading placeholder drawable for a board: the board category's own resource when it
 * has a category, otherwise the app default.
 */
package com.mibedex.pento.utils;

import com.mibedex.pento.R;
import com.mibedex.pento.model.BoardModel;

public class ResourceUtils {
	public static int getOverlayImageRes(BoardModel boardModel) {
         int itemLoadingRes = R.drawable.pento_item_default_loading;
         if (boardModel != null && boardModel.category != null) {
        	 itemLoadingRes = boardModel.category.getItemLoadingRes();
         }
         return itemLoadingRes;
     }
}
