package app.base.settings.table;

/**
 * One row of a settings table: its key, group, type (0 a choice among options, 1 a switch), name
 * and hint strings, and the value the camera reported (-1 until then).
 */
public class SettingItem {
    public static final int TYPE_OPTION = 0;
    public static final int TYPE_SWITCH = 1;

    public final String key;
    public final int group;
    public final int type;
    public final int nameResId;
    /** -1 for none. */
    public final int hintResId;
    public final String[] options;
    public int value = -1;

    public SettingItem(String key, int group, int type, int nameResId, int hintResId, String[] options) {
        this.key = key;
        this.group = group;
        this.type = type;
        this.nameResId = nameResId;
        this.hintResId = hintResId;
        this.options = options;
    }

    public SettingItem(String key, int group, int type, int nameResId, int hintResId) {
        this(key, group, type, nameResId, hintResId, null);
    }

    /** A switch without a hint. */
    public SettingItem(String key, int group, int nameResId) {
        this(key, group, TYPE_SWITCH, nameResId, -1, null);
    }

    /** Forgets the reported value. */
    public void reset() {
        value = -1;
    }
}
