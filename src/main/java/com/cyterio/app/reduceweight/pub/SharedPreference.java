/*
 * Keeps the user info and a first-open flag as one object, stored as JSON text under the key
 * "sharedata" in a private preferences file named after the class. load fills this instance from
 * the stored text, and commit writes the whole object back. Both reach the context through
 * MyApplication.getApplication(), so they only work after that has been set.
 */
package com.cyterio.app.reduceweight.pub;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.cyterio.app.reduceweight.bean.UserInfoBean;

import java.lang.reflect.Field;

public class SharedPreference {



    private UserInfoBean userinfo ;





    private boolean isFirstopen;



    public boolean isFirstopen() {
        return isFirstopen;
    }

    public void setFirstopen(boolean isFirstopen) {
        this.isFirstopen = isFirstopen;
    }

    public UserInfoBean getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfoBean userinfo) {
        this.userinfo = userinfo;
    }




    public void load() {

        Context context =MyApplication.getApplication().getApplicationContext() ;
        String infos ="" ;
        SharedPreferences sharedata = context.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        SharedPreference shareddata = null;
        infos = sharedata.getString("sharedata", "");

        Gson gson = new Gson();
        // Gson builds a separate instance. If it yields null, nothing is copied and the current
        // values stay.
        shareddata = gson.fromJson(infos, this.getClass());
        if(shareddata!=null)
        {
            this.copyBeanWithOutNull(shareddata, this);
        }


    }

    public void commit() {
        Context context =MyApplication.getApplication().getApplicationContext() ;
        String infos ="" ;
        SharedPreferences sharedata = context.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        infos = gson.toJson(this);
        // commit writes synchronously, so the text is saved by the time this method returns.
        sharedata.edit().putString("sharedata", infos).commit();

    }

    /**
     * Copies the declared fields of the source's class by reflection and skips null values, so a
     * stored null userinfo does not clear the target. The boolean is boxed and therefore always
     * copied. A field that fails to copy is logged and skipped.
     */
    private void copyBeanWithOutNull(Object source, Object target) {
        Class type = source.getClass();
        Field[] fields = type.getDeclaredFields();

        for(int i = 0; i < fields.length; ++i) {
            Field field = fields[i];
            field.setAccessible(true);

            try {
                Object value = field.get(source);
                if(value != null) {
                    field.set(target, value);
                }
            } catch (Exception e) {
                Log.e("com.example.app", "sharedpreference复制出错！");
            }
        }

    }
}
