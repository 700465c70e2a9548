/*
 * Runs once per process start: it prepares the control store and installs a crash handler that
 * writes under files/crash. It then starts a daemon background worker and loads the quiz pool and
 * the word packs unless each is already loaded.
 */
package com.galvatra.child;

import android.app.Application;

import java.io.File;

import unnamed.ControlStore;
import unnamed.CrashHandler;
import unnamed.DisposeCallback;
import unnamed.QuizPool;
import unnamed.WordPackManager;

/** 监护守护 App 进程入口 */
public final class TsonApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化控制数据存储
        ControlStore.INSTANCE.init(TsonApp.this);
        // 安装崩溃日志处理器
        File crashDir = new File(TsonApp.this.getFilesDir(), "crash");
        crashDir.mkdirs();
        // The current default handler is read before it is replaced and is passed to the new
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler(), crashDir));
        // 后台守护线程
        Thread worker = new Thread(new DisposeCallback(4, this));
        worker.setDaemon(true);
        worker.start();
        // 初始化题池
        synchronized (QuizPool.lock) {
            QuizPool.appContext = getApplicationContext();
            // The context is set even when the pool is already loaded. The flag check sits inside
            // the lock, so two initializers cannot both load.
            if (!QuizPool.initialized) {
                QuizPool.loadPool();
            }
        }
        // 初始化词包管理器
        synchronized (WordPackManager.lock) {
            WordPackManager.appContext = getApplicationContext();
            if (!WordPackManager.loaded) {
                WordPackManager.reloadAll();
            }
        }
    }
}
