/*
 * Applies activity transition animations by calling overridePendingTransition on an Activity
 * through reflection. The two wrappers pass fixed pairs of animation resources to
 * startActivityAnimation, which builds the int signature and boxed arguments. invokeMethod then
 * looks up and calls the public method, printing any reflection failure and returning null.
 */
package com.talralix.edu.im.util;

import android.app.Activity;

import com.eltelix.mianyang.eduparent.R;

import java.lang.reflect.InvocationTargetException;

public class AnimationUtils {
    private static AnimationUtils animationUtils;

    /**
     * Creates the instance on the first call and returns that same one afterwards; every other
     * member is static and needs no instance.
     */
    public static AnimationUtils getInstance() {
        if (animationUtils == null) {
            animationUtils = new AnimationUtils();
        }
        return animationUtils;
    }

    public static void moveEnterAnimation(Activity activity) {
        startActivityAnimation(activity, R.anim.enter_left, R.anim.enter_right);
    }

    public static void activityOpenAnimation(Activity activity) {
        startActivityAnimation(activity, R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public static void startActivityAnimation(Activity activity, int resId, int resId2) {
        // Integer.TYPE is the primitive int class, so getMethod matches
        // overridePendingTransition(int, int) rather than a method taking Integer objects.
        Class[] parameterTypes = new Class[2];
        parameterTypes[0] = Integer.TYPE;
        parameterTypes[1] = Integer.TYPE;
        Object[] args = new Object[2];
        args[0] = Integer.valueOf(resId);
        args[1] = Integer.valueOf(resId2);
        invokeMethod(activity, "overridePendingTransition", parameterTypes, args);
    }

    // Reflectively invokes a public method; returns null if the call fails.
    public static Object invokeMethod(Object obj, String methodName, Class<?>[] parameterTypes, Object[] args) {
        Object result = null;
        try {
            // getMethod finds only public methods, inherited ones included, so the name and
            // parameter types must match a public signature exactly.
            result = obj.getClass().getMethod(methodName, parameterTypes).invoke(obj, args);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }
}
