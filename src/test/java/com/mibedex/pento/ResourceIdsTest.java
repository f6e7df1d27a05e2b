/*
 * Checks by reflection that every static field of each nested class of the pull-to-switch
 * library's R has the same value in the app's generated R under the same name, using array
 * equality for int arrays and plain equality otherwise; a name missing from the generated class
 * fails with NoSuchFieldException.
 */
package com.mibedex.pento;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Field;

/** The pull-to-switch R hard-codes resource ids: the generated R must give those names the same ids. */
public class ResourceIdsTest {

    @Test
    public void generatedRKeepsThePullToSwitchIds() throws Exception {
        for (Class<?> type : com.mibedex.pento.library.pulltoswitch.R.class.getDeclaredClasses()) {
            Class<?> generated = Class.forName("com.mibedex.pento.R$" + type.getSimpleName());
            for (Field field : type.getDeclaredFields()) {
                Object value = generated.getField(field.getName()).get(null);
                if (value instanceof int[]) {
                    assertArrayEquals(field.getName(), (int[]) field.get(null), (int[]) value);
                } else {
                    assertEquals(type.getSimpleName() + "." + field.getName(), field.get(null), value);
                }
            }
        }
    }
}
