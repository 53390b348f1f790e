/*
 * A settings row built in code: a RelativeLayout with a name and optional hint at the start and a
 * value block at the end, plus a divider line and a seek bar row below the name. The value block
 * holds value text with a trailing next icon, a flag icon, a spinner, a switch and an icon. The
 * constructor creates every child, initAttributes lays them out from the ConfigTableView
 * attributes, and initListeners wires clicks last. setType picks which value widget shows, and
 * every tap reaches callers through the one stored clickListener. setTableViewDisable and
 * setTableViewOnlyShow move the row into an unsupported or read-only look and back.
 */
package com.dalterex.app.ui.widget.config;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import lib.common.base.ui.util.DisplayUtil;

import com.dalterex.app.R;

public class ConfigTableView extends RelativeLayout {
    /**
     * Values of the tableType attribute and of setType; any value outside these is laid out as
     * TYPE_TEXT.
     */
    public static final int TYPE_TEXT = 0; //默认右边文本可编辑
    public static final int TYPE_SWITCH = 1;  //默认只有右边开关可编辑
    public static final int TYPE_OPTION = 2; //默认右边下拉框可编辑
    public static final int TYPE_ICON = 3; //默认右边图标可编辑
    public static final int TYPE_SEEKBAR = 4; //SeekBar模式

    /**
     * Values of tableLineGravity; only LINE_GRAVITY_BOTTOM changes the layout, and every other
     * value keeps the line at the top edge.
     */
    public static final int LINE_GRAVITY_TOP = 0; //默认顶部分割线
    public static final int LINE_GRAVITY_BOTTOM = 1; //底部分割线

    public static final int LINE_STYLE_NONE = 0; //不显示分割线
    public static final int LINE_STYLE_TEXT_ALIGN = 1; //右边文本/开关对齐 默认
    public static final int LINE_STYLE_FILL_WIDTH = 2; //填充满

    /**
     * Read by both listeners in initListeners to decide how a tap is reported.
     */
    public int type = TYPE_TEXT;
    public final TextView nameView;
    public final TextView hintView;
    public final TextView valueTextView;
    public final Spinner optionSpinner;
    public final SwitchButton switchButton;
    public final ImageView dividerLine;
    public final ImageView iconView;
    public final ImageView flagIcon;

    /**
     * Kept so a cleared trailing icon can be put back; setNextIcon overwrites it only with a
     * non-null drawable while onlyShow is false.
     */
    public Drawable nextIcon;
    /**
     * Set to 16dp in initAttributes and used as the width and height of both seek bar end icons.
     */
    public int iconSize;//icon大小

    /**
     * true: a tap anywhere on a switch row toggles the switch, which is itself disabled. false:
     * only the switch toggles, and its checked change reports the click.
     */
    public boolean switchFullArea = true;
    public boolean onlyShow = false; //只提供点击查看，不允许编辑
    public boolean tableEnabled = true;
    public final LinearLayout seekBarLayout;
    public final SeekBar seekBar;
    public final ImageView seekBarLeftIcon;
    public final ImageView seekBarRightIcon;

    public Context context;

    public ConfigTableView(Context context) {
        this(context, null);
    }

    public ConfigTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ConfigTableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        //init
        dividerLine = new ImageView(context);
        nameView = new TextView(context);
        hintView = new TextView(context);
        valueTextView = new TextView(context);
        optionSpinner = new Spinner(context);
        switchButton = new SwitchButton(context);
        iconView = new ImageView(context);
        flagIcon = new ImageView(context);
        seekBarLayout = new LinearLayout(context);
        seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        seekBar = new SeekBar(context);
        seekBarLeftIcon = new ImageView(context);
        seekBarRightIcon = new ImageView(context);

        // initAttributes lays out and styles the children created above, so they must exist first.
        // The array is recycled right after, as nothing keeps it.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ConfigTableView, defStyleAttr, defStyleRes);
        initAttributes(context, mTypedArray);
        mTypedArray.recycle();
        // Listeners attach only after initAttributes, so its initial setChecked raises no
        // checked-change callback.
        initListeners();
    }

    public final void initAttributes(Context context, TypedArray typedArray) {
        this.context = context;
        // 14dp inset shared by the divider, the name block, the value block and the seek bar row;
        // half of it, 7dp, is the name block's vertical margin.
        int paddingHorizontal = DisplayUtil.dp2px(context, 14f);
        // An empty TextView 1px wide and 56dp tall keeps the row at least 56dp high, however
        // little the other children measure.
        LayoutParams mainLP = new LayoutParams(1, DisplayUtil.dp2px(context, 56f));
        TextView minHeightView = new TextView(context);
        addView(minHeightView, mainLP);

        //分割线
        LayoutParams lineLP = new LayoutParams(LayoutParams.MATCH_PARENT, typedArray.getDimensionPixelSize(R.styleable.ConfigTableView_tableLineHeight,
                getResources().getDimensionPixelSize(R.dimen.divider_line)));
        dividerLine.setBackgroundColor(typedArray.getColor(R.styleable.ConfigTableView_tableLineColor, getResources().getColor(R.color.comm_view_divider_color)));
        int dividerStyle = typedArray.getInteger(R.styleable.ConfigTableView_tableLineStyle, LINE_STYLE_TEXT_ALIGN);
        int dividerGravity = typedArray.getInteger(R.styleable.ConfigTableView_tableLineGravity, LINE_GRAVITY_TOP);
        if (dividerStyle == LINE_STYLE_TEXT_ALIGN) {
            lineLP.setMarginStart(paddingHorizontal);
            lineLP.setMarginEnd(paddingHorizontal);
            lineLP.width = LayoutParams.MATCH_PARENT;
        } else if (dividerStyle == LINE_STYLE_FILL_WIDTH) {
            lineLP.width = LayoutParams.MATCH_PARENT;
        } else {
            lineLP.width = 0;
        }
        if (dividerGravity == LINE_GRAVITY_BOTTOM) {
            lineLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        addView(dividerLine, lineLP);

        //左边名称
        LinearLayout tableLeftLL = new LinearLayout(context);
        tableLeftLL.setOrientation(LinearLayout.VERTICAL);
        tableLeftLL.setId(R.id.table_lable_ll);
        // The name block ends at the start of the value block (START_OF table_value_ll), so a long
        // name wraps instead of running under the value. RelativeLayout resolves that id at layout
        // time, so it does not matter that the value block is added afterwards.
        LayoutParams leftLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        leftLP.addRule(CENTER_VERTICAL);
        leftLP.addRule(ALIGN_PARENT_START);
        leftLP.setMarginStart(paddingHorizontal);
        leftLP.topMargin = leftLP.bottomMargin = paddingHorizontal / 2;
        leftLP.setMarginEnd(DisplayUtil.dp2px(context, 5f));
        leftLP.addRule(START_OF, R.id.table_value_ll);
        addView(tableLeftLL, leftLP);

        nameView.setId(R.id.table_lable);
        nameView.setTextColor(typedArray.getColor(R.styleable.ConfigTableView_tableNameColor, getResources().getColor(R.color.color_font_normal)));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimensionPixelSize(R.styleable.ConfigTableView_tableNameSize, getResources().getDimensionPixelSize(R.dimen.font_size_16)));
        tableLeftLL.addView(nameView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A missing tableName attribute yields null, which TextView shows as empty text.
        setName(typedArray.getString(R.styleable.ConfigTableView_tableName));

        hintView.setId(R.id.table_hint);
        hintView.setTextColor(typedArray.getColor(R.styleable.ConfigTableView_tableHintColor, getResources().getColor(R.color.color_font_normal_hit)));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimensionPixelSize(R.styleable.ConfigTableView_tableHintSize, getResources().getDimensionPixelSize(R.dimen.sp_11)));
        LayoutParams hintViewLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tableLeftLL.addView(hintView, hintViewLP);
        setHint(typedArray.getString(R.styleable.ConfigTableView_tableHint));

        //右边文本等
        LinearLayout tableValueLL = new LinearLayout(context);
        LayoutParams rightLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLP.setMarginEnd(paddingHorizontal);
        rightLP.addRule(ALIGN_PARENT_END);
        rightLP.addRule(CENTER_VERTICAL);
        // Gravity.RIGHT rather than END keeps the children on the physical right even in
        // right-to-left layouts.
        tableValueLL.setGravity(Gravity.RIGHT);
        tableValueLL.setId(R.id.table_value_ll);
        addView(tableValueLL, rightLP);

        //value 文本
        LayoutParams valueLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A given tableNextIcon must be a BitmapDrawable, or this cast throws ClassCastException;
        // the same holds for the three drawable casts below.
        nextIcon = (BitmapDrawable) typedArray.getDrawable(R.styleable.ConfigTableView_tableNextIcon);
        setNextIcon(nextIcon);
        valueTextView.setTextColor(typedArray.getColor(R.styleable.ConfigTableView_tableTextColor, getResources().getColor(R.color.color_font_normal_hit)));
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimensionPixelSize(R.styleable.ConfigTableView_tableTextSize, getResources().getDimensionPixelSize(R.dimen.sp_14)));
        valueTextView.setId(R.id.table_text);
        tableValueLL.addView(valueTextView, valueLP);
        setText(typedArray.getString(R.styleable.ConfigTableView_tableText));

        //标记图标
        LayoutParams switchLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchLP.setMarginEnd(DisplayUtil.dp2px(context, 40f));
        tableValueLL.addView(flagIcon, switchLP);

        LayoutParams optionLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        optionSpinner.setId(R.id.table_option);
        tableValueLL.addView(optionSpinner, optionLP);

        LayoutParams rightValueLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchButton.setId(R.id.table_switch);
        float margin = DisplayUtil.dp2px(context, -5f);
        switchButton.setThumbMargin(margin, margin, margin, margin);
        switchButton.setTintColor(getResources().getColor(R.color.color_theme));
        tableValueLL.addView(switchButton, rightValueLP);
        switchButton.setThumbSize(DisplayUtil.dp2px(context, 20f), 0);
        setChecked(typedArray.getBoolean(R.styleable.ConfigTableView_tableSwitchChecked, false));

        //右边图标
        LayoutParams iconLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        BitmapDrawable iconDrawable = (BitmapDrawable) typedArray.getDrawable(R.styleable.ConfigTableView_tableIcon);
        // Without tableIcon the icon view stays empty at wrap-content size. A tableIconSize of 0
        // or less keeps wrap-content sizing around the drawable.
        if (null != iconDrawable) {
            iconView.setBackground(iconDrawable);
            int iconSize = typedArray.getDimensionPixelSize(R.styleable.ConfigTableView_tableIconSize, 0);
            if (iconSize > 0) {
                iconLP.width = iconSize;
                iconLP.height = iconSize;
            }
        }
        tableValueLL.addView(iconView, iconLP);

        //seekBar
        iconSize = DisplayUtil.dp2px(context, 16f);
        // Each end icon is added only when its attribute is given, as a 16dp square. The bar
        // between them has zero width and weight 1, so it fills whatever the icons leave. Example:
        // with 300px inside the margins at density 2, two 32px icons leave 236px.
        BitmapDrawable seekBarLeftDrawable = (BitmapDrawable) typedArray.getDrawable(R.styleable.ConfigTableView_tableBarLeftIcon);
        if (null != seekBarLeftDrawable) {
            LinearLayout.LayoutParams seekBarLeftParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            seekBarLeftIcon.setImageDrawable(seekBarLeftDrawable);
            seekBarLayout.addView(seekBarLeftIcon, seekBarLeftParams);
        }
        LinearLayout.LayoutParams seekBarMainParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        seekBarMainParams.weight = 1;
        seekBar.setThumb(context.getDrawable(R.drawable.seekbar_thumb));
        seekBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_theme)));
        // 14dp top and bottom padding enlarges the bar's touch area and keeps its start and end
        // padding.
        seekBar.setPadding(seekBar.getPaddingStart(), paddingHorizontal, seekBar.getPaddingEnd(), paddingHorizontal);
        seekBarLayout.addView(seekBar, seekBarMainParams);
        BitmapDrawable seekBarRightDrawable = (BitmapDrawable) typedArray.getDrawable(R.styleable.ConfigTableView_tableBarRightIcon);
        if (null != seekBarRightDrawable) {
            LinearLayout.LayoutParams seekBarRightParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            seekBarRightIcon.setImageDrawable(seekBarRightDrawable);
            seekBarLayout.addView(seekBarRightIcon, seekBarRightParams);
        }
        LayoutParams seekBarLayoutLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seekBarLayoutLp.setMarginStart(paddingHorizontal);
        seekBarLayoutLp.setMarginEnd(paddingHorizontal);
        // -7dp exactly cancels the name block's 7dp bottom margin, so the bar sits right under the
        // name and hint. At density 3, 14dp is 42px and this margin is -21px.
        seekBarLayoutLp.topMargin = -paddingHorizontal / 2;
        seekBarLayoutLp.addRule(BELOW, R.id.table_lable_ll);
        seekBarLayout.setGravity(Gravity.CENTER_VERTICAL);

        addView(seekBarLayout, seekBarLayoutLp);

        // setType runs once every child exists, since it sets their visibility; it leaves the seek
        // bar row hidden unless the type is TYPE_SEEKBAR.
        setType(typedArray.getInteger(R.styleable.ConfigTableView_tableType, TYPE_TEXT));
        setFlagIcon(null);
    }

    public boolean isSwitchChecked() {
        return switchButton.isChecked();
    }

    public final void initListeners() {
        // super is needed because the override below only stores clickListener; this one handler,
        // set once, forwards every row tap to that listener.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In full-area mode a row tap toggles the switch first and then reports the row.
                // With switchFullArea false, a switch row ignores row taps and the checked-change
                // listener below reports instead.
                if (type == TYPE_SWITCH) {
                    if (switchFullArea && null != clickListener) {
                        switchButton.performClick();
                        clickListener.onClick(ConfigTableView.this);
                    }
                } else {
                    if (null != clickListener) {
                        clickListener.onClick(v);
                    }
                }
            }
        });
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reports only in switch-only mode, because in full-area mode the row click has
                // already reported the toggle and a second callback would follow.
                if (type == TYPE_SWITCH && !switchFullArea) {
                    if (null != clickListener) {
                        clickListener.onClick(ConfigTableView.this);
                    }
                }
            }
        });
    }

    /**
     * Stored by setOnClickListener and called only from the handlers in initListeners; while it is
     * null, taps report nothing.
     */
    public OnClickListener clickListener;

    public void setChecked(boolean enable) {
        switchButton.setChecked(enable);
    }

    public void setFlagIcon(Drawable drawable) {
        if (null == drawable) {
            flagIcon.setVisibility(GONE);
        } else {
            flagIcon.setImageDrawable(drawable);
            flagIcon.setVisibility(VISIBLE);
        }
    }

    public void setHint(String hint) {
        // The trim check hides a hint made only of whitespace, as well as a null or empty one.
        if (TextUtils.isEmpty(hint) || TextUtils.isEmpty(hint.trim())) {
            hintView.setVisibility(GONE);
        } else {
            hintView.setVisibility(VISIBLE);
            hintView.setText(hint);
        }
    }

    /** Hears the option a user chooses. */
    public interface OnOptionChosenListener {
        void onOptionChosen(int position);
    }

    /**
     * Shows the options with one selected (the first for -1). The Spinner also reports the shown
     * option when it is laid out, so only a position other than the shown one is a choice.
     */
    public void setOptions(String[] options, int selected, OnOptionChosenListener listener) {
        optionSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, options));
        optionSpinner.setSelection(Math.max(selected, 0));
        optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Starts at the position set above, so the Spinner's layout report of it is dropped,
            // as is any later report of the shown position. Example: selected -1 gives 0, and the
            // report of 0 is ignored; choosing 2 calls onOptionChosen(2) and makes 2 the shown
            // position. listener must be non-null for that call.
            private int shown = Math.max(selected, 0);

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != shown) {
                    shown = position;
                    listener.onOptionChosen(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setNextIcon(Drawable nextIcon) {
        // While onlyShow is set, the trailing icon is cleared whatever is passed, and nextIcon
        // keeps its value so that leaving read-only mode can restore it. A null argument clears
        // the icon without forgetting the stored one.
        if (null == nextIcon || onlyShow) {
            valueTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else {
            this.nextIcon = nextIcon;
            valueTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, nextIcon, null);
            valueTextView.setCompoundDrawablePadding(DisplayUtil.dp2px(context, 1f));
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setSeekBarLeftIcon(int iconRes) {
        // Resource ids are positive, so 0 or less does nothing, and the icon is inserted at index
        // 0, before the bar. Call this only if no left icon was added already, by tableBarLeftIcon
        // or an earlier call; adding the view again throws IllegalStateException, as it already
        // has a parent.
        if (iconRes > 0) {
            LinearLayout.LayoutParams seekBarLeftParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            seekBarLeftIcon.setImageDrawable(context.getDrawable(iconRes));
            seekBarLayout.addView(seekBarLeftIcon, 0, seekBarLeftParams);
        }
    }

    public void setSeekBarRightIcon(int iconRes) {
        // Appended after the bar, under the same once-only rule as the left icon.
        if (iconRes > 0) {
            LinearLayout.LayoutParams seekBarRightParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            seekBarRightIcon.setImageDrawable(context.getDrawable(iconRes));
            seekBarLayout.addView(seekBarRightIcon, seekBarRightParams);
        }
    }

    public void setSwitchFullArea(boolean switchFullArea) {
        // In full-area mode the switch itself is disabled, so only the row's click handler toggles
        // it; in switch-only mode it is enabled and row taps are ignored.
        this.switchFullArea = switchFullArea;
        this.switchButton.setEnabled(!switchFullArea);
    }

    public void setTableNameTextColor(@ColorRes int colorRes) {
        nameView.setTextColor(getResources().getColor(colorRes));
    }

    public void setTableViewDisable(boolean disable, int tableType) {
        // Repeated calls with an unchanged state return here, so updateTableState runs only on a
        // real change. tableEnabled starts true, so a first call with disable false does nothing.
        if (tableEnabled == !disable) {
            return;
        }
        tableEnabled = !disable;
        updateTableState(!disable, tableType);
    }

    public void setTableViewOnlyShow(boolean onlyShow) {
        // Assigned before setNextIcon because setNextIcon reads it; in the other order, leaving
        // read-only mode would keep the icon cleared. Disabling the row also stops its click
        // handler.
        this.onlyShow = onlyShow;
        this.setEnabled(!onlyShow);
        this.setNextIcon(onlyShow ? null : nextIcon);
    }

    public void setText(String value) {
        valueTextView.setText(value);
    }

    public void setType(int type) {
        this.type = type;
        // Hides the seek bar row first, then shows only the widgets for the type. TYPE_SEEKBAR
        // shows the value text, without its trailing icon, plus the seek bar row.
        seekBarLayout.setVisibility(GONE);
        if (type == TYPE_SWITCH) {
            valueTextView.setVisibility(GONE);
            switchButton.setVisibility(VISIBLE);
            optionSpinner.setVisibility(GONE);
            iconView.setVisibility(GONE);
        } else if (type == TYPE_OPTION) {
            valueTextView.setVisibility(GONE);
            switchButton.setVisibility(GONE);
            optionSpinner.setVisibility(VISIBLE);
            iconView.setVisibility(GONE);
        } else if (type == TYPE_ICON) {
            valueTextView.setVisibility(GONE);
            switchButton.setVisibility(GONE);
            optionSpinner.setVisibility(GONE);
            iconView.setVisibility(VISIBLE);
        } else if (type == TYPE_SEEKBAR) {//SeekBar模式
            valueTextView.setVisibility(VISIBLE);
            switchButton.setVisibility(GONE);
            optionSpinner.setVisibility(GONE);
            iconView.setVisibility(GONE);
            seekBarLayout.setVisibility(VISIBLE);
            valueTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else {
            valueTextView.setVisibility(VISIBLE);
            switchButton.setVisibility(GONE);
            optionSpinner.setVisibility(GONE);
            iconView.setVisibility(GONE);
        }
        setSwitchFullArea(switchFullArea);
    }

    public final void updateTableState(boolean enabled, int tableType) {
        // A disabled row gets the hint color on its name and the unsupported text as its value;
        // enabling it again restores the name color but not the earlier value text.
        setTableNameTextColor(enabled ? R.color.color_font_normal : R.color.color_font_normal_hit);
        setEnabled(enabled);
        if (!enabled)
            setText(getResources().getString(R.string.comm_unsupport));
        // For TYPE_SWITCH the switch gives way to the value text, which then shows the unsupported
        // text. For TYPE_TEXT the trailing icon is dropped while disabled and restored from
        // nextIcon when enabled. Other types change only color, enabled state and text.
        if (tableType == TYPE_SWITCH) {
            switchButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
            valueTextView.setVisibility(enabled ? GONE : VISIBLE);
        } else if (tableType == TYPE_TEXT) {
            setNextIcon(enabled ? nextIcon : null);
        }
    }

}
