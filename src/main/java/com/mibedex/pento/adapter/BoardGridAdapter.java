/*
 * Renders each board of the shared mixed-model list as a grid cell with its cover, title, a
 * private tag and a recommended tag. The list and context come from MixBaseAdapter. getView reuses
 * a cached holder and reads each item's model as a BoardModel. Taps and long presses on the cell's
 * button go to the CommonListListener with the row position and 0, and taps must first pass
 * checkClick().
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mibedex.pento.R;
import com.mibedex.pento.listener.OnClickListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.MixBaseModel;

import java.util.List;

public class BoardGridAdapter extends MixBaseAdapter{

    public BoardGridAdapter(Context context, List<? extends MixBaseModel> list) {
        super(context,list);
    }

    public void setCommonListListener(CommonListAdapter.CommonListListener commonListListener) {
        this.commonListListener = commonListListener;
    }

    /**
     * The value passed in is stored as the hide flag, whatever the parameter name says. True hides
     * the private tag on every cell, whatever the board's is_private value is.
     */
    public void setHidePrivateTag(boolean isShowPrivateTag) {
        this.isHidePrivateTag = isShowPrivateTag;
    }

    /**
     * Set through setCommonListListener. Taps are forwarded only while it is non-null.
     */
    CommonListAdapter.CommonListListener commonListListener;
    boolean isHidePrivateTag; //是否隐藏私密标签

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast below requires every item's model to be a BoardModel. Any other model type
        // makes getView throw ClassCastException.
        final MixBaseModel mainBoardModel=mixModels.get(position);
        View view=null;
        BoardGridViewHolder boardGridViewHolder=null;
        // Child views are looked up once for each inflated cell and cached in the view's tag, so
        // recycled cells skip findViewById.
        if(convertView==null){
            boardGridViewHolder=new BoardGridViewHolder();
            view=LayoutInflater.from(mContext).inflate(R.layout.common_board_item_layout,null);
            boardGridViewHolder.boardCover= (SimpleDraweeView) view.findViewById(R.id.board_cover);
            boardGridViewHolder.boardTitle= (TextView) view.findViewById(R.id.board_title);
            boardGridViewHolder.privateTag= (ImageView) view.findViewById(R.id.private_tag);
            boardGridViewHolder.recommendTag= (ImageView) view.findViewById(R.id.recommend_tag);
            boardGridViewHolder.boardClick= (Button) view.findViewById(R.id.board_click);
            view.setTag(boardGridViewHolder);
        }else{
            view=convertView;
            boardGridViewHolder= (BoardGridViewHolder) view.getTag();
        }
        BoardModel boardModel = (BoardModel)mainBoardModel.model;
        boardGridViewHolder.boardTitle.setText(boardModel.name);
        boardGridViewHolder.boardCover.setImageURI(UriUtil.parseUriOrNull(boardModel.getCDNBoardCover()));
        // The tag shows only when hiding is off and is_private is nonzero. For example, is_private
        // = 1 shows it while isHidePrivateTag is false, and the same board hides it when the flag
        // is true.
        if (!isHidePrivateTag) {
            if(boardModel.is_private == 0) {
                boardGridViewHolder.privateTag.setVisibility(View.GONE);
            } else {
                boardGridViewHolder.privateTag.setVisibility(View.VISIBLE);
            }
        } else {
            boardGridViewHolder.privateTag.setVisibility(View.GONE);
        }
        // Any non-empty recommend_date shows the recommended tag. A null or "" value hides it.
        if(TextUtils.isEmpty(boardModel.recommend_date)) {
            boardGridViewHolder.recommendTag.setVisibility(View.GONE);
        } else {
            boardGridViewHolder.recommendTag.setVisibility(View.VISIBLE);
        }

        // New listeners are attached on every bind, so a recycled cell reports the position it
        // shows now, not the one it was first created for.
        boardGridViewHolder.boardClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkClick(), from the base adapter, must return true before the tap is
                // forwarded.
                if(checkClick() && commonListListener!=null){
                    commonListListener.onItemClick(BoardGridAdapter.this,v,position,0);
                }
            }
        });

        boardGridViewHolder.boardClick.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                commonListListener.onItemLongClick(BoardGridAdapter.this, v, position, 0);
                // Returning true consumes the long press, so the button's ordinary click does not
                // also fire.
                return true;
            }
        });

        return view;
    }

    static class BoardGridViewHolder{
        SimpleDraweeView boardCover;
        TextView boardTitle;
        ImageView privateTag;
        ImageView recommendTag;
        Button boardClick;
    }
}
