/*
 * Overlays a set of GPS data widgets, built from a template, on top of video and keeps them in
 * step with playback. It can also render the same overlay frame by frame into a file for video
 * export. rebuildWidgets turns the template's widget styles into views inside one inner container,
 * and refreshFrame seeks the track player to a time and pushes the resulting data into the visible
 * widgets. A main-looper handler drives both paths: MSG_REFRESH_UI re-polls the playback time,
 * while MSG_WRITE_BITMAP captures one frame per step as a length-prefixed PNG that
 * getWatermarkBitmap later reads back in order. setDataTpl must run before any refresh, since it
 * creates the track player that refreshFrame seeks.
 */
package com.dalterex.app.ui.fw.gpstpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import app.lib.gps.ui.view.widget.WidgetFactory;
import app.track.present.DataPresenter;
import app.track.present.TrackPlayer;

import app.lib.gps.data.model.tpl.TplManager;
import app.lib.gps.data.model.tpl.entity.DataTpl;
import app.lib.gps.data.model.tpl.entity.WidgetVisibility;
import base.kit.app.logic.gps.template.model.style.WidgetStyle;
import app.gps.model.GpsData;
import app.lib.common.base.util.HashUtil;
import app.lib.common.base.util.IntCodec;
import app.lib.common.base.util.IoUtil;
import sdk.kit.common.base.util.Logger;
import sdk.kit.common.base.util.ThreadUtil;
import app.lib.common.base.util.ViewBitmap;
import app.core.media.player.PlayerStatus;

import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.fw.gpstpl.widget.AbsGpsWidget;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DadaTplViewLayout extends AbsoluteLayout {

    /**
     * Directory prefix for the export file; writeWatermarks appends "tpl_bitmap_" and a hash of
     * the current time to it.
     */
    public static final String tempVideoCachePath = StorageMgr.TEMP_CACHE_FILE_VIDEO_PATH;
    public Context context;
    // data
    public List<GpsData> gpsSamples;
    public DataTpl dataTpl;
    public PlayerStatus dataSource;    // player info
    public TrackPlayer trackPlayer;
    // widgets
    public AbsoluteLayout widgetContainer;
    /**
     * Live widgets in the order of the template's styles; it mirrors the container's children
     * apart from the two corner placeholders and is cleared on each rebuild.
     */
    public List<AbsGpsWidget> gpsWidgets = new ArrayList<>();
    // layout
    public int layoutWidth = -1;
    public int layoutHeight = -1;
    public int layoutX = -1;
    public int layoutY = -1;
    // video export / write/get watermark
    public int frameIntervalMs = 1000;
    public float playbackRate = 0f;
    public String watermarkPath;
    public BufferedOutputStream outputStream = null;
    public BufferedInputStream watermarkStream;    // for video export
    /**
     * Shared between the main-thread handler that advances it and the thread waiting in
     * writeWatermarks that polls it, hence volatile.
     */
    public volatile long offsetMs = 0; // for video export
    public volatile long endOffsetMs = 0; // for video export
    public Bitmap watermarkBitmap;
    public long watermarkTime;
    /**
     * Set by destroy and cleared by setDataTpl; refreshFrame does nothing while it is true.
     */
    public boolean destroyed = false;
    /**
     * Set once the view leaves the window; it stops the export wait loop and the frame chain, and
     * nothing in this class clears it.
     */
    public volatile boolean detached = false;   // for android view listener
    /**
     * True while an export runs, so MSG_REFRESH_UI refreshes are skipped and cannot redraw the
     * widgets between captured frames; suspended skips them the same way.
     */
    public boolean writing = false;
    public boolean suspended = false;

    /**
     * Each constructor ends in init, so every instance starts invisible.
     */
    public DadaTplViewLayout(Context context) {
        super(context);
        init(context);
    }

    public DadaTplViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DadaTplViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DadaTplViewLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    /* 生命周期 */

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // destroy runs before detached is set; together they drop pending handler messages and
        // make writeWatermarks' wait loop and the export chain stop at their next check.
        this.destroy();
        this.detached = true;
    }

    // Recreate the widgets when the layout size changes
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int btm) {
        Logger.debug("DadaTplViewLayout", "onlayout: left:" + l
                + ",top:" + t + ",right:" + r + ",bottom:" + btm);
        super.onLayout(changed, l, t, r, btm);
        // Passes force false, so widgets are rebuilt only when the width or height actually
        // changed; a new x or y alone leaves them in place.
        rebuildWidgets(r - l, btm - t, l, t, false);
    }

    /* 数据设置/描画 */

    /**
     * init data tpl
     */
    public void setDataTpl(DataTpl dataTpl, VTrack track, PlayerStatus dataSource) {
        Logger.debug("DadaTplViewLayout", "set data tpl :" + dataTpl.name);
        destroyed = false;
        // If a layout already happened, the default template is in place and this forces a rebuild
        // with the new one; if no layout has happened yet, the first onLayout builds from the
        // template stored below.
        if (this.dataTpl != null && this.dataTpl != dataTpl) {
            this.dataTpl = dataTpl;
            rebuildWidgets(layoutWidth, layoutHeight, layoutX, layoutY, true);
        }
        this.dataTpl = dataTpl;

        /* data init: player/gps */
        trackPlayer = new TrackPlayer();
        trackPlayer.load(track);
        gpsSamples = trackPlayer.points;
        this.dataSource = dataSource;
        for (AbsGpsWidget widget : gpsWidgets) {
            widget.setDataSource(trackPlayer);
        }
        
        // Dropping queued refreshes before the immediate refresh at time zero keeps a single
        // refresh chain running.
        handler.removeMessages(MSG_REFRESH_UI);
        refreshFrame(0, MSG_REFRESH_UI);
    }

    /**
     * Calls after the first return at once until setDataTpl clears destroyed again.
     */
    public synchronized void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        dataSource = null;
        dataTpl = null;
        trackPlayer = null;
        gpsSamples = null;
        if (handler != null) {
            // Removing every callback and message stops both the refresh chain and any pending
            // export frame.
            handler.removeCallbacksAndMessages(null);
        }
        clearResources();
        Logger.debug("DadaTplViewLayout", "destroyed.");
    }

    public final void init(Context context) {
        this.context = context;
        // The layout itself starts invisible; in this class only the end of an export, normal or
        // failed, sets it visible.
        super.setVisibility(View.INVISIBLE);
    }

    /**
     * update data tpl
     */
    public void updateTpl(DataTpl dataTpl) {
        Logger.debug("DadaTplViewLayout", "update data tpl :" + dataTpl.name);
        // Unlike setDataTpl, this keeps the current track player and always forces a rebuild at
        // the stored size.
        this.dataTpl = dataTpl;
        rebuildWidgets(layoutWidth, layoutHeight, layoutX, layoutY, true);
    }

    /**
     * switch one widget visibility.
     */
    public void applyWidgetVisibility(WidgetVisibility style) {
        // The change goes both to the live widget's own style copy and to the template entry, so a
        // later rebuild, which clones from the template, keeps the new visibility.
        for (AbsGpsWidget widget : gpsWidgets) {
            if (widget.style.key.equals(style.key)) {
                widget.setVisibility(style.visible ? VISIBLE : GONE);
                widget.style.visible = style.visible;
            }
        }
        for (WidgetStyle widgetStyle : dataTpl.widgets) {
            if (widgetStyle.key.equals(style.key)) {
                widgetStyle.visible = style.visible;
            }
        }
    }

    public final void rebuildWidgets(int width, int height, int x, int y, boolean force) {
        // Zero width or height aborts without storing the size, so the next call retries; a null
        // template is replaced by the manager's default.
        if (layoutWidth != width
                || layoutHeight != height
                || force) {

            if (width == 0 || height == 0) {
                Logger.warn("DadaTplViewLayout", "size error.");
                return;
            }

            if (dataTpl == null) {
                dataTpl = TplManager.getInstance().createDefault();
            }

            Logger.debug("DadaTplViewLayout", "reCreate data tpl widgets.");
            this.layoutWidth = width;
            this.layoutHeight = height;
            this.layoutX = x;
            this.layoutY = y;

            if (widgetContainer == null) {
                widgetContainer = new AbsoluteLayout(context);
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(layoutWidth,
                        layoutHeight, x, y);
                widgetContainer.setLayoutParams(lp);
                addView(widgetContainer);
            } else {
                // The container is reused: all widget views and placeholders are removed, and its
                // params change only when the size differs, so a pure move keeps the old x and y.
                widgetContainer.removeAllViews();
                gpsWidgets.clear();
                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)
                        widgetContainer.getLayoutParams();
                if (lp.height != layoutHeight || lp.width != layoutWidth) {
                    lp.width = layoutWidth;
                    lp.height = layoutHeight;
                    lp.x = x;
                    lp.y = y;
                    widgetContainer.setLayoutParams(lp);
                }
            }

            // Hidden until refreshFrame has pushed data into the widgets and shows it again.
            widgetContainer.setVisibility(View.INVISIBLE);
            if (dataTpl != null && dataTpl.widgets.size() > 0) {
                dataTpl.setSize(layoutWidth, layoutHeight);
                for (WidgetStyle style : dataTpl.widgets) {
                    // Each style is cloned so prepare and later changes on the widget do not alter
                    // the template's own entries.
                    style = (WidgetStyle) style.clone();
                    style.prepare();
                    AbsGpsWidget widget = WidgetFactory.create(style.type, context);
                    widget.setStyleData(style);
                    // Widgets get the player here only when samples are loaded; otherwise
                    // setDataTpl hands it to them later.
                    if (gpsSamples != null) {
                        widget.setDataSource(trackPlayer);
                    }
                    // A negative style width or height means wrap content; width -1 with height 40
                    // gives a wrap-content-wide, 40-pixel-high widget at (style.x, style.y).
                    AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                            style.width<0?LayoutParams.WRAP_CONTENT:style.width,
                            style.height<0?LayoutParams.WRAP_CONTENT:style.height,
                            style.x, style.y);
                    widgetContainer.addView(widget, lp);
                    gpsWidgets.add(widget);
                    widget.setVisibility(style.visible ? VISIBLE : GONE);
                }

                // 1x1 placeholders at the top-left and bottom-right corners of the container
                TextView textView = new TextView(getContext());
                textView.setText("");
                LayoutParams lp = new LayoutParams(1, 1, 0, 0);
                widgetContainer.addView(textView, lp);
                TextView textView2 = new TextView(getContext());
                textView2.setText("");
                // For a 1920x1080 container this placeholder sits at (1919, 1079).
                lp = new LayoutParams(1, 1, layoutWidth - 1, layoutHeight - 1);
                widgetContainer.addView(textView2, lp);
            }
        }
    }

    /**
     * With seek data, visible widgets are fed and the next MSG_REFRESH_UI follows after the
     * player's refresh interval; without it, a retry at the normal frame rate is scheduled only
     * while a player status exists, otherwise the chain stops. Export calls also schedule a
     * refresh, which the writing check then drops.
     */
    public final void refreshFrame(long offsetMs, int msgId) {
        // been destroyed
        if (destroyed) {
            return;
        }
        // Only UI refreshes are blocked; export frames still draw.
        if (msgId == MSG_REFRESH_UI && (writing || suspended)) {
            // 生成水印时不更新UI
            return;
        }
        // trackPlayer must already be set by setDataTpl. destroy clears it but also sets destroyed,
        // which is checked first.
        DataPresenter sendData = trackPlayer.seek(offsetMs);
        if (sendData != null && gpsWidgets.size() > 0) {
            for (AbsGpsWidget widget : gpsWidgets) {
                // Hidden widgets are skipped, so they keep stale data until shown and refreshed
                // again.
                if (widget.style.visible) {
                    widget.setGnrmcData(sendData);
                }
            }
            if (widgetContainer.getVisibility() != View.VISIBLE) {
                widgetContainer.setVisibility(View.VISIBLE);
            }
            handler.sendEmptyMessageDelayed(MSG_REFRESH_UI, trackPlayer.getRefreshInterval());
        } else if (dataSource != null) {
            handler.sendEmptyMessageDelayed(MSG_REFRESH_UI, VTrack.REFRESH_FRAME_NORMAL);
        }
    }

    /* 生成水印 */

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WRITE_BITMAP:
                    try {
                        // The whole layout stays hidden for the length of the export and is shown
                        // again after the last frame or a failure.
                        if (getVisibility() == VISIBLE) {
                            setVisibility(View.INVISIBLE);
                        }
                        refreshFrame(offsetMs, MSG_WRITE_BITMAP);   // 绘制当前点
                        Logger.info("DadaTplViewLayout", "write bitmap , setOffsetMs:" + offsetMs);
                        Bitmap bitmap = ViewBitmap.capture(widgetContainer);
                        if (bitmap != null && outputStream != null) {
                            byte[] bmpBytes = compressBitmap(bitmap);
                            // Each record is the encoded length followed by the PNG bytes;
                            // getWatermarkBitmap reads a 4-byte length back before each image.
                            byte[] length = IntCodec.encode(bmpBytes.length);
                            outputStream.write(length);
                            outputStream.write(bmpBytes);
                            bitmap.recycle();
                        }
                        // Start 0, end 3000 and interval 1000 write frames at 0, 1000, 2000 and
                        // 3000; after the last, offsetMs is 4000, which passes endOffsetMs and
                        // ends both this chain and the wait loop.
                        offsetMs += frameIntervalMs;    // next frame

                        if (!detached) {
                            if (offsetMs <= endOffsetMs) {
                                handler.sendEmptyMessage(MSG_WRITE_BITMAP);
                            } else {
                                setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("DadaTplViewLayout", e);
                        // A frame that cannot be written (a full disk, say) ends the export.
                        offsetMs = endOffsetMs + 1;
                        setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_REFRESH_UI:
                    // Without a player status the widgets keep showing time zero.
                    refreshFrame(dataSource == null?0:dataSource.getPlaybackTime(), MSG_REFRESH_UI);
                    break;
                default:
                    break;
            }
        }
    };

    private static final int MSG_WRITE_BITMAP = 23423;
    private static final int MSG_REFRESH_UI = 23425;

    /**
     * Blocks its caller, polling every 500 ms, until every frame from startMs to endMs is written
     * or the view detaches; the frames are produced by MSG_WRITE_BITMAP on the main looper, so
     * this must be called off the main thread or the loop would never see progress.
     */
    public void writeWatermarks(long startMs, long endMs, float speed) {
        // Clearing first deletes any previous file and closes its reader, so reading later starts
        // on the new file.
        clearResources();
        playbackRate = speed;
        watermarkPath = tempVideoCachePath
                + "tpl_bitmap_"
                + HashUtil.hash(String.valueOf(System.currentTimeMillis()));
        // Needs the track player from setDataTpl; destroy sets it to null.
        frameIntervalMs = trackPlayer.getRefreshInterval();
        offsetMs = startMs;
        endOffsetMs = endMs;
        long startTime = System.currentTimeMillis();

        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(watermarkPath));
            writing = true;
            // start
            handler.removeMessages(MSG_REFRESH_UI);
            handler.sendEmptyMessage(MSG_WRITE_BITMAP);

            // wait finish/break
            while (!detached && offsetMs <= endOffsetMs) {
                ThreadUtil.sleep(500);
            }
        } catch (Exception e) {
            Logger.error("DadaTplViewLayout", e);
        } finally {
            // With outputStream null, any frame still queued is drawn but not written; the refresh
            // chain restarts below only while the view is attached.
            IoUtil.closeQuietly(outputStream);
            outputStream = null;
            writing = false;
            if (!detached) {
                handler.sendEmptyMessage(MSG_REFRESH_UI);
            }
        }
        Logger.info("DadaTplViewLayout", "write osd ,start/end:" + startMs + "/" + endMs
                + " , makeTime:" + (System.currentTimeMillis() - startTime));
    }

    public Bitmap getWatermarkBitmap(long offsetMs) {
        Logger.info("DadaTplViewLayout", "getWatermark time:" + offsetMs);
        // A new frame is read only when no usable bitmap is cached or when offsetMs has advanced
        // by frameIntervalMs divided by playbackRate: interval 1000 at rate 2 reads after 500 ms.
        // Frames come back strictly in file order, so callers must ask with rising offsets; a
        // smaller offset just returns the cached bitmap.
        if (watermarkBitmap == null
                || watermarkBitmap.isRecycled()
                || (offsetMs - watermarkTime) >= frameIntervalMs / playbackRate) {
            try {
                // The reader opens on the first read and stays open until clearResources; while
                // the file is missing it stays null and the cached bitmap is returned.
                if (watermarkStream == null) {
                    if (new File(watermarkPath).exists()) {
                        watermarkStream = new BufferedInputStream(
                                new FileInputStream(watermarkPath));
                    }
                }
                if (watermarkStream != null) {
                    byte[] length = new byte[4];
                    int len = watermarkStream.read(length, 0, 4);
                    // A short read, as at the end of the file, leaves the cached bitmap and its
                    // time unchanged, so the last frame keeps being returned.
                    if (len == length.length) {
                        int bmpLen = IntCodec.decode(length);
                        byte[] bmpBytes = new byte[bmpLen];
                        len = watermarkStream.read(bmpBytes, 0, bmpLen);
                        if (len == bmpLen) {
                            watermarkBitmap = decodeBitmap(bmpBytes);
                            watermarkTime = offsetMs;
                            Logger.info("DadaTplViewLayout", "get new bitmap, length:" + len);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error("DadaTplViewLayout", e);
            }
        }
        return watermarkBitmap;
    }

    public final byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream streamOut = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect and frames come back unchanged
        // through decodeBitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, streamOut);
        return streamOut.toByteArray();
    }

    public final Bitmap decodeBitmap(byte[] bmpBytes) {
        return BitmapFactory.decodeByteArray(bmpBytes, 0, bmpBytes.length);
    }

    public final void clearResources() {
        // Called by writeWatermarks and destroy; watermarkPath itself stays set after its file is
        // deleted.
        if (watermarkStream != null) {
            IoUtil.closeQuietly(watermarkStream);
            watermarkStream = null;
        }
        if (!TextUtils.isEmpty(watermarkPath)) {
            File file = new File(watermarkPath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
            watermarkBitmap.recycle();
            watermarkBitmap = null;
        }
        watermarkTime = 0;
        // With the rate at zero, the threshold in getWatermarkBitmap becomes float infinity, so
        // only a missing or recycled bitmap triggers a read.
        playbackRate = 0;
    }
}
