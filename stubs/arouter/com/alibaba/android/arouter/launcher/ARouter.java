// A working replacement of ARouter (com.alibaba.android.arouter) with the members the app calls: the served
// arouter-api needs the unserved support library and finds routes by scanning dex files. Not the vendor's code.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.facade.template.ISyringe;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes are the activities the manifest declares, each under the path of its @Route annotation (read from
 * the class file, as the annotation is not kept for reflection).
 */
public final class ARouter {
    private static final String TAG = "ARouter";
    private static final String ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;";
    private static final ARouter INSTANCE = new ARouter();
    private static Application application;
    private final Map<String, Class<?>> routes = new HashMap<>();

    public static void init(Application app) {
        application = app;
        INSTANCE.routes.clear();
        try {
            ActivityInfo[] activities = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities == null) return;
            for (ActivityInfo info : activities) {
                String path = routeOf(info.name);
                if (path != null) INSTANCE.routes.put(path, Class.forName(info.name));
            }
        } catch (Exception e) {
            Log.e(TAG, "route table not loaded", e);
        }
    }

    /**
     * Returns the instance even before init has run, whereas ARouter's getInstance throws an
     * InitException until init is called.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    public void inject(Object target) {
        try {
            Class<?> syringe = Class.forName(target.getClass().getName() + "$$ARouter$$Autowired");
            ((ISyringe) syringe.getDeclaredConstructor().newInstance()).inject(target);
        } catch (ClassNotFoundException e) {
            // no @Autowired fields in this class
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "inject " + target.getClass().getName(), e);
        }
    }

    /** Services are found among the routes, which hold activities only, so none is ever provided. */
    public <T> T navigation(Class<? extends T> service) {
        return null;
    }

    /**
     * Starts the activity at once on the calling thread and runs no interceptors, whereas ARouter
     * first passes the postcard through its registered interceptors and starts the activity on the
     * main thread.
     */
    public Object navigation(Context context, Postcard postcard, NavCallback callback) {
        Log.i(TAG, "navigation [" + postcard.getPath() + "] " + postcard.getExtras());
        Class<?> target = routes.get(postcard.getPath());
        // A missing route only logs and returns null, whereas ARouter calls the callback's onLost,
        // or a DegradeService when no callback is given.
        if (target == null) {
            Log.w(TAG, "There is no route match the path [" + postcard.getPath() + "]");
            return null;
        }
        Context from = context != null ? context : application;
        Intent intent = new Intent(from, target).putExtras(postcard.getExtras()).addFlags(postcard.getFlags());
        if (!(from instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
        if (callback != null) callback.onArrival(postcard);
        return null;
    }

    private static String routeOf(String className) throws Exception {
        InputStream in = ARouter.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class");
        if (in == null) return null;
        final String[] path = new String[1];
        try {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!ROUTE.equals(descriptor)) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("path".equals(name)) path[0] = (String) value;
                        }
                    };
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        } finally {
            in.close();
        }
        return path[0];
    }
}
