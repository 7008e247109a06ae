/*
 * Copies public, non-final fields to and from the user preferences store by reflection, using one
 * key per field made of a prefix, ".", and the field name. loadStatic and saveStatic work on the
 * public static fields of any class. load and save work on the public fields of a subclass
 * instance, using the prefix given to its constructor. Fields of unlisted types are skipped, and a
 * failure on one field is swallowed so the remaining fields still load or save. Colors are stored
 * as text through formatColor and parseColor, which share a name table built once from
 * java.awt.Color's constants.
 */
package unnamed;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

public abstract class PreferencesSettings {

    /**
     * Maps each public Color constant's field name, and the hex of its full ARGB value, to that
     * Color; filled once by the static block below.
     */
    private static final Map<String,Color> colors = new HashMap<>();

    /**
     * One node shared by every caller, so prefixes alone keep different settings groups apart.
     */
    private static final Preferences prefs = 
        Preferences.userRoot().node("/com/talvitec/gui" );

    static {
        try {
            // Retrieve a list of color variables inside java.awt.Color
            Class c  = Class.forName("java.awt.Color");
            // getFields returns only public fields, so both spellings of the constants, such as
            // red and RED, are entered.
            Field[] f = c.getFields();
            for (int i=0 ; i<f.length ; i++) {
                if (f[i].getType().getName().equals("java.awt.Color")) {
                    try {
                        Color target = (Color) f[i].get(null);
                        String varName = f[i].getName();
                        // Map specific variables
                        colors.put(varName,target);
                        // Map RGB-number (in hex)
                        colors.put(Integer.toHexString(target.getRGB()),
                                           target);
                    } catch(Exception e) {}
                }
            }
        } catch(Exception e) {}
    }

    /**
     * Loads each field from its key, with the field's current value as the default, so a key
     * absent from the store leaves the field as it was.
     */
    public static void loadStatic(Class theClass, String prefix) {
        Field[] f = theClass.getFields();
        for (int i=0 ; i<f.length ; i++) {
            String type = f[i].getType().getName();
            int mod = f[i].getModifiers();
            // Instance fields and constants are left alone; only public static fields that can be
            // assigned are read.
            if (!Modifier.isFinal(mod) && Modifier.isPublic(mod) && Modifier.isStatic(mod)) {
                try{
                    String key = prefix+"."+f[i].getName();
                    // Types are matched by exact declared name, so a field declared with any other
                    // type, including a subtype or an interface, is skipped.
                    if (type.equals("boolean"))
                        f[i].setBoolean(null,prefs.getBoolean(key, f[i].getBoolean(null)));
                    else if (type.equals("int"))
                        f[i].setInt(null,prefs.getInt(key, f[i].getInt(null)));
                    else if (type.equals("float"))
                        f[i].setFloat(null,prefs.getFloat(key, f[i].getFloat(null)));
                    else if (type.equals("double"))
                        f[i].setDouble(null,prefs.getDouble(key, f[i].getDouble(null)));
                    else if (type.equals("java.awt.Color"))
                        f[i].set(null,parseColor(prefs.get(key,formatColor((Color)f[i].get(null)))));
                    else if (type.equals("java.lang.String"))
                        f[i].set(null,prefs.get(key,(String)f[i].get(null)));
                    else if (type.equals("java.io.File")) {
                        File file = (File)f[i].get(null);
                        // A null File with no stored key becomes new File(".") rather than staying
                        // null.
                        String str = file==null ? "." : file.getAbsolutePath();
                        f[i].set(null,new File(prefs.get(key,str)));
                    }
                } catch(Exception e) {
                }
            }
        }
    }

    /**
     * Writes each public static non-final field under prefix.fieldName, using the same type list
     * as loadStatic so the two stay symmetric.
     */
    public static void saveStatic(Class theClass, String prefix) {
        Field[] f = theClass.getFields();
        for (int i=0 ; i<f.length ; i++) {
            String type = f[i].getType().getName();
            int mod = f[i].getModifiers();
            try{
                if (!Modifier.isFinal(mod) && Modifier.isPublic(mod) && Modifier.isStatic(mod)){
                    String key = prefix+"."+f[i].getName();
                    if (type.equals("boolean"))
                        prefs.putBoolean(key,f[i].getBoolean(null));
                    else if (type.equals("int"))
                        prefs.putInt(key,f[i].getInt(null));
                    else if (type.equals("float"))
                        prefs.putFloat(key,f[i].getFloat(null));
                    else if (type.equals("double"))
                        prefs.putDouble(key,f[i].getDouble(null));
                    else if (type.equals("java.awt.Color"))
                        prefs.put(key,formatColor((Color)f[i].get(null)));
                    else if (type.equals("java.lang.String"))
                        prefs.put(key,(String)f[i].get(null));
                    else if (type.equals("java.io.File"))
                        prefs.put(key,((File)f[i].get(null)).getAbsolutePath());
                }
            } catch(Exception e) {
            }
        }
    }

    /**
     * Tries the name table first, so "red" or an eight-digit key such as "ff0000ff" returns the
     * constant. Otherwise it drops everything up to and including a '#' and reads the rest as hex
     * RGB, e.g. "#ff" gives 0x0000ff, blue. A lone "#", an empty string or non-hex text returns
     * null.
     */
    private static Color parseColor(String str) {
        if (str==null) return null;
        Object obj = colors.get(str);
        if (obj!=null) return (Color)obj;
        int idx = str.indexOf('#');
        // Without a '#', indexOf gives -1, so substring(0) keeps the whole string.
        if (idx+1<str.length()) str = str.substring(idx+1);
        try{
            int hex = Integer.parseInt(str,16);
            return new Color(hex);
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Returns "black" for null, which parseColor maps back to Color.black. Any other color is
     * written as "#" plus the RGB hex without leading zeros, e.g. Color.RED gives "#ff0000" and
     * Color.BLUE gives "#ff". parseColor reads both forms back.
     */
    private static String formatColor(Color c) {
        if (c==null) return "black";
        String str = Integer.toHexString(c.getRGB() & 0xFFFFFF);
        Object obj = colors.get(str);
        if (obj==null) return "#"+str;
        return obj.toString();
    }

// -----------------------------------------------------------------------------
// Non-Static methods
// -----------------------------------------------------------------------------

    private String prefix;

    /**
     * Prefix that starts every key this instance reads or writes.
     */
    public PreferencesSettings(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Loads each field of the concrete subclass from its key, using the field's current value as
     * the default.
     */
    public final void load() {
        Field[] f = getClass().getFields();
        for (int i=0 ; i<f.length ; i++) {
            String type = f[i].getType().getName();
            int mod = f[i].getModifiers();
            // There is no static test here, so public static non-final fields of the subclass are
            // loaded as well, through this instance.
            if (!Modifier.isFinal(mod) && Modifier.isPublic(mod)) {
                try{
                    String key = prefix+"."+f[i].getName();
                    if (type.equals("boolean"))
                        f[i].setBoolean(this,prefs.getBoolean(key,f[i].getBoolean(this)));
                    else if (type.equals("int"))
                        f[i].setInt(this,prefs.getInt(key,f[i].getInt(this)));
                    else if (type.equals("float"))
                        f[i].setFloat(this,prefs.getFloat(key,f[i].getFloat(this)));
                    else if (type.equals("double"))
                        f[i].setDouble(this,prefs.getDouble(key,f[i].getDouble(this)));
                    else if (type.equals("java.awt.Color"))
                        f[i].set(this,parseColor(prefs.get(key,formatColor((Color)f[i].get(this)))));
                    else if (type.equals("java.lang.String"))
                        f[i].set(this,prefs.get(key,(String)f[i].get(this)));
                    else if (type.equals("java.io.File")) {
                        File file = (File)f[i].get(this);
                        String str = file==null ? "." : file.getAbsolutePath();
                        f[i].set(this,new File(prefs.get(key,str)));
                    } else if (type.equals("java.util.List")) {
                        // A List is read from up to 15 numbered keys, prefix.0.name through
                        // prefix.14.name. Empty or missing entries are skipped so gaps close up,
                        // e.g. stored keys 0 and 2 give a two-element list. The field always
                        // receives a new list of strings.
                        List<String> listOfFiles = new ArrayList<>();
                        for(int p = 0; p < 15; p++) {
                            String list_key = prefix+"."+p+"."+f[i].getName();
                            String filePath = prefs.get(list_key,"");
                            if(filePath.equals("")) continue;
                            listOfFiles.add(filePath);
                        }

                        f[i].set(this,listOfFiles);
                    } else if(type.equals("java.time.LocalDate")) {
                        // With no stored key, the empty string fails to parse; the catch then
                        // leaves the field's current date.
                        f[i].set(this, LocalDate.parse(prefs.get(key, "")));
                    }
                } catch(Exception e) {
                }
            }
        }
    }

    /**
     * Writes each public non-final field of the subclass under prefix.fieldName, mirroring load's
     * type handling.
     */
    public final void save() {
        Field[] f = getClass().getFields();
        for (int i=0 ; i<f.length ; i++) {
            String type = f[i].getType().getName();
            int mod = f[i].getModifiers();
            try{
                if (!Modifier.isFinal(mod) && Modifier.isPublic(mod)){
                    String key = prefix+"."+f[i].getName();
                    if (type.equals("boolean"))
                        prefs.putBoolean(key,f[i].getBoolean(this));
                    else if (type.equals("int"))
                        prefs.putInt(key,f[i].getInt(this));
                    else if (type.equals("float"))
                        prefs.putFloat(key,f[i].getFloat(this));
                    else if (type.equals("double"))
                        prefs.putDouble(key,f[i].getDouble(this));
                    else if (type.equals("java.awt.Color"))
                        prefs.put(key,formatColor((Color)f[i].get(this)));
                    else if (type.equals("java.lang.String"))
                        prefs.put(key,(String)f[i].get(this));
                    else if (type.equals("java.io.File"))
                        prefs.put(key,((File)(f[i].get(this))).getAbsolutePath());
                    else if (type.equals("java.util.List")){
                        List<?> listOfFiles = (List<?>)f[i].get(this);
                        int p = 0;
                        // Entries are written in order from index 0 with toString. Beyond 15
                        // entries the extra keys are still written, but load reads back only the
                        // first 15.
                        for(Object filePath: listOfFiles) {
                            String list_key = prefix+"."+p+"."+f[i].getName();
                            prefs.put(list_key,filePath.toString());
                            p++;
                        }
                        // Keys left from a longer list would be read back.
                        for(; p < 15; p++)
                            prefs.remove(prefix+"."+p+"."+f[i].getName());
                    } else if(type.equals("java.time.LocalDate")) {
                        // A null date throws here and is swallowed, so the previously stored date
                        // remains.
                        prefs.put(key,f[i].get(this).toString());
                    }
                }
            } catch(Exception e) {
            }
        }
    }

}
