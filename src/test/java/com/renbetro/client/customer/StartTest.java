/*
 * Launching the app lands on the login screen. A login with the account typed but the password
 * empty is refused with the password-required toast and stays there.
 */
package com.renbetro.client.customer;

import com.renbetro.client.customer.activity.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void startLandsOnLoginAndRefusesAnEmptyField() {
        host.launch();
        assertTrue(current() instanceof LoginActivity);

        type(R.id.et_account_login, "merchant");
        click(R.id.btn_login);
        assertEquals(string(R.string.pwd_not_null), toast());
        assertTrue(current() instanceof LoginActivity);
    }
}
