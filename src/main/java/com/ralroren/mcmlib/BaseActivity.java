/*
 * Base activity that wraps each subclass's base context through MyContextWrapper with the shared
 * static curLocale when the context is attached.
 */
package com.ralroren.mcmlib;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

// 使用MyContextWrapper类继承BaseActivity，并重写attachBaseContext(Context baseContext)方法

public class BaseActivity extends Activity{
	
    public static Locale curLocale = Locale.getDefault();    // 当前语言

    @Override
    protected void attachBaseContext(Context baseContext) {
        super.attachBaseContext(MyContextWrapper.wrap(baseContext,curLocale));
    }
}
