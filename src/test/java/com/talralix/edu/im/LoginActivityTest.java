package com.talralix.edu.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.eltelix.mianyang.eduparent.R;
import com.melvelio.mobile.EleduApplication;
import com.talralix.edu.im.manager.CzingConnectionManager;
import com.talralix.edu.im.service.CzingMessageCenterService;
import com.talralix.edu.im.util.Util;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login and register screens against prosody (servers/prosody.sh) and the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Session.start();
	}

	@After
	public void tearDown() throws Exception {
		Session.stop();
	}

	/** Waits for the screen that the login opens, and checks what it was given. */
	private void assertOpensMain(String account) throws Exception {
		final Intent[] next = new Intent[1];
		Session.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(account, next[0].getStringExtra("userName"));
		assertTrue(CzingConnectionManager.isAuthenticated(CzingConnectionManager.getInstance().getConnection()));
		assertTrue(CzingConnectionManager.getInstance().getConnection().getUser().startsWith(account + "@smartct.cn/"));
		assertEquals(account, ((EleduApplication) app).getUserBean().getAccount());
	}

	private void enter(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_account_et)).setText(account);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
		login.findViewById(R.id.login_commit_bt).performClick();
	}

	@Test
	public void emptyAndWrongShowTheirMessagesRightOnesOpenMainAndTheNextStartLogsInByItself() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		enter(login, "100001", "");
		assertEquals("用户名或者密码不能为空", ShadowToast.getTextOfLatestToast());

		enter(login, "100001", "wrong");
		Session.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.findViewById(R.id.login_error_tv).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		enter(login, "100001", "123456");
		assertOpensMain("100001");
		assertTrue(login.isFinishing());
		Util saved = new Util(app);
		assertEquals("100001", saved.getString(Util.ACCOUNT_KEY));
		assertEquals("123456", saved.getString(Util.PASSWORD_KEY));
		assertTrue(saved.getRemOrLogin("login_remerber", false) && saved.getRemOrLogin(Util.AUTOlOGIN_KEY, false));
		assertTrue(saved.getRemOrLogin(Util.IMLOGIN, false)); // the message tab shows no relogin tip

		// The app starts again: the saved account logs in with no tap.
		CzingMessageCenterService.disconnect();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.login_auto_cb)).isChecked());
		assertOpensMain("100001");
	}

	@Test
	public void registerPageShowsAndItsAutoLoginOpensMain() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		final WebView page = (WebView) register.findViewById(R.id.register_wb);
		Session.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(page).getLastLoadedUrl() != null;
			}
		});
		assertEquals("file:///android_asset/www/vev/register.html", shadowOf(page).getLastLoadedUrl());
		assertSame(register, shadowOf(page).getJavascriptInterface("register"));

		register.startAutoLogin("100002", "123456");
		assertOpensMain("100002");
		assertTrue(register.isFinishing());
		assertEquals("100002", new Util(app).getString(Util.ACCOUNT_KEY));
	}
}
