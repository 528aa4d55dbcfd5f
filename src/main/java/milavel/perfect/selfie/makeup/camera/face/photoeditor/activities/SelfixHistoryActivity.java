/*
 * Screen that only shows the activity_selfix_history layout, with no logic of its own.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.R;

public class SelfixHistoryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_selfix_history);
    }
}
