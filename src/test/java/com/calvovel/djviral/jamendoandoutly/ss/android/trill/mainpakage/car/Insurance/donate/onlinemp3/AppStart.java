package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does and shows what its first screen holds:
 * mvn -B -q test -Dtest=AppStart [-Dactivity=ClassName] [-Dextras=key=value,...]
 * It prints the screen's title and visible texts and writes target/screen-ClassName.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The app's services that the screen binds or starts, each made once, as the system does. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Intent.FilterComparison> bound = new HashSet<>();

    @Test
    public void start() throws Exception {
        Intent intent;
        String activity = System.getProperty("activity", "");
        if (activity.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
            intent = launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    activity.contains(".") ? activity : getClass().getPackage().getName() + "." + activity);
        }
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                if (pair[1].matches("-?\\d+")) {
                    intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                } else if (pair[1].matches("true|false")) {
                    intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
                } else {
                    intent.putExtra(pair[0], pair[1]);
                }
            }
        }
        // The host's stand-in media player needs each track's length: the placeholder tracks last 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Android creates a service that a screen binds and hands the screen its binder; Robolectric
        // hands out none unless told. Each declared service with a binder answers its plain intent,
        // a playback service also its START and PLAY actions.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent plain = new Intent().setClassName(app, info.name);
            Service service = service(info.name).get();
            bindable(plain, service);
            if (service instanceof AudioService) {
                String play = ((AudioService) service).getPlayAction();
                bindable(new Intent(play.replace(".PLAY", ".START")).setComponent(plain.getComponent()), service);
                Intent playIntent = new Intent(play).setComponent(plain.getComponent());
                bindable(playIntent, service);
                // A player starts the service with PLAY intents too: those starts are run.
                bound.remove(new Intent.FilterComparison(playIntent));
            }
        }
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the services the screen starts (a playlist manager, say) until nothing more happens.
        for (int quiet = 0; quiet < 20; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            quiet = started == null ? quiet + 1 : 0;
            // Robolectric lists a bound service as started too: that one is left alone.
            if (started != null && !bound.contains(new Intent.FilterComparison(started))) {
                service(started.getComponent().getClassName()).withIntent(started).startCommand(0, 1);
            }
        }
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Started: " + type.getName());
        System.out.println("Title: " + (screen instanceof AppCompatActivity && ((AppCompatActivity) screen).getSupportActionBar() != null
                ? ((AppCompatActivity) screen).getSupportActionBar().getTitle() : screen.getTitle()));
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "screen-" + type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private ServiceController<? extends Service> service(String name) throws Exception {
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
        }
        return services.get(name);
    }

    private void bindable(Intent intent, Service service) {
        IBinder binder = service.onBind(intent);
        if (binder != null) {
            bound.add(new Intent.FilterComparison(intent));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
