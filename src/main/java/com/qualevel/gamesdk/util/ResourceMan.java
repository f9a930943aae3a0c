package com.qualevel.gamesdk.util;

import android.util.Log;

import com.qualevel.gamesdk.function.AtlasGameSDK;

import java.lang.reflect.Field;

public class ResourceMan {
    public static String PACKAGENAME = AtlasGameSDK.PACKAGENAME + ".R$";

    public static int getLayoutId(String name) {
        Log.d("ResourceMan", "PACKAGENAME:" + PACKAGENAME);
        int id;
        String className = PACKAGENAME + "layout";
        id = getResourceId(className, name);
        return id;
    }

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
        int id;
        id = getResourceId(className, name);
        return id;
    }

    public static int getDrawableId(String name) {
        String className = PACKAGENAME + "drawable";
        int id;
        id = getResourceId(className, name);
        return id;
    }

    public static int getStyleId(String name) {
        String className = PACKAGENAME + "style";
        int resId;
        resId = getResourceId(className, name);
        return resId;
    }

    public static int[] getStyleableIntArray(String name) {
        String className = PACKAGENAME + "styleable";
        try {
            Field[] fields = Class.forName(className).getFields();
            for (Field f : fields) {
                if (f.getName().equals(name))
                    return (int[]) (int[]) f.get(null);
            }
        } catch (Throwable t) {
        }
        return null;
    }

    public static int getStyleableIntId(String name) {
        String className = PACKAGENAME + "styleable";
        int resId;
        resId = getResourceId(className, name);
        return resId;
    }

    public static int getResourceId(String name) {
        String className = PACKAGENAME + "id";
        int resId;
        resId = getResourceId(className, name);
        return resId;
    }

    public static int getColorId(String name) {
        String className = PACKAGENAME + "color";
        int resId;
        resId = getResourceId(className, name);
        return resId;
    }

    public static int getArrayId(String name) {
        String className = PACKAGENAME + "array";
        int resId;
        resId = getResourceId(className, name);
        return resId;
    }

    public static int getAnimId(String name) {
        String className = PACKAGENAME + "anim";
        int resId;
        resId = getResourceId(className, name);
        return resId;
    }

    public static int getDimenId(String name) {
        String className = PACKAGENAME + "dimen";
        int resId;
        resId = getResourceId(className, name);
        return resId;
    }
}
