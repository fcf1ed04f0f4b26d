package cn.welnerel.study;

import android.os.Bundle;

import b.b.c.h_2;

/**
 * Only shows a fixed layout, with no logic of its own.
 */
public class IntercoActivity extends h_2 {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interco);
    }

}
