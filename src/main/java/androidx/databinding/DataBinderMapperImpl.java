/*
 * Resolves data binding lookups by reflection: a root view's tag names the binding class to build,
 * a tag text names a field of R.layout, and a BR id is matched against BR's fields. getDataBinder
 * and getLayoutId share the tag format layout/NAME_N and read NAME from it the same way.
 */
package androidx.databinding;

import android.view.View;

import com.calvemex.mvp.BR;
import com.teltario.ultradrivecloud.cn.R;

import java.lang.reflect.Field;

/**
 * Hand-written in place of the data binding compiler's mapper: a layout written in processed form
 * tags its root "layout/NAME_0", and NAME maps to databinding.NameBindingImpl, built with the
 * (DataBindingComponent, View) constructor as the generated mapper does.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String BINDING_PACKAGE = "com.teltario.ultradrivecloud.cn.databinding.";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // The layoutId argument plays no part in picking the class; it only appears in the error
        // when the root carries no layout tag.
        if (!(tag instanceof String) || !((String) tag).startsWith("layout/")) {
            throw new RuntimeException("view must have a tag: layout " + layoutId);
        }
        String name = ((String) tag).substring("layout/".length());
        // Example: layout/activity_bind_vehicle_0 becomes activity_bind_vehicle_0, then
        // activity_bind_vehicle after cutting at the last underscore, then ActivityBindVehicle, so
        // the class loaded is ActivityBindVehicleBindingImpl.
        name = name.substring(0, name.lastIndexOf('_'));
        StringBuilder className = new StringBuilder(BINDING_PACKAGE);
        for (String part : name.split("_")) {
            className.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        try {
            return (ViewDataBinding) Class.forName(className.append("BindingImpl").toString())
                    .getConstructor(DataBindingComponent.class, View.class)
                    .newInstance(component, view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("The tag for " + name + " is invalid: " + tag, e);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null || !tag.startsWith("layout/")) {
            return 0;
        }
        String name = tag.substring("layout/".length(), tag.lastIndexOf('_'));
        try {
            // A name with no public int field in R.layout, or any other reflection failure, yields
            // 0, as does a tag without the layout/ prefix.
            return R.layout.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    @Override
    public String convertBrIdToString(int id) {
        // Scans BR's public fields in reflection order and returns the name of the first one
        // holding id, or null when none matches.
        for (Field field : BR.class.getFields()) {
            try {
                if (field.getInt(null) == id) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return null;
    }
}
