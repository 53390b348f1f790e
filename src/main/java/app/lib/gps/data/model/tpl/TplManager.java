/*
 * Builds the default overlay template. createDefault copies every file under the app's "tpl"
 * assets into a "tpl" folder in the files directory, then points TplResolver.baseDir there so the
 * widgets' relative paths reach the copies, and then parses default.json into a DataTpl. Each
 * widget's "type" picks a style class, and fill copies every JSON key onto the public field of the
 * same name by reflection, recursing into list fields. Any failure along the way, including a key
 * with no matching field, ends as one IllegalStateException.
 */
package app.lib.gps.data.model.tpl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import app.lib.gps.data.model.tpl.entity.DataTpl;

import base.kit.app.logic.gps.template.TplResolver;
import base.kit.app.logic.gps.template.model.style.CurveStyle;
import base.kit.app.logic.gps.template.model.style.GsensorStyle;
import base.kit.app.logic.gps.template.model.style.SpeedStyle;
import base.kit.app.logic.gps.template.model.style.TrackStyle;
import base.kit.app.logic.gps.template.model.style.TxtImgStyle;
import base.kit.app.logic.gps.template.model.style.WidgetStyle;

import com.dalterex.app.core.modules.base.DalterexSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.lang.reflect.ParameterizedType;
import java.util.Iterator;
import java.util.List;

import sdk.kit.common.base.util.FileUtil;

/**
 * The overlay templates. The default one ships in the app's assets (tpl/default.json, with its
 * images); each JSON key sets the style field of that name, colours written "#AARRGGBB".
 */
public final class TplManager {
    private static final TplManager INSTANCE = new TplManager();

    public static TplManager getInstance() {
        return INSTANCE;
    }

    public DataTpl createDefault() {
        Context context = DalterexSDK.appContext;
        try {
            File dir = new File(context.getFilesDir(), "tpl");
            dir.mkdirs();
            // Existing copies are overwritten, so every file named in the assets matches this
            // build's version.
            for (String name : context.getAssets().list("tpl")) {
                try (InputStream in = context.getAssets().open("tpl/" + name);
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    FileUtil.copy(in, out);
                }
            }
            // Must be set before any style resolves a path, since TplResolver.resolvePath only
            // prepends this shared static folder.
            TplResolver.baseDir = dir.getAbsolutePath() + "/";
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(dir, "default.json").toPath()), "UTF-8"));
            DataTpl tpl = new DataTpl();
            tpl.name = json.getString("name");
            tpl.width = json.getInt("width");
            tpl.height = json.getInt("height");
            JSONArray widgets = json.getJSONArray("widgets");
            for (int i = 0; i < widgets.length(); i++) {
                JSONObject widget = widgets.getJSONObject(i);
                // Example: {"type": "speed", "x": 10, "arcColor": "#FF00FF00"} becomes a
                // SpeedStyle with type "speed", x 10 and arcColor parsed from the colour string;
                // an unlisted type gives a TxtImgStyle.
                WidgetStyle style = (WidgetStyle) fill(styleClass(widget.getString("type")).newInstance(), widget);
                // Gives each style the configured speed unit, so "{unit}" in its texts resolves to
                // it.
                style.resolver.setUnit(DalterexSDK.configMgr.config.speedUnit);
                tpl.widgets.add(style);
            }
            return tpl;
        } catch (Exception e) {
            // Any I/O, JSON or reflection error becomes this unchecked exception, so a caller gets
            // no template rather than a partial one.
            throw new IllegalStateException("default template", e);
        }
    }

    /**
     * Must map the same type strings as WidgetFactory.create so a style and its widget agree; any
     * other string, text included, falls to TxtImgStyle.
     */
    private static Class<?> styleClass(String type) {
        switch (type) {
            case "curve":
                return CurveStyle.class;
            case "gsensor":
                return GsensorStyle.class;
            case "speed":
                return SpeedStyle.class;
            case "track":
                return TrackStyle.class;
            default:
                return TxtImgStyle.class;
        }
    }

    /** Sets each field named by a key of json. */
    private static Object fill(Object target, JSONObject json) throws Exception {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // getField finds public fields only, inherited ones included, and throws
            // NoSuchFieldException for a key with no such field, which fails the whole template.
            Field field = target.getClass().getField(key);
            Class<?> type = field.getType();
            if (type == int.class) {
                // An int field takes either a colour string, parsed by Color.parseColor (for
                // example "#FF0000"), or a plain number such as 12.
                Object value = json.get(key);
                field.setInt(target, value instanceof String ? Color.parseColor((String) value) : json.getInt(key));
            } else if (type == float.class) {
                field.setFloat(target, (float) json.getDouble(key));
            } else if (type == boolean.class) {
                field.setBoolean(target, json.getBoolean(key));
            } else if (type == Paint.Align.class) {
                field.set(target, Paint.Align.valueOf(json.getString(key)));
            } else if (type == int[].class) {
                JSONArray array = json.getJSONArray(key);
                int[] colors = new int[array.length()];
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = Color.parseColor(array.getString(i));
                }
                field.set(target, colors);
            } else if (type == List.class) {
                // The element class comes from the field's generic type, TextItem for
                // List<TextItem>; items are appended to the list the object already holds, so that
                // list must be created by the class itself.
                Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                JSONArray array = json.getJSONArray(key);
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) field.get(target);
                for (int i = 0; i < array.length(); i++) {
                    list.add(fill(item.newInstance(), array.getJSONObject(i)));
                }
            } else {
                // Any other field type receives the value as a string.
                field.set(target, json.getString(key));
            }
        }
        return target;
    }
}
