/*
 * Signs a user in to the chat service and opens the main screen on success. Credentials come from
 * the launching intent's extras, from values saved through Util, or from the two text fields. Each
 * path runs LoginAsyncTask, which opens the XMPP connection off the main thread. On success
 * dealResult saves the credentials and both flags, copies them into the application's UserBean,
 * starts MainActivity and finishes; on failure the error layout is shown. The remember and
 * auto-login checkboxes are coupled so that auto-login checked implies remember checked.
 */
package com.talralix.edu.im;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.manager.CzingConnectionManager;
import com.talralix.edu.im.model.UserBean;
import com.talralix.edu.im.util.Util;

public class LoginActivity extends Activity {
    /**
     * Preference keys used by Util to store the account, password and the two checkbox flags.
     * Reads and writes here use the same strings, so renaming one loses previously saved values.
     */
    private final String ACCOUNT_KEY = "login_account";
    private final String PASSWORD_KEY = "login_password";
    private final String REMEMBER_KEY = "login_remerber";
    private final String AUTOlOGIN_KEY = "login_auto";
    private ProgressDialog progressDialog;
    private EditText etUserName,etPassword;
    private Button btLogin,btRegister;
    private CheckBox cbRemember,cbAutoLogin;
    private LinearLayout llError,llLoginLogo;
    private Util util;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static LoginActivity loginActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Util must exist before initLoginViews runs, because that method prefills the fields from
        // saved values.
        util = new Util(this);
        loginActivity = this;
        // Sets the content view, so it must run before the extras branch below writes into
        // etUserName and etPassword.
        initLoginViews();
        try{

            Bundle bundle =getIntent().getExtras();
            // A launch without extras tries auto-login only when the saved auto-login flag is true
            // and validUser accepts the saved credentials; otherwise the prefilled form just waits
            // for input.
            if(bundle==null){
                String userName = util.getString(ACCOUNT_KEY);
                String password = util.getString(PASSWORD_KEY);
                if(util.getRemOrLogin(AUTOlOGIN_KEY,false)){
                    if(validUser(userName,password)){

                        String[] params={userName, password};
                        new LoginAsyncTask().execute(params);
                    }
                }
            }else{
                // When the intent carries userName, the password extra is used with it. Both flags
                // are switched on, the fields are filled, and login starts at once without the
                // empty check.
                if(bundle.getString("userName")!=null){
                    Log.v("sns:","sns");
                    String userName = bundle.getString("userName");
                    String password = bundle.getString("password");
                    util.saveBool(REMEMBER_KEY,true);
                    util.saveBool(AUTOlOGIN_KEY,true);
                    etUserName.setText(userName);
                    etPassword.setText(password);
                    String[] params={userName, password};
                    new LoginAsyncTask().execute(params);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Runs after setContentView, because it looks up a view from the inflated layout.
        adaptScreen();
    }

    /**
     * The logo spacer is set INVISIBLE (it still takes space) on screens taller than 1000 pixels
     * and GONE (no space) otherwise, so shorter screens lose that margin.
     */
    private void adaptScreen() {
        View vLogoMargin = findViewById(R.id.login_logo_margin_v);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        if(screenHeight>1000){
            vLogoMargin.setVisibility(View.INVISIBLE);
        }else{
            vLogoMargin.setVisibility(View.GONE);
        }

    }




    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
    }



    /**
     * Inflates the layout, finds the views, wires the listeners, prefills both fields from saved
     * values and restores the checkboxes. The auto-login check runs last, so a saved auto-login
     * flag re-checks remember even when the saved remember flag is false.
     */
    private void initLoginViews(){
        setContentView(R.layout.login);
        etUserName = (EditText)findViewById(R.id.login_account_et);
        etPassword = (EditText)findViewById(R.id.login_pwd_et);
        btLogin = (Button)findViewById(R.id.login_commit_bt);
        btRegister = (Button)findViewById(R.id.login_register_bt);
        cbRemember = (CheckBox)findViewById(R.id.login_remember_cb);
        cbAutoLogin = (CheckBox)findViewById(R.id.login_auto_cb);
        llError = (LinearLayout) findViewById(R.id.login_error_tv);
        llLoginLogo = (LinearLayout) findViewById(R.id.login_logo_ll);
        btLogin.setOnClickListener(onClickListener);
        btRegister.setOnClickListener(onClickListener);
        cbRemember.setOnCheckedChangeListener(onCheckedChangeListener);
        cbAutoLogin.setOnCheckedChangeListener(onCheckedChangeListener);
        // Only the password field gets the key listener, so pressing Enter there starts a login.
        etPassword.setOnKeyListener(onkeyListener);
        etUserName.setText(util.getString(ACCOUNT_KEY));
        etPassword.setText(util.getString(PASSWORD_KEY));

        if(util.getRemOrLogin(REMEMBER_KEY,false)){
            cbRemember.setChecked(true);
        }else{
            cbRemember.setChecked(false);
            cbAutoLogin.setChecked(false);
        }

        if(util.getRemOrLogin(AUTOlOGIN_KEY,false)){
            cbRemember.setChecked(true);
            cbAutoLogin.setChecked(true);
        }else{
            cbAutoLogin.setChecked(false);
        }

    }


    /**
     * Returns false and shows a long toast when either value is an empty string. Both arguments
     * must be non-null, since equals is called on them. The click and Enter paths pass trimmed
     * text, so whitespace-only input counts as empty there.
     */
    private boolean validUser(String userName,String password){
        boolean result = true;
        if(userName.equals("")||password.equals("")){
            String message = "用户名或者密码不能为空";
            Toast.makeText(this.getApplicationContext(), message,
                    Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }


    private View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            String userName = "";
            String password = "";
            switch(v.getId()){
                case R.id.login_commit_bt:
                    userName = etUserName.getText().toString().trim();
                    password = etPassword.getText().toString().trim();
                    if(validUser(userName,password)){

                        String[] params={userName, password};
                        new LoginAsyncTask().execute(params);
                    }
                    break;
                case R.id.login_register_bt:
                    Intent registerIntent = new Intent(LoginActivity.this,RegisterActivity.class);
                    startActivity(registerIntent);
                    break;
            }
        }

    };
    /**
     * One login attempt. onPreExecute shows a spinner on the UI thread. doInBackground stores the
     * credentials on the application's UserBean and opens the connection. onPostExecute closes the
     * spinner and then either proceeds or reveals the error layout. The userName and passWord
     * fields carry the credentials from the background step to onPostExecute.
     */
    class LoginAsyncTask extends AsyncTask<String, String, Boolean>{
        String userName;
        String passWord;
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                // The dialog is an activity field so onPostExecute can cancel it; starting a
                // second task replaces the reference.
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setTitle("");
                progressDialog.setMessage("正在登录务器，请稍候...");
                progressDialog.show();
            } catch (Exception e) {
                progressDialog.cancel();
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {

            userName = params[0];
            passWord = params[1];
            ((EleduApplication) getApplicationContext()).getUserBean().setAccount(userName);
            ((EleduApplication) getApplicationContext()).getUserBean().setPassword(passWord);

            // The UserBean is updated before the connection is opened. The task's result is
            // whatever isAuthenticated reports for the manager's connection afterwards.
            CzingConnectionManager.getInstance().openXmppConnection();
            return CzingConnectionManager.isAuthenticated(CzingConnectionManager.getInstance().getConnection());
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            progressDialog.cancel();

            if(result){
                dealResult(userName, passWord);
            }else{
                // Once shown, the error layout is not hidden here again; a later successful
                // attempt finishes the activity instead.
                llError.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

            super.onProgressUpdate(values);
        }

    }

    /**
     * Both field ids route to checkOnkey. Returning false leaves the event unconsumed, so the
     * field still processes the key.
     */
    private View.OnKeyListener onkeyListener = new View.OnKeyListener(){

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch(v.getId()){
                case R.id.login_account_et:
                    checkOnkey(keyCode,v,event);
                    break;
                case R.id.login_pwd_et:
                    checkOnkey(keyCode,v,event);
                    break;
            }
            return false;
        }

    };

    /**
     * Unchecking remember also unchecks auto-login, and checking auto-login also checks remember.
     * setChecked with an unchanged state does not notify the listener, so the nested calls stop.
     * These boxes are only displayed; dealResult saves both flags as true after every successful
     * login.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch(buttonView.getId()){
                case R.id.login_remember_cb:
                    if(buttonView.isChecked()){
                        cbRemember.setChecked(true);
                    }else{
                        cbRemember.setChecked(false);
                        cbAutoLogin.setChecked(false);
                    }
                    break;
                case R.id.login_auto_cb:
                    if(buttonView.isChecked()){
                        cbRemember.setChecked(true);
                        cbAutoLogin.setChecked(true);
                    }else{
                        cbAutoLogin.setChecked(false);
                    }
                    break;
            }
        }

    };


    /**
     * Acts only on Enter key-down: it hides the soft keyboard when the input method is active,
     * then validates and starts a login. It returns true in that case and false for any other key
     * or for Enter key-up, so one Enter press starts one login.
     */
    private boolean checkOnkey(int keyCode,View v,KeyEvent event ){
        boolean result = true;

        String userName = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        Log.v("login",userName);

        if (keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            if(validUser(userName,password)){

                String[] params={userName, password};
                new LoginAsyncTask().execute(params);
            }
        } else {
            result =  false;
        }
        return result;
    }

    /**
     * 保存登录信息并进入主界面
     */
    private void dealResult(String name,String pwd){
        // The credentials are trimmed again before saving. Both flags and Util.IMLOGIN are set to
        // true, and the UserBean is overwritten with the trimmed values. MainActivity receives
        // them as extras under the same keys that onCreate reads from its own intent.
        String userName = name.trim();
        String password = pwd.trim();
        util.saveString(ACCOUNT_KEY, userName);
        util.saveString(PASSWORD_KEY,password);
        util.saveBool(REMEMBER_KEY, true);
        util.saveBool(AUTOlOGIN_KEY, true);
        util.saveBool(Util.IMLOGIN, true);
        EleduApplication app = (EleduApplication) getApplicationContext();
        UserBean userBean = app.getUserBean();
        userBean.setAccount(userName);
        userBean.setPassword(password);
        Intent intent = new Intent(LoginActivity.this,MainActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("password", password);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from the main screen
        // does not return here.
        finish();

    }
}
