/*
 * Draws a style-defined set of text items and images over an optional background image or colour,
 * and shows or hides itself from presenter values. onStyleSet resolves the text of items with a
 * resolve key. init builds one TextPaint per text item, in the order of style.textItems, and one
 * bounded drawable per image item. setGnrmcData replaces item texts with values looked up by each
 * item's valueKey and toggles visibility. drawContent pairs text items with paints by index.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import base.kit.app.logic.gps.template.StyleUtils;
import base.kit.app.logic.gps.template.model.item.ImageItem;
import base.kit.app.logic.gps.template.model.item.TextItem;
import base.kit.app.logic.gps.template.model.style.TxtImgStyle;
import sdk.kit.common.base.util.StringUtil;
import app.track.measure.TextMeasure;
import app.track.present.DataPresenter;

import java.util.ArrayList;
import java.util.List;

public class CommTxtImgWidget extends AbsGpsWidget<TxtImgStyle> {
    /**
     * init takes a prefix of maxLength characters as sample text when fitting the font, so
     * maxLength must stay within these 23 characters.
     */
    public static final String FULL_STR = "DDDDDDDDDDDDDDDDDDDDDDD";
    public List<TextPaint> textPaints;
    public List<Drawable> imageDrawables;
    public Drawable background;

    /**
     * Set when the visibility key or an item value has hidden the widget; cleared when an item
     * value is shown.
     */
    public boolean hidden = false;

    public CommTxtImgWidget(Context context) {
        super(context);
    }

    public CommTxtImgWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommTxtImgWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init() {
        if (!StringUtil.isEmpty(style.backgroundPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(style.resolvePath(style.backgroundPath));
            background = new BitmapDrawable(bitmap);
        } else if (!StringUtil.isEmpty(style.backgroundColor)) {
            background = new ColorDrawable(StyleUtils.parseColor(style.backgroundColor));
        }


        textPaints = new ArrayList<>(style.textItems.size());
        for (TextItem item : style.textItems) {
            TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setAntiAlias(true);//字体自己主动调整，防止像素锯齿
            textPaint.setTextAlign(item.align);
            if (item.color != -1) {
                textPaint.setColor(item.color);
            }
            // Without a configured maxLength, the item's text length sets the sample width, e.g. a
            // 5-character text is fitted with "DDDDD".
            if (item.maxLength == 0 && !StringUtil.isEmpty(item.text)) {
                item.maxLength = item.text.length();
            }
            String inText = FULL_STR.substring(0, item.maxLength);
            StyleUtils.applyFont(textPaint, item.fontName, item.fontSize, inText);
            // The returned pair overwrites item.x and item.y, which drawContent uses as the
            // drawText position.
            int[] xy = TextMeasure.measureTextOffsets(textPaint.getFontMetrics(), item);
            item.x = xy[0];
            item.y = xy[1];
            textPaints.add(textPaint);
        }

        imageDrawables = new ArrayList<>(style.imageItems.size());
        for (ImageItem item : style.imageItems) {
            Bitmap bitmap = BitmapFactory.decodeFile(style.resolvePath(item.path));
            Drawable drawable = new BitmapDrawable(bitmap);
            // Bounds are fixed here from the item's rectangle, so drawContent draws each image
            // with no further layout.
            drawable.setBounds(item.x, item.y, item.x + item.width, item.y + item.height);
            imageDrawables.add(drawable);
        }


        initialized = true;
    }

    @Override
    public void onStyleSet() {
        if (style.textItems.size() > 0) {
            for (TextItem item : style.textItems) {
                if (!StringUtil.isEmpty(item.resolveKey)) {
                    // Only items with a resolve key have their text passed through the style's
                    // resolver.
                    item.text = style.resolver.resolve(item.text);
                }
            }
        }
    }

    @Override
    public void setGnrmcData(DataPresenter presenter) {
        // Without a race, only a widget hidden by its visibility key stops updating.
        if (hidden &&
                !presenter.raceStarted && !StringUtil.isEmpty(style.visibilityKey)
                ) {
            return;
        }
        // With a visibility key, its presenter value must equal UI_SHOW for the widget to show;
        // any other value hides it and skips the item updates.
        if (!StringUtil.isEmpty(style.visibilityKey)) {

            boolean visibility = DataPresenter.UI_SHOW.equals(presenter.values.get(style.visibilityKey));
            setVisibility(visibility ? VISIBLE : GONE);
            if (!visibility) {
                hidden = true;
                return;
            }
        }
        if (style.textItems.size() > 0) {
            for (TextItem item : style.textItems) {
                if (!StringUtil.isEmpty(item.valueKey)) {
                    String value = presenter.values.get(item.valueKey);
                    // A UI_HIDE value from any item hides the whole widget and leaves later items
                    // untouched; otherwise the value becomes the item's text and the widget is
                    // shown.
                    if (DataPresenter.UI_HIDE.equals(value)) {
                        setVisibility(GONE);
                        hidden = true;
                        break;
                    } else {
                        item.text = value;
                        hidden = false;
                        setVisibility(VISIBLE);
                    }
                }
            }
        }
        postInvalidate();
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (background != null) {
            // The background is stretched to the style's size on every draw.
            background.setBounds(0, 0, style.width, style.height);
            background.draw(canvas);
        }

        if (style.textItems != null && style.textItems.size() > 0) {
            // textPaints follows the order of style.textItems, as built by init.
            for (int i = 0; i < textPaints.size(); i++) {
                TextItem item = style.textItems.get(i);
                if (!StringUtil.isEmpty(item.text)) {
                    canvas.drawText(item.text, item.x, item.y, textPaints.get(i));
                }
            }
        }

        if (style.imageItems != null && style.imageItems.size() > 0) {
            for (Drawable item : imageDrawables) {
                item.draw(canvas);
            }
        }
    }
}
