/*
 * Lists edit columns, each with a name and a nested list of its boards; a column with no boards is
 * shown as a hidden row. For each visible row, getView wraps the column's boards as MixBaseModel
 * entries. It gives them to a new BoardListV2Adapter and attaches new click and long-click
 * listeners built on the same list. The click listeners are kept in mClickMap by position, so
 * changedItem can pass a changed board to every column's listener together with this adapter. The
 * loading dialog, the home activity and the sliding layout are held only to be passed on to those
 * nested adapters and listeners.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibedex.pento.R;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.listener.BoardItemClickListener;
import com.mibedex.pento.listener.BoardItemLongClickListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.EditColumnModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.view.CustomListView;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.slidingback.SlidingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditColumnAdapter extends BaseAdapter {

    private Context mContext;
    private List<EditColumnModel> mColumns;
    private LayoutInflater mInflater;
    /**
     * Holder of the row currently being bound, reassigned on each getView call.
     */
    private ViewHolder mHolder;
    private LoadingDialog mDialog;
    private Map<String, BoardItemClickListener> mClickMap;
    private HomeActivity mHome;
    private SlidingLayout swipeRightBackLayout;
    public EditColumnAdapter(Context context, List<EditColumnModel> columns, LoadingDialog dialog, HomeActivity home, SlidingLayout swipeRightBackLayout) {
        super();
        this.mContext = context;
        this.mColumns = columns;
        this.mDialog = dialog;
        this.mHome = home;
        this.swipeRightBackLayout = swipeRightBackLayout;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Keyed by row position, so each column has its own listener holding the board list of its
        // latest bind.
        mClickMap = new HashMap<String, BoardItemClickListener>();
    }

    @Override
    public int getCount() {
        // A null list counts as zero columns.
        return mColumns != null ? mColumns.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mColumns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.edit_column_item_layout, null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        EditColumnModel model = mColumns.get(position);
        // The row is hidden first so that a recycled row from a column with boards does not keep
        // showing them when the column is empty.
        mHolder.mLlRoot.setVisibility(View.GONE);
        if(model.getBoards() != null && !model.getBoards().isEmpty()){
            mHolder.mLlRoot.setVisibility(View.VISIBLE);
            mHolder.mTvName.setText(model.getName());
            // Each board is wrapped with the "board" tag and the BOARD type, the form that the
            // nested adapter and both listeners receive.
            List<MixBaseModel> list = new ArrayList<MixBaseModel>();
            for (BoardModel board : model.getBoards()){
                list.add(new MixBaseModel(board, "board", MixBaseModel.MixModelType.BOARD));
            }
            mHolder.mClvBoards.setAdapter(new BoardListV2Adapter(mContext, list, mDialog));

            // One click listener per row, rebuilt on every bind with the list just built.
            BoardItemClickListener boardItemClick = new BoardItemClickListener(mContext, list, mHome, mDialog);
            // put replaces any listener stored for the same position. An entry stays until that
            // position is bound again with boards, so a column that later becomes empty keeps its
            // older listener here.
            mClickMap.put(String.valueOf(position), boardItemClick);
            mHolder.mClvBoards.setOnItemClickListener(boardItemClick);
            // The long-click listener is not stored in the map, so changedItem never reaches it.
            mHolder.mClvBoards.setOnItemLongClickListener(new BoardItemLongClickListener(list, mHome, swipeRightBackLayout, mDialog));
        }

        return convertView;
    }

    /**
     * Passes the board and this adapter to every stored click listener. The HashMap gives no fixed
     * order, so the listeners are called in no particular column order.
     */
    public void changedItem(BoardModel board){
        for (Map.Entry<String, BoardItemClickListener> item: mClickMap.entrySet()){
            BoardItemClickListener boardItemClick = item.getValue();
            if(boardItemClick != null){
                boardItemClick.changedItem(board, this);
            }
        }
    }

    /**
     * Caches the root, name and nested board list of one column row, so they are looked up once
     * per inflated row.
     */
    private final class ViewHolder {

        private LinearLayout mLlRoot;
        private TextView mTvName;
        private CustomListView mClvBoards;

        private ViewHolder(View columnView) {
            mLlRoot = (LinearLayout) columnView.findViewById(R.id.ll_edit_column_item_root);
            mTvName = (TextView) columnView.findViewById(R.id.tv_edit_column_item_name);
            mClvBoards = (CustomListView) columnView.findViewById(R.id.clv_edit_column_item_boards);
        }
    }
}
