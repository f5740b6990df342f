// Replacement for xUtils 2's ViewUtils: by reflection, fills the @ViewInject fields of an
// activity or fragment with its views and sets its @OnClick methods as click listeners.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    /** Injects the views of the activity's content (activity.findViewById). */
    public static void inject(final Activity activity) {
        inject(activity, new Finder() {
            @Override
            public View find(int id) {
                return activity.findViewById(id);
            }
        });
    }

    /** Injects into handler (a fragment, say) the views found under root. */
    public static void inject(Object handler, final View root) {
        inject(handler, new Finder() {
            @Override
            public View find(int id) {
                return root.findViewById(id);
            }
        });
    }

    private interface Finder {
        View find(int id);
    }

    private static void inject(Object handler, Finder finder) {
        // Superclasses first, so that a subclass's listener for an id wins.
        for (Class<?> type : ownClasses(handler.getClass())) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    injectField(handler, field, finder.find(inject.value()));
                }
            }
            for (Method method : type.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    wireClick(handler, method, onClick.value(), finder);
                }
            }
        }
    }

    /** The class and its superclasses, topmost first, leaving out platform and JDK classes. */
    private static List<Class<?>> ownClasses(Class<?> type) {
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && !isPlatform(c); c = c.getSuperclass()) {
            chain.add(0, c);
        }
        return chain;
    }

    private static boolean isPlatform(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("android.") || name.startsWith("androidx.")
                || name.startsWith("com.android.");
    }

    private static void injectField(Object handler, Field field, View view) {
        if (view == null) {
            return;
        }
        if (!field.getType().isInstance(view)) {
            Log.e(TAG, "@ViewInject " + field + ": found a " + view.getClass().getName());
            return;
        }
        try {
            field.setAccessible(true);
            field.set(handler, view);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "@ViewInject " + field + ": " + e);
        }
    }

    private static void wireClick(final Object handler, final Method method, int[] ids,
            Finder finder) {
        Class<?>[] params = method.getParameterTypes();
        if (params.length != 1 || !params[0].isAssignableFrom(View.class)) {
            Log.e(TAG, "@OnClick " + method + ": expected one View parameter");
            return;
        }
        method.setAccessible(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    method.invoke(handler, v);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        for (int id : ids) {
            View view = finder.find(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
}
