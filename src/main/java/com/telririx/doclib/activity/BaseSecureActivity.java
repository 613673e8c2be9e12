/*
 * Abstract activity base that passes creation straight to its parent class.
 */
package com.telririx.doclib.activity;

import android.os.Bundle;

public abstract class BaseSecureActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
