/*
 * Saves and restores small pieces of UI state in the app status SharedPreferences from
 * PreferenceHelper: the selected menu, the centre tab, a card id, a search keyword and its menu.
 * Enums are stored as their ordinal ints and turned back into constants by indexing values().
 * Strings are stored as given and read back as null when absent. Every write uses commit(), which
 * writes synchronously before returning.
 */
package com.mibedex.pento.manager;

import android.content.Context;

import com.mibedex.pento.utils.PreferenceHelper;

/**
 * Pento status manager
 */

public class PentoStatusManager {

    /**
     * These are key names in the preferences; renaming one abandons the values saved under the old
     * name.
     */
    private static final String CARD_STATUS_KEY_NAME = "Card";
    private static final String MENU_STATUS_KEY_NAME = "Menu";
    private static final String MENU_SEARCH_EDIT_KEY_NAME = "SearchKeyword";
    private static final String MENU_SEARCH_MENU_KEY_NAME = "SearchKeywordMenu";
    private static final String CENTRE_STATUS_KEY_NAME = "Centre";
    
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    public static final PentoStatusManager mManager = new PentoStatusManager();
    
    private PentoStatusManager(){
        super();
    }
    
    public static PentoStatusManager getInstance(){
        
        synchronized (mManager) {
            return mManager;
        }
    }

    public void saveMenu(Context context, MenuItem menu) {

        // Storing the ordinal ties saved data to enum order: inserting or reordering MenuItem
        // constants changes which item a stored number means.
        PreferenceHelper.getAppStatusPreferences(context).edit().putInt(MENU_STATUS_KEY_NAME, menu.ordinal()).commit();
    }

    public MenuItem gainMenu(Context context) {

        int menu = PreferenceHelper.getAppStatusPreferences(context).getInt(MENU_STATUS_KEY_NAME, MenuItem.PENTO.ordinal());
        // A stored ordinal past the last constant falls back to PENTO; for example, 7 with seven
        // constants gives PENTO.
        return menu < MenuItem.values().length ? MenuItem.values()[menu] : MenuItem.PENTO;
    }

    public int gainMenuSelected(Context context){
        
        int id = 0;
        // Maps the saved menu to a selection index: PENTO, CHOICENESS and SEARCH give 0, FIND
        // gives 1, SUBSCRIPTION 2, COLLECT 3 and CENTRE -1.
        switch (gainMenu(context)) {
        case PENTO:
        case CHOICENESS:
            id = 0;
            break;
            
        case CENTRE:
            id = -1;
            break;
            
        case FIND:
            id = 1;
            break;
            
        case SUBSCRIPTION:
            id = 2;
            break;
            
        case COLLECT:
            id = 3;
            break;
        
        case SEARCH:
            id = 0;
            break;
        }
        
        return id;
    }
    
    public void saveCentre(Context context, CentreItem centre){
        
        PreferenceHelper.getAppStatusPreferences(context).edit().putInt(CENTRE_STATUS_KEY_NAME, centre.ordinal()).commit();
    }
    
    public CentreItem gainCentre(Context context){
        
        // Unlike gainMenu, this uses the stored ordinal without a range check; with nothing saved
        // it returns READER.
        return CentreItem.values()[PreferenceHelper.getAppStatusPreferences(context).getInt(CENTRE_STATUS_KEY_NAME, CentreItem.READER.ordinal())];
    }
    
    public void saveCard(Context context, String id){
        
        PreferenceHelper.getAppStatusPreferences(context).edit().putString(CARD_STATUS_KEY_NAME, id).commit();
    }
    
    public String gainCard(Context context){
        
        // Null means no card has been saved, or it was removed by clearCard.
        return PreferenceHelper.getAppStatusPreferences(context).getString(CARD_STATUS_KEY_NAME, null);
    }
    
    public void clearCard(Context context){
        
        // Only this method ignores a null context; the others pass it straight to
        // PreferenceHelper.
        if(context != null){
            PreferenceHelper.getAppStatusPreferences(context).edit().remove(CARD_STATUS_KEY_NAME).commit();    
        }
    }
    
    public void saveKeyword(Context context, String id){
        
        PreferenceHelper.getAppStatusPreferences(context).edit().putString(MENU_SEARCH_EDIT_KEY_NAME, id).commit();
    }
    
    public String gainKeyword(Context context){
        
        return PreferenceHelper.getAppStatusPreferences(context).getString(MENU_SEARCH_EDIT_KEY_NAME, null);
    }
    
    public void clearKeyword(Context context){
        
        PreferenceHelper.getAppStatusPreferences(context).edit().remove(MENU_SEARCH_EDIT_KEY_NAME).commit();
    }
    
    public void saveKeywordMenu(Context context, KeywordMenu menu){
        
        PreferenceHelper.getAppStatusPreferences(context).edit().putInt(MENU_SEARCH_MENU_KEY_NAME, menu.ordinal()).commit();
    }
    
    public KeywordMenu gainKeywordMenu(Context context){
        
        // Returns CONTENT when nothing is stored, for example after clearKeywordMenu.
        return KeywordMenu.values()[PreferenceHelper.getAppStatusPreferences(context).getInt(MENU_SEARCH_MENU_KEY_NAME, KeywordMenu.CONTENT.ordinal())];
    }
    
    public void clearKeywordMenu(Context context){
        
        PreferenceHelper.getAppStatusPreferences(context).edit().remove(MENU_SEARCH_MENU_KEY_NAME).commit();
    }

    public enum MenuItem {
        SEARCH,

        CENTRE,

        // 订阅
        SUBSCRIPTION,

        // 珍藏
        COLLECT,

        // 发现
        FIND,

        // 优选
        CHOICENESS,

        // PENTO
        PENTO
    }
    
    public enum KeywordMenu {
        CONTENT,
        
        BOARD;
    }
    
    public enum CentreItem {
        READER,
        
        NOTIFY,
        
        MESSAGE;
    }
}
