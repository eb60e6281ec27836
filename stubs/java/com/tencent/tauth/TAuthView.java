// Stand-in for the Tencent QQ SDK's sign-in page (started for result with client_id, scope,
// target, callback). It asks for the QQ account (android.R.id.text1) and, on the button
// (android.R.id.button1), answers with the com.tencent.auth.BROWSER broadcast carrying raw,
// access_token and expires_in for that account, then finishes.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TAuthView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(this);
        account.setId(android.R.id.text1);
        account.setHint("QQ");
        layout.addView(account);
        Button login = new Button(this);
        login.setId(android.R.id.button1);
        login.setText("OK");
        layout.addView(login);
        setContentView(layout);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = account.getText().toString().trim();
                if (name.length() == 0) {
                    return;
                }
                String token = a_2.signIn(name);
                String expiresIn = "7776000";
                Intent answer = new Intent("com.tencent.auth.BROWSER");
                answer.putExtra("raw", "access_token=" + token + "&expires_in=" + expiresIn);
                answer.putExtra("access_token", token);
                answer.putExtra("expires_in", expiresIn);
                sendBroadcast(answer);
                finish();
            }
        });
    }
}
