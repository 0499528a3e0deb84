/*
 * Tests the remote side of sessions under Robolectric. RemoteSessionManager must find an installed
 * task package, bind to it, register its tasks with a TaskLauncher and send final-action
 * broadcasts when the package goes. LIAService must register a host's task and auto-execute it,
 * and RemotePackageHandler must filter package broadcasts. install() and broadcast() stand in for
 * the package manager and the system's package broadcasts, while Host or Foreign supply the binder
 * that bindService returns.
 */
package com.lge.ia.manager.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.lge.ia.Foreign;
import com.lge.ia.Host;
import com.lge.ia.LIAService;
import com.lge.ia.common.type.EventType;
import com.lge.ia.manager.TaskLauncher;
import com.lge.ia.manager.prepare.Preparation;
import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.remote.LIARemoteManager;
import com.lge.ia.manager.remote.LIARemoteService;
import com.lge.ia.manager.remote.RemotePackageHandler;
import com.lge.ia.manager.task.TaskFactory;
import com.lge.ia.manager.task.TaskProvider;
import com.lge.ia.task.echo.EchoService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteSessionManagerTest {
	private final Application application = RuntimeEnvironment.getApplication();
	private final ShadowPackageManager packages = shadowOf(application.getPackageManager());

	@After
	public void tearDown() {
		LIARemoteManager.destroy();
	}

	/** Installs a package; a task package's service answers the action that is its name. */
	private void install(String packageName, boolean taskPackage) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		packages.installPackage(info);
		// Only a task package gets a service, and that service's intent filter action is the
		// package name itself.
		if (taskPackage) {
			ComponentName service = new ComponentName(packageName, EchoService.class.getName());
			packages.addServiceIfNotPresent(service);
			packages.addIntentFilterForService(service, new IntentFilter(packageName));
		}
	}

	private void broadcast(String action, String packageName, boolean replacing) {
		Intent intent = new Intent(action, Uri.fromParts("package", packageName, null));
		// EXTRA_REPLACING marks an update, and idling the main looper delivers the broadcast
		// before this method returns.
		application.sendBroadcast(intent.putExtra(Intent.EXTRA_REPLACING, replacing));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void findsTaskPackageBindsRegistersItsTasksAndRunsFinalActionsOnRemoval() throws Exception {
		install(Host.ECHO_PACKAGE, true);
		// startEcho makes every bindService return the Echo host's binder.
		Host.startEcho();
		TaskLauncher launcher = new TaskLauncher();
		RemoteSessionManager manager = new RemoteSessionManager(application, launcher);
		// Idling lets the binding and the task registration finish before the task list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Echo", launcher.getTaskPropertyList().get(0).getTaskName());

		// The binding was let go once the tasks were known; the first request binds again.
		assertNull(launcher.getTask("Echo"));
		// The null getTask above started a new bind, and idling lets it finish so that this call
		// gets the connector.
		shadowOf(Looper.getMainLooper()).idle();
		TaskConnector echo = launcher.getTask("Echo");
		Bundle data = new Bundle();
		data.putString("text", "remote");
		assertEquals("remote", echo.sendMessageSync(1, data).getBundle(EventType.DATA_KEY).getString("text"));

		// These are the broadcast actions to send once the Echo package is removed.
		manager.registerFinalAction(Host.ECHO_PACKAGE, Arrays.asList("com.lge.ia.test.ECHO_GONE"));
		packages.removePackage(Host.ECHO_PACKAGE);
		// Replacing set to false marks a real removal, which triggers the final action.
		broadcast(Intent.ACTION_PACKAGE_REMOVED, Host.ECHO_PACKAGE, false);
		List<Intent> sent = shadowOf(application).getBroadcastIntents();
		assertEquals("com.lge.ia.test.ECHO_GONE", sent.get(sent.size() - 1).getAction());
		manager.shutDown();
	}

	/** A task host whose one task, Probe, is auto-executed. */
	public static class ProbeHost extends LIARemoteService {
		@Override
		protected Preparation getTaskSpecificPreparation() {
			// Prepares the host's only task: TaskFactory maps Probe to new ProbeTask instances,
			// and the auto-executed property is added to the host's local sessions.
			return new Preparation() {
				public void prepare(Context context, LocalSessionManager sessions) {
					TaskFactory.register("Probe", new TaskProvider() {
						public Task getTask() {
							return new ProbeTask();
						}
					});
					TaskProperty probe = new TaskProperty();
					probe.setTaskName("Probe");
					probe.setAutoExecution(true);
					sessions.addLocalTask(probe, context);
				}
			};
		}
	}

	@Test
	public void agentServiceRegistersInstalledTasksAndRunsTheAutoExecutedOne() {
		// ProbeTask.created is static, so it is zeroed before counting.
		ProbeTask.created.set(0);
		install("com.lge.ia.task.probe", true);
		IBinder host = Robolectric.buildService(ProbeHost.class).create().get().onBind(null);
		// bindService now returns this host's binder, wrapped as if it came from another process.
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName("com.lge.ia.task.probe", ProbeHost.class.getName()), new Foreign(host));
		ServiceController<LIAService> agent = Robolectric.buildService(LIAService.class).create();
		// One second of main-looper time lets the agent find, bind and register the probe package
		// and run Probe.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Exactly one ProbeTask is created, so the auto-executed task is started once.
		assertEquals(1, ProbeTask.created.get());
		agent.destroy();
	}

	@Test
	public void packageHandlerReportsOnlyTaskPackagesAndNotUpdates() {
		final List<String> heard = new ArrayList<String>();
		RemotePackageHandler handler = new RemotePackageHandler();
		// This package is installed before register, yet it is reported as added, as the first
		// expected entry shows, while the other package has no task service.
		install("com.lge.ia.task.first", true);
		install("com.example.other", false);
		handler.register(application, new RemotePackageHandler.OnPackageStatusListener() {
			public void onAdded(String packageName) {
				heard.add("+" + packageName);
			}

			public void onRemoved(String packageName) {
				heard.add("-" + packageName);
			}
		});
		install("com.lge.ia.task.later", true);
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.lge.ia.task.later", false);
		// A removal during an update, with EXTRA_REPLACING true, is ignored, and so is the removal
		// of the non-task package below.
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.lge.ia.task.first", true);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.other", false);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.lge.ia.task.first", false);
		handler.unregister();
		// After unregister, nothing more is heard.
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.lge.ia.task.later", false);

		// Only first's removal is reported, and later is never reported removed because its
		// removal comes after unregister.
		assertEquals(Arrays.asList("+com.lge.ia.task.first", "+com.lge.ia.task.later", "-com.lge.ia.task.first"), heard);
	}
}
