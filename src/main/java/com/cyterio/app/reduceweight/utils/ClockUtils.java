/*
 * For each enabled alarm stored through LitePal whose saved time matches the given hour and
 * minute, this shows a JPush local notification with the alarm's note as its content.
 */
package com.cyterio.app.reduceweight.utils;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.cyterio.app.reduceweight.bean.ClockBean;
import com.cyterio.app.reduceweight.pub.MyApplication;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * add the alarm clock
 */
public class ClockUtils {
    public static void setClock(String minute, String hour){
        //add the clock time
        List<ClockBean> clockActivityList= DataSupport.findAll(ClockBean.class);
        if(clockActivityList==null||clockActivityList.size()==0)
            return ;
        ClockBean clockBean;
        String time;
        String mhour;
        String min;
        for(int i=0;i<clockActivityList.size();i++)
        {
            clockBean=clockActivityList.get(i);
            if(clockBean.isIfOpen())
            {
                time=clockBean.getTime();
                // The time is stored as, for example, "8时05分": the hour is the text before 时 and
                // the minute is the text between 时 and 分. A time missing either mark throws
                // StringIndexOutOfBoundsException.
                mhour=time.substring(0,time.indexOf("时"));
                min=time.substring(time.indexOf("时")+1,time.indexOf("分"));
                Log.i("test",min);
                Log.i("test",mhour);
                // The values are compared as integers, so minute "5" matches stored "05";
                // non-numeric text throws NumberFormatException.
                if(Integer.parseInt(minute)==Integer.parseInt(min)&&Integer.parseInt(hour)==Integer.parseInt(mhour))
                {
                    JPushLocalNotification ln = new JPushLocalNotification();
                    ln.setBuilderId(0);
                    ln.setContent(clockBean.getBeizhu());
                    ln.setTitle("饿狼减肥");
                    // The alarm's database id serves as the notification id.
                    ln.setNotificationId(clockBean.getId());
                    // The notification is due one second from now, so it appears almost at once.
                    ln.setBroadcastTime(System.currentTimeMillis()+1000);// 1秒后
                    JPushInterface.addLocalNotification(MyApplication.getContext(), ln);
                }
            }
        }
    }
}
