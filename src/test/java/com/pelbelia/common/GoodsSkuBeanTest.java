/*
 * Checks that every instance field of GoodsSkuBean is written by writeToParcel and read back by
 * CREATOR, whatever fields the class gains. Fields are found by reflection, each filled with a
 * distinct value, sent through a Parcel and compared one by one on the copy.
 */
package com.pelbelia.common;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.pelbelia.common.bean.GoodsSkuBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class GoodsSkuBeanTest {

    @Test
    public void everyFieldSurvivesAParcelRoundTrip() throws Exception {
        GoodsSkuBean bean = new GoodsSkuBean();
        // n goes up before each field is set, so values start at 2 and differ per field: an int
        // first field holds 2, and a long third field holds 1004.
        int n = 1;
        for (Field f : GoodsSkuBean.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            Class<?> t = f.getType();
            n++;
            if (t == int.class || t == Integer.class) f.set(bean, n);
            else if (t == long.class) f.set(bean, 1000L + n);
            else if (t == double.class) f.set(bean, n + 0.5);
            else if (t == float.class) f.set(bean, n + 0.25f);
            else if (t == String.class) f.set(bean, "v" + n);
            else throw new AssertionError("unexpected field type " + t + " of " + f.getName());
        }
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; rewinding to 0 makes the creator read from the
        // first value.
        parcel.setDataPosition(0);
        GoodsSkuBean copy = GoodsSkuBean.CREATOR.createFromParcel(parcel);
        for (Field f : GoodsSkuBean.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            assertEquals(f.getName(), f.get(bean), f.get(copy));
        }
    }
}
