/*
 * Dagger module that stores the logger tag, app token and secret passed in, then builds a Config
 * from them and a Context that the included ModuleApp supplies.
 */
package com.k.basemanager.Injection.Sync.Module;

import android.content.Context;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.k.basemanager.Config;

import dagger.Module;
import dagger.Provides;

@Module(includes = {ModuleApp.class})
public class ModuleConfig {

    //<editor-fold desc="Globals">
    private Optional<String> mLoggerTag;
    private Optional<String> mAppToken;
    private Optional<String> mSecret;
    //</editor-fold>

    public ModuleConfig(String loggerTag, String apptoken, String secret) {
        this.mLoggerTag = Optional.fromNullable(loggerTag);
        // Optional.of throws NullPointerException on null, so the token and secret are required
        // here, while fromNullable above lets the logger tag be null.
        this.mAppToken = Optional.of(apptoken);
        this.mSecret = Optional.of(secret);
    }

    @Provides
    Config getConfig(Context context){
        //normalise the appToken and secret to lower case
        mAppToken = mAppToken.transform(new Function<String, String>() {
            @Override
            public String apply(String input) {
                return input.toLowerCase();
            }
        });
        mSecret = mSecret.transform(new Function<String, String>() {
            @Override
            public String apply(String input) {
                return input.toLowerCase();
            }
        });
        // An absent logger tag falls back to k.log, and get cannot fail here because the
        // constructor already rejected a null token or secret.
        return new Config(context, mLoggerTag.or("k.log"), mAppToken.get(), mSecret.get());
    }
}
