/*
 * Loads every class ending in Binding from the directory that holds ActivityBaseNewBinding's class
 * file and checks that each produces a binding under a live ApplicationInformationActivity. A
 * class with a static inflate(LayoutInflater, ViewGroup, boolean) is called directly. Otherwise
 * the layout named after the class is inflated and handed to bind(View). The count must come out
 * at exactly 34, so adding or removing a binding class changes this test.
 */
package app.ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;

import elveto.activity.Device;
import elveto.activity.ui.activity.ApplicationInformationActivity;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Rule public Device device = new Device();

    /**
     * Every binding class inflates its layout (or, for the cards that only bind, the layout named
     * after it) and binds it: a missing or mistyped view throws here.
     */
    @Test
    public void everyBindingBindsItsLayout() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationInformationActivity.class);
        ApplicationInformationActivity screen =
                Robolectric.buildActivity(ApplicationInformationActivity.class, intent).setup().get();
        LayoutInflater inflater = screen.getLayoutInflater();
        // The parent lets layout parameters resolve. attachToRoot is false below, so no view is
        // ever added to it.
        FrameLayout parent = new FrameLayout(screen);

        // The class file's URL is turned into a File, which only works while classes load from a
        // directory and not from a jar.
        File dir = new File(ActivityBaseNewBinding.class.getResource("ActivityBaseNewBinding.class").toURI()).getParentFile();
        int bound = 0;
        for (String file : dir.list()) {
            if (!file.endsWith("Binding.class")) continue;
            String name = file.substring(0, file.length() - ".class".length());
            Class<?> type = Class.forName("app.ui.binding." + name);
            Object binding;
            try {
                Method inflate = type.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class, boolean.class);
                binding = inflate.invoke(null, inflater, parent, false);
            } catch (NoSuchMethodException onlyBinds) {
                // For example, CardItemBinding loses Binding, gains an underscore before each
                // capital that follows a lowercase letter or digit, and is lowercased, giving
                // card_item.
                String layout = name.substring(0, name.length() - "Binding".length())
                        .replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
                int id = screen.getResources().getIdentifier(layout, "layout", screen.getPackageName());
                // getIdentifier returns 0 when no layout has that name, so the message reports the
                // derived name.
                assertNotEquals(name + " has layout " + layout, 0, id);
                binding = type.getMethod("bind", View.class).invoke(null, inflater.inflate(id, parent, false));
            }
            assertNotNull(name, binding);
            bound++;
        }
        assertEquals(34, bound);
    }
}
