/*
 * Connects menu items to methods marked with @OnMenuItemClick on a target object, and tints each
 * item's icon with the view options' primary color. Annotated public methods, inherited ones
 * included, are looked up once per class and cached by menu item id. inject then walks the menu
 * and its submenus, attaching a click listener wherever an item's id has a method.
 */
package com.dranevan.SabbathSchool.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.dranevan.SabbathSchool.state.ViewOptions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MenuBinder
{
    private static Map<Class, Map<Integer, Binding>> bindingCache = new HashMap<Class, Map<Integer, Binding>>();

    private static Map<Integer, Binding> getBindings(Class c)
    {
        Map<Integer, Binding> bindings = bindingCache.get(c);

        if (bindings == null) {
            bindings = new HashMap<Integer, Binding>();

            for (Method m : c.getMethods()) {
                OnMenuItemClick annotation = m.getAnnotation(OnMenuItemClick.class);
                if (annotation != null) {
                    // When two methods share an id, only the one met last in getMethods order is
                    // kept.
                    bindings.put(annotation.value(), new Binding(m, annotation.value()));
                }
            }

            bindingCache.put(c, bindings);
        }

        return bindings;
    }

    public static void inject(Object o, ViewOptions options, Menu menu)
    {
        Map<Integer, Binding> bindings = getBindings(o.getClass());

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            Binding binding = bindings.get(item.getItemId());
            if (binding != null) {
                binding.bind(o, options, item);
            }

            if (item.hasSubMenu()) {
                inject(o, options, item.getSubMenu());
            }

            // Every icon is tinted, whether bound or not; mutate() keeps the tint from spreading
            // to other users of the same drawable resource.
            if (item.getIcon() != null) {
                item.setIcon(tint(options, item.getIcon()));
            }
        }
    }


    private static Drawable tint(ViewOptions options, Drawable icon)
    {
        icon = icon.mutate();
        icon.setColorFilter(options.primaryColor, PorterDuff.Mode.SRC_ATOP);
        return icon;
    }

    private static class Binding
    {
        public final Method method;
        public final int id;

        public Binding(Method method, int id)
        {
            this.method = method;
            this.id = id;
        }

        public void bind(final Object o, ViewOptions options, MenuItem menuItem)
        {
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    try {
                        // Called with the clicked item as its only argument, so the method must
                        // take one MenuItem-compatible parameter. A null return, as from a void
                        // method, counts as not handled.
                        Object result = method.invoke(o, item);

                        return (result == null ? false : (Boolean) result);
                    } catch (IllegalAccessException e) {
                        // An access failure reports the click as not handled; an exception thrown
                        // by the handler itself is rethrown below, wrapped.
                        return false;
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    }
}
