/*
 * Looks up Android resource ids by name through reflection on the generated R nested classes of
 * the package named in AtlasGameSDK.PACKAGENAME. Each getter appends a resource type such as
 * layout or string to the R$ prefix. It then passes that class name and the resource name to the
 * private getResourceId, which reads the matching static int field. Any failed lookup prints a
 * stack trace and returns 0; getStyleableIntArray returns null instead.
 */
package com.qualevel.gamesdk.util;

import android.util.Log;

import com.qualevel.gamesdk.function.AtlasGameSDK;

import java.lang.reflect.Field;

public class ResourceMan {
    /**
     * Public and non-final, so it can be reassigned, and each getter reads it on every call; the $
     * selects nested classes such as R$layout.
     */
    public static String PACKAGENAME = AtlasGameSDK.PACKAGENAME + ".R$";

    public static int getLayoutId(String name) {
        Log.d("ResourceMan", "PACKAGENAME:" + PACKAGENAME);
        String className = PACKAGENAME + "layout";
        return getResourceId(className, name);
    }

    /**
     * Example: getLayoutId("login") loads "<package>.R$layout" and reads its field login;
     * getInt(null) works because R fields are static.
     */
    private static int getResourceId(String className, String id) {
        int resId = 0;
        try {
            Class clz = Class.forName(className);
            Field field = clz.getDeclaredField(id);
            resId = field.getInt(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return resId;
    }

    public static int getStringId(String name) {
        String className = PACKAGENAME + "string";
        return getResourceId(className, name);
    }

    public static int getDrawableId(String name) {
        String className = PACKAGENAME + "drawable";
        return getResourceId(className, name);
    }

    public static int getStyleId(String name) {
        String className = PACKAGENAME + "style";
        return getResourceId(className, name);
    }

    public static int[] getStyleableIntArray(String name) {
        String className = PACKAGENAME + "styleable";
        try {
            // Only public fields are scanned, and any Throwable, including a missing class, yields
            // null.
            Field[] fields = Class.forName(className).getFields();
            for (Field f : fields) {
                if (f.getName().equals(name))
                    return (int[]) f.get(null);
            }
        } catch (Throwable t) {
        }
        return null;
    }

    public static int getStyleableIntId(String name) {
        String className = PACKAGENAME + "styleable";
        return getResourceId(className, name);
    }

    /**
     * Public overload for the R$id class; the private two-argument method of the same name does
     * the reflection.
     */
    public static int getResourceId(String name) {
        String className = PACKAGENAME + "id";
        return getResourceId(className, name);
    }

    public static int getColorId(String name) {
        String className = PACKAGENAME + "color";
        return getResourceId(className, name);
    }

    public static int getArrayId(String name) {
        String className = PACKAGENAME + "array";
        return getResourceId(className, name);
    }

    public static int getAnimId(String name) {
        String className = PACKAGENAME + "anim";
        return getResourceId(className, name);
    }

    public static int getDimenId(String name) {
        String className = PACKAGENAME + "dimen";
        return getResourceId(className, name);
    }
}
