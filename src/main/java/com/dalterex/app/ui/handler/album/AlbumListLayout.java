/*
 * Abstract base for one album tab's file list, built on AbsHandlerViewLayout, that keeps the state
 * all tabs share. A subclass picks its tab by setting currentTab to an INDEX_TAB value and filling
 * tabTitle. It then implements intent and view handling, loading, refreshing, selection and the
 * empty state. The two setters only store listeners; reporting selection counts through them is
 * left to subclasses.
 */
package com.dalterex.app.ui.handler.album;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.dalterex.app.ui.handler.AbsHandlerViewLayout;

public abstract class AlbumListLayout extends AbsHandlerViewLayout {
    /**
     * Values for currentTab; the urgent remote tab takes INDEX_TAB_URGENT.
     */
    public static final int INDEX_TAB_VIDEO_OR_RECYCLE = 0;
    public static final int INDEX_TAB_IMAGE_OR_EVENT = 1;
    public static final int INDEX_TAB_URGENT = 2;
    public static final int INDEX_TAB_PARK = 3;
    public static final int INDEX_TAB_PIP = 4;

    /**
     * -1 marks a layout whose tab index has not been set by a subclass.
     */
    public int currentTab = -1, selectedCount;
    public String tabTitle;
    public boolean loaded = false;
    public OnFileSelectListener fileSelectListener;
    public OnFileSelectTypeListener fileSelectTypeListener;

    public AlbumListLayout(Context context) {
        super(context);
    }

    public AlbumListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFileSelectListener(OnFileSelectListener listener) {
        this.fileSelectListener = listener;
    }
    public void setOnFileSelectTypeListener(OnFileSelectTypeListener listener) {
        this.fileSelectTypeListener = listener;
    }
    public interface OnFileSelectListener {
        void onFileSelected(int selectedCount, boolean isSelectedAll, boolean isCheckMax);
    }
    public interface OnFileSelectTypeListener {
        void onFileSelectTypeChanged(int selectedCount, int imageCount, int videoCount);
    }

    public abstract void handleIntent(Intent containerIntent);
    public abstract void handleView(View root);

    public abstract void loadFiles();
    public abstract void refreshList();
    public abstract void clearSelection();
    public abstract void selectAll();
    public abstract int getFileCount();
    public abstract void updateEmptyState();
}
