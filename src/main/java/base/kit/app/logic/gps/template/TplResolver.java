package base.kit.app.logic.gps.template;

/**
 * Resolves a template's texts ("{unit}" becomes the speed unit) and file paths (relative to the
 * folder the template's files were unpacked to).
 */
public class TplResolver {
    /** Where TplManager unpacked the template files, ending with "/". */
    public static String baseDir = "";

    public String unit = "km/h";

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String resolve(String text) {
        return text == null ? null : text.replace("{unit}", unit);
    }

    public String resolvePath(String path) {
        return baseDir + path;
    }
}
