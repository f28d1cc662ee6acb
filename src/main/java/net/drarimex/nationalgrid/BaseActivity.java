/*
 * Empty base over AppCompatActivity that CheckTokenActivity and ActionBarActivity extend.
 */
package net.drarimex.nationalgrid;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
}
