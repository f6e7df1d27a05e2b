/*
 * A category tile whose layout resource is named in XML attributes. Further attributes fill in an
 * image, its mask, a select-me image, a name background and the name text, and pressed() shows or
 * hides three overlay views together. The constructor inflates the layout, looks up six child
 * views by id, and then applies the attributes, so the layout must contain all of those ids.
 */
package com.mibedex.pento.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibedex.pento.R;

public class InitialCategoryItemView extends FrameLayout{

    private View rootView;
    /* 封面图片 */
    private ImageView normalImageView,imageMaskView,fingerPrintView;
    private TextView nameTextView;
    private ImageView nameMaskView;
    private ImageView selectMeView;
    
    public InitialCategoryItemView(Context context) {
        // Passes no attributes, so the layout attribute at index 0 must resolve without them, or
        // the constructor below throws.
        this(context,null);
    }

    public InitialCategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by position in the InitialCategoryItem styleable. Index 0 is the
        // layout; indexes 2 to 6 are the cover image, its mask, the select-me image, the name
        // background and the name text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InitialCategoryItem);
        if(!typedArray.hasValue(0)){
            throw new IllegalArgumentException("layout cannot be null!!!");
        }
        int layoutId = typedArray.getResourceId(0, -1);
        // Inflating with this as the parent attaches the layout and returns this view, so rootView
        // is the tile itself.
        if(layoutId != -1){
            rootView = LayoutInflater.from(context).inflate(layoutId,this);
        }
        findView();
        setAttrsData(typedArray);
    }
    
    public void pressed(boolean isPressed){
        if(!isPressed){
            fingerPrintView.setVisibility(View.GONE);
            nameMaskView.setVisibility(View.GONE);
            imageMaskView.setVisibility(View.GONE);
        }else{
            fingerPrintView.setVisibility(View.VISIBLE);
            nameMaskView.setVisibility(View.VISIBLE);
            imageMaskView.setVisibility(View.VISIBLE);
        }
    }
    
    private void findView(){
        normalImageView = (ImageView) rootView.findViewById(R.id.cat_image);
        imageMaskView = (ImageView) rootView.findViewById(R.id.image_mask);
        fingerPrintView = (ImageView) rootView.findViewById(R.id.finger_print);
        nameTextView = (TextView) rootView.findViewById(R.id.name);
        nameMaskView = (ImageView) rootView.findViewById(R.id.name_mask);
        selectMeView = (ImageView) rootView.findViewById(R.id.select_me);
    }
    
    private void setAttrsData(TypedArray typedArray){
        if(typedArray.hasValue(2)){
            Drawable catImage = typedArray.getDrawable(2);
            normalImageView.setImageDrawable(catImage);
        }
        
        if(typedArray.hasValue(3)){
            Drawable catMask = typedArray.getDrawable(3);
            imageMaskView.setImageDrawable(catMask);
        }
        
        if(typedArray.hasValue(4)){
            Drawable selectMeImage = typedArray.getDrawable(4);
            selectMeView.setImageDrawable(selectMeImage);
        }
         
        if(typedArray.hasValue(5)){
            int nameBgImageId = typedArray.getResourceId(5,-1);
            if(nameBgImageId != -1){
                nameTextView.setBackgroundResource(nameBgImageId);
            }
        }
        
        if(typedArray.hasValue(6)){
            String name = typedArray.getString(6);
            nameTextView.setText(name);
        }
        // The array is recycled here, so the constructor must not read it after setAttrsData
        // returns.
        typedArray.recycle();
    }
}
