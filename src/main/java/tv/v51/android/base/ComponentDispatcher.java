/*
 * Fans activity callbacks out to a list of components. BaseActivity owns one dispatcher and calls
 * collectComponents in onCreate to gather the fields marked @InjectView. It then forwards each
 * lifecycle, menu and activity-result callback, and the dispatcher calls the matching method on
 * every non-null component in registration order. Components added later through addComponent
 * receive only the events sent after they join.
 */
package tv.v51.android.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class ComponentDispatcher extends BaseActivity2 {

    /**
     * These codes only select the component method in dispatchEvent, so they just need to be
     * distinct.
     */
    private static final int EVENT_CREATE = 1;
    private static final int EVENT_START = 2;
    private static final int EVENT_RESUME = 3;
    private static final int EVENT_PAUSE = 4;
    private static final int EVENT_STOP = 5;
    private static final int EVENT_DESTROY = 6;
    private static final int EVENT_SAVE_STATE = 7;
    /**
     * Order: fields of the concrete class first, then those of each superclass, then any added by
     * addComponent. The list is emptied on destroy.
     */
    private ArrayList<BaseActivity2> components = new ArrayList<>();

    // Walks the activity's class hierarchy up to BaseActivity and registers annotated component fields.
    public void collectComponents(BaseActivity activity) {
        Class<?> clazz = activity.getClass();
        // The concrete class is always scanned, then each superclass until BaseActivity; fields of
        // BaseActivity and its ancestors are never read. Example: A extends B extends BaseActivity
        // scans A, then B.
        do {
            injectFields(activity, clazz);
        } while ((clazz = clazz.getSuperclass()) != BaseActivity.class);
    }

    private void injectFields(BaseActivity activity, Class<?> clazz) {
        final Field[] declaredFields = clazz.getDeclaredFields();
        if (declaredFields != null && declaredFields.length > 0) {
            for (Field field : declaredFields) {
                // setAccessible(true) lets field.get read private fields, and it is reset to false
                // after each field.
                field.setAccessible(true);
                final Annotation[] annotations = field.getAnnotations();
                if (annotations != null && annotations.length > 0) {
                    for (Annotation annotation : annotations) {
                        if (annotation instanceof InjectView) {
                            try {
                                // The field must already hold an instance, such as one from a
                                // field initializer, which runs before onCreate; it is attached to
                                // the activity before registration.
                                BaseActivity2 instance = (BaseActivity2) field.get(activity);
                                instance.attach(activity);
                                addComponent(instance);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            // One matching annotation is enough, so a field is registered once.
                            break;
                        }
                    }
                }
                field.setAccessible(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        dispatchEvent(EVENT_CREATE, savedInstanceState);
    }

    @Override
    public void onStart() {
        dispatchEvent(EVENT_START);
    }

    @Override
    public void onResume() {
        dispatchEvent(EVENT_RESUME);
    }

    @Override
    public void onPause() {
        dispatchEvent(EVENT_PAUSE);
    }

    @Override
    public void onStop() {
        dispatchEvent(EVENT_STOP);
    }

    @Override
    public void onDestroy() {
        dispatchEvent(EVENT_DESTROY);
        // Clearing comes after dispatch, so every component gets onDestroy before its reference is
        // dropped.
        components.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        dispatchEvent(EVENT_SAVE_STATE, outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result is true only if the list is non-empty and every non-null component returns
        // true. `&=` does not short-circuit, so every component still sees the item. Example:
        // [true, false] gives false and BaseActivity falls back to super; an empty list gives
        // false.
        boolean result = false;
        if (!components.isEmpty()) {
            result = true;
            for (BaseActivity2 c : components) {
                if (c != null) result &= c.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseActivity2 c : components) {
            if (c != null) c.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void addComponent(BaseActivity2 component) {
        // contains uses equals, so registering an already collected component again is ignored.
        if (!components.contains(component)) components.add(component);
    }

    private void dispatchEvent(int ev) {
        dispatchEvent(ev, null);
    }

    /**
     * The Bundle matters only for create and save-state; every other event passes null.
     */
    private void dispatchEvent(int ev, Bundle savedInstanceState) {
        for (BaseActivity2 c : components) {
            if (c != null) {
                switch (ev) {
                    case EVENT_CREATE:
                        c.onCreate(savedInstanceState);
                        break;
                    case EVENT_START:
                        c.onStart();
                        break;
                    case EVENT_RESUME:
                        c.onResume();
                        break;
                    case EVENT_PAUSE:
                        c.onPause();
                        break;
                    case EVENT_STOP:
                        c.onStop();
                        break;
                    case EVENT_DESTROY:
                        c.onDestroy();
                        break;
                    case EVENT_SAVE_STATE:
                        c.onSaveInstanceState(savedInstanceState);
                        break;
                }
            }
        }
    }
}
