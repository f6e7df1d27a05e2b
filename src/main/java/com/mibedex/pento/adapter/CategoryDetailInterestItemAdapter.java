/*
 * Shows up to six interests of one category as tappable cells, each with a name, an icon loaded
 * from a URL and a background that marks the single selected cell. setCategory takes the
 * category's interest list and rebuilds a flag array with the first entry selected. getView reads
 * those flags to pick one of the category's two background resources. A click on a cell moves the
 * selection, reports the chosen interest to the registered listener, then refreshes all cells so
 * only the new one shows the selected background.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mibedex.pento.R;
import com.mibedex.pento.model.CategoryModel;
import com.mibedex.pento.model.InterestModel;

import java.util.List;

/**
 *   频道推荐兴趣适配器
 */
public class CategoryDetailInterestItemAdapter extends BaseAdapter {

  
  
  /**
   * Callback for a tapped cell; it receives the clicked background view and the interest at that
   * position.
   */
  public interface InterestSelectListener {
    public void onInterestSelectListener(View view, InterestModel interest);
  }
  
  
  private List<InterestModel> interests;
  
  private CategoryModel category;
  
  private LayoutInflater layoutInflater;
  
  private Context context;
  
  /**
   * One flag per interest in the full list, not only the shown cells; once init or a click has
   * run, at most one flag is true.
   */
  private boolean[] interestSelects;
  
  private InterestSelectListener interestSelectListener;
  
  public CategoryDetailInterestItemAdapter(Context context, CategoryModel category) {
    this.context = context;
    setCategory(category);
    layoutInflater = LayoutInflater.from(context);
  }
  
  public void setCategory(CategoryModel category) {
    this.category = category;
    init();
  }
  
  /**
   * Leaves earlier state in place when the category or its list is null. Example: a list of four
   * interests yields the flags true, false, false, false.
   */
  private void init() {
    if (category != null) {
      interests = category.getCategories();
      if (interests != null) {
        interestSelects = new boolean[interests.size()];
        if (interestSelects.length > 0) {
          interestSelects[0] = true;
        }
      }
    }
  }
  
  /**
   * Clears every flag before setting the chosen one, so exactly one cell is selected; a position
   * outside the array throws.
   */
  private void selectPosition(int position) {
    for (int i = 0; i < interestSelects.length; i++) {
      interestSelects[i] = false;
    }
    interestSelects[position] = true;
  }
  
  public void setInterestSelectListener(InterestSelectListener interestSelectListener) {
    this.interestSelectListener = interestSelectListener;
  }
  
  @Override
  public int getCount() {
    int retVal = 0;
    if (interests == null) {
      retVal = 0;
    } else if (interests.size() > 6) {
      retVal = 6;
    } else {
      retVal = interests.size();
    }
    return retVal;
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CategoryInterestViewHolder holder = null;
    if (convertView == null) {
      holder = new CategoryInterestViewHolder();
      convertView = layoutInflater.inflate(R.layout.item_category_detail_interest_grid_layout, null);
      holder.backgroundLayout = convertView.findViewById(R.id.background_layout);
      holder.icon = (SimpleDraweeView)convertView.findViewById(R.id.icon);
      holder.name = (TextView)convertView.findViewById(R.id.name);
      convertView.setTag(holder);
    } else {
      holder = (CategoryInterestViewHolder)convertView.getTag();
    }
    
    final InterestModel model = interests.get(position);
    // The index is stored on the view because holders are reused, so the click handler reads the
    // current cell's index rather than a captured one.
    holder.backgroundLayout.setTag(position);
    holder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        int selectPosition = (Integer)v.getTag();
        selectPosition(selectPosition);
        if (interestSelectListener != null) {
          InterestModel model = interests.get(selectPosition);
          interestSelectListener.onInterestSelectListener(v, model);
        }
        // The redraw is needed so the previously selected cell loses its highlight.
        notifyDataSetChanged();
      }
    });
    // Selected cells use the category's "Bgs" resource and all others use the plain one.
    if (interestSelects[position]) {
      holder.backgroundLayout.setBackgroundResource(category.getInterestRectBgsRes());
    } else {
      holder.backgroundLayout.setBackgroundResource(category.getInterestRectBgRes());
    }
    
    holder.name.setText(model.name);
    
    GenericDraweeHierarchy hierarchy = holder.icon.getHierarchy();
    hierarchy.setPlaceholderImage(model.getInterestDefaultIcon());
    holder.icon.setImageURI(UriUtil.parseUriOrNull(model.icon_url));
    
    
    return convertView;
  }

  
  static class CategoryInterestViewHolder {
    public SimpleDraweeView icon;
    public TextView name;
    public View backgroundLayout;
  }
}
