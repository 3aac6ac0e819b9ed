/*
 * Dagger module that holds the Application passed in and supplies its application-level Context to
 * any binding that needs one.
 */
package com.k.basemanager.Injection.Sync.Module;

import android.app.Application;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class ModuleApp {

    //<editor-fold desc="Globals">
    private Application mApp;
    //</editor-fold>

    public ModuleApp(Application app){
        this.mApp = app;
    }

    @Provides
    Context getContext(){
        return mApp.getApplicationContext();
    }
}
