// Stand-in for the app store SDK's package receiver: tells observers when a package is added (1) or
// removed (2).
package com.tencent.tmassistantbase.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CopyOnWriteArrayList;

public class PackageInstallReceiver extends BroadcastReceiver {
    private static final PackageInstallReceiver instance = new PackageInstallReceiver();
    private final CopyOnWriteArrayList<IPackageInstallObserver> observers = new CopyOnWriteArrayList<>();
    private boolean registered;

    public interface IPackageInstallObserver {
        void onPackageChanged(String packageName, int action);
    }

    public static PackageInstallReceiver getInstance() {
        return instance;
    }

    public void addObserver(IPackageInstallObserver observer) {
        observers.addIfAbsent(observer);
    }

    public void removeObserver(IPackageInstallObserver observer) {
        observers.remove(observer);
    }

    public synchronized void register(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(this, filter);
        registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        int action = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ? 1 : 2;
        for (IPackageInstallObserver observer : observers) {
            observer.onPackageChanged(intent.getData().getSchemeSpecificPart(), action);
        }
    }
}
