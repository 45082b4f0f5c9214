/*
 * Static helpers for an Android activity's input fields, messages to the user and dates. The field
 * readers look up an EditText by view id and turn its text into a string, number or date, using 0,
 * "" or null where the text cannot be used. The date helpers format and parse with fixed
 * "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" patterns, so strings from Date2Str and DateTime2Str parse
 * back through Str2Date and Str2DateTime.
 */
package com.ralroren.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class share {
    /**
     * Seven weekday labels, indexed from Sunday at 0 to match Date.getDay.
     */
    private static final String[] wday = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String txt(Activity act, int id) {
        EditText et = (EditText) act.findViewById(id);
        String s = et.getText().toString();
        return s;
    }

    /**
     * Empty or non-numeric text leaves the result at 0.0f, because the parse exception is
     * swallowed.
     */
    public static float getfloat(Activity act, int id) {
        float s = 0.0f;
        EditText et = (EditText) act.findViewById(id);
        try {
            s = Float.parseFloat(et.getText().toString());
        } catch (Exception e) {
        }
        return s;
    }

    public static int getint(Activity act, int id) {
        int s = 0;
        EditText et = (EditText) act.findViewById(id);
        try {
            s = Integer.parseInt(et.getText().toString());
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Unlike txt, this checks for an id that matches no view and returns "".
     */
    public static String getstring(Activity act, int id) {
        EditText et = (EditText) act.findViewById(id);
        if (et == null) {
            return "";
        }
        String s = et.getText().toString();
        return s;
    }

    /**
     * Empty text gives null, and text not in "yyyy-MM-dd" form also gives null through Str2Date.
     */
    public static Date getdate(Activity act, int id) {
        String s = getstring(act, id);
        if (s.length() == 0) {
            return null;
        }
        return Str2Date(s);
    }

    /**
     * A null or non-numeric string yields 0.
     */
    public static int ToInt(String str) {
        int s = 0;
        try {
            s = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return s;
    }

    public static void ShowMsgBox(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ShowMsgBoxLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Modal alert whose single confirm button only closes the dialog.
     */
    public static void MsgBox(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * A null date formats the current date.
     */
    public static String Date2Str(Date dateTime) {
        if (dateTime == null) {
            dateTime = new Date();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String str = sdf.format(dateTime);
        return str;
    }

    public static String DateTime2Str(Date dateTime) {
        if (dateTime == null) {
            dateTime = new Date();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = sdf.format(dateTime);
        return str;
    }

    /**
     * On a parse failure the stack trace is printed and null is returned; a prefix such as
     * "2020-01-05x" still parses, because SimpleDateFormat.parse ignores trailing text.
     */
    public static Date Str2Date(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date ret = null;
        try {
            ret = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static Date Str2DateTime(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date ret = null;
        try {
            ret = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static Date AddDay(Date date, int count) {
        // The 24L turns the product into a long before it can overflow int; e.g. count 2 adds
        // 2*24*3600*1000 = 172,800,000 ms, and a negative count moves back.
        Date dd = new Date((date.getTime() + (count * 24L * 3600 * 1000)) - 0);
        return dd;
    }

    public static String getWeekDay(Date dt) {
        // getDay returns 0 for Sunday through 6 for Saturday, always a valid index into wday.
        int key = dt.getDay();
        return wday[key];
    }
}
