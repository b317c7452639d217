// Stand-in for afinal's FinalActivity: an Activity whose setContentView(...) then fills every
// field marked @ViewInject with its view and wires the named click method (see initInjectedView).
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView(this);
	}

	/** For each @ViewInject field of the activity's classes: field = findViewById(id); click → activity.click(View). */
	public static void initInjectedView(final Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = activity.findViewById(inject.id());
				field.setAccessible(true);
				try {
					field.set(activity, view);
				} catch (Exception e) {
					throw new RuntimeException("@ViewInject " + c.getSimpleName() + "." + field.getName() + ": " + e, e);
				}
				final String click = inject.click();
				if (view != null && click.length() > 0) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(activity, click, v);
						}
					});
				}
			}
		}
	}

	private static void invoke(Activity activity, String name, View v) {
		for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
			Method method;
			try {
				method = c.getDeclaredMethod(name, View.class);
			} catch (NoSuchMethodException e) {
				continue;
			}
			method.setAccessible(true);
			try {
				method.invoke(activity, v);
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
			return;
		}
		throw new RuntimeException("@ViewInject click: no method " + name + "(View) in " + activity.getClass().getName());
	}
}
