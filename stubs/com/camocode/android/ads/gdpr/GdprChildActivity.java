// Stand-in for the ads library's consent screen: built in code, stores the choice and returns RESULT_OK.
package com.camocode.android.ads.gdpr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/** Asks whether ads may be personalised. */
public class GdprChildActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView question = new TextView(this);
        question.setText("May we show you ads personalised to your interests?");
        layout.addView(question);
        layout.addView(choiceButton("Agree", ConsentStatus.PERSONALIZED));
        layout.addView(choiceButton("Decline", ConsentStatus.NON_PERSONALIZED));
        setContentView(layout);
    }

    private Button choiceButton(String text, final ConsentStatus status) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsentInformation.getInstance(GdprChildActivity.this).setConsentStatus(status);
                setResult(RESULT_OK);
                finish();
            }
        });
        return button;
    }
}
