package com.renbetro.client.customer;


import com.renbetro.client.customer.activity.LoginActivity;

import org.junit.Test;

/**
 * The README's start command: runs the app in its host as Android does, against the stand-in
 * server started in-process, and prints the screen it lands on. Where the app asks for a login,
 * it logs in with -Daccount and -Dpassword (the seeded account by default). Its name keeps it
 * out of the normal test run.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        host.launch();
        if (current() instanceof LoginActivity) {
            System.out.println(AppHost.screen(current()));
            type(R.id.et_account_login, System.getProperty("account", "merchant"));
            type(R.id.et_password_login, System.getProperty("password", "123456"));
            click(R.id.btn_login);
        }
        System.out.println(AppHost.screen(current()));
    }
}
