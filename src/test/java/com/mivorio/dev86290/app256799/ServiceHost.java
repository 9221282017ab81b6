/*
 * Builds one created instance of every service in the manifest in the constructor, and registers
 * each binder under the service's component and under every action of its intent filters.
 * Robolectric only records startService calls, so pump drains that record into onStartCommand
 * after idling the main looper. The services map, keyed by class name, is shared by controller,
 * service, stop, pump and shutdown, so a stopped service comes back as a new instance on its next
 * lookup. A test calls listen before acting, then await with its condition, and shutdown last,
 * which also stops the web host.
 */
package com.mivorio.dev86290.app256799;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.mivorio.dev86290.app256799.host.StandInHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android system for the app's services under Robolectric: creates each service of the
 * manifest, answers binds with its binder, hands every started intent to onStartCommand (refusing
 * an implicit one, as Android does), mounts external storage and points the app's http:// addresses
 * at the stand-in host. It also logs the broadcasts that a test listens for.
 */
final class ServiceHost {
	final Application app = RuntimeEnvironment.getApplication();
	final StandInHost web;
	/**
	 * One created controller per service class, keyed by its fully qualified name; stop removes
	 * the entry, which is what lets the next lookup build a fresh instance.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Receivers add to this list while received reads it, so any iteration over it must hold the
	 * list's own lock, as received does.
	 */
	private final List<Intent> broadcasts = Collections.synchronizedList(new ArrayList<Intent>());
	/**
	 * Counts every delivered start across all services together rather than per service, so the
	 * first onStartCommand of the whole run gets 1.
	 */
	private int startId;

	ServiceHost() throws Exception {
		// Set before any service is created, so a service that checks the storage state in
		// onCreate already sees it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		web = StandInHost.start();
		web.useAsProxy();
		// Without GET_SERVICES the services array of the package info is not filled in.
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			ComponentName name = new ComponentName(app.getPackageName(), info.name);
			// Creating every service up front means the instance that answers binds is the same
			// one pump later hands started intents to, until stop replaces it.
			Service service = controller(info.name).get();
			IBinder binder = service.onBind(new Intent().setComponent(name));
			// A service whose onBind gives null is still created and can be started, but it gets
			// no bind registration here.
			if (binder == null) continue;
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
			for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
				for (int i = 0; i < filter.countActions(); i++) {
					// One entry per filter action, each carrying the package, so a bind by action,
					// not only by component, reaches the same binder.
					Intent intent = new Intent(filter.getAction(i)).setPackage(app.getPackageName());
					shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
				}
			}
		}
	}

	/**
	 * Builds and creates the service on the first request for its class, which runs its onCreate;
	 * a name that does not load as a class becomes an IllegalStateException.
	 */
	private ServiceController<? extends Service> controller(String className) {
		ServiceController<? extends Service> controller = services.get(className);
		if (controller == null) {
			try {
				controller = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(className, controller);
		}
		return controller;
	}

	<T extends Service> T service(Class<T> type) {
		// Goes through controller, so asking for a stopped service creates a new instance rather
		// than returning the destroyed one.
		return type.cast(controller(type.getName()).get());
	}

	/**
	 * Destroys a service as the system does when it is stopped; the next intent creates a new one.
	 */
	void stop(Class<? extends Service> type) {
		ServiceController<? extends Service> controller = services.remove(type.getName());
		if (controller != null) controller.destroy();
	}

	/** Serves body at path a chunk every 40 ms, so that a test can act while it is on its way. */
	void serveSlowly(String path, String type, byte[] body, int chunk) {
		// The whole body goes out in writes of chunk bytes with 40 ms between them; for example
		// 1000 bytes with chunk 100 takes ten writes and about 400 ms. Chunk must be above zero,
		// or the index never advances.
		web.route(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", type);
			// The fixed length lets the client see the full size at once; note that with the JDK
			// server a length of 0 means chunked transfer, so an empty body is sent chunked.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < body.length; i += chunk) {
					out.write(body, i, Math.min(chunk, body.length - i));
					out.flush();
					Thread.sleep(40);
				}
			} catch (IOException | InterruptedException e) {
				// the client went away
			}
		});
	}

	/** Logs each broadcast of the given actions from now on. */
	void listen(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) filter.addAction(action);
		// A broadcast that carries the default category matches only if the filter lists it too,
		// while one with no categories matches either way.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Delivery runs on the main looper, so an intent appears in the log only after
				// pump or await has idled it.
				broadcasts.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Returns a new list in arrival order, empty when nothing with that action came; later
	 * broadcasts do not change it.
	 */
	List<Intent> received(String action) {
		List<Intent> found = new ArrayList<>();
		synchronized (broadcasts) {
			for (Intent intent : broadcasts) if (action.equals(intent.getAction())) found.add(intent);
		}
		return found;
	}

	/** Runs the main thread's pending work and hands each started intent to its service. */
	void pump() {
		Intent intent;
		// Idling first lets pending main-thread work issue its startService calls before the queue
		// is drained.
		shadowOf(Looper.getMainLooper()).idle();
		// Each call removes the intent it returns, so every start is delivered once.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() == null && intent.getPackage() == null) throw new IllegalArgumentException("Service Intent must be explicit: " + intent);
			// When several services match the intent, the first one the package manager lists gets
			// it.
			List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
			if (found.isEmpty()) throw new IllegalStateException("No service for " + intent);
			controller(found.get(0).serviceInfo.name).get().onStartCommand(intent, 0, ++startId);
			// Idling after each delivery runs what onStartCommand posted; any start that work
			// makes joins this same loop.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Pumps until the condition holds, the main thread's clock keeping pace; fails after ten seconds. */
	void await(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time; the condition is always checked after at least one
		// pump, so a condition already true returns without sleeping.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			pump();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out waiting");
			// The real sleep gives the host's server threads time to answer, and idleFor then
			// moves the looper clock by the same 5 ms, so posted delays come due in step with real
			// time.
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		}
	}

	void shutdown() {
		for (ServiceController<? extends Service> controller : services.values()) controller.destroy();
		services.clear();
		web.stop();
	}
}
