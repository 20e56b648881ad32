/*
 * Shows the result of a consent choice passed in as a boolean extra, then hands that same value on
 * to MainActivity. createIntent stores the flag under "result_gdpr" and onCreate reads it back.
 * bindViews must run before setupContent, which picks the agree or disagree text and underlines
 * the upper-cased close label. Tapping the close area starts MainActivity with the flag and
 * finishes this screen.
 */
package com.melnedor.scrambler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GDPRResultActivity extends Activity {

    private boolean agreed;
    private TextView descriptionText;
    private LinearLayout closeButton;
    private TextView closeText;

    public static Intent createIntent(Context context, boolean agreed) {
        Intent intent = new Intent(context, GDPRResultActivity.class);
        intent.putExtra("result_gdpr", agreed);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr_result);
        // Defaults to false, so an intent built without createIntent shows the disagree text.
        agreed = getIntent().getBooleanExtra("result_gdpr", false);
        bindViews();
        setupContent();
    }

    private void bindViews() {
        descriptionText = findViewById(R.id.tv_text);
        closeButton = findViewById(R.id.ll_button_close);
        closeText = findViewById(R.id.tv_close);
    }

    private void setupContent() {
        // Makes any link spans in the chosen text respond to taps.
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());

        if (agreed) {
            descriptionText.setText(getString(R.string.gdpr_agree_text));
        } else {
            descriptionText.setText(getString(R.string.gdpr_disagree_text));
        }

        String closeTextUpper = getString(R.string.gdpr_close).toUpperCase();
        SpannableString content = new SpannableString(closeTextUpper);
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        closeText.setText(content);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = MainActivity.createIntent(GDPRResultActivity.this, agreed);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from MainActivity
                // does not return here.
                finish();
            }
        });
    }
}
