/*
 * Stores a raw user JSON, the signed flag and a mobile number through the UserDataManager
 * singleton, and checks that getUserMap() holds the mobile beside the fields parsed from the JSON.
 * It then clears everything and expects no data, not signed and a null map.
 */
package com.quarador.android.bbt.modulebase.userdata;

import android.app.Application;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDataManagerTest {

    @Test
    public void savesReadsAndClearsUserData() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // getInstance() hands out one shared manager, so what this test stores stays until
        // clearUserData() runs.
        UserDataManager users = UserDataManager.getInstance();
        users.setRawUserData("{\"personname\":\"张三\",\"cardno\":\"110101199001011234\"}");
        users.setSigned();
        users.setMobile("13800000000");

        assertTrue(users.hasUserData());
        assertTrue(users.isSigned());
        // setMobile's value is read back under the key mobile, in the same map as the JSON fields.
        assertEquals("13800000000", users.getUserMap().get("mobile"));
        assertEquals("张三", users.getUserMap().get("personname"));

        users.clearUserData();
        assertFalse(users.hasUserData());
        assertFalse(users.isSigned());
        assertNull(users.getUserMap());
    }
}
