/*
 * Wraps each component from a registrar so that building its instance runs inside an
 * android.os.Trace section named after the component. processRegistrar copies the components into
 * a new list in their original order. Each named component gets a replacement factory that calls
 * runTraced, which hands off to the original factory, and unnamed components pass through
 * unchanged.
 */
package app.component.tracing;

import android.os.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracedComponentProcessor implements ComponentRegistrarProcessor {

    /**
     * The finally block closes the section even when the factory throws, so every beginSection is
     * matched by an endSection.
     */
    private static Object runTraced(String name, Component<?> component, ComponentContainer container) {
        try {
            Trace.beginSection(name);
            return component.getFactory().create(container);
        } finally {
            Trace.endSection();
        }
    }

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar componentRegistrar) {
        List<Component<?>> inputComponents = componentRegistrar.getComponents();
        List<Component<?>> wrappedComponents = new ArrayList<>();

        for (Component<?> component : inputComponents) {
            final Component<?> inputComponent = component;
            final String componentName = component.getName();
            if (componentName != null) {
                // The lambda captures the original component, so the wrapper calls the old factory
                // and not itself.
                component = ((Component) component).withFactory((container) -> runTraced(componentName, inputComponent, container));
            }
            wrappedComponents.add(component);
        }
        return wrappedComponents;
    }
}
